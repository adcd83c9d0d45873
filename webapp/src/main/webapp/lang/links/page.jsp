<%-- 009 language: a link of this page behind LanguageFilter --%><%@ page contentType="text/plain" %>link=<%= response.encodeURL(request.getContextPath() + "/lang/links/other.jsp") %>
