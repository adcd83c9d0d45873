/*
 * Performs the interactive sign-in asked for by the SmartCloud login module, reading inputs from
 * and writing results into the callback array by fixed position. handle resolves the identity
 * provider for the user and server, then picks one of three flows: basic authentication, a Blue ID
 * form flow or a SAML form flow. Each flow runs a connector or authenticator, then writes back the
 * auth server at index 0, a token or cookie pair at 1 and 2, and the user name at 3. It also sets
 * the save choice at 5 and, at 7, a flow type name that tells the login module what to do with the
 * values.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.lconn.client.smartcloud.auth.blueid.BlueIdAuthenticator;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.security.auth.ConnectionBypass;
import com.ibm.rcp.internal.security.auth.CredCallback;
import com.ibm.rcp.internal.security.auth.OutputCallback;
import com.ibm.rcp.internal.security.auth.samlsso.SAMLAuthenticator;
import com.ibm.rcp.security.auth.PBEKeyCredential;
import com.ibm.rcp.security.auth.SAMLAuthState;
import com.ibm.rcp.security.auth.service.ILoginContextService;
import com.ibm.rcp.security.auth.service.ILoginContextServiceAware;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class SmartCloudSAMLLoginHandler implements CallbackHandler,
                ILoginContextServiceAware {

    private static final Logger logger = Activator.getLogger();
    private final static String CLAZZ_NAME = SmartCloudSAMLLoginHandler.class
                    .getName();

    /**
     * Callback array of the current handle call; the flow methods read it by index.
     */
    private Callback[] callbacks;
    private ILoginContextService loginService;

    protected ArrayList formFieldsArray = new ArrayList();

    private final void setCallbacks(Callback[] callbacks) {
            this.callbacks = callbacks;
    }

    protected final Callback[] getCallbacks() {
            return callbacks;
    }

    public final void setLoginContextService(ILoginContextService loginService) {
            this.loginService = loginService;
    }

    public final ILoginContextService getLoginContextService() {
            return loginService;
    }

    /**
     * Index 3 holds the user name and index 8 the server URL. Connection bypass is on only while
     * the identity provider is looked up, and the finally block turns it off even if the lookup
     * throws.
     */
    public void handle(Callback[] callbacks) throws IOException,
                    UnsupportedCallbackException {
            setCallbacks(callbacks);
             String serverUrl0 = ((NameCallback) getCallbacks()[3]).getName();
            String serverUrl = ((TextOutputCallback) getCallbacks()[8]).getMessage();
            ConnectionBypass.set(true);
            String idp_server;
            try {
                idp_server = AuthUtils.getIDPServer(serverUrl0,serverUrl);
            } finally {
                ConnectionBypass.set(false);
            }

            logger.log(Level.INFO, "IDP server: " + idp_server);
            // Basic auth is used when AuthUtils asks for it and the endpoint is not a simpleForm
            // one; an advancedForm endpoint then gets the Blue ID flow, any other the basic flow.
            // In every other case the SAML form flow runs.
            if (AuthUtils.shouldUseBasicAuth() && !(AuthUtils.isEndpointForAuthType(idp_server, "simpleForm"))) {
                if (AuthUtils.isEndpointForAuthType(idp_server, "advancedForm")) {
                   logger.log(Level.INFO, "Blue ID authentication is being used against IDP server");
                   handleBlueIdAuthIDP(idp_server);
                } else {
                   logger.log(Level.INFO, "Basic authentication is being used against IDP server");
                   handleBasicAuthIDP(idp_server);
                }
            } else {
                logger.log(Level.INFO, "Form authentication is being used against IDP server");
                handleFormAuthIDP(idp_server);
            }
    }

    /**
     * Signs in with the user name and stored credential through BasicAuthConnector. If retrieval
     * fails nothing is written, so index 0 stays unset and the login module rejects the sign-in.
     */
    private void handleBasicAuthIDP(String idp_server) throws IOException {
      TextInputCallback tiCallback0 = (TextInputCallback) getCallbacks()[0];
      TextInputCallback tiCallback1 = (TextInputCallback) getCallbacks()[1];
      TextInputCallback tiCallback2 = (TextInputCallback) getCallbacks()[2];
      NameCallback nameCallback = (NameCallback) getCallbacks()[3];
      CredCallback credCallback = (CredCallback) getCallbacks()[4];
      ConfirmationCallback confCallback = (ConfirmationCallback) getCallbacks()[5];
      String loginHelpText = ((TextOutputCallback) getCallbacks()[6])
                    .getMessage();

      String server = ((TextOutputCallback) getCallbacks()[8]).getMessage();
      String username = nameCallback.getName();
      PBEKeyCredential cred2 = credCallback.getCred();
      TextInputCallback tiCallback3 = (TextInputCallback) getCallbacks()[7];
      BasicAuthConnector basicAuthConnector = new BasicAuthConnector(username,
                      cred2, server, idp_server, loginHelpText);

      synchronized (basicAuthConnector) {
          boolean idpRetrievalSucessful = basicAuthConnector.retrieveAuthInfo();
          if (idpRetrievalSucessful) {
              // Only a federated basic sign-in returns a SAML token and action URL; the
              // basic_federated flow type written below tells the login module to keep them.
              if (basicAuthConnector.isPostNeeded()) {
                  String token = basicAuthConnector.getSamlToken();
                  tiCallback1.setText(token);
                  String action = basicAuthConnector.getActionUrl();
                  tiCallback2.setText(action);
              }

              String userName = basicAuthConnector.getUsername();
              nameCallback.setName(userName);
              tiCallback0.setText(basicAuthConnector.getAuthServer());
              tiCallback3.setText(basicAuthConnector.isPostNeeded() ? "basic_federated" : "basic_non_federated");

            // Save is chosen only when the connector reports credentials to persist.
            if(basicAuthConnector.isPersistCredentials() && idpRetrievalSucessful)
                confCallback.setSelectedIndex(ConfirmationCallback.YES);
            else
                confCallback.setSelectedIndex(ConfirmationCallback.NO);
          }
        }
    }

    /**
     * Runs the SAML form sign-in through SAMLAuthenticator and writes back its auth server, token,
     * action URL and user name under the flow type form.
     */
    private void handleFormAuthIDP(String idp_server) {
      TextInputCallback tiCallback0 = (TextInputCallback) getCallbacks()[0];
      TextInputCallback tiCallback1 = (TextInputCallback) getCallbacks()[1];
      TextInputCallback tiCallback2 = (TextInputCallback) getCallbacks()[2];
      NameCallback nameCallback = (NameCallback) getCallbacks()[3];
      CredCallback credCallback = (CredCallback) getCallbacks()[4];
      ConfirmationCallback confCallback = (ConfirmationCallback) getCallbacks()[5];
      String loginHelpText = ((TextOutputCallback) getCallbacks()[6])
                    .getMessage();
      TextInputCallback tiCallback3 = (TextInputCallback) getCallbacks()[7];
      tiCallback3.setText("form");

      // IdP server source: the policy value first; if empty, a SAML login URL derived from the
      // server URL when the resolved endpoint is a basic one, else the resolved endpoint itself.
      String SAMLIdPServer = PolicyHelper.getPolicyHelper().getAuthServer();
      if ((SAMLIdPServer == null) || (SAMLIdPServer.equals(""))) {
          if (AuthUtils.isBasicEndpoint(idp_server)) {
              String loginUrl = ((TextOutputCallback) getCallbacks()[8]).getMessage();
              SAMLIdPServer = AuthUtils.getSAMLLoginURL(loginUrl);
          } else {
              SAMLIdPServer = idp_server;
          }
      }
      SAMLAuthenticator samlAuthenticator = SAMLAuthenticator
                      .getAuthenticater(SAMLIdPServer,
                                      SAMLAuthenticator.SAMLAuthRequestor.SERVICE,
                                      SAMLAuthenticator.SAMLIdPAuthType.UNKNOW);

      samlAuthenticator.setTrustSites(Utils.getTrustedSites());
      samlAuthenticator.setLoginHelpText(loginHelpText);

      // Form field IDs come from policy first and fall back to the account's custom keys passed at
      // indices 9 to 11.
      String customUserNameID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formUserKey");
      String customPasswordID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formPasswordKey");
      String customSubmitBtnID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formSubmitBtnKey");
      // Look for custom IDs
      if ((customUserNameID == null) || (customUserNameID.equals("")))
          customUserNameID = ((OutputCallback)getCallbacks()[9]).getText();
      if ((customPasswordID == null) || (customPasswordID.equals("")))
          customPasswordID = ((OutputCallback)getCallbacks()[10]).getText();
      if ((customSubmitBtnID == null) || (customSubmitBtnID.equals("")))
          customSubmitBtnID = ((OutputCallback)getCallbacks()[11]).getText();

      samlAuthenticator.setCustomUserNameID(customUserNameID);
      samlAuthenticator.setCustomPasswordID(customPasswordID);
      samlAuthenticator.setCustomSubmitBtnID(customSubmitBtnID);
      // Check if we have username / password from current or previous logins
      boolean hasCredentials = false;
      // A user name from the account or an earlier login is passed on; credentials count as
      // present only when the credential also has a key spec.
      if (nameCallback.getName() != null && !"".equals(nameCallback.getName())) {
          samlAuthenticator.setUsername(nameCallback.getName());
          hasCredentials = credCallback.getCred().getKeySpec() != null;
      }

      samlAuthenticator.setCred(credCallback.getCred());
      samlAuthenticator.setSSLEnforced(credCallback.isSSLEnforced());
      samlAuthenticator.setTrustedSitesEnforced(credCallback.isTrustedSitesEnforced());
      synchronized (samlAuthenticator) {
          // When the authenticator is not in its initial state, waitForSAML is called and the
          // state reset before a new run is scheduled; the second waitForSAML comes before the
          // results are read.
          if (!samlAuthenticator.getAuthState().equals(SAMLAuthState.STATE_Initialize)) {
              samlAuthenticator.waitForSAML();
              samlAuthenticator.setAuthState(SAMLAuthState.STATE_Initialize);
          }
          samlAuthenticator.schedule();
          samlAuthenticator.waitForSAML();

          tiCallback0.setText(samlAuthenticator.getAuthServer());
          tiCallback1.setText(samlAuthenticator.getSamlToken());
          tiCallback2.setText(samlAuthenticator.getActionUrl());
          nameCallback.setName(samlAuthenticator.getUsername());

          // Save is NO only when the authenticator does not ask to persist and no stored
          // credentials existed; otherwise it is YES, so previously saved credentials stay saved.
          if(!samlAuthenticator.isPersistCredentials() && !hasCredentials) {
              confCallback.setSelectedIndex(ConfirmationCallback.NO);
          } else {
              confCallback.setSelectedIndex(ConfirmationCallback.YES);
          }
        }
    }

    /**
     * Runs the Blue ID form sign-in. Unlike the SAML form flow, missing form field IDs fall back
     * to fixed names, and only SSL enforcement, not trusted-site enforcement, is passed on.
     */
    private void handleBlueIdAuthIDP(String idp_server) {
        TextInputCallback tiCallback0 = (TextInputCallback) getCallbacks()[0];
        TextInputCallback tiCallback1 = (TextInputCallback) getCallbacks()[1];
        TextInputCallback tiCallback2 = (TextInputCallback) getCallbacks()[2];
        NameCallback nameCallback = (NameCallback) getCallbacks()[3];
        CredCallback credCallback = (CredCallback) getCallbacks()[4];
        ConfirmationCallback confCallback = (ConfirmationCallback) getCallbacks()[5];
        String loginHelpText = ((TextOutputCallback) getCallbacks()[6])
                      .getMessage();
        String serverUrl = ((TextOutputCallback) getCallbacks()[8]).getMessage();
        TextInputCallback tiCallback3 = (TextInputCallback) getCallbacks()[7];
        // blueid makes the login module set the two returned values as session cookies on the
        // server.
        tiCallback3.setText("blueid");

        BlueIdAuthenticator blueIdAuthenticator = BlueIdAuthenticator
                        .getAuthenticater(serverUrl, idp_server);

        blueIdAuthenticator.setTrustSites(Utils.getTrustedSites());
        blueIdAuthenticator.setLoginHelpText(loginHelpText);

        String customUserNameID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formUserKey");
        String customPasswordID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formPasswordKey");
        String customSubmitBtnID = PolicyHelper.getPolicyHelper().getStringPolicyValue("formSubmitBtnKey");
        // Look for custom IDs
        if ((customUserNameID == null) || (customUserNameID.equals("")))
            customUserNameID = "username";
        if ((customPasswordID == null) || (customPasswordID.equals("")))
            customPasswordID = "password";
        if ((customSubmitBtnID == null) || (customSubmitBtnID.equals("")))
            customSubmitBtnID = "submit";

        blueIdAuthenticator.setCustomUserNameID(customUserNameID);
        blueIdAuthenticator.setCustomPasswordID(customPasswordID);
        blueIdAuthenticator.setCustomSubmitBtnID(customSubmitBtnID);
        // Check if we have username / password from current or previous logins
        boolean hasCredentials = false;
        if (nameCallback.getName() != null && !"".equals(nameCallback.getName())) {
            blueIdAuthenticator.setUsername(nameCallback.getName());
            hasCredentials = credCallback.getCred().getKeySpec() != null;
        }

        blueIdAuthenticator.setCred(credCallback.getCred());
        blueIdAuthenticator.setSSLEnforced(credCallback.isSSLEnforced());
        synchronized (blueIdAuthenticator) {
            if (!blueIdAuthenticator.getAuthState().equals(BlueIdAuthenticator.BlueIdAuthState.STATE_Initialize)) {
                blueIdAuthenticator.waitForCookies();
                blueIdAuthenticator.setAuthState(BlueIdAuthenticator.BlueIdAuthState.STATE_Initialize);
            }
            blueIdAuthenticator.schedule();
            blueIdAuthenticator.waitForCookies();

            tiCallback0.setText(blueIdAuthenticator.getAuthServer());
            // Indices 1 and 2 carry the two session cookie values here, not a token and action
            // URL.
            tiCallback1.setText(blueIdAuthenticator.getCookie1());
            tiCallback2.setText(blueIdAuthenticator.getCookie2());
            nameCallback.setName(blueIdAuthenticator.getUsername());

            if(!blueIdAuthenticator.isPersistCredentials() && !hasCredentials) {
                confCallback.setSelectedIndex(ConfirmationCallback.NO);
            } else {
                confCallback.setSelectedIndex(ConfirmationCallback.YES);
            }
        }

    }

}
