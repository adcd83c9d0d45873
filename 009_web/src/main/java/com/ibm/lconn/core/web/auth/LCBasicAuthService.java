package com.ibm.lconn.core.web.auth;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An interface which contains all authentication-server specific
 * logic for dealing with Basic Authentication.  The
 * LCBasicAuthFilter delegates to this service to
 * perform actual authentication
 */

public interface LCBasicAuthService {
    
    /**
     * Request header the filter inspects for Basic credentials.
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";
    
    public enum BasicAuthStatus {
        SUCCESS,
        FAILURE,
        NO_OP
    }
    
    /**
     * Login and do filter
     * @param chain
     * @param httpRequest
     * @param httpResponse
     * @throws IOException
     * @throws ServletException
     */
    
    void loginAndDoFilter(FilterChain chain, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException;

    /**
     * Reports the Basic Authentication status of the given request as a BasicAuthStatus value.
     */
    BasicAuthStatus getAuthStatus(HttpServletRequest req);
}
