<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
  The script element of the shared web resources (009 util.taglib.ScriptResourceTag includes it;
  its query names the modules, locale and version). --%>
<c:set var="s" value="com.ibm.lconn.core.web.util.taglib.ScriptResourceTag"/>
<script type="text/javascript" src="${fn:escapeXml(requestScope[s.concat('.uriExternal')])}/web/_js?${fn:escapeXml(requestScope['javax.servlet.include.query_string'])}"></script>
