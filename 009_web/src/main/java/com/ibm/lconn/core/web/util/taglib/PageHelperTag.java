/*
 * Renders a page by resolving a page definition object, initializing it with the current request,
 * response and locale, and copying its values into request attributes. It then includes
 * /nav/templates/page.jsp, which reads those attributes. The definition comes from, in order of
 * precedence, an instance set directly, a class object, or a class name loaded reflectively.
 * Action lists become JavaScript source text. Blank links and unknown services fall back to fixed
 * defaults. `ServletException` and the reflective lookup exceptions are rethrown wrapped in
 * `JspException`.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.layout.AbstractPageDefinition;
import com.ibm.lconn.core.web.layout.Action;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Invokes the page.jsp template. The main responsibilities of this class are to provide the AbstractPageDefinition object
 * to page.jsp using a well known property name (i.e. "page" in this case), as well as some other common things like 
 * favicons, etc.
 */
public class PageHelperTag extends SimpleTagSupport {

    private static final String NAV_TEMPLATES_PAGE_JSP = "/nav/templates/page.jsp";
    
    /**
     * Fallback href used for help, login and logout when the definition returns null or a blank
     * string.
     */
    private static final String JAVASCRIPT_LINK = "javascript:;";
    
    /**
     * Exposed to the included page as "pageContainerTypes", mapping a container type to the JSP
     * that renders its information.
     */
    private static final Map<String, String> containerTypes = new HashMap<String, String>() {{
        put("community", "/nav/templates/communityInfo.jsp");
    }};
    
    /**
     * Favicon paths keyed by service name. This tag leaves the "{webResourcesRoot}" token in place
     * and passes the string on unchanged.
     */
    private static final Map<String, String> favicons = new HashMap<String, String>() {{
        put("connections", "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Connections_Browser.ico");
        put("activities",  "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Activities_Browser.ico");
        put("blogs",       "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Blogs_Browser.ico");
        put("bookmarks",   "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Bookmark_Browser.ico");
        put("communities", "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Communities_Browser.ico");
        put("dogear",      "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Bookmark_Browser.ico");
        put("files",       "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Files_Browser.ico");
        put("forums",      "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Forums_Browser.ico");
        put("homepage",    "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Home_Browser.ico");
        put("news",        "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Connections_Browser.ico");
        put("search",      "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Search_Browser.ico");
        put("wikis",       "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Wikis_Browser.ico");
    }};
    
    /**
     * Three alternative sources for the definition; `getDefinitionInstance` uses the first
     * non-null of instance, class object, then class name.
     */
    private String definitionClassName;
    private Class<? extends AbstractPageDefinition> definitionClass;
    private AbstractPageDefinition definitionInstance;

    public void setDefinitionClass(String definitionClassName) {
        this.definitionClassName = definitionClassName;
    }
    
    public void setDefinitionClassObject(Class<? extends AbstractPageDefinition> definitionClass) {
        this.definitionClass = definitionClass;
    }
    
    public void setDefinitionInstance(AbstractPageDefinition definitionInstance) {
        this.definitionInstance = definitionInstance;
    }

