package com.ibm.lconn.core.web.request;

import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * <p>A web filter which controls the &quot;X-UA-Compatible&quot; 
 * HTTP header.  This filter can control
 * whether the header is sent in a &quot;native,&quot; modern,
 * or Compatibility mode as described by the values of the header.</p>
 *
 * <p>This filter enables inclusion of a CONNECTIONS_IE_NATIVE_MODE 
 * Gatekeeper flag and respective configuration which will allow the
 * IE native mode flag to be emitted in the header if enabled either for
 * a specific organization or alternatively globally.</p>
 */
public class DarkLaunchFilter implements Filter {

    /**
     * Sets X-UA-Compatible on every response, choosing between edge mode, compatibility mode and
     * no header.
     */
    private static final String CLASS_NAME = DarkLaunchFilter.class.getName();
    private static final Logger LOG = Logger.getLogger(CLASS_NAME);

    private static final String X_UA_COMPATIBLE_HEADER_NAME = "X-UA-Compatible";
    private static final String IE_COMPAT_98 = "IE=9,8";
    private static final String IE_EDGE = "IE=edge";
    private static final String CONFIG_IE_COMPAT_MODE = "com.ibm.lconn.core.web.request.HttpRequestFilter.IECompatMode";
    private static final String CONFIG_IE_EDGE = "native";

    // Check the value of the Ventura config property to determine
    // if it is set to "native".  If this is the case then we are
    // entering "native" IE mode and the header is sent as "IE=edge".
    private boolean ieForceEdgeMode = false;
    // Check the value of the Ventura config property.  If the value
    // is set to "true" we will include the header that enables IE
    // compatibility mode.
    private boolean ieCompatMode = true;

    /**
     * Precedence: config "native" turns on edge mode; any other value sets compat mode by
     * parseBoolean, so only "true" in any case keeps it. Without the property the defaults are
     * compat on and edge off. A global Gatekeeper enable overrides both.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.entering(CLASS_NAME, "init(FilterConfig)", filterConfig);
        }
        // Read the IE compatible mode property and determine our configuration values
        Properties props = VenturaConfigurationHelper.Factory.getInstance().getGenericProperties();
        String ieCompatModeProp = props.getProperty(CONFIG_IE_COMPAT_MODE);
        if (ieCompatModeProp != null) {
        	if (CONFIG_IE_EDGE.equals(ieCompatModeProp)) {
        		this.setIEForceEdgeMode(true);
        	}
        	else {
         		// Edge mode stays false here; compat mode is irrelevant whenever edge mode is on.
         		this.setIECompatMode(
         			Boolean.parseBoolean(props.getProperty(CONFIG_IE_COMPAT_MODE, String.valueOf(Boolean.TRUE))));
        		// any value other than 'native' leaves the Force Edge mode flag disabled
        	}
        }
        // Determine global enablement of the switch 
        try {
        	if (LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_IE_NATIVE_MODE)) {
                LOG.logp(Level.FINER, CLASS_NAME, "init(FilterConfig)", "CONNECTIONS_IE_NATIVE_MODE Gatekeeper flag is enabled globally");
                this.ieForceEdgeMode = true; // this overrides the config setting
                this.ieCompatMode = false;   // if IE Native mode is enabled, do not set IE compatibility mode
        	}
        }
        catch (LCGatekeeperException le) {
            if (LOG.isLoggable(Level.SEVERE)) {
            	LOG.logp(Level.SEVERE, CLASS_NAME, "init(FilterConfig)", "Unable to check the IE native mode feature", le);
            }
        }
        if (LOG.isLoggable(Level.FINER)) {
            LOG.exiting(CLASS_NAME, "init(FilterConfig)");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.entering(CLASS_NAME, "doFilter(ServletRequest, ServletResponse, FilterChain) throws IOException, ServletException", new Object[] {request, response, chain});
        }
        // Locals let the per-org flag affect only this request, since the fields are shared by
        // concurrent requests. Edge wins over compat, neither sends no header, and headers are set
        // before the chain runs so they precede any committed output.
        boolean ieCompatMode = this.ieCompatMode, ieForceEdgeMode = this.ieForceEdgeMode;
        try {
            // Assumes an HTTP request and response; both are cast without a check.
            if (LCGatekeeper.isEnabled(LCSupportedFeature.CONNECTIONS_IE_NATIVE_MODE, 
            	(HttpServletRequest)request)) {
                LOG.logp(Level.FINER, CLASS_NAME, "doFilter(ServletRequest, ServletResponse, FilterChain) throws IOException, ServletException", 
                	"CONNECTIONS_IE_NATIVE_MODE Gatekeeper flag is enabled for this org");
                ieForceEdgeMode = true;
                ieCompatMode = false; // if IE Native mode is enabled, do not set IE compatibility mode
            }
        } catch (LCGatekeeperException le) {
            if (LOG.isLoggable(Level.SEVERE)) {
            	LOG.logp(Level.SEVERE, CLASS_NAME, "doFilter(ServletRequest, ServletResponse, FilterChain) throws IOException, ServletException", "Unable to check the IE native mode feature", le);
            }
        }
        // Set IE specific headers if required
        if (ieForceEdgeMode) {
            ((HttpServletResponse) response).setHeader(X_UA_COMPATIBLE_HEADER_NAME, IE_EDGE);
        } 
        else if (ieCompatMode) {
            ((HttpServletResponse) response).setHeader(X_UA_COMPATIBLE_HEADER_NAME, IE_COMPAT_98);
        }

        // Pass the request/response off to the next filter in the chain
        chain.doFilter(request, response);
        
        if (LOG.isLoggable(Level.FINER)) {
            LOG.exiting(CLASS_NAME, "doFilter(ServletRequest, ServletResponse, FilterChain) throws IOException, ServletException");
        }
    }

    @Override
    public void destroy() {
        // Nothing to be done
    }


    // Getters/setters for the internal mode flags

    public void setIEForceEdgeMode(boolean newValue) {
        // Setting this does not clear ieCompatMode; doFilter gives edge mode priority.
        this.ieForceEdgeMode = newValue;
    }

    public boolean isIEForceEdgeMode() {
        return this.ieForceEdgeMode;
    }

    public void setIECompatMode(boolean newValue) {
        this.ieCompatMode = newValue;
    }

    public boolean isIECompatMode() {
        return this.ieCompatMode;
    }
}
