<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
  The core UI's common footer (the servlet "Connections Footer" of web.xml, which 009
  util.CommonFooterIncluderTag includes by name): the application and admin flag it is given as parameters. --%>
<% pageContext.setAttribute("footerApp", request.getParameter("appName")); pageContext.setAttribute("footerAdmin", request.getParameter("admin")); %>
<div id="commonFooter" data-app="${fn:escapeXml(footerApp)}" data-admin="${fn:escapeXml(footerAdmin)}"></div>
