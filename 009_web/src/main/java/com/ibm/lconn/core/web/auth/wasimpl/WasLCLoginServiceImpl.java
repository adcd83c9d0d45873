package com.ibm.lconn.core.web.auth.wasimpl;

import com.ibm.connections.httpClient.SecurityConfigHelper;
import com.ibm.lconn.core.web.auth.LCLoginService;
import com.ibm.lconn.core.web.util.CookieHelper;
import com.ibm.lconn.core.web.util.WASConfigHelper;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.wsspi.security.auth.callback.WSCallbackHandlerFactory;
import com.ibm.wsspi.security.token.AuthenticationToken;
import com.ibm.wsspi.security.token.SingleSignonToken;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WebSphere servlet login service implementation based on JAAS login contexts
 * and LTPA token cookies.
 */
final class WasLCLoginServiceImpl implements LCLoginService {
	
	public static final String DEFAULT_LOGIN_CONTEXT = "WSLogin";
	public static final String WEB_INBOUND_LOGIN_CONTEXT = "system.WEB_INBOUND";
	private static final Log LOG = LogFactory.getLog(WasLCLoginServiceImpl.class);
	static final String REQ_ATTR_SKIP_USER_PASS_REENCODE = "com.ibm.lconn.core.web.auth.lcloginservice.skip.reencode";
	private static String loginModuleName = DEFAULT_LOGIN_CONTEXT;

	private static final String LTPATOKEN = "LtpaToken";
	private static final String LTPATOKEN2 = "LtpaToken2";

	// true to disable handlecookies
	private final boolean disableHandleCookies;

	// our login name
	private final String loginName;
	
	//String to determine the charset for decoding the byte[] from the source
	//i.e. 'ISO-8859-1'
	private final String BYTES_SOURCE_CHARSET;
	
	//String to determine the the charset to target
	//i.e. 'UTF-8'
	private final String BYTES_TARGET_CHARSET;
	
	//Charset of the base64 decoded <user>:<pass> of basic auth.
	private final String BASIC_AUTH_CHARSET;	

	private static Boolean useCustomBasicAuthenticator = false;

	// Default value is true.
	private static boolean bSetCookiesHttpOnlyEnabled = true;
	
	static {
		Properties props = VenturaConfigurationHelper.Factory.getInstance().getGenericProperties();
		String className = props.getProperty("ssoAuthenticator.className");
		if (className != null && className.length() > 0) {
			LOG.debug("Overriding default login module chain, using " + WEB_INBOUND_LOGIN_CONTEXT);
			loginModuleName = WEB_INBOUND_LOGIN_CONTEXT;
			useCustomBasicAuthenticator = true;
		}

		className = props.getProperty("com.ibm.connections.set.cookies.httpOnly");
		if (className != null) {
			bSetCookiesHttpOnlyEnabled = Boolean.parseBoolean(className);
		}
	}

	/**
	 * CTOR: config accepts the following props
	 * 
	 * <PRE>
	 *   {
	 *     "login.config.name" -- Login config name to use for generation configuration used to initialize the LoginContext.
	 *                            The default is DEFAULT_LOGIN_CONTEXT, or WEB_INBOUND_LOGIN_CONTEXT when a
	 *                            custom SSO authenticator is configured.
	 *                            
	 *     "login.create.cookie.disabled" -- When "true", login-generated Ltpa Cookies are added to the response
	 *
	 *     "login.source.byte.charset" -- The charset to check the byte[]. Mostly used in encoding the user and password.
	 *                                    If the value is not set the value will default to "ISO-8859-1".
	 *     
	 *     "login.target.byte.charset" -- The charset we want to change the user and password. I.e. UTF-8.
	 *                                    If the value is not set the value will default to "UTF-8".
	 *     
	 *     "login.basic.byte.charset" -- The charset to check the <user>:<pass> after it has been base64 decoded
	 *                                   i.e. "ISO-8859-1" or "UTF-8"                       
	 *   }
	 * </PRE>
	 * 
	 * @param props
	 *            - may not be <CODE>null</CODE>. Passed in properties will NOT
	 *            be modified.
	 */
	public WasLCLoginServiceImpl(Properties props) {
		loginName = props.getProperty("login.config.name", loginModuleName);

		// Controls whether the login service should create LTPA cookies.
		// Can be disabled for instances where the login service is
		// being invoked outside a request context.
		disableHandleCookies = !Boolean.parseBoolean(props.getProperty("login.create.cookie.disabled"));
		
		//	Determines the charset to check the byte[]
		BYTES_SOURCE_CHARSET = props.getProperty("login.source.byte.charset", "ISO-8859-1");

		//	Determines the charset to place it into the byte[]
		BYTES_TARGET_CHARSET = props.getProperty("login.target.byte.charset", "UTF-8");
		
		//	Determines the charset to check <user>:<pass> after it has been base64 decoded
		//	If the value is not set the value will default to "ISO-8859-1".
		BASIC_AUTH_CHARSET = props.getProperty("login.basic.byte.charset", "ISO-8859-1");		
	}

