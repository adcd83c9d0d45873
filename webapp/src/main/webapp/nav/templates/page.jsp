<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.lconn.core.web.layout.PageSerializer" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The page template (009 util.taglib.PageHelperTag includes it with the page definition's values):
     head, user, actions, the location and the page data as script values, and the page's content. --%>
<!DOCTYPE html>
<html dir="${page.dir}" lang="${page.lang}">
<head><title>${fn:escapeXml(title)}</title></head>
<body>
<p id="app">${appname} ${javascriptModuleInclude}</p>
<p id="user">${isAuthenticated} ${username} ${admin}</p>
<p id="links">${loginLink} ${logoutLink} ${helpLink}</p>
<script>
var globalActions = [${globalActionsJS}];
<% PageSerializer.setThreadLocale(request.getLocale()); %>
var location = <% PageSerializer.LOCATION.writeValue(out, request.getAttribute("location")); %>;
var pageData = <% PageSerializer.DATA.writeValue(out, request.getAttribute("pageData")); %>;
</script>
<jsp:include page="${lotusContentJSP}"/>
</body>
</html>
