package com.ibm.lconn.core.platform;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The deployment's tenancy and the user context each request runs in. Multi-tenant when the
 * generic property DeploymentModel is SmartCloud or MultiTenant; visitor model when, in addition,
 * the CONNECTIONS_VISITOR_MODEL feature is on; multi-URL when a service has a URL pattern. The
 * organization of a context is the one asked for, else the one whose URL segment is given, else
 * the user's own from the directory.
 */
public class ICPlatform {

	private static final Logger LOGGER = Logger.getLogger(ICPlatform.class.getName());
	private static final ICPlatform INSTANCE = new ICPlatform();
	private static final ThreadLocal<ICUserContext> CONTEXT = new ThreadLocal<ICUserContext>();

	public static ICPlatform getInstance() {
		return INSTANCE;
	}

	public boolean isMultitenant() {
		try {
			String model = VenturaConfigurationProvider.Factory.getInstance().getGenericProperties().getProperty("DeploymentModel");
			return "SmartCloud".equalsIgnoreCase(model) || "MultiTenant".equalsIgnoreCase(model);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "no configuration, single tenant", e);
			return false;
		}
	}

	public boolean isVisitorModel() {
		try {
			return isMultitenant() && LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_VISITOR_MODEL);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "gatekeeper failed, no visitor model", e);
			return false;
		}
	}

	public boolean isMultiURL() {
		try {
			return VenturaConfigurationProvider.Factory.getInstance().getGlobalConfiguration()
					.getString("sloc:serviceReference.sloc:href.sloc:pattern[@href]") != null;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "no configuration, single URL", e);
			return false;
		}
	}

	/** Whether the current thread already runs in a user context. */
	public boolean hasUserContextBeenCreated() {
		return CONTEXT.get() != null;
	}

	public ICUserContext createContextForUserPrincipal(String orgId, String segment, String remoteUser) {
		if (orgId == null && (segment != null || remoteUser != null)) {
			try {
				DSProvider directory = DSProviderFactory.INSTANCE.getProfileProvider();
				DSObject found = (segment != null) ? directory.searchOrganizationByExactURLMatch(segment)
						: directory.findUserByPrincipal(remoteUser, null);
				if (found != null) {
					orgId = (segment != null) ? found.get_id() : found.get_orgid();
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "directory lookup failed", e);
			}
		}
		return new ICUserContext(orgId, segment, remoteUser);
	}

	/** Runs the work with the context set on this thread, restoring the previous one after. */
	public <T> T call(ICUserContext context, Callable<T> work) throws Exception {
		ICUserContext previous = CONTEXT.get();
		CONTEXT.set(context);
		try {
			return work.call();
		} finally {
			CONTEXT.set(previous);
		}
	}

	public static void logFailureWithStack(String message) {
		LOGGER.log(Level.FINE, message, new Throwable(message));
	}
}