	/**
	 * Login with the specified username and password. If login succeeds then
	 * the returned JAAS subject will be run-as-specified and (optionally)
	 * LTPA token cookies will be created and added as a cookie on the
	 * response.
	 * 
	 * @throws <b>FailedLoginException</b>
     * <blockquote>
     * All the <tt>Subjects</tt>' <tt>LoginModules</tt>
     * returned an unsuccessful login result.
     * </blockquote>
     *
     * @throws <b>LoginException</b>
     * <blockquote>
     * The <tt>LoginContext</tt> was unable to be initialized.
     * </blockquote>
     */
	@Override
	public Subject login(HttpServletRequest request, HttpServletResponse response,
			String username, String password) 
	throws LoginException, GeneralSecurityException  {
		if (LOG.isDebugEnabled()) {
	        LOG.debug("Method (login) => Using login name: " + loginName);
	        LOG.debug("Cookie handling disabled: " + disableHandleCookies);
	    }
	
	    LoginContext lc = null; 
	    Subject subject = null; 
	
	    try {
	        // Initialize the JAAS callback handler for credentials extraction and validation
	        Boolean bAlreadyEncoded = (Boolean) request.getAttribute(REQ_ATTR_SKIP_USER_PASS_REENCODE);
	        if (bAlreadyEncoded != null && bAlreadyEncoded) {
	            if (LOG.isDebugEnabled()) {
	                LOG.debug("Skipping re-encoding of username/password.");
	            }
	        } else {
        		username = encodeUserPass(username);
        		password = encodeUserPass(password);        	
	        }

	        if (LOG.isDebugEnabled()) {
	            LOG.debug("Username: " + username);
	        }
	        
			if (useCustomBasicAuthenticator) {
				if (null == username) {
					LOG.debug("BasicAuth username is null, setting to dummy value");
					username = "use-sso";
				}
				if (null == password) {
					LOG.debug("BasicAuth password is null, setting to dummy value");
					password = "use-sso";
				}
			}
				
	        CallbackHandler callbackHandler = WSCallbackHandlerFactory.getInstance().getCallbackHandler(
	                username, null, password, request, response, null);
	        
	        lc = new LoginContext(loginName, callbackHandler);	// This will throw a LoginException if LoginContext could not be constructed
	        
	    } catch (LoginException le) {
	        if (LOG.isErrorEnabled()) {
	            LOG.error("Error initializing login context: " + loginName, le);
	        }
	        throw le;
	    } catch (UnsupportedEncodingException e1) {
	    	// ignored, the login context stays uninitialized
		}
	
	    try {
	        lc.login();
	    } catch (FailedLoginException fle) {
	        // Just re-throw if FailedLoginException (actual failure)
	        throw fle;
	    } catch (LoginException le) {
	        // Here we just translate it to a FailedLoginException.
	        // This is to "mask" login failures due to invalid usernames/passwords vs.
	        // more generic failures: account locked out, package validation failures, etc.
	    	throw new FailedLoginException();
	    }
	
	    subject = lc.getSubject();
	
	    // Now, runAsSpecified the new subject and, if configured, create and store
	    // the LTPA token cookie from the Subject.
	    WSSubject.setRunAsSubject(subject);
	    if (!disableHandleCookies) {
	        storeSubject(request, response, subject, username);
	    }
	
	    return subject;
    
	}

