package com.ibm.lconn.core.web.login;

import com.ibm.lconn.core.url.LCUrlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles the persisting of cookies for the redirect and fragment identifier
 * from login pages. Rather than specifying these as specific root cookies path, they are
 * always persisted closest to the context path to allow more than one service to be
 * reachable from a specific root URLs.
 */
public class LoginCookies {
    
    private static final String COOKIE_REDIRECT = "WASReqURL";
    private static final String COOKIE_FRAGMENT = "WASReqURLFragment";
    
    public static void removeRedirectCookie(HttpServletRequest request, HttpServletResponse response) {
        removeCookie(request, response, COOKIE_REDIRECT);
    }
    
    public static void removeFragmentCookie(HttpServletRequest request, HttpServletResponse response) {
        removeCookie(request, response, COOKIE_FRAGMENT);
    }
    
    public static void setRedirectCookie(HttpServletRequest request, HttpServletResponse response, String value) {
        setCookie(request, response, COOKIE_REDIRECT, value);
    }
    
    public static void setFragmentCookie(HttpServletRequest request, HttpServletResponse response, String value) {
        setCookie(request, response, COOKIE_FRAGMENT, value);
    }
    
    public static String getRedirectCookie(HttpServletRequest request) {
        return getCookie(request, COOKIE_REDIRECT);
    }
    
    public static String getFragmentCookie(HttpServletRequest request) {
        return getCookie(request, COOKIE_FRAGMENT);
    }
    
    /**
     * Expires only the first cookie with this name. A cookie without a path is expired at the
     * context path, which is where setCookie writes it.
     */
    protected static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        Cookie[] requestCookies = request.getCookies();
        if (requestCookies != null) {
            for (Cookie requestCookie : requestCookies) {
                if (name.equals(requestCookie.getName()))
                {
                    requestCookie.setMaxAge(0);
                    if (requestCookie.getPath() == null)
                    {
                        requestCookie.setPath(request.getContextPath());
                    }
                    response.addCookie(requestCookie);
                    break;
                }
            }
        }
    }
    
    /**
     * Afterwards the URL-encoded value lives in a cookie at the context path, and same-named
     * cookies at any other path are expired.
     */
    protected static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value) {
        
        String path = request.getContextPath();
        
        String urlEncodedValue = LCUrlUtil.toURLEncoded(value);
        
        /*
         * It is possible that we have both a cookie scoped to context path and the root
         * path. We always want the version set to the context path version to dominate.
         */
        List<Cookie> zapList = new ArrayList<Cookie>(2);
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    zapList.add(cookie);
                }
            }
        }
        Iterator<Cookie> zapListIterator = zapList.iterator();
        while (zapListIterator.hasNext()) {
            Cookie possibleZap = zapListIterator.next();
            String possibleZapPath = possibleZap.getPath();
            // A cookie with no path is treated as root-scoped, and '/' is set so its expiry
            // targets that path.
            if (possibleZapPath == null) {
                possibleZapPath = "/";
            }
            possibleZap.setPath(possibleZapPath);
            if (possibleZapPath.equals(path)) {
                // The cookie is rewritten only when the value changed, which avoids a needless
                // Set-Cookie header.
                if (!urlEncodedValue.equals(possibleZap.getValue())) {
                    possibleZap.setValue(urlEncodedValue);
                    response.addCookie(possibleZap);
                }
            } else {
                possibleZap.setMaxAge(0);
                response.addCookie(possibleZap);
                // Dropping expired cookies from the list means an empty list signals that no
                // context-path cookie remains.
                zapListIterator.remove();
            }
        }
        
        if (zapList.isEmpty()) {
            Cookie newCookie = new Cookie(name, urlEncodedValue);
            newCookie.setPath(path);
            response.addCookie(newCookie);
        }
    }
    
    /**
     * Returns the first cookie with the name, URL-decoded, or its raw value if decoding throws.
     * Returns null when the cookie is absent.
     */
    protected static String getCookie(HttpServletRequest request, String name) {
        String value = null;
        
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    value = cookie.getValue();
                    try {
                        value = LCUrlUtil.toURLDecoded(value);
                    } catch (RuntimeException e) {
                        // the value could not be URL decoded, so it is returned as is
                    }
                    break;
                }
            }
        }
        
        return value;
    }
}
