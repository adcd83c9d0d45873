/*
 * Manages OAuth authorization-code login with a PKCE verifier for a Connections server. It keeps
 * the resulting access and refresh tokens and the user's identity in the platform accounts store,
 * or in cookies for the server while no token account exists. getOAuthAccessToken is the main
 * entry: it returns a stored unexpired access token, otherwise tries the refresh grant, otherwise
 * runs oauthLogin, which fetches the security configuration, shows an authorization dialog on the
 * UI thread and exchanges the code in getInitialAccessToken. All state lives in static fields:
 * endpoints, client id and scopes from the configuration, the state and verifier of the current
 * login, the server URL used for cookies, and a cached OAuthUserInfo. buildAuthServerUrl must run
 * before buildAccessTokenRequestBody because it creates the verifier the token request sends, and
 * static synchronized methods share the class lock.
 */
package com.ibm.lconn.client.base.oauth;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.SimpleJsonParser;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.accounts.CookieStore;
import com.ibm.rcp.accounts.DefaultCookieHandler;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.security.auth.HttpCookie;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManagerUtil;
import org.w3c.dom.Node;

public class AuthUtils {
	
	private static Logger logger = Activator.getLogger();
	private static final String CLAZZ_NAME = AuthUtils.class.getName();
	private static final String IBM_CONNECTIONS_CLIENT_APP_ID = "YOUR_APP_ID";	
	public static final String CUSTOM_USER_KEY = "custom_user_key";
	public static final String CUSTOM_PSW_KEY = "custom_password_key";
	public static final String CUSTOM_SUBMIT_BTN_KEY = "custom_submitBtn_key";
	public static final String FLOW_TYPE = "flowtype";
	public static final String OAUTH_ACCOUNT_AUTH_TYPE = "OAUTH";
	
	/**
	 * Claims the single login slot and returns false when another login already holds it, so
	 * oauthLogin gives up instead of opening a second dialog. Being synchronized, the check and
	 * the set happen as one step. Every successful claim needs a matching endLogin, which
	 * oauthLogin does in its finally block.
	 */
	protected static synchronized boolean startLogin()
	{
		if (loginOngoing)
		{
			return false; 
		}
		
		loginOngoing = true;
		
		return true; 
	}
	
	/**
	 * Frees the login slot. oauthLogin calls it from its finally block, so a cancelled login or an
	 * exception does not leave later logins blocked.
	 */
	protected static synchronized void endLogin()
	{
		loginOngoing = false;
	}
	
	/**
	 * Message for the cancel dialog in oauthLogin. It is kept in a static field so the anonymous
	 * Runnable run on the UI thread can read whichever of the two cancel texts was chosen.
	 */
	static String errorMsg = null;
	
	/**
	 * Return code of the authorization dialog. It is written inside the syncExec Runnable and read
	 * after syncExec returns, and oauthLogin treats 1 as a cancelled login.
	 */
	public static int return_code = 0;
	
