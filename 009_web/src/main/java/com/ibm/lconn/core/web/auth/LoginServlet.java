package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards unauthenticated requests to the login JSP.
 * <p>
 * <tt>LoginServlet</tt> expects the following init parameters to be defined in config of the calling servlet:
 * <ul>
 *   <li><tt>login.jsp</tt> : path to JSP for processing the authentication challenge.
 *   <li><tt>service.name</tt> : The service name to use for multi-node or cross file-system support.
 *   <li><tt>redirect.allowExternalUrl</tt> (optional) : When relative external redirects are allowed.
 *       Default is false.  For example, suppose the context root is '/chat', if set to false all
 *       redirect URLs that don't start with '/chat' are set to null.
 * </ul>
 */
public class LoginServlet extends AbstractAuthServlet
{
    private static final long serialVersionUID = 1L;

    public static final String PARAM_LOGIN_JSP = "login.jsp";
    public static final String PARAM_COOKIE_NAME = "cookie.name";
    public static final String PARAM_SERVICE_NAME = "service.name";
    public static final String PARAM_REDIRECT_ALLOW_EXTERNAL_URL = "redirect.allowExternalUrl";

    protected String loginJsp;
    protected String serviceName;
    protected Boolean redirectAllowExternalUrl;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        loginJsp = config.getInitParameter(PARAM_LOGIN_JSP);
        assertInitParam(PARAM_LOGIN_JSP, loginJsp);

        // Get the service name for multi-node or cross file-system support.
        // Check local servlet's init parameters.
        serviceName = config.getInitParameter(PARAM_SERVICE_NAME);
        if (serviceName == null)
        {
            // Check context's init parameters.
            serviceName = config.getServletContext().getInitParameter(PARAM_SERVICE_NAME);
        }
        assertInitParam(PARAM_SERVICE_NAME, serviceName);

        redirectAllowExternalUrl = Boolean.parseBoolean(config.getInitParameter(PARAM_REDIRECT_ALLOW_EXTERNAL_URL));
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        response.addHeader("Cache-Control", "private,no-store,max-stale=0");

        String secureParam = request.getParameter("secure");
        boolean secure;
        if (secureParam != null)
            secure = Boolean.valueOf(secureParam);
        else
            secure = request.isSecure();

        // redirect param is:
        //  - at first, the raw request URI returned to the user after successful authentication;
        //  - after validation, the (possibly null) URI returned to the user after successful authentication.
        String redirectParam = request.getParameter("redirect");

        boolean setRedirectSelf = Boolean.TRUE.equals(request.getAttribute(LCRestSecurityFilter.ATTR_SET_ORIGINATING_REQUEST_INFO));

        if (redirectParam == null && setRedirectSelf)
        {
            // Redirect back to the originating request; the redirect param should not have the host.

            // Use LCUrlUtil to avoid % encoding.  Don't include the 'pathSep' param.
            redirectParam = LCUrlUtil.buildRawUri(null, null, null,
                    (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_URI),
                    (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_QUERY),
                    null).toString();
        }

        if (redirectParam == null)
        {
            redirectParam = getRedirectCookie(request);
        }

        // Valid 'redirect' parameters are:
        //  - null, or
        //  - starting with the path of the service URL (if 'redirectAllowExternalUrl' then other URLs are allowed).
        // For example, suppose the service URL is 'https://weather.example:3000/clouds',
        // then these redirect URLs are valid:
        //   https://weather.example:3000/clouds
        //   https://weather.example:3000/clouds/pressure
        //   https://weather.example:3000/clouds/humidity
        //
        // This request is not valid:
        //   https://weather.example:3000/weather/temperature
        
        if (redirectParam != null)
        {
            try
            {
                VenturaConfigurationProvider configProvider = VenturaConfigurationProvider.Factory.getInstance();
                URL secureUrl = secure ? configProvider.getSecureServiceURL(serviceName) : null;
                URI serviceUri = (secureUrl != null) ? secureUrl.toURI() : configProvider.getServiceURL(serviceName).toURI();

                URI requestUri = new URI(redirectParam);

                if (serviceUri.getPath() == null || requestUri.getPath() == null)
                {
                    redirectParam = null;
                }
                else
                {
                    if ( ! requestUri.getPath().startsWith(serviceUri.getPath()))
                    {
                        if ( ! redirectAllowExternalUrl)
                            redirectParam = null;
                    }
                    else
                    {
                        redirectParam = LCUrlUtil.buildRawUri(null, null, null,  // use %-encoded path
                                requestUri.getRawPath(), requestUri.getRawQuery(),
                                null) // don't include the pathSep param
                                .toString();
                    }
                }
            }
            catch (VenturaConfigException e)
            {
                throw new IllegalStateException(e);
            }
            catch (URISyntaxException e)
            {
                redirectParam = null;
            }
        }
        
        if (redirectParam != null)
        {
            setRedirectCookie(request, response, redirectParam);
        }
        else
        {
            removeRedirectCookie(request, response);
        }


        if ( ! response.isCommitted())
        {
            request.setAttribute("isSecure", secure);
            request.setAttribute("redirectParameter", redirectParam);
        }

        getServletContext().getRequestDispatcher(loginJsp).forward(request, response);
    }
}
