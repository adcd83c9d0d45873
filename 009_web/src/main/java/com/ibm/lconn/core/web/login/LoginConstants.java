/*
 * Request parameter names and context-relative paths for the login flow, package-private for use
 * within this package; for example, PATH_LOGIN is appended to the context path to build the login
 * redirect.
 */
package com.ibm.lconn.core.web.login;

public class LoginConstants {
    
    static final String PARAM_SECURE = "secure";
    static final String PARAM_REDIRECT = "redirect";
    static final String PARAM_FRAGMENT = "fragment";
    static final String PARAM_ERROR = "error";
    
    static final String PATH_SECURITY_CHECK = "/j_security_check";
    static final String PATH_LOGIN_PAGE = "/nav/templates/login.jsp";
    static final String PATH_CAPTURE_FRAGMENT = "/nav/internal/captureFragment.jsp";
    static final String PATH_LOGIN = "/login";
    static final String PATH_LOGIN_REDIRECT = "/login_redirect";

}
