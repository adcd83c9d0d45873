/*
 * Renders the script elements that load shared JavaScript modules, plus optional Dojo setup, for a
 * JSP page. doTag picks doRemote when the remote script classes are available and doRemoteLegacy
 * otherwise. Both paths resolve the include and exclude lists, debug mode, security, the resource
 * service's internal and external URIs, and the locale into query parameters. They publish these
 * as request attributes keyed by the runtime class name, then include internal JSPs in a fixed
 * order: Dojo setup, then the tag body inside a script element, then either the blocking HTML
 * script include or the non-blocking loader with its batch call.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.util.RemoteAccess;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.cache.CachedUriTag;
import com.ibm.lconn.core.web.resources.remote.DebugMode;
import com.ibm.lconn.core.web.resources.remote.ScriptRequest;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>Sets up scripts (dojo or mashup + additional) and Dojo environment.</p>
 */
public class ScriptResourceTag extends CachedUriTag {
    
    /**
     * Internal JSPs passed to context.include. doRemoteLegacy uses the first two, with query
     * strings appended. doRemote uses the Remote pair and passes its data only through request
     * attributes.
     */
    private static final String
            PATH_TO_SETUP_INCLUDE = "/nav/internal/dojoSetup.jsp",
            PATH_TO_SCRIPT_INCLUDE = "/nav/internal/script.jsp",
            PATH_TO_SETUP_INCLUDE_REMOTE = "/nav/internal/dojoSetupRemote.jsp",
            PATH_TO_SCRIPT_INCLUDE_REMOTE = "/nav/internal/scriptRemote.jsp";

	/**
	 * The standard logger for this class.  
	 */			
	public static final Logger LOGGER = Logger.getLogger(ScriptResourceTag.class.getName());
	
	/**
	 * Evaluated once when the class loads, from this class's loader and the remote JavaScript
	 * class name. doTag uses it on every call to choose doRemote or doRemoteLegacy.
	 */
	private static final boolean REMOTE_AVAILABLE = RemoteAccess.isAvailable(ScriptResourceTag.class.getClassLoader(),
	        "com.ibm.lconn.core.web.resources.remote.RemoteJavaScript");

	/**
	 * Comma-separated module names. createIncludeParams uses them only when includes is null, or
	 * when includes is empty and this is set.
	 */
	private String include;
	private String[] includes;
	/**
	 * Comma-separated names, used by createExcludeParams whenever excludes is null or empty.
	 */
	private String exclude;
	private String[] excludes;
	/**
	 * Only Boolean.TRUE selects the non-blocking path; null and false both render the HTML script
	 * include.
	 */
	private Boolean nonBlocking;
	/**
	 * Read only by doRemoteLegacy. When true and a debug request parameter is present, the debug
	 * value sent becomes "true".
	 */
	private Boolean debug;
	/**
	 * Null means the request's own isSecure() decides which external service link is used.
	 */
	private Boolean secure;
	/**
	 * Null or TRUE includes the Dojo setup JSP; only an explicit FALSE skips it.
	 */
	private Boolean addDojoConfig;
    
	public void doTag() throws JspException, IOException {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doTag", "Rendering script tags");
		}
		// Elapsed nanoseconds are divided by 1,000,000 for the log, so 2,500,000 ns is logged as
		// 2.5 ms.
		long startTime = System.nanoTime();
        
		PageContext context = (PageContext)getJspContext();
		ServletRequest req = context.getRequest();
		ServletContext svt = context.getServletContext();
		
