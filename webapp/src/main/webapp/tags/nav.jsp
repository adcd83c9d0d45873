<%@ page contentType="text/html; charset=UTF-8" import="java.net.URL, java.util.Locale, com.ibm.lconn.core.web.ui.AppEntry, com.ibm.lconn.core.web.ui.NavigationHelper, com.ibm.lconn.core.web.ui.resources.NavResourceHelper" %><%--
  009 navigation: application entries with their configured links, the navigation helper and the
  cached message helpers of two bundles in the request's language. --%>
<% AppEntry profiles = new AppEntry("profiles", "Profiles", new URL("http://localhost/people"), "lconnProfilesIcon");
   Locale locale = request.getLocale(); %>
<!DOCTYPE html>
<html>
<body>
<p id="entry"><%= profiles.getKey() %> <%= profiles.getDisplayName() %> <%= profiles.getUrl() %> <%= profiles.getSslUrl() %> <%= profiles.getCurrentUrl() %> <%= profiles.getImage() %></p>
<p id="helper"><%= NavigationHelper.getInstance().init("homepage", "Home") %> <%= NavigationHelper.getInstance().getLocalizedFooter(locale, false, false) %></p>
<p id="messages"><%= NavResourceHelper.getResourceHelper("com.ibm.lconn.core.web.ui.ui", locale).getString("err.vce") %>
| <%= NavResourceHelper.getResourceHelper("com.ibm.lconn.core.strings.templates", locale).getString("label.legal.javaCompatible") %></p>
</body>
</html>
