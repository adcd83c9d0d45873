package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.resources.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base class for authorization servlet
 */
public abstract class AbstractAuthServlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        /** package-protected to make accessible from inner classes */
        static final Log LOG = LogFactory.getLog(AbstractAuthServlet.class);

        /**
         * Init parameter names read in init.
         */
        public static final String PARAM_COOKIE_NAME = "cookie.name";
    public static final String PARAM_USE_CONTEXT_PATH_FOR_COOKIE = "cookie.useContextPath";
    
    protected String cookieName;
    protected boolean useContextRootForCookie;
    
    /** {@inheritDoc} */
    public void init(ServletConfig config) throws ServletException {
        // Must run first so the inherited getServletConfig and getInitParameter methods see this
        // config.
        super.init(config);
        
        this.cookieName = config.getInitParameter(PARAM_COOKIE_NAME);
        // cookie.name is required, and init fails without it, so cookieName is non-null everywhere
        // below.
        assertInitParam(PARAM_COOKIE_NAME, cookieName);
        
        // Absent, or any value other than "true" in any letter case, yields false, which puts
        // cookies on "/".
        this.useContextRootForCookie = Boolean.parseBoolean(config.getInitParameter(PARAM_USE_CONTEXT_PATH_FOR_COOKIE));
    }
    
    /**
     * Checks and reports on initialization parameters for AuthFilters
     * @param paramName
     * @param paramValue
     * @throws ServletException with appropriate message in case parameter is not defined
     */
    protected final void assertInitParam(String paramName, String paramValue) throws ServletException {
        if (paramValue==null) throw initError("error.filter.param.undefined", paramName);
    }

    protected final ServletException initError(String key, String... params) throws ServletException {
        return initError(key, null, params);
    }
    
    protected final ServletException initError(String key, Exception cause, String... params) throws ServletException {
        String msg = Messages.getBundle().getString(key, params);
        if (LOG.isErrorEnabled()) {
            LOG.error(msg);
        }
        throw new ServletException(msg, cause);
    }
    
    /**
     * Removes the redirect cookie by expiring the first cookie with the configured name.
     * @param request
     * @param response
     */
    protected void removeRedirectCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                // Only the first cookie with this name is expired. Others of the same name on
                // different paths stay.
                if (cookieName.equals(c.getName())) {
                    c.setMaxAge(0);
                    // A null path is set to the path the redirect cookie is written on.
                    if (c.getPath() == null) {
                        c.setPath(useContextRootForCookie ? request.getContextPath() : "/");
                    }
                    response.addCookie(c);
                    break;
                }
            }                
        }
    }

    /**
     * Stores the forwarded URL in the redirect cookie. Existing redirect cookies on the target path
     * are updated, those on other paths are expired; a new cookie is added if none exists on the
     * target path.
     *
     * @param request
     * @param response
     * @param forwardedUrl
     */
    protected void setRedirectCookie(HttpServletRequest request, HttpServletResponse response, String forwardedUrl) {

        String contextPath;
        
        if (useContextRootForCookie) {
            contextPath = request.getContextPath();
        } else {
            contextPath = "/";
        }

        // The value is URL-encoded before it is compared or stored. getRedirectCookie decodes it
        // on the way back.
        forwardedUrl = LCUrlUtil.toURLEncoded(forwardedUrl);

        List<Cookie> cookies = new ArrayList<Cookie>(2);

        Cookie[] requestCookies = request.getCookies();
        if (requestCookies != null) {
            for (Cookie c : requestCookies) {
                if (cookieName.equals(c.getName())) {
                    cookies.add(c);
                }
            }
        }
        
        boolean onTargetPath = false;
        for (Cookie c : cookies) {
            String path = c.getPath();
            
            // A null path counts as root. With the context path option off it then matches "/" and
            // is updated rather than expired.
            if (path == null) path = "/";
            c.setPath(path);
            // A cookie on the target path is rewritten only when its value differs. Cookies on any
            // other path are expired.
            if (path.equals(contextPath)) {
                onTargetPath = true;
                // Have a cookie and we don't need to update it.
                if (!forwardedUrl.equals(c.getValue())) {
                    // need to update the cookie
                    c.setValue(forwardedUrl);
                    response.addCookie(c);
                }
            } else {
                // clear out this cookie, we don't need it any longer
                c.setMaxAge(0);
                response.addCookie(c);
            }
        }
        
        // A new cookie is added when the request carried no cookie of this name on the target
        // path. Existing ones on other paths were expired above.
        if (!onTargetPath) {
            Cookie cookie = new Cookie(cookieName, forwardedUrl);
            cookie.setPath(contextPath);
            response.addCookie(cookie);
        }
    }
    
    /**
     * Returns the decoded value of the first cookie with the configured name, or null when there
     * is none.
     */
    protected String getRedirectCookie(HttpServletRequest request) {
        String value = null;
        
        Cookie[] cookies = request.getCookies();

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookieName.equals(cookie.getName())) {
                    value = cookie.getValue();
                    // If decoding throws, the raw cookie value is returned instead.
                    try {
                        value = LCUrlUtil.toURLDecoded(value);
                    } catch (RuntimeException e) {
                        // the value is not properly URL-encoded; return it undecoded
                    }
                    break;
                }
            }
        }

        return value;
    }
}
