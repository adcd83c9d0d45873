<%-- 009 language: the request's locale behind I18NFilter --%><%@ page contentType="text/plain" %>locale=<%= request.getLocale() %>
