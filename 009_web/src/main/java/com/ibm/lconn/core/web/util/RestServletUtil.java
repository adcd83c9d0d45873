/*
 * Prepares servlet responses for REST output. Each writer or stream getter first sets content
 * type, UTF-8 encoding and caching headers through setupResponseHeaders and only then opens the
 * body, because the servlet API ignores an encoding set after the writer is obtained. Callers
 * choose text/xml, Atom or JSON and a PrintWriter, raw OutputStream or StAX writer, with either
 * no-cache or cached headers. A few helpers write small fixed XML replies, compare a lastMod
 * parameter with If-Modified-Since, or reject requests that are not XHR POSTs.
 */
package com.ibm.lconn.core.web.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class RestServletUtil {
  /**
   * Cache lifetime in seconds for cached responses; -1 keeps the three-week default. It is static
   * and shared by every caller in the class loader.
   */
  public static int cachingTimeFrame = -1;
  
  public static PrintWriter getXMLWriter(HttpServletResponse response, boolean noCache) throws IOException {
    return getWriter(response, noCache, "text/xml"); 
  }
  
  public static PrintWriter getXMLWriter(HttpServletResponse response, boolean noCache, boolean isPrivate ) throws IOException {
	setupResponseHeaders(response, noCache, "text/xml", isPrivate );
	return response.getWriter();
  }
  
  /**
   * Uses the Atom content type and wraps the raw output stream; by the servlet API, getWriter must
   * not also be called on the same response.
   */
  public static XMLStreamWriter getXMLWriter2(HttpServletResponse response, boolean noCache) throws IOException, XMLStreamException {
    return getWriter2(response, noCache, "application/atom+xml");
  }
  private static XMLStreamWriter getWriter2(HttpServletResponse response, boolean noCache, String contentType) throws XMLStreamException, IOException {
	  setupResponseHeaders(response, noCache, contentType);
	  // A new XMLOutputFactory is created on each call.
	  XMLOutputFactory factory = XMLOutputFactory.newInstance();
	  return factory.createXMLStreamWriter(response.getOutputStream());
  }
  
  public static OutputStream getXMLOutputStream(HttpServletResponse response, boolean noCache) throws IOException {
	return getOutputStream(response, noCache, "text/xml");
  }
    
  public static PrintWriter getJSONWriter(HttpServletResponse response, boolean noCache) throws IOException {
    return getWriter(response, noCache, "application/json");
  }
  
  public static PrintWriter getJSONWriter(HttpServletResponse response, boolean noCache, boolean isPrivate) throws IOException {
	setupResponseHeaders(response, noCache, "application/json", isPrivate);
	return response.getWriter();
  }
  
  private static OutputStream getOutputStream(HttpServletResponse response, boolean noCache, String contentType) throws IOException {
	setupResponseHeaders(response, noCache, contentType);
	return response.getOutputStream();
  }
  
  public static PrintWriter getWriter(HttpServletResponse response, boolean noCache, String contentType) throws IOException {
	setupResponseHeaders(response, noCache, contentType);
	return response.getWriter();
  }

  public static void setupResponseHeaders(HttpServletResponse response, boolean noCache, String contentType) {
	  setupResponseHeaders( response, noCache, contentType, false );
  }
  /**
   * With noCache, headers forbid storing the response. Otherwise Expires is now plus the lifetime,
   * and Cache-Control repeats it; for example, cachingTimeFrame 600 with isPrivate false gives
   * "public, max-age=600, s-maxage=600".
   */
  public static void setupResponseHeaders(HttpServletResponse response, boolean noCache, String contentType, boolean isPrivate) {
	String publicOrPrivate = isPrivate? "private" : "public";
	if (noCache) {
      response.setHeader("Expires", "Thu, 1 Jan 1970 00:00:00 GMT");
      response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
      response.setHeader("Pragma", "no-cache");
    } else {
      int expireTime = 1814400; // 3 weeks.
      if( cachingTimeFrame!=-1){
    	  expireTime = cachingTimeFrame;
      }
      
      Calendar expires = Calendar.getInstance();
      expires.add(Calendar.SECOND, expireTime);
      
      response.setDateHeader("Expires", expires.getTimeInMillis());
      response.setHeader("Cache-Control", publicOrPrivate + ", max-age="+expireTime +", s-maxage="+expireTime);
    }
    // A null content type leaves any earlier one in place, while the encoding is always forced to
    // utf-8.
    if (contentType != null) {
      response.setContentType(contentType);
    }
    response.setCharacterEncoding("utf-8");
  }
    
  /**
   * Sends cacheable XML: the stylesheet instruction only when xslHref is non-empty, then an empty
   * root element carrying ui-level='first'.
   */
  public static void handleLoadxsl(HttpServletResponse response, String xslHref) throws IOException {
    String uiLevelText = " ui-level='first'";
    PrintWriter writer = getXMLWriter(response, false);
    if (xslHref != null && !xslHref.equals("")) {
      writer.print("<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"" + xslHref + "\"?>\n");
    }
    writer.print("<xml-root " + uiLevelText + "/>");
  }
  
  /**
   * Uncached success element stamped with the current time in epoch milliseconds.
   */
  public static void printSuccess(HttpServletResponse response) throws IOException {
    PrintWriter writer = getXMLWriter(response, true);
    writer.print("<success time='" +new Date().getTime() + "'/>");
  }

  public static void printError(HttpServletResponse response, String code) throws IOException {
    PrintWriter writer = getXMLWriter(response, true);
    writer.print("<error code='" + code + "'/>");
  }

  /**
   * Returns true, meaning the body should be sent, when there is no lastMod parameter. lastMod is
   * epoch milliseconds, and a non-numeric value makes parseLong throw NumberFormatException. With
   * lastMod=5000, an If-Modified-Since of 5000 gives 304 and false; 4000 sets Last-Modified to
   * 5000 and gives true.
   */
  public static boolean checkIfHasBeenModified(HttpServletRequest request, HttpServletResponse response) {
    String lastMod = request.getParameter("lastMod");
    if (lastMod == null) {
      return true;
    }
    
    // getDateHeader returns -1 when the header is absent.
    long ifModSinceDays = request.getDateHeader("If-Modified-Since");
    boolean modified = false;
    
    if(lastMod != null) {
      long lastModTime = Long.parseLong(lastMod);
      
      if (ifModSinceDays == -1) {
        modified = true;
        response.setDateHeader("Last-Modified", lastModTime);
      } else {
        if (lastModTime <= ifModSinceDays) {
          response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
          modified = false;
        } else {
          modified = true;
          response.setDateHeader("Last-Modified", lastModTime);
        }
      }
    }
    return modified;
  }
  
  /**
   * Returns normally only for a POST whose X-Requested-With is exactly XMLHttpRequest; any other
   * request throws a RuntimeException, which ends the request unless the caller catches it.
   */
  public static void restrictToXhrPost(HttpServletRequest request) {
  	String method = request.getMethod();
  	String xRequestWith = request.getHeader("X-Requested-With");
  	if("POST".equals(method) && "XMLHttpRequest".equals(xRequestWith)) {
  		return;
  	}
  	throw new RuntimeException("Non xhrPost request - possible cross site request forgery.");
  }
  
}
