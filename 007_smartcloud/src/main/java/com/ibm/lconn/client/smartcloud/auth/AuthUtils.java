package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.base.common.platform.Json;
import com.ibm.lconn.client.base.common.platform.JsonParser;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.CookieStore;
import com.ibm.rcp.accounts.DefaultCookieHandler;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.security.auth.HttpCookie;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthUtils {

    /**
     * Each value's string form matches one of the *_AUTH_FLOW constants below, so toString can be
     * stored as the flow type in the shared state.
     */
    public enum AuthFlow {
        BASIC_FEDERATED("basic_federated"), 
        BASIC_NON_FEDERATED("basic_non_federated"), 
        FORM("form"),
        BLUEID("blueid");
        
        private final String name;
        
        private AuthFlow(String name) {
            this.name = name;
        }
        
        public String toString() {
            return this.name;
        }
    }
    
    /**
     * Logger for tracing
     */
    protected static Logger logger = Activator.getLogger();
    // class name for logging purposes
    private static final String CLAZZ_NAME = AuthUtils.class.getName();
    // app id for IBM Sametime Chat client
    public static final String IBM_SAMETIME_CHAT_CLIENT_APP_ID = "<SAMETIME_CHAT_APP_ID>";
    // app id for IBM Sametime Meeting client
    public static final String IBM_SAMETIME_MEETING_CLIENT_APP_ID = "<SAMETIME_MEETING_APP_ID>";
    // app id for IBM Traveler client
    public static final String IBM_TRAVELER_CLIENT_APP_ID = "<TRAVELER_APP_ID>";
    // app id for IBM Connections client
    public static final String IBM_CONNECTIONS_CLIENT_APP_ID = "<CONNECTIONS_APP_ID>";
    /**
     * Name of cookie containing AM'd session ID
     */
    public static final String PD_ID_COOKIE = "PD-ID";
    /**
     * Name of cookie containing AM'd session ID
     */
    public static final String PD_H_SESSION_ID_COOKIE = "PD-H-SESSION-ID";
    /**
     * Name of SAML Response attribute
     */
    public static final String SAML_RESPONSE_ATTRIBUTE_NAME = "SAMLResponse"; //$NON-NLS-1$
    /**
     * Key in SharedState Map to use for whether primary account
     */
    public static final String IS_PRIMARY_ACCOUNT= "isPrimaryAccount"; //$NON-NLS-1$
    /**
     * Key in SharedState Map to use for name of primary account
     */
    public static final String PRIMARY_ACCOUNT_NAME= "primaryAccountName"; //$NON-NLS-1$
    /**
     * Custom user key in SharedState Map to use for custom user server.
     */
    public static final String CUSTOM_USER_KEY= "custom_user_key"; //$NON-NLS-1$
    /**
     * Custom password key in SharedState Map to use for custom password server.
     */
    public static final String CUSTOM_PSW_KEY= "custom_password_key"; //$NON-NLS-1$
    /**
     * Custom submit Button key in SharedState Map to use for custom submit button 
     */
    public static final String CUSTOM_SUBMIT_BTN_KEY= "custom_submitBtn_key"; //$NON-NLS-1$
    /**
     * Flow type SharedState Map to use  
     */
    public static final String FLOW_TYPE = "flowtype"; //$NON-NLS-1$

    public static final String SMARTCLOUD_ACCOUNT_NAME = "Connections";
    public static final String SMARTCLOUD_ACCOUNT_TYPE = "SmartCloud";
    public static final String SMARTCLOUD_TYPE = "HTTP"; //$NON-NLS-1$
    public static final String SMARTCLOUD_ACCOUNT_AUTH_TYPE = "SmartCloud";
    // CSRF URL for SmartCloud
    protected static final String SMARTCLOUD_CSRF_URL = "/manage/resource/getSSOToken"; //$NON-NLS-1$
    // whether SmartCloud is server managed or not
    protected static final String SMARTCLOUD_IS_SERVER_MANAGED = "false"; //$NON-NLS-1$
    // whether SmartCloud is primary LTPA account
    protected static final String SMARTCLOUD_IS_PRIMARY_ACCOUNT = "true"; //$NON-NLS-1$
    // whether CSRF token is required for SmartCloud servers
    protected static final String SMARTCLOUD_IS_CSRFTOKEN_REQUIRED = "true"; //$NON-NLS-1$
    // whether SmartCloud is a cloud account
    protected static final String SMARTCLOUD_IS_CLOUD_ACCOUNT = "true"; //$NON-NLS-1$
    // whether SmartCloud is a global account, i.e.: not tied to a specific organization
    protected static final String SMARTCLOUD_IS_GLOBAL_ACCOUNT = "true"; //$NON-NLS-1$
    // default custom user server for SmartCloud.
    static final String SMARTCLOUD_ACCOUNT_CUSTOM_USER_KEY = "Intranet_ID"; //$NON-NLS-1$
    // default custom password server for SmartCloud.
    static final String SMARTCLOUD_ACCOUNT_CUSTOM_PSW_KEY = "password"; //$NON-NLS-1$
    // default custom submit button id for SmartCloud
    static final String SMARTCLOUD_ACCOUNT_CUSTOM_SUBMIT_BTN_KEY = "ibm-submit"; //$NON-NLS-1$
    // default html element id used to find and replace with in AUTH form for html based smartcloud federated flow
    public static final String DEFAULT_FORM_USERNAME_ID = "username"; //$NON-NLS-1$
    // default html element id used to find and replace with in AUTH form for html based smartcloud federated flow
    public static final String DEFAULT_FORM_PSW_ID = "password"; //$NON-NLS-1$
    // default html element id used to find and replace with in AUTH form for html based smartcloud federated flow
    public static final String DEFAULT_FORM_SUBMIT_BTN_ID = "submit"; //$NON-NLS-1$
    
    // ini staments key name for html element name used to find and replace in AUTH form for html based smartcloud federated flow.
    public static final String INI_CUSTOM_USER_KEY = "formUserKey"; //$NON-NLS-1$
    // ini staments key name for html element name used to find and replace in AUTH form for html based smartcloud federated flow.
    public static final String INI_CUSTOM_PSW_KEY = "formPasswordKey"; //$NON-NLS-1$
    // ini staments key name for html element name used to find and replace in AUTH form for html based smartcloud federated flow.
    public static final String INI_CUSTOM_SUBMIT_BTN_KEY = "formSubmitBtnKey"; //$NON-NLS-1$


    public static final String SMARTCLOUD_DEFAULT_SERVER_PREF="server.smartcloud.default"; //$NON-NLS-1$
    // SmartCloud Login Help Text preference
    protected static final String SMARTCLOUD_LOGIN_HELP_TEXT_PREF="str.smartcloud.loginhelptext"; //$NON-NLS-1$
    // SmartCloud Description Help Text preference
    protected static final String SMARTCLOUD_DESCRIPTION_PREF="str.smartcloud.title"; //$NON-NLS-1$
    // Policy value to force using basic auth when authenticating
    public static final String USE_BASIC_AUTH_IDP = "usebasicauth";
    // Policy value to force showing the browser while authenticating
    public static final String FORCE_SHOW_BROWSER = "showbrowser";
    // Policy value to define a custom timeout for the login popup
    public static final String BROWSER_POPUP_TIMEOUT = "browserPopupTimeout";
    // String flow type for assigning to shared state
    public static final String BASIC_FEDERATED_AUTH_FLOW = "basic_federated"; //$NON-NLS-1$
    // String flow type for assigning to shared state
    public static final String BASIC_NON_FEDERATED_AUTH_FLOW = "basic_non_federated"; //$NON-NLS-1$
    // String flow type for assigning to shared state
    public static final String FORM_AUTH_FLOW = "form"; //$NON-NLS-1$
    // String flow type for assigning to shared state
    public static final String BLUEID_AUTH_FLOW = "blueid"; //$NON-NLS-1$
    
    /**
     * Tries the interface bound to the local host address first. Failing that, it takes the first
     * interface that has an IPv4 or IPv6 address and a non-empty hardware address. Throws
     * NullPointerException, not SocketException, when neither gives a MAC.
     */
    public static String getLocalHostMACAddress() throws SocketException, UnknownHostException {
        byte[] macAddr = null;
        // first try with following function
        NetworkInterface interf = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
        if (interf != null) {
            macAddr = interf.getHardwareAddress();
        }
        
        if (macAddr == null || macAddr.length < 1) {
            // if the result happens to be null try again with following logic
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(interfaces )) {
                    boolean foundInet = false;
                    if (networkInterface != null) {
                        for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                            // Interfaces with no IPv4 or IPv6 address are skipped even if they
                            // report a hardware address.
                            if (inetAddress != null
                                    && (inetAddress instanceof Inet4Address || inetAddress instanceof Inet6Address)) {
                                foundInet = true;
                                break;
                            }
                        }
                    }
                    if (foundInet) {
                        macAddr = networkInterface.getHardwareAddress();
                        if (macAddr != null && macAddr.length > 0) {
                            break;
                        }
                    }
                }
            }
        }

        if (macAddr == null || macAddr.length < 1) {
            // if the result still is null then throw an error
            throw new NullPointerException("Unable to retrieve local host MAC address."); //$NON-NLS-1$
        }

        // got the MAC, now convert it to a unique ID string representation
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < macAddr.length; i++) {
            // Hex, upper case, dash separated, with no trailing dash. For example, bytes 0x00 0x1A
            // 0xFF become "00-1A-FF"; a negative byte still prints as two digits, so (byte)-1
            // gives "FF".
            sb.append(String.format("%02X%s", macAddr[i], (i < macAddr.length - 1) ? "-" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return sb.toString();
    }
    
    /**
     * Only HTTP connections are checked; any other URLConnection always passes. Redirect and other
     * codes below 400 count as success.
     */
    public static boolean checkResponseCode(URLConnection con) throws IOException {
        // if a HTTP connection, then check response code
        if (con instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) con;
            int statusCode = http.getResponseCode();
            if (statusCode >= 400) {
                return false;
            }
        }
        return true;
    }

    /**
     * The "pbeKeyWriterList" entry must be an ArrayList if present. The check keeps the same
     * account name from being added twice.
     */
    protected static void addCredentialToSharedState(Map sharedState, String credentialAccountName) {
        //If the writer is already in the sharedstate, don't add it.
        List credentialWriterList = (ArrayList) sharedState.get("pbeKeyWriterList");
        if (credentialWriterList != null && credentialWriterList.contains(credentialAccountName)) {
            return;
        }
        
        Utils.addCredentialToSharedState(sharedState, credentialAccountName);
    }

    protected static void removeCredentialFromSharedState(Map sharedState, String credentialAccountName) {
        //Remove the writer from the sharedstate if it is present
        List credentialWriterList = (ArrayList) sharedState.get("pbeKeyWriterList");
        // No writer list yet means there is nothing to remove.
        if (credentialWriterList == null) {
            return;
        }        
        credentialWriterList.remove(credentialAccountName);
    }

    /**
     * Returns the value of the first stored cookie whose name matches exactly, case-sensitive. An
     * unparsable URL or no match gives null.
     */
    protected static String getCookieValue(String serverUrl, String cookieName) {
        try {
            URI uri = new URI(serverUrl);

            CookieStore cookieStore = DefaultCookieHandler.getInstance().getCookieStore();
            for (HttpCookie ck : (List<HttpCookie>) (List) cookieStore.get(uri)) {
                if (ck.getName().equals(cookieName))
                    return ck.getValue();
            }
        } catch (URISyntaxException e) {

        }
        return null;
    }

    protected static boolean hasCookie(String serverUrl, String cookieName) {
        try {
            URI uri = new URI(serverUrl);

            CookieStore cookieStore = DefaultCookieHandler.getInstance().getCookieStore();
            for (HttpCookie ck : (List<HttpCookie>) (List) cookieStore.get(uri)) {
                if (ck.getName().equals(cookieName))
                    return true;
            }
        } catch (URISyntaxException e) {

        }
        return false;
    }
    
    /**
     * True only when at least two cookies named PD-H-SESSION-ID or PD-ID are stored for the URL.
     * For example, one of each counts 2 and gives true, while a lone PD-ID gives false.
     */
    protected static boolean hasCookies(String serverUrl) {
        try {
            int count = 0;
            URI uri = new URI(serverUrl);
            CookieStore cookieStore = DefaultCookieHandler.getInstance().getCookieStore();
            for (HttpCookie ck : (List<HttpCookie>) (List) cookieStore.get(uri)) {
                if (ck.getName().equals(PD_H_SESSION_ID_COOKIE) || ck.getName().equals(PD_ID_COOKIE)) {
                    count++;
                }
            }
            if (count > 1) {
                return true;
            }
        } catch (URISyntaxException e) {

        }
        return false;
    }

    protected static void addCookie(String serverUrl, String cookieName, String cookieValue) {
        try {
            URI uri = new URI(serverUrl);
            CookieStore cookieStore = DefaultCookieHandler.getInstance().getCookieStore();
            // The cookie is stored with the URL's host as its domain and no path.
            cookieStore.add(uri, new HttpCookie(uri.getHost(), cookieName, cookieValue, null, null, false));
        } catch (URISyntaxException e) {

        }
    }

    protected static void removeCookies(String serverUrl) {
        try {
            URI uri = new URI(serverUrl);
            CookieStore cookieStore = DefaultCookieHandler.getInstance().getCookieStore();
            // Removes every cookie the store returns for this URL, not only the session cookies.
            for (HttpCookie cookie : (List<HttpCookie>) (List) cookieStore.get(uri)) {
                cookieStore.remove(new URI(serverUrl), cookie);
            }
        } catch (URISyntaxException e) {

        }
    }
    protected static String getSAMLLoginURL(String serverUrl) {
        String result = null;
        try {
            URL url = new URL(serverUrl);
            String service = url.getProtocol() + "://" + url.getHost();
            result = "https://sso.example/FIM/sps/SAML20_EXTERNAL/saml20/logininitial?PartnerId=" + service + "/sps/sp/saml/v2_0&TARGET=" + service;
        } catch (MalformedURLException e) {
        }
        return result;
    }
    
    /**
     * Get the SmartCloud IDP server, which depends on the userid
     * @param username
     * @param serverUrl the server of this account
     * @return the federation idp server that corresponds to the username
     */
    public static String getIDPServer(String username, String serverUrl) {
        String endpoint = null;
        try {            
            String encodedUsername = URLEncoder.encode(username, "UTF-8");
            URL url = new URL(serverUrl);
            String baseURL = "https://"  + url.getAuthority();
            String getIDPURL = baseURL + "/eai/info/getAuthEndpoint?loginName=" + encodedUsername;
            URL testURL = new URL(getIDPURL);           
            HttpURLConnection conn = (HttpURLConnection)testURL.openConnection();
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            Json json;
            try {
                JsonParser parser = new JsonParser(in);
                json = parser.parse();
            } finally {
                in.close();
            }
            Json authEndpointInfo = (Json) json.get("AuthEndpointInfo");
            endpoint = authEndpointInfo.get("url").toString();
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, e.getMessage());
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
        return endpoint;
    }
    
    /**
     * Check the optional preference key "usebasicauth".  If usebasicauth policy value
     * is set to false, then don't use the basic auth flows.  Default is to use basic auth.
     * 
     * @return True if can try basic auth flows, false to check a different authentication flow.
     */
    public static boolean shouldUseBasicAuth() {
        // Only the value "false", in any case, turns basic auth off; an unset policy or any other
        // value keeps it on.
        String prefValue = PolicyHelper.getPolicyHelper().getStringPolicyValue(USE_BASIC_AUTH_IDP);
        if (prefValue != null && prefValue.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if the url if for a specific authType
     * 
     * @param url the URL to check
     * @param authType the authType to check for
     * @return true if the authType is in the url
     */
    public static boolean isEndpointForAuthType(String url, String authType) {
        // A URL with no query string, or one that does not parse, gives false through the caught
        // exception.
        try {
            URL urlToCheck = new URL(url);
            String query = urlToCheck.getQuery();
            return query.contains("authType=" + authType);
        } catch (Exception ignore) {
            // If fail, it most likely isn't an endpoint for this authType
        }
        return false;
    }
    
    public static boolean isBasicEndpoint(String url) {
        try {
            URL urlToCheck = new URL(url);
            // getFile covers both path and query, so "basic" anywhere in either one counts as a
            // match.
            String file = urlToCheck.getFile();
            return file.contains("basic");
        } catch (Exception ignore) {
            // If fail, it most likely isn't the basic endpoint
        }
        return false;
    }
}
