<%-- 009 util: this page asks for HTML in UTF-8; EncodingHeaderFilter keeps its own type --%><%@ page contentType="text/html; charset=UTF-8" %>page
