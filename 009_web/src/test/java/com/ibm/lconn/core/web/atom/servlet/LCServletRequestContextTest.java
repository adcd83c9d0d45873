/*
 * Builds an LCServletRequestContext from a proxied secure GET and a provider that records what it
 * sees. The context's constructor calls the provider's resolveTarget, which records isSecure on
 * the half-built context and returns null. The test then checks that exactly one resolve happened
 * while the request already counted as secure, and that the null result turned into a not-found
 * target.
 */
package com.ibm.lconn.core.web.atom.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.web.atom.LCProvider;
import com.ibm.lconn.core.web.atom.LCRequestContext;
import com.ibm.lconn.core.web.atom.LCTarget;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.abdera.protocol.Resolver;
import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ServiceManager;
import org.apache.abdera.protocol.server.Target;
import org.apache.abdera.protocol.server.TargetBuilder;
import org.apache.abdera.protocol.server.TargetType;
import org.apache.abdera.protocol.server.WorkspaceManager;
import org.apache.abdera.protocol.server.impl.AbstractProvider;
import org.junit.jupiter.api.Test;

/**
 * The provider resolves the target while the request context is built: it already sees whether
 * the request is secure, and nothing resolved is a not-found target.
 */
class LCServletRequestContextTest {

	/**
	 * The three AbstractProvider hooks return null; the test relies only on resolveTarget.
	 */
	static class RecordingProvider extends AbstractProvider implements LCProvider {
		final List<Boolean> secureWhileResolving = new ArrayList<Boolean>();

		public LCTarget resolveTarget(RequestContext request) {
			// The cast assumes the context handed in is an LCRequestContext, which is what lets
			// the test read isSecure during the call.
			secureWhileResolving.add(((LCRequestContext) request).isSecure());
			return null;
		}

		protected Resolver<Target> getTargetResolver(RequestContext request) {
			return null;
		}

		protected TargetBuilder getTargetBuilder(RequestContext request) {
			return null;
		}

		protected WorkspaceManager getWorkspaceManager(RequestContext request) {
			return null;
		}
	}

	/** A secure GET of https://localhost/ctx/atom/x. */
	static HttpServletRequest secureRequest() {
		// A dynamic proxy answers only the listed methods; any other request method, such as a
		// header or parameter lookup, gets null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "isSecure":
						return true;
					case "getMethod":
						return "GET";
					case "getScheme":
						return "https";
					case "getServerName":
						return "localhost";
					case "getServerPort":
						return 443;
					case "getContextPath":
						return "/ctx";
					case "getServletPath":
						return "/atom";
					case "getRequestURI":
						return "/ctx/atom/x";
					default:
						return null;
					}
				});
	}

	@Test
	void targetIsResolvedKnowingTheRequestIsSecure() {
		RecordingProvider provider = new RecordingProvider();
		// The provider is initialised with the Abdera instance and no properties before any
		// context is built on it.
		provider.init(ServiceManager.getAbdera(), Collections.<String, String> emptyMap());
		LCServletRequestContext context = new LCServletRequestContext(provider, secureRequest());
		// One element shows resolveTarget ran exactly once, inside the constructor, and already
		// saw a secure request.
		assertEquals(List.of(true), provider.secureWhileResolving);
		assertTrue(context.isSecure());
		// The null that resolveTarget returned becomes a target of type not-found rather than a
		// null target.
		assertEquals(TargetType.TYPE_NOT_FOUND, context.getTarget().getType());
	}
}
