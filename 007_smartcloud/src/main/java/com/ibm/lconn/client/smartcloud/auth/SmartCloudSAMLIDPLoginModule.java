/*
 * Signs an account in to a SmartCloud server through a JAAS login module that hands the
 * interactive sign-in to a callback handler. login reads the account's single AuthProperties from
 * the subject's public credentials. When the previous success on this instance is under a minute
 * old and the server's cookies still exist, login returns at once. Otherwise it sends a callback
 * array with fixed positions to the handler and reads the results back. Depending on the flow type
 * the handler reports, those results become SAML single sign-on tokens in the subject's private
 * credentials or session cookies on the server. commit stores the password credential and updates
 * the account when saving was chosen; abort and logout remove the tokens.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.internal.CallbackMessages;
import com.ibm.rcp.accounts.internal.Messages;
import com.ibm.rcp.accounts.internal.auth.module.SAMLTokenImpl;
import com.ibm.rcp.accounts.internal.auth.module.SAMLTokenImpl2;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.security.auth.CredCallback;
import com.ibm.rcp.internal.security.auth.OutputCallback;
import com.ibm.rcp.internal.security.auth.token.SAML;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.PBEKeyCredential;
import com.ibm.rcp.security.auth.SingleSignonToken;
import com.ibm.rcp.security.auth.SingleSignonToken2;
import com.ibm.rcp.security.auth.login.CanceledLoginException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.eclipse.osgi.util.NLS;

public class SmartCloudSAMLIDPLoginModule implements LoginModule {

        protected Logger logger = Activator.getLogger();
        private final static String CLAZZ_NAME = SmartCloudSAMLIDPLoginModule.class.getName();
        private Subject subject;
        protected AuthProperties authProperties;
        /**
         * Both token fields are built from the same SAML token string by checkForSAMLToken, one
         * per token interface, and stay null unless the flow type is basic_federated.
         */
        protected SingleSignonToken2 samlSSOToken2 = null;
        protected SingleSignonToken samlSSOToken = null;
        protected static final String ACTION = "action";
        /**
         * Both default to enforcing; login sets them again from the account's requireTrustedSites
         * and requireSSL properties before they reach the handler through CredCallback.
         */
        protected boolean isTrustedSitesEnforced = true;
        protected boolean isSSLEnforced = true;
        /**
         * The token and action URL returned by the handler; they are kept only for the
         * basic_federated flow.
         */
        String samlToken, action;
        String IDP_username;
        protected PBEKeyCredential cred;
        String server;
        String authServer;
        /**
         * Alias of the password credential in the subject, read from the account's credentialid
         * property.
         */
        private String credentialId = null;
        /**
         * Set only when the handler selects YES on the save confirmation; commit then stores cred
         * and updates the account.
         */
        private boolean persistCredentials = false;
        private Map sharedState = null;
        private String loginHelpText;
        /**
         * Flow type the handler writes into callback index 7, such as form, blueid,
         * basic_federated or basic_non_federated; it decides how the returned values are used.
         */
        private String flowType = null;
        /**
         * Lives across login calls on the same instance; login only narrows it with &=, so the
         * quick path needs a true value left by an earlier successful login.
         */
        private boolean loginSucceded = false;
        /**
         * Window in milliseconds in which a recent successful login is reused without prompting.
         */
        private final static long SUCCESS_FLAG_RESET_TIMEOUT = 60 * 1000; // 60 sec

         private CallbackHandler callbackHandler;

        /**
         * Drops any tokens this attempt added and clears the success flag so the next login on
         * this instance prompts again; always reports success.
         */
        public boolean abort() throws LoginException {
                logger.entering(CLAZZ_NAME, "abort");
                subject.getPrivateCredentials().remove(samlSSOToken2);
                subject.getPrivateCredentials().remove(samlSSOToken);
                loginSucceded = false;
                logger.exiting(CLAZZ_NAME, "abort");
                return true;
        }

        /**
         * Builds the array whose positions the handler reads by index, so the order of the adds
         * must stay as is: 0 auth server, 1 token or first cookie, 2 action URL or second cookie,
         * 3 user name, 4 credential, 5 save confirmation, 6 help text, 7 flow type, 8 server URL,
         * 9 to 11 custom form field keys.
         */
        private void handleCallbacks() throws LoginException, UnsupportedCallbackException, IOException {
                logger.entering(CLAZZ_NAME, "handleCallbacks");

                ArrayList list = new ArrayList();
                TextInputCallback tiCallback0 = new TextInputCallback(" ");
                list.add(tiCallback0);
                TextInputCallback tiCallback1 = new TextInputCallback(" ");
                TextInputCallback tiCallback2 = new TextInputCallback(" ");
                list.add(tiCallback1);
                list.add(tiCallback2);
                NameCallback nameCallback = new NameCallback(CallbackMessages.Username);
                nameCallback.setName(IDP_username);
                list.add(nameCallback);
                // Reuses the credential login found in the subject under credentialId; otherwise a
                // new one with that alias is created for the handler to fill.
                if (cred == null) {
                    cred = new PBEKeyCredential(credentialId);
                }

                CredCallback credCallback = new CredCallback(cred);
                credCallback.setSSLEnforced(isSSLEnforced);
                credCallback.setTrustedSitesEnforced(isTrustedSitesEnforced);
                list.add(credCallback);
                list.add(new ConfirmationCallback(CallbackMessages.Save_Message, ConfirmationCallback.INFORMATION, ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES));
                list.add(new TextOutputCallback(TextOutputCallback.INFORMATION, loginHelpText));
                TextInputCallback tiCallback3 = new TextInputCallback(" ");
                list.add(tiCallback3);
                 list.add(new TextOutputCallback(TextOutputCallback.INFORMATION,
                                server));
                 list.add(new OutputCallback((String) authProperties.getProperty("custom_user_key")));
                 list.add(new OutputCallback((String) authProperties.getProperty("custom_password_key")));
                 list.add(new OutputCallback((String) authProperties.getProperty("custom_submitBtn_key")));

                 // Blocks until the handler has run the sign-in and written its results back into
                 // the callbacks.
                 this.callbackHandler.handle((Callback[]) list.toArray(new Callback[list.size()]));

                  IDP_username = nameCallback.getName();
                  authServer = tiCallback0.getText();
                  String tempToken = tiCallback1.getText();
                  String tempAction = tiCallback2.getText();
                  flowType = tiCallback3.getText();
                  // An empty auth server counts as a failed sign-in; the basic handler leaves
                  // index 0 unset when its retrieval fails, and login turns this exception into
                  // its own failure.
                  if ((authServer == null) || (authServer.equals(""))) {
                      throw new LoginException();
                  }

                 // basic_federated keeps the token and action for login to turn into SAML tokens;
                 // blueid sends the two values to the server as session cookies; for other flow
                 // types both values go unused.
                 if (isPostTokenNeeded()) {
                      samlToken = tempToken;
                      action = tempAction;
                 } else if (flowType.equals("blueid")) {
                      AuthUtils.addCookie(server,
                                      "PD-H-SESSION-ID",
                                      tempToken);
                      AuthUtils.addCookie(server, "PD-ID", tempAction);

                 }
                 // login removes this property again when it takes the quick path.
                 authProperties.setProperty("flowtype", flowType, false);

                 // Index 5 is the save confirmation added above; YES makes commit persist the
                 // credential.
                 int selected = ((ConfirmationCallback) list.get(5)).getSelectedIndex();
                 if (selected == ConfirmationCallback.YES)
                         persistCredentials = true;

         logger.exiting(CLAZZ_NAME, "handleCallbacks");
    }

        /**
         * Replaces any password credential in the subject with cred only when saving was chosen,
         * so without saving the subject ends with none. A failure to update the account is logged
         * and not rethrown, and commit always returns true.
         */
        public boolean commit() throws LoginException {
                logger.entering(CLAZZ_NAME, "commit");
                // For basic_federated the tokens are placed again; updateTokensInSubject removes
                // earlier SAML tokens first, so repeating it does not pile up copies.
                if (isPostTokenNeeded())
                        updateTokensInSubject();
                Utils.removePrivateCredentials(subject, PBEKeyCredential.class); // remove old credential
                                                                                 // from subject
                if (persistCredentials) {
                        subject.getPrivateCredentials().add(cred);
                        // The signed-in name goes into both properties, so the next login, which
                        // prefers username over idp_username, starts with it.
                        if (IDP_username != null && !"".equalsIgnoreCase(IDP_username)) {
                            authProperties.setProperty("idp_username", IDP_username);
                            authProperties.setProperty("username", IDP_username);
                        }
                        try {
                                // The credential id is recorded in the shared state before the
                                // account is written back.
                                AuthUtils.addCredentialToSharedState(sharedState, credentialId);

                                Utils.getAccountsAdapter().updateAccount((Account) authProperties); // update account (and
                                                                                         // password if
                                                                                         // changed)
                        } catch (AccountsException e) {
                                logger.logp(Level.SEVERE, CLAZZ_NAME, "commit",
                                                NLS.bind(Messages.UpdateAccountFailed, authProperties.getName()), e);
                        }
                }

                logger.exiting(CLAZZ_NAME, "commit", "true");
                return true;
        }

        /**
         * Compares the authserver of the stored account with the one in the current properties;
         * either being null gives false, so only two known, different values count as a change.
         */
        public boolean hasIDPServerChanged() {
                Account currentAccount = Utils.getAccountsAdapter().getAccount(authProperties.getUID());
                String storedIDPServer = currentAccount.getProperty("authserver");
                String newIDPServer = authProperties.getProperty("authserver");
                if (storedIDPServer != null && newIDPServer != null) {
                    return !storedIDPServer.equals(newIDPServer);
                }
                return false;
        }

         /**
          * Keeps only the subject, shared state and handler, ignoring options; login reads all
          * three, so this must run first.
          */
         public void initialize(Subject subject, CallbackHandler callbackHandler,
                        Map sharedState, Map options) {
          logger.logp(Level.FINEST, CLAZZ_NAME, "initialize", "initializing subject");
          this.subject = subject;
          this.sharedState = sharedState;
          this.callbackHandler = callbackHandler;
         }

        /**
         * Returns true on the quick path or after a full sign-in. Every failure, runtime errors
         * included, comes out as a LoginException with the cause attached, and a cancel keeps its
         * CanceledLoginException type.
         */
        public synchronized boolean login() throws LoginException {
                logger.entering(CLAZZ_NAME, "login");

                try {
                        Set s = subject.getPublicCredentials(AuthProperties.class);
                        // Exactly one AuthProperties entry is required; none or several fail the
                        // login.
                        if ((s == null) || (1 != s.size())) {
                                logger.logp(Level.WARNING, CLAZZ_NAME, "login", Messages.ERROR_PUBSET_EMPTY);
                                throw new LoginException();
                        } else {

                                authProperties = (AuthProperties) (s.toArray()) [0];
                                credentialId = (String) authProperties.getProperty("credentialid");
                                loginHelpText = com.ibm.lconn.client.base.Activator.getResourceString("str.smartcloud.loginhelptext");
                                // the account's user name (the Connections preferences may have changed it since
                                // the last sign-in stored idp_username), else the name that sign-in stored
                                IDP_username = (String) authProperties.getProperty("username");
                                if (IDP_username == null)
                                        IDP_username = (String) authProperties.getProperty("idp_username");
                                server = (String) authProperties.getProperty("server");
                                authServer = (String) authProperties.getProperty("authserver");
                                // Example: a time stored 30000 ms ago keeps the flag, since 30000
                                // < 60000; one stored 75000 ms ago clears it and forces a full
                                // sign-in. A non-numeric value throws and fails the login.
                                String lastAuthenticationProperty = (String) authProperties.getProperty("last_authentication");
                                if (lastAuthenticationProperty != null) {
                                        long lastAuthentication = Long.parseLong(lastAuthenticationProperty);
                                        loginSucceded &= System.currentTimeMillis() - lastAuthentication < SUCCESS_FLAG_RESET_TIMEOUT;
                                }
                                // Make sure that cookies exist, force login if they don't.
                                loginSucceded &= AuthUtils.hasCookies(server);
                                // Quick path: no prompt and no new tokens, so the subject keeps
                                // what it already holds; only the flowtype property from the
                                // previous sign-in is removed.
                                if (loginSucceded) {
                                   String ftype = (String) authProperties.getProperty("flowtype");
                                   if (ftype != null && !ftype.isEmpty()) {
                                        authProperties.removeProperty("flowtype", false);
                                   }
                                   return true;
                                }
                                logger.log(Level.INFO, "Login started. Account name: "
                                                + authProperties.getName() + "  Username: " + IDP_username + "  Server: " + server);
                                // Cookies are cleared before a full sign-in, because the
                                // quick-path check above treats their presence as a live session.
                                AuthUtils.removeCookies(server);
                                // Picks the private password credential whose alias equals
                                // credentialId; if several match, the last one iterated wins, and
                                // if none does, cred keeps its earlier value or stays null.
                                for (Iterator k = subject.getPrivateCredentials(PBEKeyCredential.class).iterator(); k.hasNext();) {
                                        PBEKeyCredential temp = (PBEKeyCredential) k.next();
                                        if (temp.getAlias().equals(credentialId))
                                                cred = (PBEKeyCredential) temp;

                                }
                                // Only the literal "false", in any case, turns a check off. A
                                // missing property keeps the field defaults.
                                String requireTrustedSites = (String) authProperties.getProperty("requireTrustedSites");
                                String requireSSL = (String) authProperties.getProperty("requireSSL");
                                isTrustedSitesEnforced = !Boolean.FALSE.toString().equalsIgnoreCase(requireTrustedSites);
                                isSSLEnforced = !Boolean.FALSE.toString().equalsIgnoreCase(requireSSL);
                                handleCallbacks();
                                // Only basic_federated carries a SAML token; checkForSAMLToken
                                // fails the login when the handler returned none.
                                if (isPostTokenNeeded()) {
                                   checkForSAMLToken();
                                   updateTokensInSubject();
                                }
                                // The success time the next login compares against the one-minute
                                // window.
                                authProperties.setProperty("last_authentication", String.valueOf(System.currentTimeMillis()), false);
                                loginSucceded = true;
                                return true;
                        }
                } catch (Throwable e) {
                        loginSucceded = false;
                        logger.logp(Level.SEVERE, CLAZZ_NAME, "login", Messages.Login_Failure, e);

                        LoginException le;
                        if (e instanceof CanceledLoginException) {
                                le = new CanceledLoginException();
                        } else {
                                le = new LoginException();
                        }
                        le.initCause(e);
                        logger.throwing(CLAZZ_NAME, "login", le);

                        throw le;
                }
        }

         /**
          * Wraps the same token string, together with the account properties, in both token
          * implementations, and saves the action URL as the account's action property when the
          * handler gave one.
          */
         private void checkForSAMLToken() throws LoginException {
                if (samlToken == null) {
                        throw new LoginException();
                }

                samlSSOToken2 = new SAMLTokenImpl2(samlToken, authProperties);
                samlSSOToken = new SAMLTokenImpl(samlToken, authProperties);
                if (action != null) {
                    authProperties.setProperty(ACTION, action);
                }

        }

        /**
         * Replaces earlier SAML tokens with the new pair. getPrivateCredentials(Class) returns a
         * separate set each call, so removing from the subject's own set while iterating does not
         * disturb the loops.
         */
        private void updateTokensInSubject() {
                // remove SAML credentials from subject
                Set s2 = subject.getPrivateCredentials(SingleSignonToken2.class);
                for (Iterator k = s2.iterator(); k.hasNext();) {
                        SingleSignonToken2 temp = (SingleSignonToken2) k.next();
                        // Only SingleSignonToken2 entries that hold a SAML token object are
                        // removed; other ones stay.
                        if (temp.getTokenObject(SAML.class) != null) {
                            SAMLTokenImpl2 t = (SAMLTokenImpl2) temp;
                                subject.getPrivateCredentials().remove(t);
                        }
                }

                subject.getPrivateCredentials().add(samlSSOToken2);

                // Unlike the loop above, every SingleSignonToken is removed, whether or not it
                // carries SAML.
                Set s = subject.getPrivateCredentials(SingleSignonToken.class);
                for (Iterator k = s.iterator(); k.hasNext();) {
                        SingleSignonToken temp = (SingleSignonToken) k.next();
                        subject.getPrivateCredentials().remove(temp);
                }
                subject.getPrivateCredentials().add(samlSSOToken);

        }

        /**
         * Removes this module's tokens and clears the success flag, so the next login prompts
         * instead of taking the quick path; the password credential is left in the subject.
         */
        public boolean logout() throws LoginException {
                logger.entering(CLAZZ_NAME, "logout");

                if (samlSSOToken2 != null) {
                        subject.getPrivateCredentials().remove(samlSSOToken2);
                        samlSSOToken2 = null;
                }

                if (samlSSOToken != null) {
                    subject.getPrivateCredentials().remove(samlSSOToken);
                    samlSSOToken = null;
                }
                loginSucceded = false;

                logger.exiting(CLAZZ_NAME, "logout");
                return true;
        }

        /**
         * True only for the basic_federated flow type, the one case where the handler returns a
         * SAML token to post; a null flow type means no sign-in has reported one yet.
         */
        private boolean isPostTokenNeeded() {
            if (flowType != null && flowType.equals("basic_federated"))
                return true;
            return false;
        }
}
