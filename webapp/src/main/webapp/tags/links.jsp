<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 link tags: service links (directly, secure, through this app's ajax proxy), the footer's
  template links, this service's own link, the tools image language, the external search engines and a
  file's icon class. --%>
<!DOCTYPE html>
<html>
<body>
<p id="service"><lc:serviceLink serviceName="profiles">${svcRef} (profiles)</lc:serviceLink></p>
<lc:serviceLink serviceName="news" secure="true" var="newsLink" scope="request"/>
<p id="secure">${requestScope.newsLink}</p>
<p id="proxy"><lc:serviceLink serviceName="files" useProxy="true" var=""/></p>
<ul id="footerlinks">
<lc:templateLink appname="homepage" key="help" className="help">Help</lc:templateLink>
<lc:templateLink appname="homepage" key="tour">Tour</lc:templateLink>
<lc:templateLink appname="homepage" key="missing">Missing</lc:templateLink>
<lc:templateLink appname="homepage" key="feedback" test="${false}">Feedback</lc:templateLink>
</ul>
<p id="tools"><lc:toolsLink/> <lc:toolsLink type="ssl"/> <lc:toolsImage/></p>
<p id="search"><lc:externalSearch/></p>
<p id="icon"><lc:fileIconClassName filename="Report.PDF"/> <lc:fileIconClassName extension="c++" size="32"/></p>
</body>
</html>
