/*
 * Shared constants for HTTP status codes and methods, XML namespaces and qualified names, MIME
 * types, a header name and paging parameter names; the class is abstract and holds no behavior.
 */
package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.util.Build;

import javax.xml.namespace.QName;

public abstract class LCAtomConstants {
    
    /**
     * Not a compile-time constant: Build.getRelease() runs once when the class initializes, so
     * callers read it at run time. The literal constants below are inlined by javac into calling
     * classes, so changing them means recompiling the callers.
     */
    public static final String LC_API_VERSION = Build.getRelease();

    // http stuff
    public static final int SC_OK          = 200;
    public static final int SC_CREATED     = 201;
    public static final int SC_NO_CONTENT  = 204;

    public static final int SC_BAD_REQUEST = 400;
    public static final int SC_NOT_FOUND   = 404;
    
    public static final int SC_METHOD_NOT_ALLOWED = 405;

    public static final String HTTP_DELETE = "DELETE";
    public static final String HTTP_HEAD   = "HEAD";
    public static final String HTTP_GET    = "GET";
    public static final String HTTP_OPTIONS= "OPTIONS";
    public static final String HTTP_POST   = "POST";
    public static final String HTTP_PUT    = "PUT";
    
    public static final String HEADER_LOCATION = "Location";
    
    // name spaces, prefixes
    public static final String NS_SNX  = "http://www.ibm.com/xmlns/prod/sn";
    public static final String NS_ATOM = "http://www.w3.org/2005/Atom";
    public static final String NS_TD   = "urn:ibm.com/td";
    
    /**
     * Built only from a constant, so it is still a compile-time constant and follows NS_SNX when
     * that changes.
     */
    public static final String SCHEME_SNX_TYPE = NS_SNX + "/type"; // "http://www.ibm.com/xmlns/prod/sn/type"
    
    public static final String TD_PREFIX = "td";
    public static final String SN_PREFIX = "snx";
    
    // qualified names
    public static final QName QN_SNX_USERID    = new QName(NS_SNX, "userid");
    public static final QName QN_TD_RESULTS    = new QName(NS_TD, "results");
    public static final QName QN_TD_ITEMS      = new QName(NS_TD, "items");
    public static final QName QN_TD_ERROR      = new QName(NS_TD, "error");
    public static final QName QN_TD_ERROR_CODE = new QName(NS_TD, "errorCode");
    public static final QName QN_TD_ERROR_MESSAGE 
                                               = new QName(NS_TD, "errorMessage");
    
    /**
     * These four names carry no namespace, unlike the snx and td names above, so they match only
     * unqualified elements or attributes.
     */
    public static final QName QN_NAME = new QName("name");
    public static final QName QN_TYPE = new QName("type");
    public static final QName QN_ID   = new QName("id");
    public static final QName QN_DESCRIPTION = new QName("description");
    

    public static final String MIME_ATOM            = "application/atom+xml";
    public static final String MIME_XML             = "application/xml";
    public static final String MIME_TEXT_PLAIN      = "text/plain";
    public static final String MIME_TEXT_HTML       = "text/html";
    public static final String MIME_TEXT_XHTML      = "text/xhtml";
    
    /**
     * The same header name that LCServletProviderExecutor.applyResponse writes as a literal.
     */
    public static final String CACHE_CONTROL       = "Cache-Control";
    
    public static final String CHARENC_UTF8        = "UTF-8";
    
    /**
     * Query parameter names read by LCRequestUtils.getPage and getPageSize.
     */
    public static final String PAGE                = "page";
    public static final String PAGE_SIZE           = "ps";
}
