<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
  The page header (009 util.taglib.HeaderHelperTag includes it): the application, the user and the links. --%>
<div id="header" class="lotusBanner"><span class="lotusAppName">${fn:escapeXml(appName)}</span>
<c:choose><c:when test="${hasUsername}"><span class="lotusUser" data-userid="${fn:escapeXml(userextid)}">${fn:escapeXml(username)}</span>
<a id="logout" href="${fn:escapeXml(logoutLink)}">Log Out</a></c:when>
<c:otherwise><a id="login" href="${fn:escapeXml(loginLink)}">Log In</a></c:otherwise></c:choose>
<a id="help" href="${fn:escapeXml(helpLink)}">Help</a></div>
