<%-- 009 share: the application's page for readers (share.Application) --%><%@ page contentType="text/plain" %>main path=${path} user=<%= request.getRemoteUser() %>
