/*
 * Presents the platform's stored cookies for one account, located through its AuthProperties, as a
 * single sign-on token. The object holds no cookies itself. getSsoTokens converts whatever
 * Utils.getCookies returns at the moment of each call, and isCurrent and isDestroyed are both
 * decided from that result. refresh logs in again through the account's login context. destroy
 * first removes the stored cookies and then drops every SingleSignonToken from that context's
 * subject.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.AccountsLoginContextService;
import com.ibm.rcp.accounts.internal.AccountsLoginContextServiceImpl;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.HttpCookie;
import com.ibm.rcp.security.auth.SingleSignonToken;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.RefreshFailedException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.httpclient.Cookie;

public class SmartCloudSSOToken implements SingleSignonToken {

	private static final String CLASSNAME = SmartCloudSSOToken.class.getName();
	private static final Logger logger = Activator.getLogger();
	private AuthProperties props;

	public SmartCloudSSOToken(Cookie[] sourceCookies, AuthProperties props) {
		this.props = props;
	}


	/**
	 * Returns the org.apache.commons.httpclient.Cookie version of the cookies created by the platform
	 */
	public Cookie[] getSsoTokens() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		List<HttpCookie> rcpCookies = Utils.getCookies(props);
		for (HttpCookie cookie : rcpCookies) {
			// The last argument is httpclient's secure flag, so every converted cookie is marked
			// not secure whatever the platform cookie says.
			cookies.add(new Cookie(cookie.getDomain(), cookie.getName(), cookie.getValue(), cookie.getPath(), cookie.getExpires(), false));
		}
		// An empty platform list gives an empty array, not null, so callers can test the length
		// directly.
		return cookies.toArray(new Cookie[cookies.size()]);
	}

	public boolean isCurrent() {
		Cookie cookies[] = getSsoTokens();
		// Current means at least one cookie is stored right now; zero cookies reads as not
		// current.
		return (cookies != null && cookies.length != 0) ? true : false;
	}

	public void refresh() throws RefreshFailedException {
		logger.entering(CLASSNAME,"refresh");
		AccountsLoginContextService accountsSvc = AccountsLoginContextServiceImpl.getAccountsLoginContextService(props);
		LoginContext loginContext;
		try {
			loginContext = accountsSvc.getLoginContext();
			loginContext.login();
		} catch (LoginException e) {
			RefreshFailedException refreshFailedException = new RefreshFailedException();
			// RefreshFailedException has no constructor that takes a cause, so the LoginException
			// is attached through initCause.
			refreshFailedException.initCause(e);
			throw refreshFailedException;
		}
		logger.exiting(CLASSNAME,"refresh");
	}

	public void destroy() throws DestroyFailedException {
		logger.entering(CLASSNAME,"destroy");
		// The cookies are removed before the login context is fetched, so if getLoginContext
		// fails, isDestroyed already reports true.
		Utils.removeCookies(props, Utils.getCookies(props));
        AccountsLoginContextService accountsSvc = AccountsLoginContextServiceImpl.getAccountsLoginContextService(props);
        try {
            LoginContext loginContext = accountsSvc.getLoginContext();
            Subject subject = loginContext.getSubject();
            // getPrivateCredentials(Class) returns a new set on each call, so removing from the
            // live credential set inside this loop does not disturb the iteration.
            for(SingleSignonToken token : subject.getPrivateCredentials(SingleSignonToken.class)) {
                subject.getPrivateCredentials().remove(token);
            }
        } catch (LoginException e) {
            DestroyFailedException destroyFailedException = new DestroyFailedException();
            destroyFailedException.initCause(e);
            throw destroyFailedException;
        }
		logger.exiting(CLASSNAME,"destroy");
	}

	public boolean isDestroyed() {
		Cookie cookies[] = getSsoTokens();
		// This is the exact inverse of isCurrent.
		return (cookies != null && cookies.length != 0) ? false : true;
    }
}
