package com.ibm.lconn.core.web.util.taglib;

import com.ibm.jse.util.string.StringUtil;
import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.io.IOUtils;

/**
 * Writes favicon markup by filling the favicon.html template with the icon path, the version stamp
 * and the web resources URL.
 */
public class FavIconHelperTag extends SimpleTagSupport
{
	private static final String CLASS_NAME = FavIconHelperTag.class.getName();

	private static final String TEMPLATE_FILE = "favicon.html";

	/**
	 * Resource bundle with one key/value pair per favicon, keyed by application name. The value is the path to the
	 * fav icon
	 */
	private static final ResourceBundle BUNDLE;

	private static final String BUNDLE_NAME = "com.ibm.lconn.core.web.util.taglib.favicon";

	/**
	 * Bundle key of the default fav icon, used if none is defined for the current application
	 */
	private static final String DEFAULT = "default";

	/**
	 * Template into which {@link FavIconHelperTag} fills in the fav icon path. Read from {@value #TEMPLATE_FILE} when
	 * the tag is loaded.
	 */
	private static final String PATTERN;

	private static final Logger log = Logger.getLogger(CLASS_NAME);

	static {
		// The bundle is loaded once, in English, so favicon paths do not vary with the request
		// locale.
		BUNDLE = ApplicationCustomization.getInstance().getBundle(BUNDLE_NAME, Locale.ENGLISH);
		String recovery = "";
		// Load the template used to create the favicon HTML
		try
		{
			// If reading fails, PATTERN stays "" and class initialisation still completes. Only
			// IOException is caught.
			InputStream in = FavIconHelperTag.class.getResourceAsStream(TEMPLATE_FILE);
			try
			{
				recovery = IOUtils.toString(in, "UTF-8");
			}
			finally
			{
				IOUtils.closeQuietly(in);
			}
		}
		catch (IOException e)
		{
			if (log.isLoggable(Level.SEVERE))
			{
				log.logp(Level.SEVERE, CLASS_NAME, "<clinit>", "Unable to read " + TEMPLATE_FILE, e);
			}
		}
		PATTERN = recovery;
	}

	/**
	 * application name
	 */
	private String appName = DEFAULT;

	public FavIconHelperTag()
	{
		super();
	}

	public void setAppname(String appName)
	{
		this.appName = appName;
	}

	public void doTag() throws JspException, IOException
	{
		if (log.isLoggable(Level.FINER))
		{
			log.entering(CLASS_NAME, "doTag()");
		}
		PageContext pageContext = (PageContext) getJspContext();
		ServletContext servletContext = pageContext.getServletContext();
		ServletRequest request = pageContext.getRequest();
		// Decides whether the secure or the plain web resources link is used.
		boolean secure = pageContext.getRequest().isSecure();
		JspWriter out = pageContext.getOut();
		out.print(makeHtmlString(secure, appName));
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(CLASS_NAME, "doTag()");
		}
	}

	/**
	 * handle the replacement values
	 * 
	 * @param token
	 * @param isSecure
	 * @return
	 */
	protected static String handleToken(String token, boolean isSecure)
	{
		if (log.isLoggable(Level.FINER))
		{
			log.entering(CLASS_NAME, "handleToken(String token, boolean isSecure)", new Object[] { token, isSecure });
		}
		String path = null;
		// Only the token webResourcesRoot is recognised. Any other token returns null.
		if ("webResourcesRoot".equals(token))
		{
			path = ServiceReferenceUtil.getServiceLink("webresources", isSecure);
			// Without a registered webresources service, a relative path on the same host is used.
			if (path == null)
			{
				// fall back to hardcoded suffix
				path = "/connections/resources";
			}
		}
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(CLASS_NAME, "handleToken(String token, boolean isSecure)", path);
		}
		return path;
	}

	/**
	 * Extracts the resource-relative path of the fav icon for an given application from the resource includes
	 * properties file. If no favicon is defining for the provided application, a default favicon is returned.
	 * 
	 * @param appName
	 *            The name of the application to return the fav icon for. If null, searches for the default favicon.
	 * @return
	 */
	private static String getUrlIcon(String appName)
	{
		if (log.isLoggable(Level.FINER))
		{
			log.entering(CLASS_NAME, "getUrlIcon(String appName)", appName);
		}
		String redirectURL = null;

		// A null or unknown app name, or an empty entry, falls back to the default key. If default
		// is missing too, getString throws MissingResourceException.
		if (appName != null && BUNDLE.containsKey(appName))
		{
			redirectURL = BUNDLE.getString(appName);
		}

		if (redirectURL == null || redirectURL.length() == 0)
		{
			redirectURL = BUNDLE.getString(DEFAULT);
		}
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(CLASS_NAME, "getUrlIcon(String appName)", redirectURL);
		}
		return redirectURL;
	}

	/**
	 * Fills in the html template with all the required values.
	 * 
	 * @param isSecure
	 * @param appName
	 * @return
	 */
	public static String makeHtmlString(boolean isSecure, String appName)
	{
		if (log.isLoggable(Level.FINER))
		{
			log.entering(CLASS_NAME, "makeHtmlString(boolean isSecure, String appName)", new Object[] { isSecure,
					appName });
		}
		Map<String, String> replacementTokens = new HashMap<String, String>();
		replacementTokens.put("urlIcon", getUrlIcon(appName));
		// Only the version stamp is URL-encoded. The other two values are substituted as they are.
		replacementTokens.put("versionStamp", LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp()));
		replacementTokens.put("webResourcesUrl", handleToken("webResourcesRoot", isSecure));
		// Placeholders named urlIcon, versionStamp and webResourcesUrl are replaced with the
		// values from the map.
		String html = StringUtil.replaceParams(PATTERN, replacementTokens);
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(CLASS_NAME, "makeHtmlString(boolean isSecure, String appName)", html);
		}
		return html;
	}
}