    @Override
    public void doTag() throws JspException, IOException {
        final PageContext pageContext = (PageContext)getJspContext();
        final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        final HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
        final Locale locale = request.getLocale();

        request.setAttribute("vulcan", "true");

        // build up request attributes and make the call to page.jsp
        try {
            AbstractPageDefinition definition = getDefinitionInstance();
            // `init` runs before `validate` and before any getter is read, so the definition
            // already holds the page context, request, response and locale when its values are
            // collected.
            definition.init(pageContext, request, response, locale);
            validate(definition);
            request.setAttribute("page", definition);
            request.setAttribute("pageContainerTypes", containerTypes);
            request.setAttribute("pageData", definition.getData());
            request.setAttribute("appname", definition.getServiceName());
            // Only the first entry of the module include list is exposed.
            request.setAttribute("javascriptModuleInclude", definition.getJavascriptModuleIncludes().get(0));
            // These two go into this page context's page scope, while every other value here is a
            // request attribute.
            pageContext.setAttribute("dir", definition.getDir());
            pageContext.setAttribute("lang", definition.getLang());
            request.setAttribute("title", definition.getTitle());
            // The service name picks the icon. For example, "wikis" maps to Wikis_Browser.ico,
            // while a name missing from the map gets null from the lookup and so falls back to
            // ConnectionsBlue16.ico.
            request.setAttribute("favicon", stringOrDefault(favicons.get(definition.getServiceName()),
                                                            "{webResourcesRoot}/web/com.ibm.oneui3.styles/imageLibrary/Branding/Other/ConnectionsBlue16.ico"));
            request.setAttribute("theme", definition.getTheme());
            request.setAttribute("introspectionHref", definition.getIntrospectionHref());
            request.setAttribute("isAuthenticated", definition.isAuthenticated());
            request.setAttribute("user", definition.getUser());
            request.setAttribute("username", definition.getUsername());
            request.setAttribute("admin", definition.isAdmin());
            request.setAttribute("helpLink", stringOrDefault(definition.getHelpHref(), JAVASCRIPT_LINK));
            request.setAttribute("loginLink", stringOrDefault(definition.getLoginHref(), JAVASCRIPT_LINK));
            request.setAttribute("logoutLink", stringOrDefault(definition.getLogoutHref(), JAVASCRIPT_LINK));
            request.setAttribute("showLotusColLeft", definition.showLotusColLeft());
            request.setAttribute("showLotusColRight", definition.showLotusColRight());
            request.setAttribute("lotusColLeftJSP", definition.getLotusColLeftJSP());
            request.setAttribute("lotusColRightJSP", definition.getLotusColRightJSP());
            request.setAttribute("lotusContentJSP", definition.getLotusContentJSP());
            // Both action lists are converted to JavaScript expression text before the include, so
            // the template can embed them directly.
            request.setAttribute("globalActionsJS", buildActionJS(definition.getGlobalActions()));
            request.setAttribute("pageActionsJS", buildActionJS(definition.getPageActions()));
            request.setAttribute("location", definition.getLocation());
            request.setAttribute("showLoading", definition.showLoading());
            
            // Must come after every attribute is set, because the included template reads them
            // during this call.
            pageContext.include(NAV_TEMPLATES_PAGE_JSP);
        } catch (ServletException e) {
            throw new JspException(e);
        } catch (ClassNotFoundException e) {
            throw new JspException(e);
        } catch (IllegalAccessException e) {
            throw new JspException(e);
        } catch (InstantiationException e) {
            throw new JspException(e);
        }
    }

    /**
     * When no instance was set, each call creates a fresh object through the class's no-argument
     * constructor. With no class object, the name is loaded via `Class.forName`, which throws
     * `NullPointerException` if the name is also null. `asSubclass` throws `ClassCastException`
     * for a class that does not extend `AbstractPageDefinition`, and that exception is not among
     * the ones `doTag` wraps.
     */
    protected AbstractPageDefinition getDefinitionInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        AbstractPageDefinition pageDefinition = definitionInstance;
        if (pageDefinition == null) {
            Class<? extends AbstractPageDefinition> variant = definitionClass;
            if (definitionClass == null) {
                variant = Class.forName(definitionClassName).asSubclass(AbstractPageDefinition.class);
            }
            pageDefinition = variant.newInstance();
        }
        return pageDefinition;
    }
    
    private void validate(AbstractPageDefinition definition) throws JspException {
    }

    /**
     * Produces comma-and-newline separated constructor expressions with no enclosing brackets; an
     * empty list gives "". For example, two actions yield "new ...().mixin({...}),\nnew
     * ...().mixin({...})".
     */
    private String buildActionJS(List<Action> actions) {
        StringBuilder builder = new StringBuilder();
        boolean firstAction = true;

        for (Action action : actions) {
            if (firstAction) {
                firstAction = false;
            } else {
                builder.append(",\n");
            }
            // An action with a name becomes a `DeferredAction` carrying its class name as the
            // `actionClass` string. An action without a name is constructed from its class
            // directly.
            boolean deferred = action.getName() != null;
            if (deferred) {
                builder.append("new com.ibm.social.layout.DeferredAction().mixin({");
            } else {
                // The action class is written unquoted, as the expression being constructed.
                builder.append("new ").append(action.getActionClass()).append("().mixin({");
            }
            // Values are escaped for a single-quoted JavaScript string literal.
            builder.append("name: '").append(StringEscapeUtils.escapeJavaScript(action.getName())).append("'");
            if (deferred) {
                builder.append(", actionClass: '").append(StringEscapeUtils.escapeJavaScript(action.getActionClass())).append("'");
            }
            if (action.getActionBundle() != null) {
                builder.append(", actionBundle: '").append(StringEscapeUtils.escapeJavaScript(action.getActionBundle())).append("'");
            }
            if (action.getTooltip() != null) {
                builder.append(", tooltip: '").append(StringEscapeUtils.escapeJavaScript(action.getTooltip())).append("'");
            }
            // The `hasChildren` property is emitted only when true; otherwise it is omitted
            // entirely.
            if (action.hasChildren()) {
                builder.append(", hasChildren: true");
            }
            builder.append("})");
        }

        return builder.toString();
    }

    /**
     * Blankness is judged on the trimmed value, but the original untrimmed string is returned. For
     * example, "  " yields the default, while " a " is returned as " a ".
     */
    private String stringOrDefault(String s, String d) {
        if (s != null && s.trim().length() > 0) {
            return s;
        } else {
            return d;
        }
    }

}
