/*
 * Adapts a provider to the servlet API. The constructor initializes the provider once with the
 * servlet context's init parameters. doExecute then handles each request: it wraps the request in
 * an LCServletRequestContext, runs it through a new LCFilterChain and copies the resulting
 * ResponseContext onto the HttpServletResponse. A null result from the chain throws before
 * anything is written, so the servlet response is left untouched in that case.
 */
package com.ibm.lconn.core.web.atom.servlet;

import com.ibm.lconn.core.web.atom.LCFilterChain;
import com.ibm.lconn.core.web.atom.LCProvider;
import com.ibm.lconn.core.web.atom.exception.NullResponseContextException;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.activation.MimeType;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.abdera.protocol.server.ResponseContext;
import org.apache.abdera.protocol.server.ServiceManager;
import org.apache.commons.lang.StringUtils;

/**
 * Runs a request through the provider's filter chain and writes the result
 * to the servlet response.
 */
public class LCServletProviderExecutor {

	/**
	 * Shared by every request this executor serves; init runs on it only once, in the constructor.
	 */
	protected final LCProvider provider;

	public LCServletProviderExecutor(LCProvider provider,
			ServletContext servletContext) {
		this.provider = provider;
		this.provider.init(ServiceManager.getAbdera(),
				getProperties(servletContext));
	}

	/**
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public final void doExecute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		LCServletRequestContext lcRequestContext = new LCServletRequestContext(
				provider, request);
		LCFilterChain lcFilterChain = new LCFilterChain(provider,
				lcRequestContext);
		// The chain is built per request and started with the same context it was built from; its
		// return value is the whole outcome of the request.
		ResponseContext resp = lcFilterChain.next(lcRequestContext);
		if (resp == null)
			throw new NullResponseContextException();
		applyResponse(request, response, resp);
	}

	/**
	 * Copies status, headers and entity of the response context to the
	 * servlet response.
	 * 
	 * @param request
	 * @param response
	 * @param resp
	 * @throws IOException
	 */
	protected void applyResponse(HttpServletRequest request,
			HttpServletResponse response, ResponseContext resp)
			throws IOException {
		// Status and headers are set before any body, since once the entity is written and the
		// response commits, later header calls have no effect under the servlet API.
		response.setStatus(resp.getStatus());
		String charset = null;
		MimeType mimeType = resp.getContentType();
		if (mimeType != null) {
			try {
				response.setContentType(mimeType.toString());
			} catch (Exception e) {
				// ignored; the content type is left unset
			}
			// The charset is read even when setContentType threw, and it later decides between
			// character and byte output.
			charset = mimeType.getParameter("charset");
		}
		long length = resp.getContentLength();
		if (length > -1)
			response.setContentLength((int) length);
		String cacheControl = resp.getCacheControl();
		if (StringUtils.isNotEmpty(cacheControl))
			response.setHeader("Cache-Control", cacheControl);
		// Cache-Control was set above, so a Cache-Control entry among these names replaces it with
		// its first value. The first non-null value per name uses set and later ones use add,
		// producing repeated headers; null values are skipped and do not count as first.
		for (String name : resp.getHeaderNames()) {
			boolean first = true;
			for (Object val : resp.getHeaders(name)) {
				if (val == null)
					continue;
				if (val instanceof Date) {
					if (first)
						response.setDateHeader(name, ((Date) val).getTime());
					else
						response.addDateHeader(name, ((Date) val).getTime());
				} else {
					if (first)
						response.setHeader(name, val.toString());
					else
						response.addHeader(name, val.toString());
				}
				first = false;
			}
		}

		// HEAD gets no body. With a charset, setCharacterEncoding runs before getWriter so the
		// writer encodes with it; without one, the entity goes to the byte stream.
		if ((!"HEAD".equalsIgnoreCase(request.getMethod()))
				&& resp.hasEntity()) {
			if (StringUtils.isNotEmpty(charset)) {
				response.setCharacterEncoding(charset);
				resp.writeTo(response.getWriter());
			} else {
				resp.writeTo(response.getOutputStream());
			}
		}
	}

	private Map<String, String> getProperties(ServletContext servletContext) {
		Map<String, String> properties = new HashMap<String, String>();
		Enumeration<String> names = servletContext.getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			properties.put(name, servletContext.getInitParameter(name));
		}
		return properties;
	}

}
