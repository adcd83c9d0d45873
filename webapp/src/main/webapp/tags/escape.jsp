<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 escaping tags: the value attribute or the body, written out or kept in a variable. --%>
<!DOCTYPE html>
<html>
<body>
<p id="quote"><lc:escapeQuote> it's "${param.q}" </lc:escapeQuote></p>
<p id="js"><lc:escapeJavaScript value="${param.q}"/></p>
<p id="xml"><lc:escapeXml>${param.q}</lc:escapeXml></p>
<lc:escapeUrl value="${param.q}" var="encoded" scope="request"/>
<p id="url">${requestScope.encoded}</p>
</body>
</html>
