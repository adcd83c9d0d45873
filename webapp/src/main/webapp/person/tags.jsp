<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.connections.directory.services.DSProviderFactory, java.util.HashMap, java.util.Map" %>
<%@ taglib prefix="lc" uri="urn:lconn:core:web" %>
<%-- 009 person: photo and profile link of a directory user, of a user as a map, and of an e-mail address. --%>
<%
pageContext.setAttribute("alice", DSProviderFactory.INSTANCE.getProfileProvider().searchUserByExactIdMatch("u1"));
Map<String, Object> bob = new HashMap<String, Object>();
bob.put("email", "bob@example.com");
bob.put("displayName", "Bob <B>");
pageContext.setAttribute("bob", bob);
%>
<!DOCTYPE html>
<html>
<body>
<p id="image"><lc:image user="${alice}" size="32" link="true"/></p>
<p id="link"><lc:link user="${alice}"/></p>
<p id="map"><lc:image user="${bob}"/> <lc:link user="${bob}">Bob's page</lc:link></p>
<p id="mail"><lc:link user="alice@example.com">Alice</lc:link></p>
</body>
</html>
