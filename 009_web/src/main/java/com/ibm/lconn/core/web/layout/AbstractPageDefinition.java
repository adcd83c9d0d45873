package com.ibm.lconn.core.web.layout;

import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.lconn.core.web.bidi.BiDiHelper;
import com.ibm.lconn.core.web.util.ServiceNameHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Abstract Page Definition
 * 
 *  Sub-classes must implement getLotusContentJSP and override what ever else is needed
 */
public abstract class AbstractPageDefinition {
	
	/**
	 * Shared immutable empty collections; nothing can be added to them.
	 */
	protected static final List<LocationNode> EMPTY_LOCATIONS = Collections.emptyList();
	protected static final Map<String, Set<String>> EMPTY_WHEN = Collections.emptyMap();

	protected PageContext context;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected User user; 

	private String serviceName; // Service name
	
	private Locale locale;
	
	protected Map<String,Object> data;
	protected Map<String, Set<String>> when;
	
	/**
	 * Initialize the page definition taglib
	 */
	public void init(PageContext context, HttpServletRequest request, HttpServletResponse response, Locale locale) throws JspException {
		// init must run before getDir, getLang or the href getters, because they read these
		// fields.
		this.context = context;
		this.request = request;
		this.response = response;
		this.locale = locale;
		this.serviceName = ServiceNameHelper.getServiceName(context.getServletConfig());
		initUser();
	}
	

	/**
	 * Initialize the page with the user
	 */
	protected void initUser() throws JspException {
		try {
			// Set by init: the request's user, null for an anonymous request.
			this.user = UserInfo.forRequest(request);
		} catch(DSException e) {
			throw new JspException(e);
		}
	}
	
	
	/**
	 * Get's layout LTR/RTL
	 */
	public String getDir() {
		return BiDiHelper.isRtlLanguage(locale) ? "rtl" : "ltr";
	}
	
	/**
	 * Get's the language
	 */
	public String getLang() {
		// Locale.ENGLISH keeps the lowercasing independent of the default locale, e.g. pt_BR gives
		// "pt-br".
		return locale.toString().toLowerCase(Locale.ENGLISH).replace('_', '-');
	}

	/**
	 * Title for the page.
	 * <p/>
	 * Default is empty.
	 */
	public String getTitle() {
		return "";
	}
	
	/**
	 * Get's the theme for this page
	 */
	public String getTheme() {
		return null;
	}
	
	/**
	 * Get's the introspection href
	 * <p/>
	 * Default is null
	 */
	public String getIntrospectionHref() { 
		return null;
	}
	
	/**
	 * Get's if the page should show loading.
	 * <p/>
	 * Default is false
	 */
	public boolean showLoading() { 
		return false;
	}

	/**
	 * Get's the page help href
	 * <p/>
	 * Default is null, that is no help page
	 */
	public String getHelpHref() {
		return null;
	}
	
	/**
	 * Get's the login href
	 */
	public String getLoginHref() {
		return request.getContextPath() + "/login";
	}
	
	/**
	 * Get's the logout href
	 */
	public String getLogoutHref() {
		return request.getContextPath() + "/ibm_security_logout?logoutExitPage=/";
	}
	
	/**
	 * Get's the service name
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * Is the user authenticated and known
	 */
	public boolean isAuthenticated() {
		return getUser() != null;
	}
	
	/**
	 * Is a dynamic user
	 */
	public final boolean isUserDynamic() {
		// final: a user is dynamic exactly when getDynamicUserRetriever is non-null.
		return getDynamicUserRetriever() != null;
	}
	
	/**
	 * Get's the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Is the user an admin 
	 */
	public boolean isAdmin() {
		// getUser is null when not authenticated, so check first.
		if (isAuthenticated()) {
			return getUser().getApplicationRoles().contains(User.ApplicationRole.admin);
		} else {
			return false;
		}
	}
	
	/**
	 * Get's the username
	 */
	public String getUsername() {
		if (isAuthenticated()) {
			return getUser().getName();
		} else {
			return null;
		}
	}
	
	/**
	 * Get's the JavaScript module includes
	 */
	public List<String> getJavascriptModuleIncludes() {
		return Arrays.asList("com.ibm.lconn.layout.standard");
	}

	
	/**
	 * Adds the 'default' data
	 */
	protected void initData() {
		// Runs only from getData, after the map exists; calling super first in overrides keeps
		// "user" as the first key.
		data.put("user", getUser());
	}
	
	/**
	 * Get's the page data
	 */
	public Map<String,Object> getData() {
		// Built once, lazily; LinkedHashMap keeps entries in the order initData puts them.
		if (data == null) {
			data = new LinkedHashMap<String, Object>();
			initData();
		}
		return data;
	}
	
	/**
	 * Gets the module for a dynamic data retriever
	 */
	public String getDynamicDataRetriever(String key) {
		// Only "user" has a retriever here; every other key gives null.
		if ("user".equals(key)) {
			return getDynamicUserRetriever();
		} else {
			return null;
		}
	}
	
	/**
	 * Gets the dynamic user module name
	 */
	protected String getDynamicUserRetriever() {
		return null; 
	}
	
	/**
	 * Get's the location
	 * <p/>
	 * Default is no location
	 */
	public List<LocationNode> getLocation() {
		return EMPTY_LOCATIONS;
	}
	
	/**
	 * Get's the global actions
	 * <p/>
	 * Default is none.
	 */
	public List<Action> getGlobalActions() {
		return Collections.emptyList();
	}
	
	/**
	 * Get's the page actions.
	 * <p/>
	 * Default is none.
	 */
	public List<Action> getPageActions() {
		return Collections.emptyList();
	}
	
	/**
	 * Get's the navigation items
	 * <p/>
	 * Default is none.
	 */
	public List<NavigationNode> getNavigationItems() {
		return Collections.emptyList();
	}

	/**
	 * Get's the search 
	 * <p/>
	 * Default is global search
	 */
	public Search getSearch() {
		return SearchBuilder.GLOBAL_SEARCH;
	}
	
	/**
	 * Get's the when expressions
	 */
	public Map<String, Set<String>> getWhen() {
		// Never returns null; an unset map gives the shared empty one.
		return when!=null ? when : EMPTY_WHEN;
	}

	/****************************************************
	 **                                                **
	 **                   Page Layouts                 **
	 **                                                **
	 ****************************************************/
	
	public boolean showLotusColLeft() {
		// Navigation items alone also show the left column, so getNavigationItems must not return
		// null.
		return getLotusColLeftJSP() != null || !getNavigationItems().isEmpty();
	} 
	public boolean showLotusColRight() { 
		return getLotusColRightJSP() != null;
	} 
	public String getLotusColLeftJSP() { return null; } 
	public String getLotusColRightJSP() { return null; } 
	/**
	 * The only required override; the column JSP getters default to null, which hides those
	 * columns.
	 */
	public abstract String getLotusContentJSP();
}
