/*
 * Builds and writes a page's stylesheet markup by filling HTML templates with request- and
 * configuration-derived tokens. doTag gathers the secure flag, locale, OneUI version, URL-encoded
 * service name, theme and debug parameter, then hands them to makeStyleString and prints the
 * result. makeStyleString always renders the base template, and only for an application other than
 * "default" appends the theme and app templates (skipped for theme "none") and, if the gatekeeper
 * feature is enabled for the organization, the extra template. All templates share one token map,
 * so the same values appear in each part.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.jse.util.string.StringUtil;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.bidi.BiDiHelper;
import com.ibm.lconn.core.web.css.ThemeConfiguration;
import com.ibm.lconn.core.web.mt.MTUtil;
import com.ibm.lconn.core.web.util.ServiceNameHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.io.IOUtils;

/**
 * Writes the stylesheet markup for the page. The markup is built from the
 * "base_styles.html" template and, unless the application name is "default", from the
 * "theme_styles.html", "app_styles.html" and (if the mobile install banner is enabled)
 * "extra_styles.html" templates, with their tokens replaced.
 */
public class StylesheetHelperTag extends SimpleTagSupport {	
	private static final String DEFAULT_THEME_ID = "default";
	private static final String NO_THEME_ID = "none";
	
	private final static Logger log = Logger.getLogger(StylesheetHelperTag.class.getName());

	private String theme;

	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public String getTheme(){
		return this.theme;
	}
	
	/**
	 * Accepts the xhtml attribute so the tag can be given it, but ignores the value and stores
	 * nothing.
	 */
	public void setXhtml( boolean xhtml ) {
		// Do nothing
	}

	public void doTag() throws JspException, IOException {
		log.logp(Level.FINER,StylesheetHelperTag.class.getName(), "doTag", "entering method");

		PageContext jspContext = (PageContext)getJspContext();
		ServletContext servletContext = jspContext.getServletContext();

		/*
		 * Common data fetching
		 */
		ServletRequest request = jspContext.getRequest();
		boolean isSecure = jspContext.getRequest().isSecure();
	
		Locale locale = request.getLocale();
		
		
		// Only the String "3" as request attribute or the OneUI 3 configuration flag selects "3";
		// any other attribute value, including null or an Integer 3, falls back to "2" unless the
		// flag is set.
		String oneuiVersion = (("3".equals(request.getAttribute("oneuiVersion")) || ThemeConfiguration.useOneUI3()) ? "3" : "2");
	
		String appName = LCUrlUtil.toURLEncoded(ServiceNameHelper.getServiceName(servletContext));
		
		/*
		 * Specific data fetching
		 */
		String requestedTheme = getTheme();
		String themePath;
		// A null, blank or "default" theme attribute all resolve to the configured default theme
		// id, so "default" itself never reaches the templates as the theme.
		if (requestedTheme != null && requestedTheme.trim().length() != 0 && !DEFAULT_THEME_ID.equals(requestedTheme)) {
			themePath = requestedTheme;
		} else {
			// If the theme attribute was not found, look up the default theme ID.
			themePath = ThemeConfiguration.getDefaultThemeId();
		}
		themePath = LCUrlUtil.toURLEncoded(themePath);
		
		String debug = request.getParameter("debug");
		
		jspContext.getOut().print(makeStyleString(isSecure, locale, oneuiVersion, themePath, appName, debug));
	}

	/**
	 * Resolves only the "webResourcesRoot" token, choosing the secure or plain "webresources"
	 * service URL from the request's secure flag; any other token yields null.
	 */
	protected static String handleToken( String token, boolean isSecure ) {
		if( "webResourcesRoot".equals( token ) ) {
			String result = null;
			
			try {
				VenturaConfigurationProvider configProvider =
					VenturaConfigurationProvider.Factory.getInstance();
			
				URL webResourcesURL = isSecure ? configProvider.getSecureServiceURL("webresources") :
									   				configProvider.getServiceURL("webresources");
	
				if (webResourcesURL != null) {
					result = webResourcesURL.toString(); 
				}
			} catch (VenturaConfigException e) {
				// just set hard coded value as fall back;
				log.logp(Level.SEVERE, StylesheetHelperTag.class.getName(), "handleToken", "Unable to retrieve web resources URL", e);
			}
			
			// Covers both a configuration exception and a service that has no URL configured, so
			// the token map never gets a null web resources URL.
			if (result == null) {
				// fall back to hard coded values...
				result = "/connections/resources";
			}
			
			return result;
		}
		
		// Return null
		return null;
	}