	/**
	 * Thrown by getUserInfo when the server reports a user id other than the one stored from
	 * earlier logins.
	 */
	public static class DifferentUserException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public DifferentUserException(String message){
	    		super(message);
	    	}
	    };
	    
	 /**
	  * Thrown by getUserInfo when the server's isExternal attribute is true.
	  */
	 public static class ExternalUserException extends Exception
	 {
		 private static final long serialVersionUID = 1L;
		 public ExternalUserException(String message){
	    		super(message);
	    	}
	    };
	   
	/**
	 * Identity of the logged-in user. The constructor fills it from the accounts store through
	 * getUserInfoFromAccount, so a new instance may be partly or wholly empty when nothing is
	 * stored.
	 */
	public static class OAuthUserInfo
	{
		public String userName = null;
		public String userId = null;
		public String userEmail = null;
		public  OAuthUserInfo()
		{
			AuthUtils.getUserInfoFromAccount(this);
		}
		
		/**
		 * Returns true when no user id is known yet, so the first login is accepted. Otherwise the
		 * ids are compared ignoring case, so a stored "ABC" matches "abc".
		 */
		public boolean isSameUser(String userId)
		{
			if (this.userId == null || this.userId.isEmpty() || this.userId.equalsIgnoreCase(userId))
			{
				return true;
			}
			return false;
		}
		
		/**
		 * Prefers the email as the user name and falls back to userName when the email is null or
		 * empty.
		 */
		public String getUsername()
		{
			if (this.userEmail != null && !this.userEmail.isEmpty())
			{
				return this.userEmail;
			}
			return this.userName;
		}
		public String getUserId()
		{
			return this.userId;
		}
		
		/**
		 * Empty only when all three fields are null or empty. Callers use this to decide whether
		 * an instance is worth caching or reading from.
		 */
		public boolean isEmpty()
		{
			if ((this.userEmail != null && !this.userEmail.isEmpty()) || 
					(this.userId != null && !this.userId.isEmpty()) ||
					(this.userName != null && !this.userName.isEmpty()))
			{
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Process-wide cache of the user identity. reset and resetTokens clear it; getUserInfoCached,
	 * getUserInfo and setUserInfoInAccount fill it.
	 */
	public static OAuthUserInfo OAUTH_USER_INFO = null;
	
	private static final String USER_AGENT = "IBM-LC-FILES-3.0-Notes";
	private static final String OAUTH_CODE_CHALLENGE_METHOD = "S256";
	/**
	 * Already percent-encoded, so it goes into the authorization URL and the token body unchanged.
	 * The same value must appear in both requests.
	 */
	private static final String OAUTH_REDIRECT_URI = "com.ibm.ibmscp%3A%2F%2Fcom.ibm.desktop.connections";
	/**
	 * Path appended to the server authority to read the security configuration JSON.
	 */
	private static final String OAUTH_MOBILE_SERVICE_URL = "/mobile/homepage/SecurityConfiguration";
	
	private static final String OAUTH_AUTH_ENDPOINT_NAME = "OAuthAuthorizationURL";
	private static final String OAUTH_TOKEN_ENDPOINT_NAME = "OAuthTokenURL";
	private static final String OAUTH_ACCESS_TOKEN_NAME = "access_token";
	private static final String OAUTH_REFRESH_TOKEN_NAME = "refresh_token";
	private static final String OAUTH_REFRESH_TOKEN_EXPIRES_NAME = "refresh_expires_in";
	/**
	 * The token response names the lifetime expires_in, while the stored property and the cookie
	 * use access_expires_in.
	 */
	private static final String OAUTH_ACCESS_TOKEN_EXPIRES_NAME_JSON = "expires_in";
	private static final String OAUTH_ACCESS_TOKEN_EXPIRES_NAME = "access_expires_in";
	private static final String OAUTH_SCOPES_NAME = "OAuthScopes";
	private static final String OAUTH_CLIENTID_NAME = "OAuthClientId";
	
	private static final String OAUTH_USER_EMAIL_NAME = "cnx_user_email";
	private static final String OAUTH_USER_ID_NAME = "cnx_user_id";
	private static final String OAUTH_USER_NAME_NAME = "cnx_user_name";
	
	/**
	 * Endpoints and extra parameters read from the security configuration. getSecurityConfig skips
	 * the network call once both endpoints are set.
	 */
	private static String OAUTH_AUTH_ENDPOINT = null;
	private static String OAUTH_AUTH_ENDPOINT_PARAMS = null;
	
	private static String OAUTH_TOKEN_ENDPOINT = null;
	private static String OAUTH_TOKEN_ENDPOINT_PARAMS = null;
	/**
	 * Default used until the security configuration supplies a non-empty value; reset restores it.
	 */
	private static String OAUTH_CLIENT_ID = "conn-dsk-plugin";
	/**
	 * Percent-encoded with a space between the two scopes, so it can be appended to the URL
	 * unchanged.
	 */
	private static String OAUTH_SCOPES = "openid%20offline_access";
	/**
	 * State and code verifier are regenerated by each buildAuthServerUrl call. The verifier must
	 * stay unchanged until buildAccessTokenRequestBody sends it together with the code.
	 */
	private static String OAUTH_STATE = null;
	/**
	 * Server URL used as the cookie URI for tokens while no token account exists.
	 * getSecurityConfigUrl sets it from the default account's server name.
	 */
	public static String OAUTH_SERVER = null;
	/**
	 * Authorization code placed into the token request body. It is read when that body is built,
	 * so it must be set before getInitialAccessToken runs.
	 */
	public static String OAUTH_AUTH_CODE = null;
	private static String OAUTH_CODE_VERIFIER = null;
	
	
	/**
	 * Guarded by startLogin and endLogin, which synchronize on the class.
	 */
	private static boolean loginOngoing = false;
	
	/**
	 * Drops the cached identity, endpoints, state and verifier, and restores the default client id
	 * and scopes. The next login therefore refetches the security configuration. Stored tokens and
	 * cookies are left as they are; resetTokens handles those.
	 */
	public static void reset()
	{
		OAUTH_USER_INFO = null;
		OAUTH_AUTH_ENDPOINT = null;
		OAUTH_AUTH_ENDPOINT_PARAMS = null;
		 
		 OAUTH_TOKEN_ENDPOINT = null;
		 OAUTH_TOKEN_ENDPOINT_PARAMS = null;
		 OAUTH_CLIENT_ID = "conn-dsk-plugin";
		 OAUTH_SCOPES = "openid%20offline_access";
		 OAUTH_STATE = null;
		 OAUTH_SERVER = null;
	   	 OAUTH_AUTH_CODE = null;
		 OAUTH_CODE_VERIFIER = null;
	}
	
	public static boolean checkResponseCode(URLConnection conn) throws IOException {		
		// Non-HTTP connections have no response code to check.
		if (!(conn instanceof HttpURLConnection))
			return true;
		// True when the HTTP status is below 400, so 3xx counts as success and 404 or 500 count as
		// failure.
		return ( ( (HttpURLConnection) conn ).getResponseCode() < 400 );
	}
	
	/**
	 * Adds the value to the shared-state map through the platform helper. It does nothing when the
	 * map's pbeKeyWriterList already contains the value, so this path adds no duplicates.
	 */
	public static void addCredentialToSharedState(Map map, String password){		
		@SuppressWarnings("unchecked")
		ArrayList<String> pbeKeyWriterList =(ArrayList<String>) map.get("pbeKeyWriterList");

		if(pbeKeyWriterList != null && pbeKeyWriterList.contains(password))
			return;
		
		Utils.addCredentialToSharedState(map, password);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void removeCredentialFromSharedState(Map map, String password){
		ArrayList pbeKeyWriterList =(ArrayList)map.get("pbeKeyWriterList");

		if(pbeKeyWriterList == null)
			return;
		
		pbeKeyWriterList.remove(password);
	}

	/**
	 * Get a valid OAuth access token.  
	 * 
	 * The tokens (and expiration times) are fetched from the Accounts properties, or from
	 * cookies when no account exists yet, and evaluated for expiration.  
	 * 
	 * If the access token hasn't expired, it is returned to the caller.  If the access
	 * token has expired, and the refresh token has NOT expired, then the refresh flow is
	 * triggered to get a new access token.
	 * 
	 * If the refresh token has expired, or the refresh fails, then a full logon is done.
	 * 
	 * @return String access token
	 */
	public static String getOAuthAccessToken()
	{	
		return getOAuthAccessToken(true, false);
	}
	/**
	 * With relogin disabled, an expired or missing access token yields null and no refresh is
	 * attempted. A refresh is tried only when a refresh token exists and has not expired. If the
	 * refresh returns null, or no usable refresh token exists, oauthLogin runs and may open the
	 * login dialog. An unexpired stored token is returned without any network call.
	 */
	public static String getOAuthAccessToken(boolean allowRelogin, boolean testMode)
	{
		// Test mode returns before the OAuth check and touches no stored state.
		if (testMode)
		{
			//Test mode returns this fake access token and simply uses this
			String fakeToken = "1234567890";
			return fakeToken;
		}
		
		// Returns null at once when the accounts are not configured for OAuth.
		if (!AccountsHelper.isOAuth())
		{
			return null;
		}
		
		AccountsHelper helper = AccountsHelper.getDefault();
		
		// fetch the access code and refresh tokens from the accounts db
		String access_token = getTokenFromAccount(OAUTH_ACCESS_TOKEN_NAME);
		String refresh_token = getTokenFromAccount(OAUTH_REFRESH_TOKEN_NAME);
		
		// If the access token doesn't exist, or if it has expired,
		// then try getting access token via refresh flow
		if (access_token == null || access_token.isEmpty() || isAccessTokenExpired())
		{
			if (!allowRelogin)
			{
				return null;
			}
			
			if (refresh_token != null && !refresh_token.isEmpty() && !isRefreshTokenExpired())
			{
				// The refresh call checks expiry again and writes the new tokens to storage before
				// returning.
				access_token = getAccessTokenViaRefresh(refresh_token);
				if (access_token != null)
				{
					logger.log(Level.INFO, "OAuth refresh token login worked. New access token acquired");
					return access_token;
				}
				logger.log(Level.INFO, "OAuth refresh token was not expired, but refresh login failed. Attempting full relogin");
			}
			logger.log(Level.INFO, "OAuth access and refresh tokens expired. Attempting full relogin");
			
			// oauthLogin returns null when a login is already running, the user cancelled earlier,
			// or the exchange fails, and that null goes straight back to the caller.
			access_token = oauthLogin();
 
			if(access_token != null && !access_token.isEmpty())
				logger.log(Level.INFO, "Login succeeded.");
			else
				logger.log(Level.WARNING,"Unable to login successfully.");
			
		}
		return access_token;
	}	
	@SuppressWarnings("all")
	private static String getOAuthRefreshToken()
	{
		return getTokenFromAccount(OAUTH_REFRESH_TOKEN_NAME);
	}
	
	/**
	 * Turns a lifetime in seconds into an absolute ISO offset timestamp counted from now, so
	 * "3600" at 10:00:00+02:00 gives a value at 11:00:00+02:00. "0" passes through unchanged
	 * because isExpired treats it as never expiring. A non-numeric value is logged and yields
	 * null.
	 */
	private static String calculateExpiresTime(String expires_in_secs)
	{
		if (expires_in_secs.compareToIgnoreCase("0") == 0)
			return expires_in_secs;
		
		OffsetDateTime thirdPartyDateTime = OffsetDateTime.now();
		OffsetDateTime clientDateTime = null;
		try {
			clientDateTime = thirdPartyDateTime.plusSeconds(Long.parseLong(expires_in_secs));
		}
		catch (NumberFormatException ex)
		{
			logger.log(Level.SEVERE, "calculateExpirestime: failed to parse expiresInSecs " + expires_in_secs +" " + ex.getMessage());
			return null;
		}
		
		return clientDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
	
	
	
	/**
	 * Takes the access token's expiry from the token account's property. It falls back to the
	 * access_expires_in cookie when there is no account or the property has no value, then asks
	 * isExpired. With neither source available the string stays empty, and isExpired reports that
	 * as not expired.
	 */
	public static boolean isAccessTokenExpired()
	{
		String expirestime = "";
		
		Account account = getAccountForTokens(AccountsHelper.getDefault());
		
		if (account == null)
		{
	        //
	        // no account yet, so use the access_expires_in cookie
	        //
			if (OAUTH_SERVER != null)
			{
				expirestime = getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME);			
			}
		}
		else
		{
			if (getAccountProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME) == null || getAccountProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME) == "")
			{
				if (OAUTH_SERVER != null)
				{
					expirestime = getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME);			
				}
			}
			else
			{
				expirestime = getAccountProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME);
			}	
		}
		
		return isExpired(expirestime);
	}
	
	private static boolean isRefreshTokenExpired()
	{
		// Same lookup for the refresh token expiry. Here the cookie is used only when the property
		// is null, so an empty property reaches isExpired and counts as not expired.
		String expirestring = (getAccountProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME) == null) ? ((OAUTH_SERVER != null) ? getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_EXPIRES_NAME) : "") : getAccountProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME);
		
		return isExpired(expirestring);
	}
	
	/**
	 * Variant of isExpired that counts a token as expired four minutes before its timestamp and
	 * treats a missing value as expired. An expiry at 12:00 therefore reads as expired from 11:56
	 * on.
	 */
	private static boolean isExpiredTesting(String expirestring)
	{
		int expirehours = 0;
		boolean expired = false;
		
		if (expirestring == null || expirestring.isEmpty())
			return true;
		
		if (expirestring.contentEquals("0"))
		{
			// "0" means the token has no expire time
			expired = false; 
		}
		else
		{
			try
			{
				OffsetDateTime clientDateTime = OffsetDateTime.parse(expirestring, DateTimeFormatter.ISO_OFFSET_DATE_TIME).minusMinutes(4);
				OffsetDateTime now = OffsetDateTime.now();
				expired = now.isAfter(clientDateTime);
			}	
			catch (DateTimeParseException ex)
			{
				logger.log(Level.SEVERE, "isExpiredTesting: failed to parse expiresstring " + expirestring +" " + ex.getMessage());
				return true;
			}
		}
		
		return expired;
	}

	
	
	/**
	 * Parses an ISO offset timestamp written by calculateExpiresTime and reports whether the
	 * current time is past it. Null or empty means not expired, "0" means no expiry, and an
	 * unparsable value counts as expired.
	 */
	private static boolean isExpired(String expirestring)
	{
		boolean expired = false;
		
		if (expirestring == null || expirestring == "" || expirestring.isEmpty())
			return false;
		
		if (expirestring.contentEquals("0"))
		{
			// "0" means the token has no expire time
			expired = false; 
		}
		else
		{
			try
			{
				OffsetDateTime clientDateTime = OffsetDateTime.parse(expirestring, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
				OffsetDateTime now = OffsetDateTime.now();
				expired = now.isAfter(clientDateTime);
				if(expired)
                    logger.log(Level.WARNING, "isExpired: logon token has expired, expiretime: " + expirestring );
			}	
			catch (DateTimeParseException ex)
			{
				logger.log(Level.SEVERE, "isExpired: failed to parse expiresstring " + expirestring +" " + ex.getMessage());
				return true;
			}
		}
		
		return expired;
	}

	/**
	 * Builds the security configuration URL from the authority (host and optional port) of a
	 * server URL, forcing https and the fixed mobile path. With an empty argument it uses the
	 * default account's server name and stores that name in OAUTH_SERVER. It then returns null
	 * when the name is missing or not a valid URL.
	 */
	private static String getSecurityConfigUrl(String serverUrl)
	{  
		if(serverUrl.equals(""))
		{
			String securityurl = "";

			String mailurl = AccountsHelper.getDefault().getServerName();			
			
			// Set before validation, so even a failed lookup replaces the server used for token
			// cookies.
			OAUTH_SERVER = mailurl;
  
			if (mailurl == null || mailurl.length() == 0)
			{
				return null;
			}
			else if (mailurl.equals("")) 
			{
				return null;
			}
		URL parsedurl = null;
		try {
			parsedurl = new URL(mailurl);
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		}
			if (parsedurl == null)
			{
				return null;
			}
			// Only the authority is kept, so any path or http scheme in the server name is
			// replaced by https and the fixed path.
			securityurl = "https://" + parsedurl.getAuthority() + OAUTH_MOBILE_SERVICE_URL;
			
			return securityurl;
		}


		String securityurl = serverUrl;
		String unencoded_root_url = serverUrl;

		if (unencoded_root_url.endsWith("/"))
			unencoded_root_url += "mobile/homepage/SecurityConfiguration";
		else
			unencoded_root_url += "/mobile/homepage/SecurityConfiguration";

		URL parsedurl = null;
		
		try {
			parsedurl = new URL(unencoded_root_url);
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}
		
		securityurl = "https://" + parsedurl.getAuthority() + OAUTH_MOBILE_SERVICE_URL;

		return securityurl;
	}

	
	/**
	 * Loads endpoints, client id and scopes once per reset. If both endpoints are already known it
	 * returns true without a request. Each value replaces the stored one only when the response
	 * has it non-empty, so defaults remain for missing keys. Success needs both endpoints after
	 * parsing.
	 */
	private static synchronized boolean getSecurityConfig()
	{
		// do not refresh config if already initialized.
		if (OAUTH_AUTH_ENDPOINT != null && OAUTH_TOKEN_ENDPOINT != null)
			return true;
		
		String authendpoint = "";
		String authendpoint_params = "";
		String tokenendpoint = "";
		String tokenendpoint_params = "";
		String clientid = "";
		String scopes = "";
		
		// Also sets OAUTH_SERVER, which the token cookie helpers depend on.
		String mailurl = getSecurityConfigUrl("");
			
		if (mailurl == null || mailurl.length() == 0)
		{
			return false;
		}
		
		   // Two attempts in total. The loop advances only in the SSL handshake branch, since
		   // success breaks out and every other outcome returns.
		   int retryCount = 2;
		   GetMethod method = null;
	       int attempt = 0;
	       while(attempt < retryCount)
	       {
				try {			
					String userAgent = USER_AGENT;
					HttpClient client = new HttpClient(); 
					method = new GetMethod(mailurl); 
					method.addRequestHeader("User-Agent", userAgent);
					method.addRequestHeader("X-CNXPLUGIN", userAgent);
					
					@SuppressWarnings("unused")
					int statusCode = client.executeMethod(method);

					// Keys the body lacks leave the current values in place.
					InputStream is = method.getResponseBodyAsStream();	
				
					SimpleJsonParser pa = new SimpleJsonParser(is);

					authendpoint = pa.get(OAUTH_AUTH_ENDPOINT_NAME);
					if (authendpoint!= null && authendpoint.length() > 0)
					{
						OAUTH_AUTH_ENDPOINT = authendpoint;
					}
					authendpoint_params = pa.get(OAUTH_AUTH_ENDPOINT_NAME + "_Parameters");
					if (authendpoint_params!= null && authendpoint_params.length() > 0)
					{
						OAUTH_AUTH_ENDPOINT_PARAMS = authendpoint_params;
					}
					tokenendpoint = pa.get(OAUTH_TOKEN_ENDPOINT_NAME);			
					if (tokenendpoint!= null && tokenendpoint.length() > 0)
					{
						OAUTH_TOKEN_ENDPOINT = tokenendpoint;
					}
					tokenendpoint_params = pa.get(OAUTH_TOKEN_ENDPOINT_NAME + "_Parameters");
					if (tokenendpoint_params!= null && tokenendpoint_params.length() > 0)
					{
						OAUTH_TOKEN_ENDPOINT_PARAMS = tokenendpoint_params;
					}
			
					scopes = pa.get(OAUTH_SCOPES_NAME);
					if (scopes != null && scopes.length() > 0)
					{
						OAUTH_SCOPES = scopes;
					}
					
					clientid = pa.get(OAUTH_CLIENTID_NAME);
					if (clientid != null && clientid.length() > 0)
					{
						OAUTH_CLIENT_ID = clientid;
					}	
					
					// Returning here still runs the finally block, so the connection is released.
					if (OAUTH_AUTH_ENDPOINT == null || OAUTH_TOKEN_ENDPOINT == null)
					{
						return false;
					}
					break;
					
				} catch (SSLHandshakeException e) {
					// With retryCount 2, the first handshake failure retries and the second
					// returns false.
					if (attempt == retryCount - 1) {
						logger.log(Level.SEVERE,e.getMessage());
						return false;
					}else {
						logger.log(Level.WARNING, e.getMessage() + ", retrying getsecurityconfig...");
						attempt += 1;
					}
					
				} catch (Exception e) {
					// Any failure other than an SSL handshake ends the load at once without a
					// retry.
					logger.log(Level.SEVERE,e.getMessage());
					return false;
				} finally {
					if (method != null)
						method.releaseConnection();
				}
	       }	
		
		return true;
	}

	

	/**
	 * Clears the token blocks and expiry properties in the token account and drops the cached
	 * identity. When no token account exists, setOAuthTokensInAccount returns false for null
	 * tokens, so cookies stay unchanged.
	 */
	public static void resetTokens()
	{
		// remove the tokens from the Accounts properties DB.
		setOAuthTokensInAccount(null, null, null, null);
		OAUTH_USER_INFO = null;
	}

	public static String getUsername()
	{
		return getUsername(true);
	}
	/**
	 * Checks the cached identity first. Only when that yields no name and fetchLoginIfNeeded is
	 * true does it ask the server, which may refresh tokens or open the login dialog.
	 */
	public static String getUsername(boolean fetchLoginIfNeeded)
	{
		// try cached first       
		String username = null;
		OAuthUserInfo userinfo = getUserInfoCached();
		if (userinfo != null)
		{
			if (!userinfo.isEmpty())
			{
				username = userinfo.getUsername();
			}
		}
		
		if (username != null && !username.isEmpty())
		{
			return username;	
		}
		
		// cache is empty fetch userinfo from server
		username = null;
		if (fetchLoginIfNeeded)
		{
			// The server result replaces the cache even when it is null.
			OAUTH_USER_INFO = getUserInfoFromServer(); 
			if (OAUTH_USER_INFO != null)
				if (!OAUTH_USER_INFO.isEmpty())
					username = OAUTH_USER_INFO.getUsername();
		}
		
		return username;
	
	}
	/**
	 * Works like getUsername but has no flag, so a missing cached id always leads to
	 * getUserInfoFromServer, which may prompt for login.
	 */
	public static String getUserId()
	{
		// try cached first       
		String userId = null;
		OAuthUserInfo userinfo = getUserInfoCached();
		if (userinfo != null)
		{
			userId = userinfo.getUserId();
		}
		
		if (userId != null && !userId.isEmpty())
		{
			return userId;	
		}
				
		// cache is empty fetch userinfo from server
		userId = null; 
		OAUTH_USER_INFO = getUserInfoFromServer(); 
		if (OAUTH_USER_INFO !=null && !OAUTH_USER_INFO.isEmpty())
				userId =  OAUTH_USER_INFO.getUserId();
		
		return userId;
	}
	
	//use this when you do not want a server call and are prepared to accept a null result.
	public static OAuthUserInfo getUserInfoCached()
	{
		if (OAUTH_USER_INFO == null)
		{		
			// Only a non-empty identity is cached. An empty accounts store leaves OAUTH_USER_INFO
			// null, and the next call reads the store again.
			OAuthUserInfo userinfo = new OAuthUserInfo();  // this checks accounts db
			if (!userinfo.isEmpty())
			{
				OAUTH_USER_INFO = userinfo;
				return OAUTH_USER_INFO;
			}
			else
			{
				return null;
			}
		}
		return OAUTH_USER_INFO;
	}
	
	
	/**
	 * Gets an access token first, logging in if needed, then queries the server. A missing token,
	 * a different user or an external user all yield null.
	 */
	public static OAuthUserInfo getUserInfoFromServer()
	{
		OAuthUserInfo userinfo = null;

		// fetch the access token, logging on if needed
		String accessToken  =  getOAuthAccessToken();

		if (accessToken == null || accessToken.isEmpty())
		{	      
			return userinfo;
		}
				
		try {
			userinfo = getUserInfo(accessToken);
		}
		catch (DifferentUserException ex)
		{
			return null; // indicate failure
		}
		catch (ExternalUserException ex)
		{
			return null; // indicate failure
		}
			
				return userinfo;
	}

	/**
	 * Calls the Files people feed for the current user with the bearer token and reads the id,
	 * isExternal, name and email attributes of the first items element. The id is checked against
	 * the cached or stored identity first, so logging in as another user throws
	 * DifferentUserException. On success the identity is cached and written to the accounts. Any
	 * other failure, including a missing element or attribute, is logged and returns null.
	 */
	private static OAuthUserInfo getUserInfo(String bearer) throws  DifferentUserException, ExternalUserException
	{
		String url = AccountsHelper.getServerWithContextRootUrl(null, "files", false) +
                "/oauth/api/people/feed?self=true&format=xml";

		// Files can use oauth credentials to get user profile!
		String userAgent = USER_AGENT;
		HttpClient client = new HttpClient(); 	
		GetMethod method = new GetMethod(url);
		method.addRequestHeader("User-Agent", userAgent);
		method.addRequestHeader("Content-Type", "application/atom+xml; charset=utf-8");
		method.setRequestHeader("Authorization", "Bearer " + bearer);			
		
		try {
			client.executeMethod(method);
			
			InputStream is = method.getResponseBodyAsStream();	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Makes the parser reject any response that contains a DOCTYPE declaration.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(is);
			
			// Only the first items element is used.
			Node entry = doc.getElementsByTagName("items").item(0);
			
			// After resetTokens the cache is null, so this instance is filled from the accounts
			// store and brings the id of the previous login into the check below.
			if (OAUTH_USER_INFO == null)  // cache empty, so build it up
			{
				OAUTH_USER_INFO = new OAuthUserInfo();
			}
			String userid = entry.getAttributes().getNamedItem("id").getNodeValue();

			// confirm that it's the same user as previous logins 
			if ( OAUTH_USER_INFO!= null && !OAUTH_USER_INFO.isSameUser(userid))
			{
				String msg = "User logged in with different credentials than previous logins. This is not allowed";
				logger.log(Level.SEVERE, "getUserInfo: " + msg);
				throw new DifferentUserException(msg);
			}
			
			// The isExternal value is compared ignoring case, so TRUE also rejects the user.
			if (entry.getAttributes().getNamedItem("isExternal").getNodeValue().equalsIgnoreCase("true"))
			{
				String msg = "External users are not allowed to connect using the Notes plugin";
				logger.log(Level.SEVERE, "getUserInfo: " + msg);
				throw new ExternalUserException(msg);
				
			}
			
			// The fields are written only after both checks pass.
			OAUTH_USER_INFO.userId = userid;
			OAUTH_USER_INFO.userName = entry.getAttributes().getNamedItem("name").getNodeValue();
			OAUTH_USER_INFO.userEmail = entry.getAttributes().getNamedItem("email").getNodeValue();
			
			// Writes the identity to both accounts and keeps the cache set.
			setUserInfoInAccount(OAUTH_USER_INFO); // copy them to accounts
			
		}
		catch (DifferentUserException | ExternalUserException ex)
		{	
			throw ex;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage());
			e.printStackTrace();
			return null;
		}
		finally {
			method.releaseConnection();
		}
		
		return OAUTH_USER_INFO;
	}
	
	
	/**
	 * Overload that reads the refresh token from storage.
	 */
	private static  synchronized String getAccessTokenViaRefresh()
	{
		return getAccessTokenViaRefresh(getOAuthRefreshToken());
	}
	
	/**
	 * Exchanges a refresh token at the token endpoint, loading the security configuration first if
	 * needed. The response's tokens and converted lifetimes are written with
	 * setOAuthTokensInAccount. A response without refresh_token therefore leaves no refresh token
	 * stored, because null values remove the old blocks. A status above 201 or any other exception
	 * is logged, and null is returned because the access token variable is still unset.
	 */
	private static  synchronized String getAccessTokenViaRefresh(String refresh_token)
	{
		String accesstokenstr = null;
		String refreshtokenstr = null;
		String access_token_expiresin = null;
		String refresh_token_expiresin = null;
		
		// have we exceeded the refresh token expiration?  If so, use full login flow
		if (isRefreshTokenExpired())
		{
			logger.log(Level.INFO, "OAuth refresh token has expired. Full logon required");
			return null;
		}
		
		if (refresh_token == null || refresh_token.isEmpty())
		{
			logger.log(Level.WARNING, "getAccessTokenViaRefresh: refresh token not expired but token is null or empty.");
			return null;
		}
		
		// The configuration is loaded only when the token endpoint is missing.
		if (OAUTH_TOKEN_ENDPOINT == null) {
			if (!getSecurityConfig())
			{
				return null;
			}
		}
		
		String tokenServerUrlStr = OAUTH_TOKEN_ENDPOINT;
		String postdata = buildRefreshTokenRequestBody(refresh_token);
		PostMethod method = null;
		
		try {			
			String userAgent = USER_AGENT;
			HttpClient client = new HttpClient(); 
			method = new PostMethod(tokenServerUrlStr); 
			method.addRequestHeader("User-Agent", userAgent);
			method.addRequestHeader("Accept", "application/json;charset=UTF-8, text/plain");
			method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");		
			method.setRequestEntity(new StringRequestEntity(postdata));
			
	        int statusCode = client.executeMethod(method);
	    	// Both 200 and 201 pass; the thrown exception is handled by the catch below.
	    	if (statusCode > 201) {
					throw new RuntimeException("Failed with HTTP error code : " + statusCode);
			}
			
			InputStream is = method.getResponseBodyAsStream();	
		
			SimpleJsonParser pa = new SimpleJsonParser(is);

			accesstokenstr = pa.get(OAUTH_ACCESS_TOKEN_NAME);
			access_token_expiresin = pa.get(OAUTH_ACCESS_TOKEN_EXPIRES_NAME_JSON);
			
			if (access_token_expiresin != null && access_token_expiresin.length() > 0)
			{
				// convert and set seconds from now we expire to absolute time.
				access_token_expiresin = calculateExpiresTime(access_token_expiresin);
			}
			else
			{
				access_token_expiresin = null;  // so it's not set;
			}
			
			refreshtokenstr = pa.get(OAUTH_REFRESH_TOKEN_NAME);
			
			refresh_token_expiresin = pa.get(OAUTH_REFRESH_TOKEN_EXPIRES_NAME);
			
			if (refresh_token_expiresin != null && refresh_token_expiresin.length() > 0)
			{
				// convert and set seconds from now we expire to absolute time.
				refresh_token_expiresin = calculateExpiresTime(refresh_token_expiresin);
			}
			else
			{
				refresh_token_expiresin = null;  // so it's not set;
			}
			
			setOAuthTokensInAccount(accesstokenstr, access_token_expiresin, refreshtokenstr, refresh_token_expiresin);			
			
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage());
		} finally {
			if (method != null)
				method.releaseConnection();
		}
		
		return accesstokenstr;
	}
	

	/**
	 * Creates a fresh 43-character state and code verifier, derives the S256 challenge, and
	 * appends the authorization-request parameters after any configured extra parameters. With
	 * extra parameters p=1, the URL is the endpoint, then ?p=1&response_type=code&client_id=...,
	 * ending in scope=openid%20offline_access by default. The verifier changes on each call, so
	 * only the URL from the latest call matches the next token request.
	 */
	private static String buildAuthServerUrl()  
	{
		if (OAUTH_TOKEN_ENDPOINT == null)
		{
			if (!getSecurityConfig())
			{
				logger.log(Level.SEVERE,"buildAuthServerUrl: getSecurityConfig failed to create url");
				return null;
			}
		}
		
		OAUTH_STATE = generateRandomString(43);
		OAUTH_CODE_VERIFIER = generateRandomString(43);
		String code_challenge = encode(OAUTH_CODE_VERIFIER);
     
        	
		String parsedurl = null;
			try {
				parsedurl = new URL(OAUTH_SERVER).getHost();
			} catch (MalformedURLException e) {			
				e.printStackTrace();
			}
			
			if (code_challenge == null)
			{
				logger.log(Level.SEVERE,"buildAuthServerUrl failed because code_challenge is null");
				return null;
			}
			
			// Configured extra parameters come first, followed by &.
			String urlStr = OAUTH_AUTH_ENDPOINT + "?";
			if (OAUTH_AUTH_ENDPOINT_PARAMS != null)
			{
				urlStr = urlStr + OAUTH_AUTH_ENDPOINT_PARAMS + "&";
			}
			
			urlStr = urlStr + "response_type=code" +"&"+
					"client_id=" + OAUTH_CLIENT_ID +"&"+
					"redirect_uri=" + OAUTH_REDIRECT_URI +"&"+
					"state=" +OAUTH_STATE+"&"+
					"code_challenge_method="+OAUTH_CODE_CHALLENGE_METHOD +"&"+
					"code_challenge="+ code_challenge +"&"+
					"scope="+OAUTH_SCOPES;

			return urlStr;
	}
	
	/**
	 * Form body for the authorization-code grant. It carries OAUTH_AUTH_CODE and the verifier from
	 * the last buildAuthServerUrl call, and any configured token parameters come first, followed
	 * by &.
	 */
	public static String buildAccessTokenRequestBody()
	{
		String postdata = "";
		if (OAUTH_TOKEN_ENDPOINT_PARAMS != null)
		{
			postdata = OAUTH_TOKEN_ENDPOINT_PARAMS + "&";
		}
		
		postdata = postdata + "grant_type=authorization_code" + "&"+
				"code=" + OAUTH_AUTH_CODE+"&"+
				"redirect_uri="+OAUTH_REDIRECT_URI+"&"+
				"client_id="+OAUTH_CLIENT_ID+"&"+
				"code_verifier="+OAUTH_CODE_VERIFIER; 
		
		return postdata;

	}
	
	private static String buildRefreshTokenRequestBody()
	{
		return buildRefreshTokenRequestBody(getOAuthRefreshToken());
	}
	
	/**
	 * Form body for the refresh grant; the token is inserted as is, without URL encoding.
	 */
	private static String buildRefreshTokenRequestBody(String refresh_token)
	{
		String postdata = "grant_type=refresh_token" +"&"+
				"client_id="+OAUTH_CLIENT_ID+"&"+
				"refresh_token="+refresh_token;
		
		return postdata;
	}

	/**
	 * Returns the value after the first "code=" up to the next "&", so "x?code=abc&state=s" yields "abc".
	 */
	public static String getAccessCode(String inUrl)
	{	
		int tokenstart = inUrl.indexOf("code=") + 5;
		String code = inUrl.substring(tokenstart);
		if (code.indexOf('&') >= 0)
			code = code.substring(0, code.indexOf('&'));
		return code;
	}
	

	/**
	 * Returns the S256 code challenge: the SHA-256 digest of the UTF-8 bytes, Base64-encoded and
	 * made URL-safe by mapping + to -, / to _ and dropping the = padding. A 32-byte digest gives
	 * 44 Base64 characters with one =, so the result has 43. Any exception gives null, which
	 * buildAuthServerUrl rejects.
	 */
	public static String encode(String value)
	{
			try {
				return new String(Base64.getEncoder().encode(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))))
						.replace('+', '-')
						.replace('/', '_')
						.replace("=", "");
			} catch (Exception e) {
				
				return null;
			}		              
	}
	
	/**
	 * Draws code points from 48 to 122 and keeps only ASCII digits, upper-case letters and
	 * lower-case letters, so the result is alphanumeric. The filter drops the punctuation lying
	 * between those ranges, and limit stops after length accepted characters.
	 */
	public static String generateRandomString(int length)
	{
			return new SecureRandom().ints(48, 122 + 1)
			  .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
			  .limit(length)
			  .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
			  .toString();
	}

	

		/**
		 * Runs the interactive login unless the user cancelled earlier or OAuth is off, and
		 * returns null if another login holds the slot. It loads the configuration, builds the
		 * authorization URL and shows the dialog synchronously on the workbench display thread.
		 * When the dialog returns 1 it records the cancel, may remove the Connections account,
		 * shows an error and returns null. Otherwise it clears the cancel flag and exchanges the
		 * code in getInitialAccessToken.
		 */
		public static String oauthLogin()
		{
			if(!AccountsHelper.isOAUTH_USER_CANCEL_LOGIN()) 
			{
			if (!AccountsHelper.isOAuth())
			{
				return null;
			}
			
			if (AuthUtils.startLogin() == false)
			{
				return null;
			}
				
			try {
					if (!AuthUtils.getSecurityConfig())
					{
						logger.log(Level.SEVERE,"getSecurityConfig failed to create url");
						return null;
					}

					// Must follow getSecurityConfig. It regenerates the state and verifier that
					// getInitialAccessToken later sends.
					final String url = AuthUtils.buildAuthServerUrl();
					if (url == null || url.isEmpty())
					{
						logger.log(Level.SEVERE,"buildAUthServerUrl returned null or empty url");
						return null;
					}

					// syncExec blocks this thread until the dialog closes, so return_code is set
					// before it is read below.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							Shell shell = ProgressManagerUtil.getDefaultParent().getShell();
							OAuthAuthorizationDialog dlg = new OAuthAuthorizationDialog(shell) {};
							dlg.setURL(url);
							dlg.setUsername(AccountsHelper.getDefault().getUserName());
							if (!dlg.isOpen()) {
								dlg.open();
								int res = dlg.getReturnCode();
								return_code = res;
							} else {
								dlg.close();
								dlg.open();
								int res = dlg.getReturnCode();
								return_code = res;
							}

						}
					});

					// A return code of 1 is handled as a cancel. The flag set here makes later
					// oauthLogin calls return null at once until it is cleared.
					if (return_code == 1) {
						AccountsHelper.setOAUTH_USER_CANCEL_LOGIN(true);
						Account accountName = AccountsHelper.getDefault().getAccountByName("Connections");
						// Uses the localized text unless the lookup returns null or the key string
						// itself; in either of those cases the English fallback is used.
						errorMsg = Activator.getResourceString("str.base.client.auth.user.login.cancel.msg") != null
								&& Activator.getResourceString("str.base.client.auth.user.login.cancel.msg") != "str.base.client.auth.user.login.cancel.msg"
										? Activator.getResourceString("str.base.client.auth.user.login.cancel.msg")
										: "Authentication with the Connections server failed.\nUser cancelled login.";
						if (accountName != null) {
                            AccountsManager manager = AccountsManagerFactory.getAccountsManager();
                            // When no masterprops accounts refer to the Connections account, that
                            // account is removed and the message asks the user to reconfigure.
                            List accountsList = manager.getAccounts("masterprops",accountName.getUID());
                            if(accountsList==null || accountsList.isEmpty())
                               {  try {
                  				manager.removeAccount(accountName.getUID());
                  			} catch (AccountsException e) {
                  				
                  				e.printStackTrace();
                  			}   
                  			errorMsg = Activator.getResourceString("str.base.client.auth.user.login.cancel.reconfigure.msg") != null
                  					&& Activator.getResourceString("str.base.client.auth.user.login.cancel.reconfigure.msg") != "str.base.client.auth.user.login.cancel.reconfigure.msg"
                  							? Activator.getResourceString("str.base.client.auth.user.login.cancel.reconfigure.msg")
                  									: "Authentication with the Connections server failed.\nUser cancelled login.Please re-configure the Connection preferences to login again.";
                           }
							
						}
						// Shown synchronously on the default display; the Runnable reads errorMsg
						// from the static field.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageBox mb = new MessageBox(new Shell(SWT.NONE), SWT.OK | SWT.ICON_ERROR);
								mb.setText(Activator.getResourceString("str.base.client.auth.failure.title"));
								mb.setMessage(errorMsg);
								mb.open();

							}
						});
						return null;

					}
					AccountsHelper.setOAUTH_USER_CANCEL_LOGIN(false);
					// The login slot is still held here, so a concurrent call cannot start a
					// second exchange.
					return getInitialAccessToken();
			} finally {
				// Runs on every path after a successful startLogin, including early returns and
				// exceptions.
				AuthUtils.endLogin();
			}
		}
			else {
				return null;
			}
		}
    
	

	/**
	 * Exchanges OAUTH_AUTH_CODE and the verifier for tokens, clearing stored tokens first so a
	 * failed exchange leaves none behind. Tokens are stored only after getUserInfo accepts the
	 * user. A different or external user gets an error box and a null result with nothing stored.
	 * A status above 201 or another exception is logged and yields null.
	 */
	public static synchronized String getInitialAccessToken()
	{
		String accessToken = null;
		String accessTokenExpiresIn = null;
		String refreshToken = null;
		String refreshTokenExpiresIn = null;
		
		resetTokens();
		int retryCount = 2;
		boolean continueRetries = true;
		int attempt = 0;
		
		// Uses the endpoint as it stands. This method does not load the configuration, so
		// oauthLogin's earlier getSecurityConfig call is what sets it.
		String tokenServerUrlStr = OAUTH_TOKEN_ENDPOINT;
		String postData = buildAccessTokenRequestBody();
		PostMethod method = null;
		
		while (continueRetries)
		{
			// Cleared at the start of each pass, so only the SSL timeout branch can cause another
			// pass.
			continueRetries = false;
			try {			
				String userAgent = USER_AGENT;
				HttpClient client = new HttpClient(); 
				method = new PostMethod(tokenServerUrlStr); 
				method.addRequestHeader("User-Agent", userAgent);
				method.addRequestHeader("Accept", "application/json;charset=UTF-8, text/plain");
				method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");		
				method.setRequestEntity(new StringRequestEntity(postData));
				
		        int statusCode = client.executeMethod(method);
		    	if (statusCode > 201) {
						throw new RuntimeException("Failed with HTTP error code : " + statusCode);
				}
				
				InputStream is = method.getResponseBodyAsStream();	
			
				SimpleJsonParser json = new SimpleJsonParser(is);
				accessToken = json.get(OAUTH_ACCESS_TOKEN_NAME);
				accessTokenExpiresIn = json.get(OAUTH_ACCESS_TOKEN_EXPIRES_NAME_JSON);
				
				if (accessTokenExpiresIn != null && accessTokenExpiresIn.length() > 0)
				{
					// convert and set from seconds to absolute expiration time.
					accessTokenExpiresIn = calculateExpiresTime(accessTokenExpiresIn);
				}
				else
				{
					accessTokenExpiresIn = null;
				}
				
				refreshToken = json.get(OAUTH_REFRESH_TOKEN_NAME);
				refreshTokenExpiresIn = json.get(OAUTH_REFRESH_TOKEN_EXPIRES_NAME);
				if (refreshTokenExpiresIn != null && refreshTokenExpiresIn.length() > 0)
				{
					// convert and set seconds from validation time to expiration date
					refreshTokenExpiresIn = calculateExpiresTime(refreshTokenExpiresIn);
				}
				else
				{
					refreshTokenExpiresIn = null;
				}
				
				try {
					// getUserInfo returns null on errors other than the two checks. In that case
					// the tokens are still stored and the cache is left null.
					OAUTH_USER_INFO = getUserInfo(accessToken);
					setOAuthTokensInAccount(accessToken, accessTokenExpiresIn, refreshToken, refreshTokenExpiresIn);
				}
				catch (DifferentUserException ex)
				{

					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageBox mb = new MessageBox(new Shell(SWT.NONE), SWT.OK | SWT.ICON_ERROR);
							mb.setText(Activator.getResourceString("str.base.client.auth.failure.title"));
							String message = Activator.getResourceString("str.base.client.auth.user.change.msg") != null
									&& Activator.getResourceString("str.base.client.auth.user.change.msg") != "str.base.client.auth.user.change.msg"
									? Activator.getResourceString("str.base.client.auth.user.change.msg")
											: "Authentication with the Connections server failed.\nTo connect as a different user please re-configure the connections preferences first and then reconnect with the new user credentials.";

									mb.setMessage(message);
									mb.open();

						}
					});	
					return null;
				}
				catch (ExternalUserException ex)
				{
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageBox mb = new MessageBox(new Shell(SWT.NONE), SWT.OK | SWT.ICON_ERROR);
							mb.setText(Activator.getResourceString("str.base.client.auth.failure.title"));
							String message = Activator.getResourceString("str.base.client.auth.failure.external.msg") != null
									&& Activator.getResourceString("str.base.client.auth.failure.external.msg") != "str.base.client.auth.failure.external.msg"
									? Activator.getResourceString("str.base.client.auth.failure.external.msg")
											: "Authentication with the Connections server failed.\nThe Notes plugin does not allow multi-tenant external users to connect using the plugin.";

									mb.setMessage(message);
									mb.open();

						}
					});	
					return null;
				}
				
			} catch (javax.net.ssl.SSLHandshakeException ex) {
				logger.log(Level.SEVERE, "Login: OAuth token request failed with cert error " + ex.getMessage());
				ex.printStackTrace();
				attempt += 1;
				
				// attempt reaches 1 on the first failure, so at most one retry happens. A
				// handshake error whose message lacks Timeout ends the loop.
				if (attempt < retryCount)	
				{
					if (ex.getMessage().contains("Timeout"))
					{
						continueRetries = true;
					}
				}
				
			} catch (Exception ex) {
				
				logger.log(Level.SEVERE, "Login: OAuth token request failed " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (method != null)
					method.releaseConnection();
			}
			
		}
			
		return accessToken;
	}
	
	
	
	
	
	/**
	 * Caches the identity, then rewrites the three user properties and the account user name on
	 * whichever of the Connections and activities accounts exist. Null fields are stored as empty
	 * strings. Returns false when neither account exists, though the cache is still updated.
	 */
	@SuppressWarnings("all")
	protected static synchronized boolean setUserInfoInAccount(OAuthUserInfo userinfo)
	{
		if (userinfo == null)
		{
			return false;
		}
		
		AccountsHelper helper = AccountsHelper.getDefault();
		Account[] accounts = new Account[2];
		accounts[0] = helper.getConnectionsAccount();
		// The activities account follows the same SSL choice as the token account lookup.
		accounts[1] = helper.getAccountByName(AccountsHelper.useSSL() ? "activities_ssl" : "activities");
	
		OAUTH_USER_INFO = userinfo;
		
		if (accounts[0] == null && accounts[1] == null) {
			return false;
		}
		
		for (int i = 0; i < 2; i++)
		{
			if (accounts[i] !=null)
			{
				Account account = accounts[i];
					
				account.removeProperty(OAUTH_USER_EMAIL_NAME);
				account.removeProperty(OAUTH_USER_ID_NAME);
				account.removeProperty(OAUTH_USER_NAME_NAME);
						
				account.setProperty(OAUTH_USER_EMAIL_NAME, (OAUTH_USER_INFO.userEmail == null) ? "": OAUTH_USER_INFO.userEmail);
				account.setProperty(OAUTH_USER_ID_NAME, (OAUTH_USER_INFO.userId == null) ? "" : OAUTH_USER_INFO.userId);
				account.setProperty(OAUTH_USER_NAME_NAME, (OAUTH_USER_INFO.userName == null) ? "" : OAUTH_USER_INFO.userName);
				account.setUsername(OAUTH_USER_INFO.getUsername());
				helper.updateAccount(account);
			}
		}
		return true;
	}
	
	
	/**
	 * Fills the given object from the Connections account. When that account has no user
	 * properties, it reads the activities account instead and copies the values and user name back
	 * into the Connections account. A set counts when any of the three properties is non-empty.
	 * Returns false and leaves the object unchanged when neither account has one.
	 */
	protected static synchronized boolean getUserInfoFromAccount(OAuthUserInfo userinfo)
	{
		AccountsHelper helper = AccountsHelper.getDefault();
		
		Account accProps = helper.getConnectionsAccount();
		// first look in the connections "props" account
		if (accProps != null)
		{	
			String user_email = accProps.getProperty(OAUTH_USER_EMAIL_NAME);
			String user_id = accProps.getProperty(OAUTH_USER_ID_NAME);
			String user_name = accProps.getProperty(OAUTH_USER_NAME_NAME);		
			//if they're not empty then use them 
			if ( (user_email != null && !user_email.isEmpty()) || (user_id != null && !user_id.isEmpty()) || (user_name != null && !user_name.isEmpty()) )
			{
				userinfo.userEmail = user_email;
				userinfo.userId = user_id;
				userinfo.userName = user_name;
				return true; 
			}
		}

		// if we get here, then look in the other connections account properties (i.e. activities or activities_ssl)
		Account accActivities = helper.getAccountByName(AccountsHelper.useSSL() ? "activities_ssl" : "activities");
		if (accActivities != null)
		{	
			String user_email = accActivities.getProperty(OAUTH_USER_EMAIL_NAME);
			String user_id = accActivities.getProperty(OAUTH_USER_ID_NAME);
			String user_name = accActivities.getProperty(OAUTH_USER_NAME_NAME);		
			//if they're not empty then use them 
			if ( (user_email != null && !user_email.isEmpty()) || (user_id != null && !user_id.isEmpty()) || (user_name != null && !user_name.isEmpty()) )
			{
				userinfo.userEmail = user_email;
				userinfo.userId = user_id;
				userinfo.userName = user_name;

				// fixup props account if it exists
				if (null != accProps)
				{
					accProps.removeProperty(OAUTH_USER_EMAIL_NAME);
					accProps.removeProperty(OAUTH_USER_ID_NAME);
					accProps.removeProperty(OAUTH_USER_NAME_NAME);
							
					accProps.setProperty(OAUTH_USER_EMAIL_NAME, (userinfo.userEmail == null) ? "": userinfo.userEmail);
					accProps.setProperty(OAUTH_USER_ID_NAME, (userinfo.userId == null) ? "" : userinfo.userId);
					accProps.setProperty(OAUTH_USER_NAME_NAME, (userinfo.userName == null) ? "" : userinfo.userName);
				
					if (accActivities.getUsername() != null)
					{
						accProps.setUsername(accActivities.getUsername());
					}
					helper.updateAccount(accProps);
				}
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * Stores tokens and their expiry timestamps. With a token account, old blocks and expiry
	 * properties are replaced, null tokens stay removed, and null expiries are stored as empty
	 * strings. Without one, the four values go to cookies for OAUTH_SERVER, but only when both
	 * tokens are non-null. Otherwise it returns false and changes nothing, which is what happens
	 * for resetTokens.
	 */
	public static synchronized boolean setOAuthTokensInAccount(String access_token, String access_token_exp, String refresh_token, String refresh_token_exp )
	{	
		AccountsHelper helper = AccountsHelper.getDefault();
		Account account = getAccountForTokens(helper);
		
		if (account == null)
		{
			if (OAUTH_SERVER != null && OAUTH_SERVER != "")
			{
				if (access_token != null && refresh_token !=null) {
					addCookie(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_NAME, access_token);
					addCookie(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME,access_token_exp);
					addCookie(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_EXPIRES_NAME,refresh_token_exp);
					addCookie(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_NAME,refresh_token);
					return true;
				}	
			}
			return false;
		}
		else
		{
		
		//remove previous access tokens
		account.removeProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME);
		account.removeProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME);
		
		// A null token leaves its blocks removed by setTokenInAccount, which is how resetTokens
		// clears them.
		setTokenInAccount(OAUTH_ACCESS_TOKEN_NAME, access_token, account);
		setTokenInAccount(OAUTH_REFRESH_TOKEN_NAME, refresh_token, account);
		
		account.setProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME,(refresh_token_exp == null) ? "" : refresh_token_exp);
		account.setProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME, (access_token_exp == null) ? "" : access_token_exp);		
		
		helper.updateAccount(account);
		return true;
		}
	}
	
	// Tokens are divided into 240 character blocks and stored as numbered properties
	// (e.g. access_token0, access_token1, etc.) with a "-count" property holding the number of blocks.

	private static boolean removeTokenFromAccount(String tokenname, Account account)
	{
		// Removes blocks 0 to count-1 as named by the count property, then the count itself. With
		// no count only the count removal runs.
		if (account == null) return false;
		
		int tokencount = 0;
		
		String countname = tokenname + "-count";
		
		// get current count and remove the old tokens
		String countstr = account.getProperty(countname);
		
		if (countstr!= null && !countstr.isEmpty())
		{
			// A non-numeric count throws NumberFormatException to the caller.
			tokencount  = Integer.valueOf(countstr);
			for (int i = 0; i < tokencount; i++)
			{
				account.removeProperty(tokenname + Integer.toString(i));
			}
		}
		account.removeProperty(countname);
		return true;
	}
	
	/**
	 * Replaces the stored blocks of a token, removing the old blocks first. The token is then
	 * split after every 240 characters, so a 500-character token becomes blocks 0 and 1 of 240 and
	 * block 2 of 20, with count 3. A null token leaves only the removal, and an empty token is
	 * stored as one empty block with count 1.
	 */
	private static boolean setTokenInAccount(String tokenname, String token, Account account)
	{
		if (account == null) return false;
		

		String countname = tokenname + "-count";
		String token_substring[];
		
		// remove the old tokens
		removeTokenFromAccount(tokenname, account);
		
		if (token != null)
		{
			// break the tokens into substrings and attach as properties
			token_substring = token.split("(?<=\\G.{240})");
		
			// The count is written before the blocks; readers stop at the first missing block.
			account.setProperty(tokenname + "-count", Integer.toString(token_substring.length));
			for (int i = 0; i < token_substring.length; i++)
			{
				account.setProperty(tokenname + Integer.toString(i),token_substring[i]);
			}
		}
		
		return true;
	}
	
	protected static synchronized boolean getOAuthTokensInAccount(String access_token, String access_token_exp,
			String refresh_token, String refresh_token_exp)
	{
	
		AccountsHelper helper = AccountsHelper.getDefault();
		Account account = getAccountForTokens(helper);
		
		if (account == null)
		{
			if (OAUTH_SERVER != null)
			{
				access_token = getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_NAME);
				access_token_exp = getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME);
				refresh_token = getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_NAME);
				refresh_token_exp = getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_EXPIRES_NAME);
				return true;
			}
			return false;
		}
		else
		{
		
		access_token = getTokenFromAccount(OAUTH_ACCESS_TOKEN_NAME, account);
		refresh_token = getTokenFromAccount(OAUTH_REFRESH_TOKEN_NAME, account);
		
		refresh_token_exp = getAccountProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME);		
		access_token_exp = getAccountProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME);		
		
		return true;
		}
	}
    
	//cookie values
	
	private static String getCookieValue(String url, String name)
	{
		// Returns the value of the first cookie stored for this URI whose name matches exactly.
		// Returns null when none matches or the URL is not a valid URI.
		try {
			URI uri = new URI(url);
			DefaultCookieHandler cookieHandler = DefaultCookieHandler.getInstance();
			CookieStore cookieStore = cookieHandler.getCookieStore();
			List<HttpCookie> cookieList = cookieStore.get(uri);
			
			for (HttpCookie cookie: cookieList)
			{
				if (cookie.getName().equals(name))
				{
					return cookie.getValue();
				}
			}
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads a token from the account chosen by getAccountForTokens.
	 */
	private static String getTokenFromAccount(String tokenname)
	{
		Account account = getAccountForTokens(AccountsHelper.getDefault());
		return getTokenFromAccount(tokenname,account);
	}
	/**
	 * With no account, returns the access or refresh cookie for OAUTH_SERVER, or null for any
	 * other name. With an account that has a count property, joins blocks 0 to count-1. With an
	 * account but no count, it moves both tokens and their expiries from cookies into the account,
	 * returns the requested one from the cookie, and deletes every cookie for the server.
	 */
	private static String getTokenFromAccount(String tokenname, Account account)
	{
		if (account == null) {   //fetch the cookie
			if (OAUTH_SERVER != null && OAUTH_SERVER != "" ) {
				if (tokenname.equalsIgnoreCase(OAUTH_ACCESS_TOKEN_NAME)) {
					return getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_NAME);
				}
				else if (tokenname.equalsIgnoreCase(OAUTH_REFRESH_TOKEN_NAME)) {
					return getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_NAME);
				}
			}
			return null;
		}
		int tokencount = 0;
		
		String token_substring;
		
		String countname = tokenname + "-count";
		String tokenstr = "";
		
		// get token count
		String countstr = account.getProperty(countname);
		
		if (countstr!= null && !countstr.isEmpty())
		{
			// get token substrings and join them
			tokencount  = Integer.valueOf(countstr);
			
			for (int i = 0; i < tokencount; i++)
			{
				token_substring = account.getProperty(tokenname + Integer.toString(i));
				// A missing block ends the join early and returns the blocks read so far.
				if (token_substring != null)
				{
					tokenstr += token_substring;
				}
				else
					return tokenstr;
			}

			return tokenstr;
		
		}
		// no tokens in the account yet, so move them over from the cookies
		AccountsHelper helper = AccountsHelper.getDefault();
		
		if (OAUTH_SERVER != null && OAUTH_SERVER != "")
		{
			setTokenInAccount(OAUTH_ACCESS_TOKEN_NAME, getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_NAME), account);
			setTokenInAccount(OAUTH_REFRESH_TOKEN_NAME, getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_NAME), account);
			
		    // Missing expiry cookies are stored as empty strings, which isExpired treats as not
		    // expired.
		    account.setProperty(OAUTH_REFRESH_TOKEN_EXPIRES_NAME,(getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_EXPIRES_NAME) == null) ? "" : getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_EXPIRES_NAME));
		    account.setProperty(OAUTH_ACCESS_TOKEN_EXPIRES_NAME,(getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME) == null) ? "" : getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_EXPIRES_NAME));
		    
			helper.updateAccount(account);
			String retValue = "";
			if (tokenname.equalsIgnoreCase(OAUTH_ACCESS_TOKEN_NAME)) {
				retValue = getCookieValue(OAUTH_SERVER, OAUTH_ACCESS_TOKEN_NAME);
			}
			else if (tokenname.equalsIgnoreCase(OAUTH_REFRESH_TOKEN_NAME)) {
				retValue = getCookieValue(OAUTH_SERVER, OAUTH_REFRESH_TOKEN_NAME);
			}
			// Removes every cookie for the server, not only the token ones, after they have been
			// copied.
			removeCookies(OAUTH_SERVER);	
			return retValue;

		}
		// Reached with an account but no count while OAUTH_SERVER is not set, and returns the
		// empty string.
		return tokenstr;
		
	}
	
	/**
	 * Deletes the LTPAToken, LTPAToken2 and JSessionId cookies for the URL, matching names
	 * ignoring case, and leaves all other cookies in place.
	 */
	public static void removeCnxSeessionCookies(String url){
		try {
			URI uri = new URI(url);
			DefaultCookieHandler cookieHandler = DefaultCookieHandler.getInstance();
			CookieStore cookieStore = cookieHandler.getCookieStore();
			List<HttpCookie> cookieList = cookieStore.get(uri);
			for(HttpCookie cookie: cookieList){
				if(cookie.getName().equalsIgnoreCase("LTPAToken") || cookie.getName().equalsIgnoreCase("LTPAToken2") || cookie.getName().equalsIgnoreCase("JSessionId")){
					cookieStore.remove(new URI(url), cookie);
				}
			}
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every cookie the store returns for this URI.
	 */
	public static void removeCookies(String url){
		try {
			URI uri = new URI(url);
			DefaultCookieHandler cookieHandler = DefaultCookieHandler.getInstance();
			CookieStore cookieStore = cookieHandler.getCookieStore();
			List<HttpCookie> cookieList = cookieStore.get(uri);
			for(HttpCookie cookie: cookieList){
				
					cookieStore.remove(new URI(url), cookie);
				}
			} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Picks the files account (the SSL variant when useSSL is true) as the token holder. A null
	 * result means tokens live in cookies.
	 */
	private static Account getAccountForTokens(AccountsHelper helper)
	{
        //
        // do we have an account yet with tokens?
        //
		Account account = helper.getAccountByName(AccountsHelper.useSSL() ? "files_ssl" : "files");
        // A missing files account falls back to activities, using the same SSL choice.
        if (account == null)
        {
			account = helper.getAccountByName(AccountsHelper.useSSL() ? "activities_ssl" 
								: "activities");
        }
		return account;
	}
	
	
	/**
	 * Stores a non-secure cookie scoped to the URL's host that expires at hour 23 of the local
	 * day. setHours keeps the minutes and seconds, so at 14:37:05 the expiry is 23:37:05 the same
	 * day.
	 */
	private static void addCookie(String urlStr, String cookieName, String cookieValue)
	{
		try {
			URI uri = new URI(urlStr);
			DefaultCookieHandler cookieHandler = DefaultCookieHandler.getInstance();
			CookieStore cookieStore = cookieHandler.getCookieStore();
			Date expiration = new Date();
			expiration.setHours(23); //expires at hour 23
			// During hour 23 that time is not in the future, so it moves to the next day.
			if (!expiration.after(new Date()))
				expiration.setDate(expiration.getDate() + 1);
			HttpCookie cookie = new HttpCookie(uri.getHost(), cookieName, cookieValue, null, expiration, false);
			cookieStore.add(uri, cookie);	
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads one property of the token account; returns null when no token account exists.
	 */
	private static String getAccountProperty(String name )
	{
		Account account = getAccountForTokens(AccountsHelper.getDefault());
		if (account == null) return null;
		
		return account.getProperty(name);
	}
}
