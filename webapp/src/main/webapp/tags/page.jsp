<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 page tags: the html element's classes and language, frame killer, favicon, style sheets, scripts,
  header and footer (this app's templates and the core UI's common footer), the legal notice, an error
  page's values and the blank image. --%>
<!DOCTYPE html>
<html class="<lc:htmlClass/> <lc:oneUILanguage/>" <lc:htmlLanguage/>>
<head>
<lc:framekiller/>
<lc:favIconHelper appname="files"/>
<lc:stylesheetHelper theme="${param.theme}"/>
<lc:scriptResource include="lconn.core.header,lconn.core.footer"><%-- inline --%>var inline = true;</lc:scriptResource>
<lc:scriptResource nonBlocking="true" addDojoConfig="false" include="lconn.core.share"/>
<lc:scriptResource addDojoConfig="false"/>
</head>
<body>
<lc:headerHelper appname="homepage" user="${pageContext.request.remoteUser}" userId="u-1" logout="/homepage/logout"/>
<% request.setAttribute("errorTitle", Integer.valueOf(42)); request.setAttribute("javax.servlet.error.status_code", Integer.valueOf(404)); %>
<lc:setupErrorPage/>
<p id="error">${errorStatusCode} <%= request.getAttribute("errorTitle") %></p>
<img id="blank" src="<lc:blankGif/>" alt="">
<lc:footerHelper appname="homepage"/>
<lc:commonFooterIncluder appName="files" admin="true"/>
</body>
</html>
