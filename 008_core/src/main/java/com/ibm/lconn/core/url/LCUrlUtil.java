/*
 * Static helpers for URLs: UTF-8 encoding and decoding of query parts, reading the still-encoded
 * path info from a servlet request, parsing a query string into a name-to-value map, and building
 * raw URIs from parts that are already encoded. The map-based buildRawUri first renders the
 * parameters with writeQueryParameters, using the caller's StringBuilder as scratch space. It then
 * passes the resulting string to the string-based buildRawUri. Both createRawUri methods wrap that
 * result in URI.create.
 */
package com.ibm.lconn.core.url;

import com.ibm.lconn.core.util.RWHashMap;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class LCUrlUtil {
	

	private static final Logger log = Logger.getLogger(LCUrlUtil.class.getName());
	
	/**
	 * Returns the servicename part based on a full or processed url, as determined by the url normalizer.
	 * 
	 * @return servicename part if found/calculated otherwise return null
	 */
	public static String getServiceName(final String url){
			// Delegates to the UrlNormalizer singleton and returns null whenever it yields no
			// NormalizedUrl for this url.
			final UrlNormalizer.NormalizedUrl normalizeUrl = UrlNormalizer.getInstance().getNormalizedUrl(url);
			if (normalizeUrl != null) {
				return normalizeUrl.getServiceName();
			} else {
				return null;
			}
	}
	
	/**
	 * Quiet form of URLDecoder.decode
	 */
	public static String safeDecode(String encoded, String encoding) {
		try {
			// An unsupported encoding name is swallowed and the empty string is returned, so
			// callers cannot tell it apart from an empty encoded value.
			return URLDecoder.decode(encoded, encoding);
		} catch (UnsupportedEncodingException e) {
			// return empty string
		}
		return "";
	}

	private static final Pattern SPACE_ENCODER = Pattern.compile("[+]");		
	
	public static String toURLEncoded(String s) {
		try{
			final String r = URLEncoder.encode(s, "UTF-8");
			// URLEncoder writes spaces as '+'. A literal plus in the input is already %2B, so
			// every remaining '+' is a space. Example: "a b+c" encodes to "a+b%2Bc", then becomes
			// "a%20b%2Bc".
			return LCUrlUtil.SPACE_ENCODER.matcher(r).replaceAll("%20");
		}catch(final UnsupportedEncodingException ex){
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(ex);
		}
	}
	
	public static String toURLDecoded(String s) {
		try{
			// URLDecoder still turns '+' into a space, so this reverses toURLEncoded output and
			// form-style input alike.
			return URLDecoder.decode(s, "utf-8");
		}catch(final UnsupportedEncodingException ex){
			throw new IllegalStateException(ex);
		}
	}
	
	
    /**
     * Returns what follows the context path and servlet path, still percent-encoded. Example: URI
     * /ctx/svc/a%2Fb with context /ctx and servlet path /svc gives /a%2Fb, where getPathInfo would
     * decode it.
     */
    public static String getRawPathInfo(HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        String contextPath = request.getContextPath();
        
        if (requestUri.startsWith(contextPath)) {
            String tempPathInfo= requestUri.substring(contextPath.length());
            String servletPath = request.getServletPath();
        	// strip a trailing slash unless the servlet path is the root
        	if (servletPath != null && !"/".equals(servletPath) && servletPath.endsWith("/")) {
        	    // A servlet path such as "/svc/" becomes "/svc" so the prefix test below can match
        	    // "/svc/x". A lone "/" is kept.
        	    servletPath = servletPath.substring(0, servletPath.length() - 1);        	    
        	}        	        	        		        	
            if (tempPathInfo.startsWith(servletPath)) {
                tempPathInfo = tempPathInfo.substring(servletPath.length());
                // An empty remainder becomes null, matching getPathInfo when nothing follows the
                // servlet path.
                return tempPathInfo.length() > 0 ? tempPathInfo : null;
            } else {
                if (log.isLoggable(Level.FINER)) {
                    log.logp(Level.FINER, LCUrlUtil.class.getName(), "getRawPathInfo",
                        "Request URI {0} did not contain servlet path {1}",
                        new String[] {tempPathInfo, servletPath});
                }
            }
        } else {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, LCUrlUtil.class.getName(), "getRawPathInfo",
                    "Request URI {0} did not contain context path {1}",
                    new String[] {requestUri, contextPath});
            }
        }
        // fall back to getPathInfo, which should decode
        return request.getPathInfo();
    }    

	    /**
	     * Creates a URI from the given raw, already encoded parts
	     * 
	     * @return absolutely raw new URI
	     */
	public static URI createRawUri(String scheme, String authorityRaw, String pathRaw, String queryRaw,
			String fragmentRaw) {
		// this **is** required to turn off URI normalization
		return URI.create(buildRawUri(null, scheme, authorityRaw, pathRaw, queryRaw, fragmentRaw).toString());
	}

	public static URI createRawUri(String scheme, String authorityRaw, String pathRaw, Map<String,?> queryParameters,
			String fragmentRaw) {
		// this **is** required to turn off URI normalization
		return URI.create(buildRawUri(null, scheme, authorityRaw, pathRaw, queryParameters, fragmentRaw).toString());
	}
	
	public static StringBuilder buildRawUri(StringBuilder inputSb, String scheme, String authorityRaw, String pathRaw, Map<String,?> queryParameters,
				String fragmentRaw) {
		
		if (inputSb == null) {
			inputSb = new StringBuilder(50);
		}
		// Whatever inputSb already holds becomes the start of the query string, because
		// writeQueryParameters appends to it. The builder is then cleared and reused for the full
		// URI.
		writeQueryParameters(inputSb, queryParameters);
		// An empty rendering gives a null query, so no '?' is written.
		String queryString = inputSb.length() > 0 ? inputSb.toString() : null;
		inputSb.setLength(0);
		return buildRawUri(inputSb, scheme, authorityRaw, pathRaw, queryString, fragmentRaw);
	}	
	    
    public static StringBuilder buildRawUri(StringBuilder inputSb, String scheme, String authorityRaw, String pathRaw, String queryRaw,
			String fragmentRaw) {
		
		if (inputSb == null) {
			inputSb = new StringBuilder(50);
		}		
		if (scheme != null) {
			inputSb.append(scheme).append(':');
		}
		if (authorityRaw != null) {
			inputSb.append("//").append(authorityRaw);
		}
		if (pathRaw != null) {
			inputSb.append(pathRaw);
		}
		if (queryRaw != null) {
			inputSb.append('?').append(queryRaw);
		}
		if (fragmentRaw != null) {
			inputSb.append('#').append(fragmentRaw);
		}

		return inputSb;
	}
    
	public static final StringBuilder writeQueryParameters(StringBuilder sb, final Map<String, ?> queryParams) {
		// A null or empty map returns sb untouched, even when sb is null. The builder is only
		// created once there is something to write.
		if (queryParams == null || queryParams.isEmpty()) {
			return sb;
		}
		if (sb == null) {
			sb = new StringBuilder(50);
		}

		for (Iterator it = queryParams.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Entries with a null key are skipped. Keys are cast to String.
			if (e.getKey() == null) {
				continue;
			}
			String name = (String) e.getKey();
			// A scalar or null value writes one name=value pair. An array repeats the name once
			// per element. Null values and null elements write "name=" with nothing after it.
			// Example: {q:"a b", t:["x",null]} gives q=a%20b&t=x&t=.
			if ((e.getValue() == null) || (!e.getValue().getClass().isArray())) {
				// A separator is added whenever the builder is non-empty, including for text that
				// was there before the call.
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(toURLEncoded(name)).append("=");
				if (e.getValue() != null) {
					sb.append(toURLEncoded(e.getValue().toString()));
				}
			} else {
				String encodedName = toURLEncoded(name);
				Object[] values = (Object[]) e.getValue();
				for (int i = 0; i < values.length; i++) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(encodedName).append("=");
					if (values[i] != null) {
						sb.append(toURLEncoded(values[i].toString()));
					}
				}
			}
		}

		return sb;
	}
	
		public static final Map<String, Object> getParameters(final String query) {
		final Map<String, Object> answer = new LinkedHashMap<String, Object>();
		try{
			if (query != null) {
				final StringTokenizer st = new StringTokenizer(query, "&");
				while (st.hasMoreTokens()){
					final String nameValue = st.nextToken();
					final int equals = nameValue.indexOf("=");
					if (equals != -1){
						final String name = nameValue.substring(0, equals);
						final String value = nameValue.substring(equals + 1);
						// Tokens without '=', or with an empty name or value, are dropped.
						// Example: "a=1&b=&c&a=2" yields {a=[1,2]}, and the LinkedHashMap keeps
						// the order of first appearance.
						if ((name.length() > 0) && (value.length() > 0)) {
							final String nameDecoded = URLDecoder.decode(name, "UTF-8");
							final String valueDecoded = URLDecoder.decode(value, "UTF-8");
							// A repeated name turns the stored String into a String[], then grows
							// that array by one for each later occurrence, keeping values in query
							// order.
							Object old = answer.put(nameDecoded, valueDecoded);
							if (old != null) {
								if (old instanceof String[]) {
									String[] h = (String[]) old;
									String[] n = new String[h.length + 1];
									n[h.length] = valueDecoded;
									System.arraycopy(h, 0, n, 0, h.length);
									answer.put(nameDecoded, n);
								} else if (old instanceof String) {
									String[] array = new String[] { (String) old, valueDecoded };
									answer.put(nameDecoded, array);
								}
							}
						}
					}        				
				}
			}			
		}catch (final UnsupportedEncodingException ex) {
			//impossible
			throw new UnsupportedOperationException(ex);
		}
		return answer;        	
	}

    
    
}