	/**
	 * Loads a template by a name resolved relative to this class's package and decodes it as
	 * UTF-8, closing the stream even if reading fails.
	 */
	private static String readTemplate( String name ) throws IOException {
		InputStream in = StylesheetHelperTag.class.getResourceAsStream(name);
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
	
	/**
	 * Uses the default theme, app name "default" and no debug flag, so it returns only the filled
	 * base template.
	 */
	public static String makeStyleString( boolean isSecure, Locale locale, String oneuiVersion ) throws IOException {
		return makeStyleString( isSecure, locale, oneuiVersion, LCUrlUtil.toURLEncoded(ThemeConfiguration.getDefaultThemeId()), "default", "false" );
	}
	
	public static String makeStyleString( boolean isSecure, Locale locale, String oneuiVersion, String theme, String appName, String debug) throws IOException {
		
		// A null locale is replaced with the JVM default, which then decides the right-to-left
		// tokens.
		if ( locale == null )
			locale = Locale.getDefault();
	
		boolean isRTL = BiDiHelper.isRtlLanguage( locale );
		
		/*
		 * Generate styles.html content
		 */
		String base = readTemplate("base_styles.html");
		Map<String, String> tokenMap = new HashMap<String, String>();
		// Gives the templates both a "true"/"false" flag and a suffix that is "RTL" or empty, e.g.
		// an Arabic locale yields "true" and "RTL".
		tokenMap.put("stylesheetIsRTL", new Boolean(isRTL).toString());
		tokenMap.put("stylesheetRTL", (isRTL ? "RTL" : ""));
		tokenMap.put("stylesheetTheme", theme);
		tokenMap.put("stylesheetDefaultTheme", ThemeConfiguration.getDefaultThemeId());
		tokenMap.put("stylesheetVersion", oneuiVersion);
		tokenMap.put("stylesheetAppName", LCUrlUtil.toURLEncoded(appName));
		
		tokenMap.put("versionStamp", LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp()));
		tokenMap.put("webResourcesUrl", handleToken("webResourcesRoot", isSecure));
		
		// Only the exact value "true" adds the query fragment; a missing parameter (null) or
		// "TRUE" gives an empty string.
		tokenMap.put("debugParam", ("true".equals(debug)? "&debug=true" : ""));
		
		String styles = StringUtil.replaceParams( base, tokenMap );
	
		// The comparison runs on the already URL-encoded name, which still matches because
		// "default" encodes to itself.
		if ( "default".equals(appName) ) {			
			return styles;
		} else {
			/*
			 * Generate theme_styles.html content
			 */
			String themeDefaults = "";
			String appDefaults = "";
			// Theme "none" leaves both theme and app parts empty, so only the base markup and
			// perhaps the extra styles are written.
			if( !NO_THEME_ID.equals(theme) ) {
				themeDefaults = readTemplate("theme_styles.html");
				themeDefaults = StringUtil.replaceParams( themeDefaults, tokenMap );
	
				/*
				 * Generate app_styles.html content
				 */
				appDefaults = readTemplate("app_styles.html");
				appDefaults = StringUtil.replaceParams( appDefaults, tokenMap );
			}
			StringBuilder allStyles = new StringBuilder(styles);
			allStyles.append(themeDefaults).append(appDefaults);
			
			try {
				// A gatekeeper failure is logged and the extra styles are left out, while the
				// markup built so far is still returned.
				if (LCGatekeeper.isEnabled(LCSupportedFeature.MOBILE_INSTALL_BANNER, MTUtil.getOrganizationId())) {
					String extraStyles = readTemplate("extra_styles.html");
					extraStyles = StringUtil.replaceParams( extraStyles, tokenMap );
					allStyles.append(extraStyles);
				}
			} catch (LCGatekeeperException e) {
				if (log.isLoggable(Level.SEVERE))
					log.logp(Level.SEVERE, StylesheetHelperTag.class.getName(), "makeStyleString", "Unable to check the mobile install banner feature", e);
			}
			
			return allStyles.toString();
		}
	}
}
