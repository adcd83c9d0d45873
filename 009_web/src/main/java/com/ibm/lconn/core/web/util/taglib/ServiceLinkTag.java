/*
 * Exposes the runtime address of a named service to the page, under the default variable name
 * "svcRef" with the body invoked. getValue looks up the link by service name and security flag.
 * When proxying is enabled and the link points to a different host or port than the current
 * request, it rewrites the link to a path under this application's ajaxProxy. The static methods
 * delegate directly to ServiceReferenceUtil.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>Get the runtime declared address of a service</p>.
 *
 */
public class ServiceLinkTag extends ValueWriterTag {

    private String serviceName;

    public ServiceLinkTag() {
    	var = "svcRef";
        invokeJspBody = true;
    }

    /**
     * <p>Set the name of the service.</p>
     *
     * @param serviceName the name of the service
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    
    /**
     * Only setSecure sets this. Once the secure attribute is given, its value replaces the
     * request's isSecure() for the lookup.
     */
    private boolean overrideRequest = false;
    private boolean _secure = false;
    public void setSecure(boolean secure) {
    	overrideRequest = true;
    	_secure = secure;
    }
    
    /**
     * When false, the looked-up link is returned unchanged, even if it points to another server.
     */
    private boolean useProxy = false;
    public void setUseProxy(boolean b) {
        useProxy = b;
    }

	@Override
	public String getValue() throws JspException, IOException {
        PageContext context = (PageContext)getJspContext();
		boolean isSecure = (overrideRequest ?_secure : context.getRequest().isSecure());
        String url = ServiceLinkTag.getServiceLink(serviceName, isSecure);
        if (url != null) {
            if (useProxy) {
                HttpServletRequest request = (HttpServletRequest)context.getRequest();
                URI uri = URI.create(url);
                int port = uri.getPort();
                if (port == -1) {
                    // A URL with no explicit port is assumed to use the default port of the
                    // URL's own scheme.
                    port = ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
                 }
				 if (!request.getServerName().equals(uri.getHost()) ||
						 request.getServerPort() != port) {
					 url = request.getContextPath() + "/ajaxProxy/" + url.replace("://", "/");
				 }
            }
        }
        // Returns null when no link is registered for the service name.
        return url;
	}
	
    public static String getServiceLink(String serviceName, ServletContext context, boolean secure)
    {
    	return ServiceReferenceUtil.getServiceLink(serviceName, secure);
    }
    
    public static String getServiceLink(String serviceName, boolean secure)
    	throws RuntimeException
    {
    	return ServiceReferenceUtil.getServiceLink(serviceName, secure);
    }
    
    public static String getIntraServiceUrl(String serviceName)
    	throws RuntimeException
    {
    	return ServiceReferenceUtil.getIntraServiceUrl(serviceName); 
    }
    

	public static boolean isServiceEnabled(String serviceName) 
	throws RuntimeException {
		return ServiceReferenceUtil.isServiceEnabled(serviceName);
	}

}
