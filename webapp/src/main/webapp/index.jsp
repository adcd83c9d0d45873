<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.ventura.internal.config.api.VenturaConfigurationProvider" %>
<%-- The web app's start page: the service links that the core library builds from the configuration. --%>
<% VenturaConfigurationProvider provider = VenturaConfigurationProvider.Factory.getInstance(); %>
<!DOCTYPE html>
<html>
<head><title>homepage</title></head>
<body>
<h1>Services</h1>
<ul>
<% for (Object name : provider.getGlobalConfiguration().getList("sloc:serviceReference[@serviceName]")) { %>
<li><a href="<%= provider.getServiceURL((String) name) %>"><%= name %></a></li>
<% } %>
</ul>
</body>
</html>
