/*
 * Logs a user in against a basic-auth endpoint and records what the caller needs next.
 * retrieveAuthInfo uses the stored username and password, or asks through a login dialog, and
 * sends them in an Authorization header. It then classifies the response: an HTML form with an
 * action and a SAMLResponse field means the federated flow, and more than one Set-Cookie header
 * means the non-federated flow. The results are read afterwards through getActionUrl,
 * getSamlToken, isPostNeeded and isPersistCredentials, so those getters are only meaningful once
 * retrieveAuthInfo has run.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.security.auth.CallbackMessages;
import com.ibm.rcp.internal.security.auth.OutputCallback;
import com.ibm.rcp.security.auth.PBEKeyCredential;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.URLConnectionUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.bind.DatatypeConverter;

public class BasicAuthConnector {
    private static final Logger logger = Activator.getLogger();
    private static final String CLAZZ_NAME = BasicAuthConnector.class.getName();
    
    /**
     * Built with the connector, so the dialog handler is looked up at construction. As an inner
     * class it writes this connector's username and credential.
     */
    private LoginDialogListener dialogListener = new LoginDialogListener();
    private String username;
    /**
     * Holds the password inside a PBEKeySpec; it may be null until setPassword creates one.
     */
    private PBEKeyCredential cred;
    private String server;
    private String authServer;
    private String actionURL;
    private String samlToken;
    /**
     * Only a NO answer in the dialog clears this; credentials supplied up front leave it true.
     */
    private boolean persistCredentials = true;
    /**
     * Set only on success: true for the federated flow, false for the non-federated one; a failed
     * call leaves it as it was.
     */
    private boolean doPerformPost = false;
    private String loginHelpText;
    
    public BasicAuthConnector(String username, PBEKeyCredential cred, String server, String authServer, String loginHelpText) {
        this.username = username;
        this.cred = cred;
        this.server = server;
        this.authServer = authServer;
        this.loginHelpText = loginHelpText;
    }
    
    public String getUsername() {
        return username;
    }
    
    public String getActionUrl() {
        return actionURL;
    }
    
    public String getSamlToken() {
        return samlToken;
    }
    
    public String getAuthServer() {
        return authServer;
    }
    
    public boolean isPersistCredentials() {
        return persistCredentials;
    }
    
    public boolean isPostNeeded() {
        return doPerformPost;
    }
    
    public char[] getPassword() {
        if (cred != null && cred.getKeySpec() != null) {
            // Returns the spec's password array, or null when there is no credential or spec.
            return cred.getKeySpec().getPassword();
        }
        return null;
    }
    
    public void setPassword(char[] password) {
        if (cred == null) {
            // A credential is created on first use, keyed by the auth server; later calls only
            // replace its key spec.
            cred = new PBEKeyCredential(getAuthServer());
        }
        cred.setKeySpec(new PBEKeySpec(password));
    }
    
    /**
     * Build the basic authConnector by retrieving user credentials via a login dialog and performing a basic auth connection.
     * Also set the action url and SAML token if federated authFlow.
     * @return boolean true if success, false if otherwise
     * 
     * @throws IOException
     */
    public boolean retrieveAuthInfo() throws IOException {        
        logger.entering(CLAZZ_NAME, "retrieveAuthInfo");
        
        // Credentials must exist first because openBasicAuthConnectionToServer builds the Basic
        // header from them. An IOException from the dialog is thrown outside the try below and
        // reaches the caller.
        if (!dialogListener.getCredential()) {
            logger.logp(Level.SEVERE, CLAZZ_NAME, "retrieveAuthInfo", "Credentials could not be retrieved");
            return false;
        }

        try {
            URLConnection basicAuthConnection = openBasicAuthConnectionToServer();
            basicAuthConnection.connect();

            // check response code
            if (!AuthUtils.checkResponseCode(basicAuthConnection)) {
                // A status of 400 or above fails without reading the body; a connection that is
                // not HTTP passes the check.
                return false;
            }

            // The federated check runs first and reads the body. The non-federated check only
            // looks at headers, which are still available after the body has been read.
            if (handleFederatedFlow(basicAuthConnection)) {
                logger.log(Level.INFO, "User is federated");
                doPerformPost = true;
                return true;
            } 
            
            if (handleNonFederatedFlow(basicAuthConnection)) {
                logger.log(Level.INFO, "User is non-federated");
                doPerformPost = false;
                return true;
            }
            
        } catch (IOException e) {
            // IOExceptions from connecting or parsing are logged here and turn into a false
            // result.
            logger.log(Level.SEVERE, e.getMessage());
        }
        return false;
    }
    
    /**
     * Upon successful connection, parse the response for SAML token and action url.
     * If both found, federated flow exists.
     * 
     * @param basicAuthConnection
     * @return true if federated authFlow and samlToken and action url is found.
     * @throws IOException
     */
    private boolean handleFederatedFlow(URLConnection basicAuthConnection) throws IOException {
        ParserDelegator parserDelegator = new ParserDelegator();
        // Each callback overwrites its field, so if the page holds several forms or SAMLResponse
        // inputs, the last one parsed wins.
        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                // If the action attribute in an HTML form can be found, we'll
                // need that later on, so cache it for further use.
                if (a.getAttribute(HTML.Attribute.ACTION) != null) {
                    actionURL = a.getAttribute(HTML.Attribute.ACTION).toString();
                }
            }
    
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                // If the SAMLResponse token can be found, we'll need it later
                // on, so cache it for further use.
                if (a.getAttribute(HTML.Attribute.NAME) != null
                        && a.getAttribute(HTML.Attribute.NAME).toString().equals(AuthUtils.SAML_RESPONSE_ATTRIBUTE_NAME)) {
                    samlToken = a.getAttribute(HTML.Attribute.VALUE).toString();
                }
            }
        };
        
        InputStreamReader reader = new InputStreamReader(basicAuthConnection.getInputStream());
        try {
            // The true flag makes the parser ignore any charset declaration inside the HTML.
            parserDelegator.parse(reader, parserCallback, true);
        } finally {
            reader.close();
        }
        // Both values are needed to post the token; a page with only one of them counts as not
        // federated.
        if (samlToken != null && actionURL != null) {
            return true;
        }
        return false;
    }
    
    /**
     * More than one Set-Cookie header in the response indicates the non-federated flow.
     * @param basicAuthConnection
     * @return true if non-federated is found.
     */
    private boolean handleNonFederatedFlow(URLConnection basicAuthConnection) {
        Map<String, List<String>> headers = basicAuthConnection.getHeaderFields();
        List<String> cookies = headers.get("Set-Cookie"); //$NON-NLS-1$
        // For example, two Set-Cookie headers give true; one header, or none, gives false.
        if ((cookies != null) && (cookies.size() > 1)) {
            return true;
        }
        return false;
    }
    
    private class LoginDialogListener {

        private CallbackHandler callbackHandler;

        private LoginDialogListener() {
            // Resolved by the HTTP configuration name; if the lookup gives null, handleCallbacks
            // reports failure.
            callbackHandler = this.getUiCallbackHandler(AuthUtils.SMARTCLOUD_TYPE);
        }

        private boolean getCredential() throws IOException {
            
            // A non-empty username and password skip the dialog, and persistCredentials keeps its
            // default of true.
            if ((username != null && !username.equals("")) 
                    && (getPassword() != null && getPassword().length > 0)) {
                
                // username and password already set, use these first and do not show login dialog
                return true;
            }
            // else, handle the basic authentication callback 
            return handleCallbacks();
        }
        
        public boolean handleCallbacks() throws IOException {
            logger.entering(CLAZZ_NAME, "handleCallbacks");
            
            if (callbackHandler == null) {
                logger.exiting(CLAZZ_NAME, "handleCallbacks", "CallbackHandler is null");
                return false;
            }

            // The order matters because the answers are read back by index: 0 for the name, 1 for
            // the password, 2 for the save choice. The name is prefilled with the current
            // username, and the save choice defaults to YES.
            List<Callback> callbacks = new ArrayList<Callback>();
            NameCallback nc = new NameCallback(CallbackMessages.Username);
            nc.setName(username);
            callbacks.add(nc);
            callbacks.add(new PasswordCallback(CallbackMessages.Password, true));
            callbacks.add(new ConfirmationCallback(CallbackMessages.Save_Message, ConfirmationCallback.INFORMATION,
                            ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES));
            callbacks.add(new TextOutputCallback(TextOutputCallback.INFORMATION, " "));
            callbacks.add(new OutputCallback(loginHelpText));
            try {
                callbackHandler.handle(callbacks.toArray(new Callback[callbacks.size()]));
            } catch (UnsupportedCallbackException e) {
                // A handler that cannot show one of these callbacks fails the login.
                return false;
            }

            // Get inputs
            String id = ((NameCallback) callbacks.get(0)).getName();
            char[] pw = ((PasswordCallback) callbacks.get(1)).getPassword();
            // An empty name or password fails the login and leaves the stored values unchanged.
            if (id == null || id.length() == 0 || pw == null || pw.length == 0) {
                // Tried to authenticate, but user or password were not entered
                logger.exiting(CLAZZ_NAME, "handleCallbacks", "Failed to get Username");
                return false;
            } else {
                // The values are stored before the save choice is checked, so a CANCEL still
                // leaves them set on the connector.
                username = id;
                setPassword(pw);
                // NO turns persistCredentials off and still succeeds; only CANCEL aborts
                // the login.
                if (((ConfirmationCallback) callbacks.get(2)).getSelectedIndex() == ConfirmationCallback.YES) {
                    persistCredentials = true;
                } else if (((ConfirmationCallback) callbacks.get(2)).getSelectedIndex() == ConfirmationCallback.NO) {
                    persistCredentials = false;
                } else if (ConfirmationCallback.CANCEL == ((ConfirmationCallback) callbacks.get(2))
                        .getSelectedIndex()) {
                    return false;
                }
                
                logger.exiting(CLAZZ_NAME, "handleCallbacks", "Successfully get Username/password from user input");
                return true;
            }
        }

        private CallbackHandler getUiCallbackHandler(String configurationName) {
            return SecurePlatform.getCallbackHandlerService().createByConfigurationName(configurationName);
        }

    }
    
    /**
     * Open a basic auth endpoint connection
     * @return the connection to the auth server
     * @throws IOException
     */
    private URLConnection openBasicAuthConnectionToServer() throws IOException {
        // An authServer that is not a valid URL throws MalformedURLException, which is an
        // IOException.
        URL url = new URL(authServer);
        URLConnection con = URLConnectionUtil.openDefaultConnection(url);
        con.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
        // The MAC address is formatted as hex bytes joined by dashes, for example bytes 0x0A and
        // 0x1B give "0A-1B".
        con.setRequestProperty("IBM-DEVICE-ID", AuthUtils.getLocalHostMACAddress());
        con.setRequestProperty("IBM-APP-ID", AuthUtils.IBM_CONNECTIONS_CLIENT_APP_ID);
        // Redirects are followed so that the final page, not an intermediate redirect, is parsed
        // for the form or cookies.
        Utils.setFollowRedirects(url, con, true);

        //Base64 Encode username and password in Authentication header
        String authKey = username + ":" + new String(this.getPassword());
        String authHeader = DatatypeConverter.printBase64Binary(authKey.getBytes());
        con.setRequestProperty("Authorization", "Basic " + authHeader);
        return con;
    }

}
