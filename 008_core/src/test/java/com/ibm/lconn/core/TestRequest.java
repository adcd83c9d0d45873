/*
 * Builds a fake HttpServletRequest for tests as a dynamic proxy over three mutable maps. The
 * builder methods fill the maps and return this for chaining. The proxy reads the maps on every
 * call, so entries added after build() still show.
 */
package com.ibm.lconn.core;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Test helper: an HttpServletRequest with the given headers, attributes and getter values
 * (getter name without "get"/"is", e.g. "Secure", "ContextPath").
 */
public class TestRequest {

	/**
	 * Keys ignore case, so getHeader("via") finds a header added as "Via".
	 */
	public final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	public final Map<String, Object> values = new HashMap<String, Object>();

	public TestRequest header(String name, String value) {
		// Repeated names keep every value in order; getHeader returns the first.
		headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		return this;
	}

	public TestRequest attribute(String name, Object value) {
		attributes.put(name, value);
		return this;
	}

	public TestRequest value(String getter, Object value) {
		values.put(getter, value);
		return this;
	}

	public HttpServletRequest build() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					String name = method.getName();
					switch (name) {
					case "getHeader":
						List<String> h = headers.get(args[0]);
						return h == null ? null : h.get(0);
					case "getHeaders":
						return Collections.enumeration(headers.getOrDefault(args[0], Collections.<String> emptyList()));
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						attributes.put((String) args[0], args[1]);
						return null;
					case "isSecure":
						// Compared to Boolean.TRUE so that an unset value gives false; a null from
						// a proxy method returning boolean would throw.
						return Boolean.TRUE.equals(values.get("Secure"));
					case "toString":
						return "TestRequest" + headers + attributes + values;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						// Other getters read their name minus a leading get or is: getContextPath
						// reads "ContextPath", and unset ones give null.
						return values.get(name.replaceFirst("^(get|is)", ""));
					}
				});
	}
}
