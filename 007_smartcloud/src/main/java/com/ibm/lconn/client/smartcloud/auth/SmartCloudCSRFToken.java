/*
 * Wraps a cookie whose name and comment both equal rest_csrf_token as a single sign-on token,
 * holding only the AuthProperties it was built with. Every query re-reads cookies through
 * getTokenObject0, so the token always reflects the current cookie state rather than a snapshot.
 * refresh first tries a direct request to the token endpoint and, if that yields no matching
 * cookie, runs a full login through the accounts login context. destroy deletes the matching
 * cookies for the server URI and then removes SingleSignonToken2 credentials from the login
 * context's subject.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.AccountsLoginContextService;
import com.ibm.rcp.accounts.CookieStore;
import com.ibm.rcp.accounts.DefaultCookieHandler;
import com.ibm.rcp.accounts.internal.AccountsLoginContextServiceImpl;
import com.ibm.rcp.accounts.internal.Messages;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.security.auth.token.CSRF;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.HttpCookie;
import com.ibm.rcp.security.auth.SingleSignonToken2;
import com.ibm.rcp.security.auth.URLConnectionUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.RefreshFailedException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class SmartCloudCSRFToken implements SingleSignonToken2 {

	private Logger logger = Activator.getLogger();
	private static final String CLAZZ_NAME = SingleSignonToken2.class.getName();
	/**
	 * Together with minor_version this gives version 1.0 through getMajorVersion and
	 * getMinorVersion.
	 */
	private static int major_version = 1;
	
	private static int minor_version = 0;

	/**
	 * Supplies the server and bsstokenendpoint properties and the scope that Utils.getCookies
	 * reads from.
	 */
	private AuthProperties authprops;

	public SmartCloudCSRFToken(AuthProperties props) {
		this.authprops = props;
	}

    /**
     * Builds a new CSRF around the first matching cookie on each call, or returns null when none
     * matches, so an empty cookie list gives null.
     */
    public Object getTokenObject0() {
		CSRF token = null;
		List<HttpCookie> cookies = Utils.getCookies(authprops);
		for (int i = 0; i < cookies.size(); i++) {
			// Both the name and the comment must match, so a cookie named rest_csrf_token with any
			// other comment is ignored.
			if ("rest_csrf_token"
					.equals(cookies.get(i).getName())
					&& "rest_csrf_token".equals(cookies.get(i)
							.getComment())) {
				token = new CSRF(cookies.get(i));
				break;
			}
		}
		return token;
	}

	/**
	 * With no matching cookie the token is not current; otherwise it is current only while the
	 * CSRF reports it unexpired.
	 */
	public boolean isCurrent() {
		CSRF csrf = (CSRF) getTokenObject0();
		if (csrf != null) {
			return !csrf.isExpired();
		} else {
			return false;
		}
	}

	/**
	 * Tries a direct request to bsstokenendpoint (resolved against the server when relative) first,
	 * without following redirects. It counts
	 * only if the response is HTTP 200 and the matching cookie then exists. An IOException is
	 * logged and falls through to the full login below.
	 */
	public void refresh() throws RefreshFailedException
    {
		logger.entering(CLAZZ_NAME,"refresh");
	    boolean success = false;
		URL url = null;
		try {
			// A malformed server or endpoint throws MalformedURLException, which is an
			// IOException, so it is logged and falls through to the full login.
			url = new URL(new URL(authprops.getProperty("server")), authprops.getProperty("bsstokenendpoint"));
			URLConnection conn = URLConnectionUtil.openDefaultConnection(url);
			Utils.setAgent(conn);
			// Because redirects are off, a redirect answer is not 200 and the quick path counts as
			// failed.
			int rc = Utils.setRedirectsAndGetResponseCode(url, conn, false);
			if (rc == HttpURLConnection.HTTP_OK) {
				// Success depends on the cookie being present after the request, whether this
				// response or an earlier one supplied it.
				List<HttpCookie> cookies = Utils.getCookies(authprops);
				for (int i = 0; i < cookies.size(); i++) {
					if ("rest_csrf_token"
							.equals(cookies.get(i).getName())
							&& "rest_csrf_token"
									.equals(cookies.get(i).getComment())) {
						success = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			logger.logp(Level.INFO, CLAZZ_NAME, "refresh", Messages.CSRF_Token_Fail, e); //$NON-NLS-1$
		}
		if(success) {
			logger.exiting(CLAZZ_NAME,"refresh", "quick"); //$NON-NLS-1$ $NON-NLS-2$
			return;
		}
		try {
			// The full path runs the whole login context and then accepts any SingleSignonToken2
			// in the subject that yields a CSRF object.
			AccountsLoginContextService als = AccountsLoginContextServiceImpl.getAccountsLoginContextService(authprops);
			LoginContext lc = als.getLoginContext();
			lc.login();
			Subject s = lc.getSubject();
			Set<SingleSignonToken2> tokens = s.getPrivateCredentials(SingleSignonToken2.class);
			if(tokens != null) {
				for(SingleSignonToken2 t : tokens) {
					if(t.getTokenObject(CSRF.class)!=null) {
						success = true;
					}
				}
			}
			if(!success) {
				// Reached when login succeeded but no private credential exposes a CSRF, including
				// when the subject holds no such tokens at all.
				RefreshFailedException e = new RefreshFailedException("unknown reason.");
				logger.throwing(CLAZZ_NAME,"refresh", e); //$NON-NLS-1$
				throw e;
			}
		} catch (LoginException e) {
				RefreshFailedException e1 = new RefreshFailedException();
				e1.initCause(e);
				logger.throwing(CLAZZ_NAME,"refresh", e1); //$NON-NLS-1$
				throw e1;
		}
		logger.exiting(CLAZZ_NAME,"refresh",  "heavyweight"); //$NON-NLS-1$ $NON-NLS-2$
    }

	public void destroy() throws DestroyFailedException {
		logger.entering(CLAZZ_NAME,"destroy"); //$NON-NLS-1$
		URI uri = null;
		String server = authprops.getProperty("server");
		try {
			// An unparsable server string leaves uri null, which skips cookie removal while
			// credential removal below still runs.
			uri = new URI(server);
		} catch (URISyntaxException e) {
			// Undefined server is not an issue
		}
		if(uri!=null){
			DefaultCookieHandler handler = DefaultCookieHandler.getInstance();
			CookieStore cookieStore = handler.getCookieStore();
			List<HttpCookie> cookies = cookieStore.get(uri);
			// The loop keeps going after a match, so every matching cookie for the URI is removed,
			// not only the first.
			for(int i=0; i<cookies.size();i++){
				if("rest_csrf_token".equals(cookies.get(i).getName())
						&& "rest_csrf_token".equals(cookies
								.get(i).getComment())){
					cookieStore.remove(uri, cookies.get(i));
				}
			}
		}
		AccountsLoginContextService als = AccountsLoginContextServiceImpl.getAccountsLoginContextService(authprops);
		try {
			LoginContext context = als.getLoginContext();
			Subject s = context.getSubject();
			// All SingleSignonToken2 credentials are removed, not only ones carrying a CSRF.
			Set<SingleSignonToken2> tokens = s.getPrivateCredentials(SingleSignonToken2.class);
			for(SingleSignonToken2 t : tokens) {
				s.getPrivateCredentials().remove(t);
			}
		} catch (LoginException e) {
			DestroyFailedException e1 = new DestroyFailedException();
			e1.initCause(e);
			logger.throwing(CLAZZ_NAME,"destroy", e1);
			throw e1;
		}
		logger.exiting(CLAZZ_NAME,"destroy"); //$NON-NLS-1$

	}

	public boolean isDestroyed() {
		logger.entering(CLAZZ_NAME,"isDestroyed"); //$NON-NLS-1$
		// A cookie removed elsewhere also makes this token read as destroyed.
		if(getTokenObject0() == null){
			logger.exiting(CLAZZ_NAME,"isDestroyed","true"); //$NON-NLS-1$ $NON-NLS-2$
			return true ;
		} else {
			logger.exiting(CLAZZ_NAME,"isDestroyed","false"); //$NON-NLS-1$ $NON-NLS-2$
			return false;
		}
	}

	public boolean isSecure() {
		return true;
	}

	public int getMajorVersion() {
		return major_version;
	}
	public int getMinorVersion() {
		return minor_version;
	}
	
	public String toExternalForm() {
		CSRF csrf = (CSRF) getTokenObject0();
		return csrf != null ? csrf.getValue() : null;
	}
	
	/**
	 * Returns the CSRF only when c is CSRF or a supertype of it, so getTokenObject(CSRF.class)
	 * gives the token while getTokenObject(SAML.class) gives null.
	 */
	public <E> E getTokenObject(Class<E> c) {
		Object tokenObject = getTokenObject0();
		if(tokenObject != null) {
			if (c.isAssignableFrom(tokenObject.getClass())) {
				return c.cast(tokenObject);
			}
		}
		return null;
	}
}
