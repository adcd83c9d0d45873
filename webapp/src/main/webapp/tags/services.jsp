<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.lconn.core.web.util.services.*, com.ibm.lconn.core.web.util.ServiceNameHelper, com.ibm.lconn.core.web.util.URIEncoder" %><%--
  009 service links: the configured services' links (plain, secure, by variable), community URLs, the
  service this app is and URI encoding. --%>
<!DOCTYPE html>
<html>
<body>
<p id="refs"><%= ServiceReferenceUtil.getServiceLink("profiles") %> <%= ServiceReferenceUtil.getServiceLink("news", true) %> <%= ServiceReferenceUtil.getServiceLink("homepage", true) %> <%= ServiceReferenceUtil.isServiceEnabled("blogs") %> <%= ServiceReferenceUtil.isServiceEnabled("metrics") %> <%= ServiceReferenceUtil.getHrefPathPrefix("wikis") %></p>
<p id="vars"><%= ServiceReferenceUtil.replaceAllSvcRefsVariables("${blogsSvcRef}/home ${nosuchSvcRef}", false) %></p>
<p id="community"><%= CommunityUrlHelper.makeCommunityWebUrl("c1") %> <%= CommunityUrlHelper.makeCommunityEditWebUrl("c1", null) %> <%= new ContainerUrlUtil().getCommunityContainerUrl(true, "c1") %></p>
<p id="name"><%= ServiceNameHelper.getServiceName(application) %></p>
<% URIEncoder enc = new URIEncoder("/files/a b/\u00fc.txt?q=x y").parse(); %>
<p id="uri"><%= enc.getEncodedPath("UTF-8") %> <%= enc.getEncodedQuery("UTF-8") %> <%= new URIEncoder("/a%20b").tryDecode() %> <%= new URIEncoder("/x/../y z").normalize() %></p>
</body>
</html>
