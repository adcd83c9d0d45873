/*
 * Sends each request that the customization helper reports an override for to the same path under
 * /_custom, and passes every other request down the chain unchanged. init looks up the helper for
 * the web root's real directory and sets up the shared localization context. doFilter first
 * updates that context's locale for the request, then finds the effective path from the include
 * attributes or the request's own servlet path, and finally dispatches or continues the chain. A
 * request attribute set around the dispatch makes the nested pass through this filter go straight
 * down the chain, and it is reset once the dispatch returns.
 */
package com.ibm.lconn.core.web.customization;

import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.lconn.core.customization.Customization;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CustomizationFilter implements Filter
{
	/**
	 * Prefix that overrides are dispatched under; a path equal to it or below it is never looked
	 * up itself, which stops the dispatched request from being redirected again.
	 */
	private static final String CUSTOM_PATH_SEGMENT = "/_custom";

	// This is a sentinel attribute
	private static final String KEY_IGNORE = CustomizationFilter.class.getName()+".ignore";

	private static final Logger log = Logger.getLogger(CustomizationFilter.class.getName());
	
	private Customization helper;
	private ServletContext servletContext;
	
	@Override
	public void init(FilterConfig config) throws ServletException
	{
		servletContext = config.getServletContext();
		// Looks the instance up under the absolute path of the web root, the same key the
		// initializer uses when it registers the customization.
		helper = ApplicationCustomization.getInstance(new File(servletContext.getRealPath("")).getAbsolutePath());
		DefaultLocalizationContext.init(servletContext);
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException
	{
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		
		// This is true only while this filter's own dispatch is running, so the nested request
		// skips the locale update and the lookup.
		if (Boolean.TRUE.equals(httpRequest.getAttribute(KEY_IGNORE))) // Sentinel check
        {
			chain.doFilter(request, response);
			return;
        }
		
		// The locale is set before any dispatch, so an overriding resource also sees the request's
		// locale.
		DefaultLocalizationContext.update(httpRequest, servletContext);
		
		String forwardServletPath = (String) httpRequest.getAttribute("javax.servlet.forward.servlet_path");
        String forwardPathInfo    = (String) httpRequest.getAttribute("javax.servlet.forward.path_info");
        String includeServletPath = (String) httpRequest.getAttribute("javax.servlet.include.servlet_path");
        String includePathInfo    = (String) httpRequest.getAttribute("javax.servlet.include.path_info");

        // On an include, getServletPath and getPathInfo still describe the outer request, so the
        // container's include attributes are the only source of the included path; on a forward,
        // the request's own methods already give the target path.
        boolean isInclude = (includePathInfo != null || includeServletPath != null);
        // If a request is both included and forwarded, the include data takes precedence.
        boolean isForward = !isInclude && (forwardPathInfo != null || forwardServletPath != null);
        
        String servletPath, pathInfo;

        if (isInclude) {
            servletPath = includeServletPath;
            pathInfo = includePathInfo;
        } else {
            servletPath = httpRequest.getServletPath();
            pathInfo = httpRequest.getPathInfo();
        }

        boolean isFileServlet = "".equals(servletPath);
    			
		// servletPath is null only in the include branch, when the container set the path_info
		// attribute but not servlet_path.
		String calculatedPath = (isFileServlet || servletPath == null) ? pathInfo : servletPath;
		
		if(log.isLoggable(Level.FINER))
		{
			log.logp(Level.FINER, CustomizationFilter.class.getName(), 
					"doGet", "calculatedPath {0}", calculatedPath);
			log.logp(Level.FINER, CustomizationFilter.class.getName(), 
					"doGet", "isForward      {0}", isForward);
			log.logp(Level.FINER, CustomizationFilter.class.getName(), 
					"doGet", "isInclude      {0}", isInclude);
			log.logp(Level.FINER, CustomizationFilter.class.getName(), 
					"doGet", "isFileServlet  {0}", isFileServlet);
		}
		
		// don't perform custom look up for the servlet that's handling root-level
		// requests or requests under the _custom path segment. Not doing so can
		// cause an infinite loop. Additionally, don't respond to requests if an
		// override doesn't exist - just pass up the request to sub-servlets.
		if (calculatedPath != null &&
			!"/".equals(calculatedPath) &&
			!CUSTOM_PATH_SEGMENT.equals(calculatedPath) &&
			!calculatedPath.startsWith(CUSTOM_PATH_SEGMENT + "/"))
		{
			// For example, "/js/app.js" with an override is dispatched to "/_custom/js/app.js",
			// while "/_custom/js/app.js" itself was already excluded above.
			if (helper.hasCustomFile(calculatedPath))
			{
				String customPath = CUSTOM_PATH_SEGMENT + calculatedPath;
				
				if(log.isLoggable(Level.FINER))
				{
					log.logp(Level.FINER, CustomizationFilter.class.getName(), 
							"doGet", "an override exists for the path ''{0}''", 
							customPath);
				}
				
				// When the response is committed, the sentinel is left unset; the nested request
				// still passes through, because its path starts with /_custom.
				if (! response.isCommitted()) {
					httpRequest.setAttribute(KEY_IGNORE, Boolean.TRUE);
				}				
				
				try
				{
					RequestDispatcher rd = httpRequest.getRequestDispatcher(customPath);
					// An include keeps the outer response's existing output, whereas a forward
					// hands the whole response to the override.
					if (isInclude) {
						rd.include(httpRequest, response);
					} else {
						rd.forward(httpRequest, response);
					}
				}
				finally
				{
					// Cleared afterwards, even when the dispatch committed the response, so later
					// dispatches in the same request are checked for overrides again.
					httpRequest.setAttribute(KEY_IGNORE, Boolean.FALSE);
				}
			}
			else
			{
				if(log.isLoggable(Level.FINER))
				{
					log.logp(Level.FINER, CustomizationFilter.class.getName(), 
							"doGet", "no override for path ''{0}''", 
							calculatedPath);
				}
				// No override exists, so the original resource serves the request.
				chain.doFilter(httpRequest, response);
			}
		}
		else
		{
			// The path is null, the root, or under /_custom, so no lookup is done.
			chain.doFilter(httpRequest, response);
		}
	}

}
