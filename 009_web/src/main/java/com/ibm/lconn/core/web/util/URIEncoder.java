package com.ibm.lconn.core.web.util;

import java.net.URI;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.SystemUtils;

/**
 * Provide utility method to encode/decode URL pattern string.
 * 
 */
public class URIEncoder {
	

	private static String CHARSET = "UTF-8";
	
	private static ScriptEngine JS_ENGINE = new ScriptEngineManager().getEngineByName("JavaScript");
	
	private String source;
	private String path;
	private String query;
	
	public URIEncoder(String uri) {
		source = uri;
	}

	
	public URIEncoder parse() {
		if (isNotEmpty(source)) {
			path = URIUtil.getPath(source);
			query = URIUtil.getQuery(source);
		}
		return this;
	}
	
	
	public String getPath(String charset) {
		return this.path;
	}

	public String getQuery(String charset) {
		return this.query;
	}

	public String getEncodedPath(String charset) {
		return encode(path);
	}
	
	public String getEncodedQuery(String charset) {
		return encode(query);
	}

	public String decode() {
		return decode(source);
	}

	public String tryDecode() {

		String result = decode(source);

		if (isNotEmpty(result)) {
			return result;
		}

		return new String(source);
	}

	public String tryEncode() {
		String result = encode(source);

		if (isNotEmpty(result)) {
			return result;
		}

		return new String(source);
	}

	/**
	 * Utility method which encodes a URI according to the RFC utilizing the
	 * encoding tables describing the limitations of URIs.
	 * 
	 * @param source
	 * @return String
	 * @see #decode(String)
	 **/
	private String encode(String source) {
		String result = null;
		
		if (isNotEmpty(source)) {
			try {
			    if (SystemUtils.IS_JAVA_1_5) {
				    result = URIUtil.encodeAll(source, CHARSET);
				}
			    else {
			    	// pass the value as a binding so it is never evaluated as script
			    	Bindings bindings = JS_ENGINE.createBindings();
			    	bindings.put("source", source);
			    	result = (String)JS_ENGINE.eval("encodeURI(source)", bindings);
			    }
			} 
			catch (Exception e) {}
		}
		
		return result;
	}

	/**
	 * Utility method which decodes a URI according to the RFC utilizing the
	 * encoding tables describing the limitations of URIs.
	 * 
	 * @param source
	 * @return String
	 * @see #encode(String)
	 **/
	private String decode(String source) {
		String result = null;

		if (isNotEmpty(source)) {
			try {
			    if (SystemUtils.IS_JAVA_1_5) {
				    result = URIUtil.decode(source, CHARSET);
				}
			    else {
			    	// pass the value as a binding so it is never evaluated as script
			    	Bindings bindings = JS_ENGINE.createBindings();
			    	bindings.put("source", source);
			    	result = (String)JS_ENGINE.eval("decodeURI(source)", bindings);
			    }
			} 
			catch (Exception e) {}
		}

		return result;
	}


	private boolean isNotEmpty(String str) {
		return (str != null && str.length() != 0);
	}
	
	public URI tryCreateURI() {
		URI result = null;
		
		try {
			result = new URI(source);
		}
		catch(Exception e) {}
		
		return result;
	}
	
	/**
	 * This method removes all unnecessary "dot-segments" from URIs
	 * @return normalized URI in ASCII format
	 */
	public String normalize() {
		URI uri = tryCreateURI();
		
		if (uri == null) {
			//try to encode the source string
			return tryEncode();
		}
		
		return uri.normalize().toASCIIString();
	}
}
