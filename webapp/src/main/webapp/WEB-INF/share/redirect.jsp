<%-- 009 share: the page that sends the browser to the application address with the path in the fragment --%><%@ page contentType="text/plain" %>redirect=${redirect}
