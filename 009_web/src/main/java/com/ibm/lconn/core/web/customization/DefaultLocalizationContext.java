package com.ibm.lconn.core.web.customization;

import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

/**
 * One instance is stored per servlet context and shared by all requests. The locale is therefore
 * kept per thread.
 */
public class DefaultLocalizationContext extends LocalizationContext 
{
    private String baseName;

    /**
     * Initialize the DefaultLocalizationContext from the servlet context's
     * localization context init parameter, if present.
     * 
     * @param context ServletContext
     * @return always false
     * 
     */
   
    public static boolean init(ServletContext context)
    {
    	String str;
    	if (null != (str = context.getInitParameter(Config.FMT_LOCALIZATION_CONTEXT)))
    	{
    		DefaultLocalizationContext defl_ctx_new = new DefaultLocalizationContext(str);
    		 Config.set(context, Config.FMT_LOCALIZATION_CONTEXT, defl_ctx_new);	
    	}
    	return false;
    }

    /**
     * Updates Locale of the DefaultLocalizationContext
     * 
     * @param request Servlet Request
     * @param context ServletContext
     */
    public static void update(HttpServletRequest request, ServletContext context)
    {
        Object obj = Config.get(context, Config.FMT_LOCALIZATION_CONTEXT);
        // Only instances set up by init are updated. A different localization context configured
        // elsewhere is left untouched.
        if (obj instanceof DefaultLocalizationContext)
        {
        	((DefaultLocalizationContext)  obj).setLocale(request.getLocale());
        }
    }
      	 
    /**
     * @param baseName base name of the resource bundle
     */
    public DefaultLocalizationContext(String baseName)
    {
        super();
        this.baseName = baseName;
    }

    /**
     * we cache the Locale for the current thread
     */
	public void setLocale(Locale locale)
    {
        // The value stays on a pooled thread until the next update. getLocale returns null on a
        // thread that was never updated.
        this.locale.set(locale);
    }
    private ThreadLocal< Locale > locale = new ThreadLocal<Locale>();

    public Locale getLocale()
    {
        return locale.get();
    }

    public ResourceBundle getResourceBundle()
    {
        // The locale may be null when no update ran on this thread.
        return ResourceBundleCache.getBundle(baseName, getLocale(), null);
    }
}
