package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * This tag writes the base URL of the current service, whose name is determined from the request URL.
 * The secure service URL is used when the type is 'ssl', when the force confidential communications
 * flag is set, or when no plain service URL is configured. A trailing slash is removed.
 * If a VenturaConfigException results from attempting to retrieve the service URL a message is logged and 
 * a "" is written.
 */
public class ToolsLinkTag extends SimpleTagSupport {
    private static final String CLASS_NAME = ToolsLinkTag.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private String type;

    public void setType(String newType) {
        this.type = newType;
    }
    
    public void doTag() throws JspException, IOException {
        final boolean loggable = LOGGER.isLoggable(Level.SEVERE);
        final String callingMethod = "doTag ";
        
        PageContext page = (PageContext)getJspContext();
        HttpServletRequest req = (HttpServletRequest) page.getRequest();
        
        String serviceURLName = "";
        try {
            VenturaConfigurationProvider configProvider =
                VenturaConfigurationProvider.Factory.getInstance();

            VenturaConfigurationHelper vcHelper = VenturaConfigurationHelper.Factory.getInstance();
            // This overwrites the type attribute on this instance, so forced confidentiality
            // always wins over setType.
            if (vcHelper.getForceConfidentialCommunications()) {
                // Always use the secure URL when confidential communications are forced.
                type = "ssl";
            }            
            // When no service name can be derived from the request URL, "" is written.
            String serviceName = LCUrlUtil.getServiceName(req.getRequestURL().toString());
            if(null != serviceName) {
                URL serviceURL = configProvider.getServiceURL(serviceName);
                    
                if (serviceURL != null) {
                    serviceURLName = serviceURL.toString();
                }
                
                // The secure URL replaces the plain one when the type is "ssl" (in any case) or
                // when there is no plain URL. If the secure URL is also missing, the plain URL or
                // "" is kept.
                if (serviceURL == null || "ssl".equalsIgnoreCase(type)) {
                    URL secureServiceURL = configProvider.getSecureServiceURL(serviceName);
                    if (secureServiceURL != null) {
                        serviceURLName = secureServiceURL.toString();
                    }
                }
                
                // strip a trailing slash
                if (serviceURLName != null&&serviceURLName.endsWith("/")) {
                    // Only one trailing slash is removed; e.g. "/x/" becomes "/x" and "/x//"
                    // becomes "/x/".
                    serviceURLName = serviceURLName.substring(0, serviceURLName.length()-1);
                }
            }                            
        } catch (VenturaConfigException e) {
            // Whatever was assigned before the failure is still written below, so the output may
            // be "" or the plain URL.
            if (loggable)
                LOGGER.logp(Level.SEVERE, CLASS_NAME, callingMethod, " A configuration related exception occurred when trying to determine the service name from the url");
        }
        page.getOut().write(serviceURLName); 
    }
}
