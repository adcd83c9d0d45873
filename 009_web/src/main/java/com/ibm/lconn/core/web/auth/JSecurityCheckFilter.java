/*
 * Runs the rest of a login request's filter chain inside a locally declared Hystrix command and
 * calls that command through a dynamic proxy whose invocation handler is a HystrixHandler built on
 * it. The command's login runs the chain and records any exception instead of throwing it, and its
 * fallback answers false. After the call, a false result becomes a ServletException wrapping the
 * recorded error, or an UnavailableException when no error was recorded.
 */
package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.circuitbreaker.HystrixHandler;
import com.ibm.lconn.core.circuitbreaker.LCHystrixCommand;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;

/**
 * \brief Security check filter that runs the login filter chain inside a Hystrix command,
 *  so that authentication requests can be throttled.
 */     
public class JSecurityCheckFilter implements Filter {

    /**
     * Every command this filter builds uses this name as its Hystrix group key.
     */
    public final static String HYSTRIX_COMMAND_GROUP_JSECURITYCHECK = "J_SECURITY_CHECK"; 
    
    private FilterConfig _config = null;
    
    /**
     * {@inheritDoc}
     */
    public void init(FilterConfig cfg) throws ServletException {
        _config = cfg;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Declared inside doFilter so that each request gets a fresh command holding that
        // request's own request, response and chain.
        class WAS_LoginUser extends LCHystrixCommand<Boolean> implements WSLoginUser {
            private ServletRequest request;
            private ServletResponse response;
            private FilterChain filterChain;
            
            /**
             * Stays null unless the chain threw, so after the call it tells a failed chain apart
             * from a false result with no recorded error.
             */
            private Exception error = null;
            
            public WAS_LoginUser(ServletRequest request, ServletResponse response, FilterChain filterChain) {
                super(HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(JSecurityCheckFilter.HYSTRIX_COMMAND_GROUP_JSECURITYCHECK)));
                this.request = request;
                this.response = response;
                this.filterChain = filterChain;
            }
            
            @Override
            public Boolean login() {
                    boolean result = false;
                // Any Exception from the chain, IOException and ServletException included, is kept
                // in error instead of being thrown, so the command only ever answers true or
                // false.
                try {
                    filterChain.doFilter(request, response);
                    result = true;
                } catch (Exception e) {
                    this.error = e;
                }
                    return new Boolean(result);
            }

            @Override
            public Boolean run() {
                // Hystrix runs the command through run, which goes straight to login and so to the
                // filter chain.
                return login();
            }
            
            @Override
            public Boolean getFallback() {
                // The fallback leaves error null, which doFilter later reads as the server being
                // unable to authenticate.
                return new Boolean(false);
            }
            @Override
            public Exception getException() {
                return this.error;
            }
            
        }
        
        WAS_LoginUser command = new WAS_LoginUser(request, response, chain);
        HystrixHandler handler = new HystrixHandler(command);
        Class<?>[] classes = new Class<?>[]{WSLoginUser.class};
        // The proxy implements only WSLoginUser, so every call made on it goes to the
        // HystrixHandler rather than to the command directly.
        WSLoginUser wsLoginUser = (WSLoginUser) Proxy.newProxyInstance(WSLoginUser.class.getClassLoader(), classes, handler);
        
        if (!wsLoginUser.login()) {
            // read from the command itself: a call through the proxy would run the command again
            Exception maybe = command.getException();
            if (maybe == null) {
                // no error recorded: the command fell back, so the server is currently unable to authenticate
                throw new UnavailableException("Server is currently unable to authenticate new users");
            } else {
                // The recorded chain exception becomes the cause, so the original error is not
                // lost.
                throw new ServletException(maybe);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void destroy() {}
    
    /**
     * Implemented by the local command and exposed by the proxy; login returns a Boolean object,
     * which the check in doFilter unboxes.
     */
    public static interface WSLoginUser {
        public Boolean login();
        public Exception getException();
     }
     
}
