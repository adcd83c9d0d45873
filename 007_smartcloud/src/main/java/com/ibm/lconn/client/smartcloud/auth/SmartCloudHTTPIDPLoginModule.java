/*
 * Finishes a SmartCloud sign-in as a JAAS login module: it reads the AuthProperties and a SAML
 * token from the subject, posts the SAML assertion to the form action and then fetches the CSRF
 * cookie from the token endpoint. login gathers this state into fields, and performPost does the
 * network steps, staging ssoToken, ssoToken2 and csrfToken without touching the subject. commit
 * moves the staged tokens into the subject's private credentials, replacing older tokens of the
 * same kind, while abort and logout remove them again. initialize must run first because login
 * reads the subject it stores.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.internal.Messages;
import com.ibm.rcp.accounts.internal.auth.module.CookieTokenImpl;
import com.ibm.rcp.accounts.internal.auth.module.SingleSignonTokenImpl;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.security.auth.token.CSRF;
import com.ibm.rcp.internal.security.auth.token.SAML;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.HttpCookie;
import com.ibm.rcp.security.auth.SingleSignonToken;
import com.ibm.rcp.security.auth.SingleSignonToken2;
import com.ibm.rcp.security.auth.URLConnectionUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class SmartCloudHTTPIDPLoginModule implements LoginModule {
	protected Logger logger = Activator.getLogger();
	private final static String CLAZZ_NAME = SmartCloudHTTPIDPLoginModule.class.getName();
	private Subject subject = null;
	/**
	 * Set together with samlToken only when a private credential in the subject carries a SAML
	 * object; otherwise it stays null and the SAML post is skipped.
	 */
	private String formAction;
	private String targetServer;
	private SAML samlToken;
	private final static String PROTOCOL_SLASHES = "://"; //$NON-NLS-1$
	private final static String PROTOCOL_COLON = ":"; //$NON-NLS-1$
	protected AuthProperties authProperties = null;
	private SingleSignonToken ssoToken = null;
	private SingleSignonToken2 ssoToken2 = null;

	/**
	 * Only the subject is kept; the callback handler, shared state and options are not used.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {

		logger.logp(Level.FINEST, CLAZZ_NAME, "initialize", "initializing subject"); //$NON-NLS-1$ //$NON-NLS-2$
		this.subject = subject;
	}

	@SuppressWarnings("nls")
	public boolean login() throws LoginException {
		final String METHODNAME = "login";
		logger.entering(CLAZZ_NAME, METHODNAME);

		Set<AuthProperties> pubSet = subject
				.getPublicCredentials(AuthProperties.class);
		// Exactly one AuthProperties public credential is required; zero or several make login
		// return false, which under JAAS means this module is ignored.
		if (pubSet != null && pubSet.size() == 1) {
			authProperties = (AuthProperties) pubSet.toArray()[0];
			targetServer = authProperties.getProperty("server");
			Set<SingleSignonToken2> ssos = subject
					.getPrivateCredentials(SingleSignonToken2.class);

			if (ssos != null) {
				// If several tokens carry SAML, the last one iterated supplies samlToken.
				for (SingleSignonToken2 t : ssos) {
					if (t.getTokenObject(SAML.class) != null) {
						formAction = authProperties.getProperty("action");
						samlToken = (SAML) t.getTokenObject(SAML.class);
					}
				}
			}

			try {
				if (!performPost()) {
					throw new LoginException("performPost() failed"); //$NON-NLS-1$
				}
				// Login Success
				return true;
			}
			catch (Exception e) {
				logger.logp(Level.SEVERE, CLAZZ_NAME, METHODNAME, e.getLocalizedMessage()); 
				LoginException e1 = new LoginException();
				e1.initCause(e);
				logger.throwing(CLAZZ_NAME, METHODNAME, e1); 
				throw e1;
			}
		} else {
			logger.logp(Level.WARNING, CLAZZ_NAME, METHODNAME, Messages.ERROR_PUBSET_EMPTY); // $NON-NLS-1$
			logger.exiting(CLAZZ_NAME, METHODNAME, "false"); 
			return false;
		}
	}

	@SuppressWarnings("nls")
	private boolean performPost() throws IOException, LoginException {

		boolean succeed = false;
		StringBuffer sb = null;
		OutputStreamWriter out = null; 

		boolean requestCSRFToken = false;
		logger.logp(Level.FINEST, CLAZZ_NAME, "performPost",
				"formAction: {0}, targetServer: {1}",// 
				new Object[] { formAction, targetServer});

		// post the SAML token for a federated flow or when no session cookies exist yet
		if ((authProperties.getProperty("flowtype")!= null && authProperties.getProperty("flowtype").equals("basic_federated")) || 
			(!hasCookies())) 
		{
			// Without all three values the method returns false, and login then fails.
			if (formAction != null && targetServer != null && samlToken != null) {
				// SAML Post to Target URL
				URL url = new URL(formAction);
				URLConnection conn = createPostConnection(url, false);
				out = new OutputStreamWriter(conn.getOutputStream(), "ASCII");
				try {

				// create a Properties object with the name/value pairs
				Properties fields = new Properties();
				// determine SAML Version and set appropriate Target name
				if (!SAML.isSAMLVersion20(samlToken.getValue())) {
					//SAML 1.x correct flow.
					logger.logp(Level.FINEST, CLAZZ_NAME, "performPost", "SAML1.x is used.");
					fields.setProperty("TARGET", targetServer);
				} else {
					// SAML 2
					fields.setProperty("RelayState", targetServer);
					logger.logp(Level.FINEST, CLAZZ_NAME, "performPost", "SAML20(RELAYSTATE) is used.");
				}
				fields.setProperty("SAMLResponse", samlToken.getValue());
				sb = new StringBuffer(1000);
				Utils.fieldsToRequestString(sb, fields);
				out.write(sb.toString());
				out.flush();
				} finally {
					// Closing in finally releases the stream even when writing fails; the response
					// code is read only after the body is sent and closed.
					out.close();
				}
	
				int rc = Utils.getResponseCode(url, conn);
				
				// The connection does not follow redirects, so only 301, 302 or 303 count as
				// accepted; a 200 response, such as a returned form, is treated as failure and its
				// body is logged.
				if (rc == HttpURLConnection.HTTP_MOVED_TEMP /* 302 */ || 
					rc == HttpURLConnection.HTTP_MOVED_PERM /* 301 */ ||
					rc == HttpURLConnection.HTTP_SEE_OTHER	/* 303 */) 
				{
					//check cookies to see if we can create an SSO token.
					if (hasCookies()) {
						// A true result also stages ssoToken and ssoToken2.
						requestCSRFToken = true;
					}
				} else {
					String body = Utils.readEntireStream(conn);
					logger.logp(Level.SEVERE, CLAZZ_NAME, "performPost",  
					        Messages.response_failure, new String[]{String.valueOf(rc),url.toExternalForm(), body});  
					
					return false;
				}


				// A redirect with no cookies leaves requestCSRFToken false, so succeed stays false
				// and the method returns false.
				if(requestCSRFToken) {
					String tokenEndpoint = authProperties.getProperty("bsstokenendpoint");
					if(tokenEndpoint != null) {
						// The case-insensitive http prefix test also treats https endpoints as
						// absolute.
						if(!tokenEndpoint.toLowerCase().startsWith("http")) {
							// relative endpoint: resolve it against the form action host
							String csrfServer;
							if(-1 != url.getPort()) {
								// explicit port in the URL
								csrfServer = url.getProtocol() + PROTOCOL_SLASHES + url.getHost() + PROTOCOL_COLON + url.getPort() + tokenEndpoint;
							} else {
								// no explicit port in the URL
								csrfServer = url.getProtocol() + PROTOCOL_SLASHES + url.getHost() + tokenEndpoint;									
							}
							succeed = createCSRFToken(new URL(csrfServer));
						} else {
							succeed = createCSRFToken(new URL(tokenEndpoint));
						}	
					} else {
						// With no token endpoint configured, the session cookies alone count as
						// success.
						return true;
					}
				}
				logger.exiting(CLAZZ_NAME, "performPost", Boolean.valueOf(succeed)); 
				return succeed;
			} else {
				return false;
			}
		} else {
			String tokenEndpoint = authProperties.getProperty("bsstokenendpoint");
			// A CSRF cookie already held for targetServer, or no endpoint at all, means success
			// without any request.
			if(!AuthUtils.hasCookie(targetServer, "rest_csrf_token") && tokenEndpoint != null){
				// Obtain CSRF from SmartCloud BSS endpoint
				URL url = new URL(targetServer);
				// A relative endpoint is resolved against targetServer; an absolute one is used as is.
				return createCSRFToken(new URL(url, tokenEndpoint));
			} else {
				return true;
			}
		}
	}

	/**
	 * Set by createCSRFToken, added to the subject by commit, and destroyed by clearSubject.
	 */
	protected com.ibm.rcp.security.auth.SingleSignonToken2 csrfToken = null;

	/**
	 * Sends a request that does not follow redirects and succeeds only on 200 when a matching
	 * cookie exists afterwards; the staged token holds no cookie itself and reads cookies again
	 * whenever it is queried.
	 */
	public boolean createCSRFToken(URL tokenURL) throws IOException {
		boolean succeed = false;
		logger.entering(CLAZZ_NAME, "getCSRFToken", tokenURL); //$NON-NLS-1$
		URLConnection conn = URLConnectionUtil.openDefaultConnection(tokenURL);


		Utils.setAgent(conn);
		int rc = Utils.setRedirectsAndGetResponseCode(tokenURL, conn, false);
		if (rc == HttpURLConnection.HTTP_OK) {
			List<HttpCookie> sscookies = Utils.getCookies(authProperties);
			for (HttpCookie cookie : sscookies) {
				if ("rest_csrf_token".equals(cookie.getName())
						&& "rest_csrf_token".equals(cookie
								.getComment())) {
					succeed = true;
					csrfToken = new SmartCloudCSRFToken(authProperties);
				}
			}
		}
		logger.exiting(CLAZZ_NAME, "getCSRFToken", Boolean.valueOf(succeed)); //$NON-NLS-1$
		return succeed;
	}

	/**
	 * False for an empty or null cookie list. On success it also stages ssoToken and ssoToken2 as a
	 * side effect.
	 */
	private boolean hasCookies() throws LoginException {
		logger.entering(CLAZZ_NAME, "hasCookies"); //$NON-NLS-1$

		List<HttpCookie> sscookies = null;
		sscookies = Utils.getCookies(authProperties);

		// A null or empty list stages nothing, leaving any earlier staged tokens in place.
		if (sscookies != null && !sscookies.isEmpty()) {
			ssoToken = new SmartCloudSSOToken(null, authProperties);
			ssoToken2 = new CookieTokenImpl(authProperties);
			logger.exiting(CLAZZ_NAME, "hasCookies", "true");
			return true;

		} else {
			return false;
		}
	}

	/**
	 * setDoOutput is needed so performPost can write the form body; login's path passes false so
	 * redirect codes reach the caller.
	 */
	protected URLConnection createPostConnection(URL url,
			boolean followRedirects) throws IOException {

		URLConnection conn = URLConnectionUtil.openDefaultConnection(url);
		Utils.setRequestMethodAndRedirects(url, conn, "POST", followRedirects);
		conn.setDoOutput(true);
		Utils.setAgent(conn);
		return conn;
	}

	public boolean abort() throws LoginException {
		logger.entering(CLAZZ_NAME, "abort"); //$NON-NLS-1$
		clearSubject();
		logger.exiting(CLAZZ_NAME, "abort", "true"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Each staged token is removed from the subject and its field cleared; csrfToken is also
	 * destroyed, which deletes its cookies and clears SingleSignonToken2 credentials through the
	 * login context.
	 */
	private void clearSubject() {
		try {
			if (ssoToken != null) {
				subject.getPrivateCredentials().remove(ssoToken);
				ssoToken = null;
			}
			if (csrfToken != null) {
				subject.getPrivateCredentials().remove(csrfToken);
				csrfToken.destroy();
				csrfToken = null;
			}
			if(ssoToken2 != null) {
				subject.getPrivateCredentials().remove(ssoToken2);
				ssoToken2 = null;
			}
		} catch (DestroyFailedException e) {
			logger.logp(Level.FINE, CLAZZ_NAME, "clearSubject",
					"An exception occurred while destroying the token", e); //$NON-NLS-1$
		}
	}

	/**
	 * Each staged token replaces existing credentials of the same kind: any token exposing
	 * HttpCookie[], any exposing CSRF, and all SingleSignonToken credentials. A null field leaves
	 * the subject unchanged for that kind.
	 */
	public boolean commit() throws LoginException {
		logger.entering(CLAZZ_NAME, "commit"); //$NON-NLS-1$
		
		if(ssoToken2 != null) {
			Set<SingleSignonToken2> ssoTokens =  subject.getPrivateCredentials(SingleSignonToken2.class);
			for(Iterator<SingleSignonToken2> itr = ssoTokens.iterator();itr.hasNext();) {
				SingleSignonToken2 t = itr.next();
				// Matching is by what getTokenObject returns, so tokens of other classes that
				// expose cookies are replaced too.
				if(t.getTokenObject(HttpCookie[].class)!=null) {
					subject.getPrivateCredentials().remove(t);
				}
			}
			subject.getPrivateCredentials().add(ssoToken2);
		}
		
		if(csrfToken != null) {
			Set<SingleSignonToken2> tokens =  subject.getPrivateCredentials(SingleSignonToken2.class);
			for(Iterator<SingleSignonToken2> itr = tokens.iterator();itr.hasNext();) {
				SingleSignonToken2 t = itr.next();
				if(t.getTokenObject(CSRF.class)!=null) {
					subject.getPrivateCredentials().remove(t);
				}
			}
			subject.getPrivateCredentials().add(csrfToken);
		}

		if (ssoToken != null) {
			Utils.removePrivateCredentials(subject, SingleSignonToken.class);
			subject.getPrivateCredentials().add(ssoToken);
		}
		logger.exiting(CLAZZ_NAME, "commit", "true");
		return true;
	}

	public boolean logout() throws LoginException {
		logger.entering(CLAZZ_NAME, "logout"); //$NON-NLS-1$
		clearSubject();
		logger.exiting(CLAZZ_NAME, "logout", "true");
		return true;
	}

	/**
	 * Checks cookies for targetServer through AuthUtils and, when found, stages a
	 * SingleSignonTokenImpl in place of the SmartCloudSSOToken that hasCookies uses.
	 */
	public boolean hasCookies2() {
		if (AuthUtils.hasCookies(targetServer)) {
			ssoToken = new SingleSignonTokenImpl(null, authProperties);
			ssoToken2 = new CookieTokenImpl(authProperties);
			return true;
		}
		return false;
	}

}