    	// The finally block logs the timing even when an include throws a JspException.
    	try {
                
    		if (REMOTE_AVAILABLE) {
    			doRemote(context, req, svt);
    		} else {
    			doRemoteLegacy(context, req, svt);
    		}
                
    	}
    	finally {
    		long endTime = System.nanoTime();
    		// The key uses getClass(), not ScriptResourceTag.class, so for a subclass the included
    		// pages must set the result under the subclass name. An absent value is logged as
    		// "unknown".
    		String result = (String)req.getAttribute(getClass().getName() + ".result");
                
    		if (result == null) {
    			result = "unknown";
    		}
                
            if (LOGGER.isLoggable(Level.FINER)) {
            	LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doTag", "Script tag rendered {0} in {1}ms",
            	        new Object[] { result, ((double)(endTime - startTime)) / 1000000.0d });
            }
    	}
	}

	protected void doRemote(PageContext context, ServletRequest req, ServletContext svt) 
    		throws IOException, JspException {
        
		LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemote",
				"Include JavaScript tags from shared resources");

		// Create REST request with properties
		ScriptRequest scriptReq = new ScriptRequest();
        
		// Receives the tilde-joined include list, e.g. "a~b~". It becomes the include query
		// parameter, while the array goes to the ScriptRequest.
		StringBuffer includeDisplay = new StringBuffer();
		String[] includeParams = createIncludeParams(includeDisplay);
		scriptReq.setIncludes(includeParams);
        
		StringBuffer excludeDisplay = new StringBuffer();
		scriptReq.setExcludes(createExcludeParams(excludeDisplay));
        
		// Only "dojo" and "true" are recognised. Any other value, or none, is cleared to null, so
		// no debug query parameter is sent and isDebug is false. The debug field is not consulted
		// on this path.
		String debugTag = req.getParameter("debug");
		if ("dojo".equals(debugTag)) {
			scriptReq.setDebugMode(DebugMode.dojo);
    	} else if ("true".equals(debugTag)) {
    		scriptReq.setDebugMode(DebugMode.full);
    	} else {
    		debugTag = null;
    	}
        
    	// The request's security is the default and the secure field overrides it. The final value
    	// also selects the external service link below.
    	scriptReq.setSecure(req.isSecure());
    	if (secure != null) {
    		scriptReq.setSecure(secure);
    	}
        
    	String scriptService = "webresources";
		String fullExtUri = ServiceReferenceUtil.getServiceLink(scriptService, svt, scriptReq.isSecure());
		String fullIntUri = ServiceReferenceUtil.getIntraServiceUrl(scriptService);
		// Without a configured internal URL, the URI falls back to the current request's scheme,
		// server name and port with the path /connections/resources.
		URI uriScript = (fullIntUri == null ? LCUrlUtil.createRawUri(req.getScheme(),
		                            req.getServerName() + ':' + req.getServerPort(),
		                            "/connections/resources", (String)null, null) :
		                            URI.create(fullIntUri));
        // Without a configured external link, the external URI is the same as the internal one.
        URI uriExt = (fullExtUri == null ? uriScript : URI.create(fullExtUri));

        // scriptServer keeps only the scheme and authority of the external URI; its path is taken
        // separately as scriptPath.
        String scriptServer = LCUrlUtil.buildRawUri(null, uriExt.getScheme(), uriExt.getRawAuthority(),
                null, (String)null, null).toString();
        String scriptPath = uriExt.getRawPath();
		
        // The full external link is used when configured; otherwise only the path, so the proxy
        // URL stays relative to the current server.
        scriptReq.setProxyUrl(fullExtUri != null ? fullExtUri : scriptPath);
        
        Locale locale = req.getLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        // Norwegian workaround.
        if (("nb".equals(language) || "no".equals(language)) &&
            (country != null && "no".equals(country.toLowerCase(Locale.ENGLISH)))) {
            locale = new Locale("no");
            country = "";
        }
        
        scriptReq.setLocale(locale);
        scriptReq.setAsHtml(true);
        
        // baseParams is serialised before appendContentParameters adds _proxyURL, include and
        // exclude, so it holds only etag, locale and debug entries.
        Map<String, Object> queryParams = createBaseParameters(debugTag, language, country, variant);

        String baseParams = LCUrlUtil.writeQueryParameters(null, queryParams).toString();
        appendContentParameters(includeDisplay, excludeDisplay, fullExtUri, scriptPath, queryParams);
        
        // Included JSPs read these values under the runtime class name prefix, so the attributes
        // must be set before any include below.
        req.setAttribute(getClass().getName() + ".uriScript", uriScript);
        req.setAttribute(getClass().getName() + ".uriExternal", uriExt);
        req.setAttribute(getClass().getName() + ".scriptPath", scriptPath);
        req.setAttribute(getClass().getName() + ".scriptServer", scriptServer);
        req.setAttribute(getClass().getName() + ".baseParams", baseParams);
        req.setAttribute(getClass().getName() + ".isDebug", (debugTag != null));
        req.setAttribute(getClass().getName() + ".req", scriptReq);

        JspWriter out = getJspContext().getOut();
        
		// The setup JSP is included before the body and the script tags, so its output comes first
		// in the page.
		if (!Boolean.FALSE.equals(addDojoConfig)) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
						"Including remote Dojo configuration: " + PATH_TO_SETUP_INCLUDE_REMOTE);
			}

	        try {
				context.include(PATH_TO_SETUP_INCLUDE_REMOTE);
			} catch (ServletException e) {
				 throw new JspException(e);
			}
		}

        // process script tag and inline script body
        
        if (getJspBody() != null) {
            // The tag body is written inside its own script element, after the setup output and
            // before the module scripts.
            out.append("<script type=\"text/javascript\">");
            getJspBody().invoke(out);
            out.append("</script>");
        }
        // process nonblocking scripts and html scripts
        if (Boolean.TRUE.equals(nonBlocking)) {

        	// The same ScriptRequest object was stored as a request attribute above, so the
        	// included JSP sees this switch to non-HTML output.
        	scriptReq.setAsHtml(false);

			// Replaces the module list with the loader module alone. The real modules are
			// requested afterwards by the batch call that writeNonBlockingTags writes.
			queryParams.put("include", "net.jazz.ajax.xdloader~");
            String query = LCUrlUtil.writeQueryParameters(null, queryParams).toString();
            // The query attribute is set just before each include, so the included JSP sees the
            // variant chosen for this branch.
            req.setAttribute(getClass().getName() + ".query", query);
            if (LOGGER.isLoggable(Level.FINER)) {
            	LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
            			"Including non-blocking remote script: " + PATH_TO_SCRIPT_INCLUDE_REMOTE);
            }
    		try {
    			context.include(PATH_TO_SCRIPT_INCLUDE_REMOTE);
    		} catch (ServletException e) {
    			 throw new JspException(e);
    		}
			writeNonBlockingTags(includeParams, out);
        } else {
			// In the blocking path, html=true asks for ready-made script elements for the full
			// include list.
			queryParams.put("html", Boolean.TRUE.toString());
            String query = LCUrlUtil.writeQueryParameters(null, queryParams).toString();
            req.setAttribute(getClass().getName() + ".query", query);
            if (LOGGER.isLoggable(Level.FINER)) {
    			LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
    					"Including remote script: " + PATH_TO_SCRIPT_INCLUDE_REMOTE);
            }
    		try {
    			context.include(PATH_TO_SCRIPT_INCLUDE_REMOTE);
    		} catch (ServletException e) {
    			 throw new JspException(e);
    		}
        }
	}

    /**
     * Same flow as doRemote, but each include URI carries its own query string, and the locale and
     * raw debug value are stored as request attributes. The debug parameter is not limited to
     * "dojo" or "true" here.
     */
    protected void doRemoteLegacy(PageContext context, ServletRequest req, ServletContext svt) 
    		throws IOException, JspException {
        
		LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
				"Include JavaScript tags from shared resources");

		StringBuffer includeDisplay = new StringBuffer();
        String[] includeParams = createIncludeParams(includeDisplay);
        
        StringBuffer excludeDisplay = new StringBuffer();
        // Only the filled display buffer is used; the returned array is not needed on this path.
        createExcludeParams(excludeDisplay);
        
        String debugTag = req.getParameter("debug");
        // A present debug parameter is sent as given unless the debug field is true, which forces
        // "true". Without the parameter, no debug value is sent whatever the field says.
        if (debugTag != null) {
			debugTag = (debug != null && debug.booleanValue() ?
					Boolean.TRUE.toString() : debugTag);
        }

        boolean isSecure = req.isSecure();
        if (secure != null) {
        	isSecure = secure.booleanValue();
        }
        
        String scriptService = "webresources";
		String fullExtUri = ServiceReferenceUtil.getServiceLink(scriptService, svt, isSecure);
		String fullIntUri = ServiceReferenceUtil.getIntraServiceUrl(scriptService);
		URI uriScript = (fullIntUri == null ? LCUrlUtil.createRawUri(req.getScheme(),
		                            req.getServerName() + ':' + req.getServerPort(),
		                            "/connections/resources", (String)null, null) :
		                            URI.create(fullIntUri));
        URI uriExt = (fullExtUri == null ? uriScript : URI.create(fullExtUri));
        
        String scriptServer = LCUrlUtil.buildRawUri(null, uriExt.getScheme(), uriExt.getRawAuthority(),
                null, (String)null, null).toString();
        String scriptPath = uriExt.getRawPath();
        
        Locale locale = req.getLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        // Stored unchanged; this path has no Norwegian locale rewrite, though createBaseParameters
        // still maps "no" to lang=nb.
        req.setAttribute(getClass().getName() + ".locale", locale);
        
        if (debugTag != null) {
            req.setAttribute(getClass().getName() + ".debug", debugTag);
        }
        
        Map<String, Object> queryParams = createBaseParameters(debugTag, language, country, variant);

        String baseParams = LCUrlUtil.writeQueryParameters(null, queryParams).toString();
        appendContentParameters(includeDisplay, excludeDisplay, fullExtUri, scriptPath, queryParams);
        
        req.setAttribute(getClass().getName() + ".uriScript", uriScript);
        req.setAttribute(getClass().getName() + ".uriExternal", uriExt);
        req.setAttribute(getClass().getName() + ".scriptPath", scriptPath);
        req.setAttribute(getClass().getName() + ".scriptServer", scriptServer);
        req.setAttribute(getClass().getName() + ".baseParams", baseParams);
        
        JspWriter out = getJspContext().getOut();
        
		if (!Boolean.FALSE.equals(addDojoConfig)) {
			// Added before building the setup URI, and left in queryParams, so later include URIs
			// also carry html=true.
			queryParams.put("html", Boolean.TRUE.toString());
			// Builds a path with the query string appended, relative to this web application, so
			// context.include can pass the parameters to the JSP.
			URI uriSetup = LCUrlUtil.createRawUri(null, null,
					PATH_TO_SETUP_INCLUDE, queryParams, null);

			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
						"Including Dojo configuration: " + uriSetup.toString());
			}

	        try {
				context.include(uriSetup.toString());
			} catch (ServletException e) {
				 throw new JspException(e);
			}
		}

        // process script tag and inline script body
        
        if (getJspBody() != null) {
            out.append("<script type=\"text/javascript\">");
            getJspBody().invoke(out);
            out.append("</script>");
        }
        // process nonblocking scripts and html scripts
        if (Boolean.TRUE.equals(nonBlocking)) {
            // The loader module replaces the include list in the URI; writeNonBlockingTags then
            // requests the actual modules.
            queryParams.put("include", "net.jazz.ajax.xdloader~");
            URI uriBlock = LCUrlUtil.createRawUri(null, null,
                        PATH_TO_SCRIPT_INCLUDE, queryParams, null);
            if (LOGGER.isLoggable(Level.FINER)) {
            	LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
            			"Including non-blocking scripts: " + uriBlock.toString());
            }
    		try {
    			context.include(uriBlock.toString());
    		} catch (ServletException e) {
    			 throw new JspException(e);
    		}
			writeNonBlockingTags(includeParams, out);
        } else {
			queryParams.put("html", Boolean.TRUE.toString());
			URI uriHtml = LCUrlUtil.createRawUri(null, null,
					PATH_TO_SCRIPT_INCLUDE, queryParams, null);
            if (LOGGER.isLoggable(Level.FINER)) {
    			LOGGER.logp(Level.FINER, ScriptResourceTag.class.getName(), "doRemoteLegacy",
    					"Including HTML script tags: " + uriHtml.toString());
            }
    		try {
    			context.include(uriHtml.toString());
    		} catch (ServletException e) {
    			 throw new JspException(e);
    		}
        }
    }
    
    /**
     * Both callers pass the full external link as scriptServer, so _proxyURL is that link or, when
     * none is configured, the raw path. include is always set, even to an empty string; exclude is
     * added only when non-empty.
     */
    protected void appendContentParameters(StringBuffer includeDisplay, StringBuffer excludeDisplay,
    		String scriptServer, String scriptPath, Map<String, Object> queryParams) {
        queryParams.put("_proxyURL", scriptServer != null ? scriptServer : scriptPath);
        queryParams.put("include", includeDisplay.toString());
        if (excludeDisplay.length() > 0) {
        	queryParams.put("exclude", excludeDisplay.toString());
        }
    }
    
    /**
     * A LinkedHashMap keeps insertion order, so the query string lists etag, lang, country,
     * variant and debug in that order, followed by any content parameters. Empty locale parts are
     * omitted; Locale getters return empty strings, not null.
     */
    protected Map<String, Object> createBaseParameters(String debugTag, String language, String country, String variant) {
        Map<String, Object> queryParams = new LinkedHashMap<String, Object>();
        queryParams.put("etag", VersionStamp.INSTANCE.getVersionStamp());

        // Norwegian "no" is passed on as "nb"
        if ("no".equals(language)) {
            language = "nb";
            country = "";
        }
        if (language.length() > 0) {
        	queryParams.put("lang", language);
        }
        if (country.length() > 0) {
        	queryParams.put("country", country);
        }
        if (variant.length() > 0) {
        	queryParams.put("variant", variant);
        }
        if (debugTag != null) {
    		queryParams.put("debug", debugTag);
        }
        return queryParams;
    }
    
    /**
     * A non-empty excludes array wins; otherwise the exclude string is split on commas without
     * trimming. For example, "x, y" gives "x" and " y" and the display "x~ y~". If both are unset,
     * the result is an empty array and an empty display.
     */
    protected String[] createExcludeParams(StringBuffer excludeDisplay) {
        String[] excludeParams = excludes;
        if (excludes == null || excludes.length == 0) {
        	excludeParams = exclude != null ? exclude.split(",") : new String[0];
        }
        for (String ex : excludeParams) {
            excludeDisplay.append(ex).append('~');
        }
        return excludeParams;
    }

    /**
     * Unlike the exclude rule, an empty includes array is kept as-is when include is null. For
     * example, include "a,b" with no array gives ["a","b"] and the display "a~b~".
     */
    protected String[] createIncludeParams(StringBuffer includeDisplay) {
        String[] includeParams = includes;
        if (includes == null || (includes.length == 0 && include != null)) {
        	includeParams = include != null ? include.split(",") : new String[0];
        }
        for (String in : includeParams) {
            includeDisplay.append(in).append('~');
        }
        return includeParams;
    }

    /**
     * Each name is escaped for JavaScript and then for HTML before quoting. For ["a","b"] the
     * output is batch_load_async(["a","b"],function(){}) inside a script element.
     */
    protected void writeNonBlockingTags(String[] includeParams, JspWriter out)
    		throws IOException {
        out.append("<script type=\"text/javascript\">");
        out.append("net.jazz.ajax.xdloader.batch_load_async([");
        // The first element is written without a leading comma; an empty array writes an empty
        // list.
        if (includeParams.length > 0) {
            out.append("\"").append(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(includeParams[0]))).append("\"");
        }
        for (int i = 1; i < includeParams.length; i++) {
            out.append(",\"").append(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(includeParams[i]))).append("\"");
        }
        out.append("],function(){});</script>");
    }
	
	public void setInclude(String include) {
        this.include = include;
    }
	
	public void setIncludes(String[] includes) {
        this.includes = includes;
    }
	
	public void setExclude(String exclude) {
        this.exclude = exclude;
    }
	
	public void setExcludes(String[] excludes) {
        this.excludes = excludes;
    }
	
	public void setNonBlocking(Boolean nonBlocking) {
        this.nonBlocking = nonBlocking;
    }
	
	public void setDebug(Boolean debug) {
        this.debug = debug;
    }
	
	public void setSecure(Boolean secure) {
		this.secure = secure;
	}

	public void setAddDojoConfig(Boolean addDojoConfig) {
		this.addDojoConfig = addDojoConfig;
	}

}
