<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  The page footer (009 util.taglib.FooterHelperTag includes it): the application's links, the
  administration link for administrators, the legal notice. --%>
<div id="footer" class="lotusFooter" data-app="${fn:escapeXml(appName)}"><ul>
<lc:templateLink appname="${appName}" key="help">Help</lc:templateLink>
<c:if test="${isAdmin}"><li><a id="admin" href="${pageContext.request.contextPath}/admin/">Administration</a></li></c:if>
</ul><lc:legal/></div>