	private String encodeUserPass(String userPass) throws UnsupportedEncodingException {
		String retVal = null;
		// If nothing is set from above, there is nothing to change.
		if (userPass == null) {
			return null;
		}
		retVal = new String(userPass.getBytes(BYTES_SOURCE_CHARSET), BYTES_TARGET_CHARSET);				
		
		return retVal;
	}
	
	private WSCredential getWSCredential(Subject subject) {
		if (subject!=null) {
			for (Iterator<WSCredential> allCreds = subject.getPublicCredentials(WSCredential.class).iterator(); allCreds.hasNext();) {
				return allCreds.next();
			}
		}		
		return null;
	}
	
	// store the subject out to the response as cookies 
	private void storeSubject(HttpServletRequest request, 
			HttpServletResponse response, Subject subject, String name) throws LoginException, GeneralSecurityException {
		WSCredential cred = getWSCredential(subject);
		AuthenticationToken authToken = null;
		SingleSignonToken ssoToken = null;
		// get authentication token
		for (Iterator<AuthenticationToken> allAuthToken = subject.getPrivateCredentials(AuthenticationToken.class).iterator(); allAuthToken.hasNext();) {
			authToken = allAuthToken.next();
			break;
		}
		// get single sign possibly LTPA2 
		Iterator<SingleSignonToken> allSsoToken = subject.getPrivateCredentials(SingleSignonToken.class).iterator();
		if (allSsoToken.hasNext()) {
			ssoToken = allSsoToken.next();
		}
		while (allSsoToken.hasNext()) {
			Object objToken = allSsoToken.next();
			if (objToken instanceof AuthenticationToken) {
				authToken = (AuthenticationToken)objToken;
			} else if (objToken instanceof SingleSignonToken) {
				ssoToken = (SingleSignonToken) objToken;
			}
		}
		if (null == ssoToken) {
			// no LTPA2, use cred token for LTPA
			if(SecurityConfigHelper.is_ssoInteropModeEnabled())
				addLtpaCookie(request, response, LTPATOKEN, Base64.encodeBase64(cred.getCredentialToken()));
		} else {
			// LTPA2 in place, use authentication token for LTPA 
			if(SecurityConfigHelper.is_ssoInteropModeEnabled())
				addLtpaCookie(request, response, LTPATOKEN, Base64.encodeBase64(authToken.getBytes()));
			addLtpaCookie(request, response, LTPATOKEN2, Base64.encodeBase64(ssoToken.getBytes()));
		}
	}

	private void addLtpaCookie(HttpServletRequest request, HttpServletResponse response, String name, byte[] tokenData) {
		Cookie ltpaCookie = new Cookie(name, new String(tokenData));
		String domain = WASConfigHelper.getSSODomain();
		if (null != domain && domain.length() > 0 && request.getServerName().endsWith(domain)) {
			ltpaCookie.setDomain(domain);
		}
		ltpaCookie.setPath("/");
		ltpaCookie.setMaxAge(-1);
		CookieHelper.updateCookieAttributes(ltpaCookie);
		if (bSetCookiesHttpOnlyEnabled)
			ltpaCookie.setHttpOnly(true);
		response.addCookie(ltpaCookie);
	}

	@Override
	public Properties getLoginServiceProperties() {
		final Properties props = new Properties();
	    props.setProperty("login.create.cookie.disabled", String.valueOf(disableHandleCookies));
	    props.setProperty("login.config.name", loginName);
	    props.setProperty("login.source.byte.charset", BYTES_SOURCE_CHARSET);
	    props.setProperty("login.target.byte.charset", BYTES_TARGET_CHARSET);
		props.setProperty("login.basic.byte.charset", BASIC_AUTH_CHARSET);
	    return props;
	}
}
