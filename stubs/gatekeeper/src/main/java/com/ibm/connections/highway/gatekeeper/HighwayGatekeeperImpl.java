package com.ibm.connections.highway.gatekeeper;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.gatekeeper.ILCGatekeeperService;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server's feature-flag service, which 008_core's LCGatekeeper loads by this name.
 * Its settings are gatekeeper.properties in the configuration folder (system property
 * lconn.config.dir), read once; none if it is absent. FEATURE=true|false sets a feature for everyone,
 * FEATURE.ORGID=true|false for one organization (not for a global feature); a feature the file does
 * not name keeps its default. Organizations and users are those of 008_core's directory.
 */
public class HighwayGatekeeperImpl implements ILCGatekeeperService {

	private final Properties settings = new Properties();

	public HighwayGatekeeperImpl() throws IOException {
		File file = new File(System.getProperty("lconn.config.dir", "."), "gatekeeper.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
	}

	public boolean isEnabledGlobally(LCSupportedFeature feature) throws LCGatekeeperException {
		String value = settings.getProperty(feature.name());
		return value != null ? Boolean.parseBoolean(value.trim()) : feature.isEnabled();
	}

	/** For the organization of the request's user (none for an anonymous request). */
	public boolean isEnabled(LCSupportedFeature feature, HttpServletRequest request) throws LCGatekeeperException {
		return isEnabled(feature, request.getRemoteUser());
	}

	/** For the organization with this id, else for the organization of the user with this id, login or e-mail. */
	public boolean isEnabled(LCSupportedFeature feature, String id) throws LCGatekeeperException {
		String value = null;
		if (id != null && !feature.isGlobal()) {
			try {
				DSProvider directory = DSProviderFactory.INSTANCE.getProfileProvider();
				DSObject org = directory.findOrganizationByID(id);
				DSObject user = (org == null) ? directory.findUserByPrincipal(id, null) : null;
				String orgId = (org != null) ? org.get_id() : (user != null) ? user.get_orgid() : null;
				value = (orgId != null) ? settings.getProperty(feature.name() + "." + orgId) : null;
			} catch (DSException e) {
				throw new LCGatekeeperException("cannot find the organization of " + id, e);
			}
		}
		return value != null ? Boolean.parseBoolean(value.trim()) : isEnabledGlobally(feature);
	}
}
