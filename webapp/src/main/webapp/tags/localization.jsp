<%@ page contentType="text/html; charset=UTF-8" import="java.io.PrintWriter, javax.servlet.jsp.jstl.fmt.LocalizationContext, com.ibm.lconn.core.web.util.resourcebundle.*" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 localization: bundle ids of the configuration, localization contexts (cached in the application),
  a bundle printed as XML and as a script object; the semantic tag configuration tags. --%>
<% LocalizationContext byId = LocalizationContextCache.getLocalizationContext(application, request, "bundle_templates");
   LocalizationContext fallback = LocalizationContextCache.getLocalizationContext(application, request, "com.ibm.lconn.webapp.web.tags", new UILabelConfig("nosuch", "greeting"));
   PrintWriter pw = new PrintWriter(out); %>
<!DOCTYPE html>
<html>
<body>
<p id="ids"><%= ResourcesConfig.instance().getBundleIdMap() %></p>
<p id="contexts"><%= byId.getResourceBundle().getString("label.legal.javaCompatible") %> | <%= fallback.getResourceBundle().getString("greeting") %> | <%= byId == LocalizationContextCache.getLocalizationContext(application, request, "bundle_templates") %></p>
<p id="xml"><% ResourceBundleUtil.printResourceBundle(pw, "com.ibm.lconn.webapp.web.tags", request.getLocale()); %></p>
<p id="js"><% ResourceBundleUtil u = new ResourceBundleUtil(); u.setJsPrefix("tags"); u.setEscapeDotsUnderscore(true); u.printBundleInJs(pw, "com.ibm.lconn.webapp.web.tags", request.getLocale(), null); %></p>
<p id="semtag"><lc:semTagConfig service="profiles" outputScriptTag="true"><lc:profilesSemSvc loaded="true">x</lc:profilesSemSvc><lc:communitiesSemSvc/></lc:semTagConfig></p>
</body>
</html>
