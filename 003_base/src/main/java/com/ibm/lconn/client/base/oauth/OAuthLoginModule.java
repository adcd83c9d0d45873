/*
 * Implements a JAAS login module that signs an account in through an OAuth access token, then
 * gathers the account's login details by passing a fixed, ordered list of callbacks to the
 * supplied handler. initialize must run first because it stores the subject, shared state map and
 * handler that every other method uses. login returns true at once when AuthUtils already holds an
 * unexpired token. Otherwise it requests a token, reads the single AuthProperties object from the
 * subject's public credentials, picks the matching PBEKeyCredential and runs the callbacks. commit
 * then swaps the subject's PBEKeyCredentials for the chosen one when the user asked to save it,
 * and abort and logout drop the SSO tokens this module holds.
 */
package com.ibm.lconn.client.base.oauth;

import com.ibm.lconn.client.base.Activator;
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
import java.util.List;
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

@SuppressWarnings("restriction")
public class OAuthLoginModule implements LoginModule {

    protected Logger logger = Activator.getLogger();

    private static final String CLAZZ_NAME = OAuthLoginModule.class.getName();

    private Subject subject;

    protected AuthProperties authProperties;

    protected SingleSignonToken2 samlSSOToken2 = null;

    protected SingleSignonToken samlSSOToken = null;

    protected static final String ACTION = "action";

    protected boolean isTrustedSitesEnforced = true;

    protected boolean isSSLEnforced = true;

    /**
     * Seeded from the account properties in login and overwritten by the callback results;
     * samlToken and action are only read by checkForSAMLToken.
     */
    String samlToken, action, IDP_username;

    protected PBEKeyCredential cred;

    String server, authServer;

    private String credentialId = null;

    private boolean persistCredentials = false;

    private Map sharedState = null;

    private String loginHelpText;

    private String flowType = null;

    /**
     * Set by login and cleared by abort, logout and any login failure; while true, login removes
     * the account's flowtype property.
     */
    private boolean loginSucceded = false;

    /**
     * 60,000 ms: a successful login counts only if the previous recorded authentication is younger
     * than this.
     */
    private static final long SUCCESS_FLAG_RESET_TIMEOUT = 1 * 60 * 1000; // 1 min

    private CallbackHandler callbackHandler;

	public boolean abort() throws LoginException {
		logger.entering(CLAZZ_NAME, "abort");
		// Unlike logout, the token fields keep their references here; only the subject's set loses
		// them.
		if (samlSSOToken2 != null) subject.getPrivateCredentials().remove(samlSSOToken2);
		if (samlSSOToken != null) subject.getPrivateCredentials().remove(samlSSOToken);
		loginSucceded = false;
		logger.exiting(CLAZZ_NAME, "abort");
		return true;
	}

    /**
     * Must run after login has loaded authProperties, credentialId and the enforcement flags,
     * because the callbacks are built from them and read back into the same fields.
     */
    private void handleCallbacks() throws LoginException, UnsupportedCallbackException, IOException {
        logger.entering(CLAZZ_NAME, "handleCallbacks");

        /*
         * Create a new callback list. The order matters: the confirmation callback is read back by its index below.
         */
        List<Callback> ll = new ArrayList<Callback>();

        // authenticating Server
        TextInputCallback AuthServer = new TextInputCallback(" ");
        ll.add(AuthServer);

        // custom_name
        TextInputCallback Custom_name = new TextInputCallback(" ");
        ll.add(Custom_name);
        // This unnamed slot only keeps the confirmation callback at index 5; removing or adding
        // any callback before it breaks the cast below.
        ll.add(new TextInputCallback(" "));

        // username
        NameCallback usernameCallback = new NameCallback(CallbackMessages.Username);
        usernameCallback.setName(this.IDP_username);
        ll.add(usernameCallback);

	// Initialise cred if not set
	if (this.cred == null) {
	    // Reached when login found no private PBEKeyCredential whose alias equals credentialId, so
	    // the handler still gets a credential to fill under that alias.
	    this.cred = new PBEKeyCredential(this.credentialId);
	}

	// password
        CredCallback credCallback = new CredCallback(this.cred);
        credCallback.setSSLEnforced(isSSLEnforced);
        credCallback.setTrustedSitesEnforced(isTrustedSitesEnforced);
        ll.add(credCallback);

        // save credential information checkbox
        ll.add(new ConfirmationCallback(CallbackMessages.Save_Message, ConfirmationCallback.INFORMATION, ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES));

        // login help
        ll.add(new TextOutputCallback(TextOutputCallback.INFORMATION, this.loginHelpText));

        // flow type
        TextInputCallback flowType = new TextInputCallback(" ");
        ll.add(flowType);

        // server
        ll.add(new TextOutputCallback(TextOutputCallback.INFORMATION, server));

        // user key
        ll.add(new OutputCallback(this.authProperties.getProperty("custom_user_key")));

        // password key
        ll.add(new OutputCallback(this.authProperties.getProperty("custom_password_key")));

        // submit button key
        ll.add(new OutputCallback(this.authProperties.getProperty("custom_submitBtn_key")));

        // call the callbacks
        callbackHandler.handle(ll.toArray(new Callback[ll.size()]));

        this.IDP_username = usernameCallback.getName();
        this.authServer = AuthServer.getText();
        String ul = Custom_name.getText();
        this.flowType = flowType.getText();

        if (authServer != null && authServer.equals("")) {
        }
        // With YES_NO_OPTION, index 0 is YES, so only a Yes answer in the save checkbox marks the
        // credential for storage in commit.
        if (((ConfirmationCallback)ll.get(5)).getSelectedIndex() == 0)
        {
            persistCredentials = true;
        }

        logger.exiting(CLAZZ_NAME, "handleCallbacks");
    }

    public boolean commit() throws LoginException {

        logger.entering(CLAZZ_NAME, "commit");

        if (isPostTokenNeeded()) {
            updateTokensInSubject();
        }

        // remove credential objects from the Private Credential set.
        Utils.removePrivateCredentials(subject, PBEKeyCredential.class);

        // store credentials if flag is set
        if (this.persistCredentials) {
            subject.getPrivateCredentials().add(this.cred);
            // update username for save credentials
            if (IDP_username != null && !"".equalsIgnoreCase(IDP_username)) {
                // An empty or missing username is skipped so the stored username is not blanked.
                authProperties.setProperty("idp_username", IDP_username);
                authProperties.setProperty("username", IDP_username);
            }
            try {
                AuthUtils.addCredentialToSharedState(this.sharedState, this.credentialId);
                Utils.getAccountsAdapter().updateAccount((Account) this.authProperties);
            } catch (AccountsException e) {
                logger.logp(Level.SEVERE, CLAZZ_NAME, "commit", NLS.bind(Messages.UpdateAccountFailed, authProperties.getName()), e);
            }
        }

        logger.exiting(CLAZZ_NAME, "commit", "true");
        return true;
    }

    /**
     * Returns true only when the stored and current authserver values are both non-null and differ.
     * It returns false if either is missing.
     */
    public boolean hasIDPServerChanged() {
        Account a = Utils.getAccountsAdapter().getAccount(authProperties.getUID());
        String oldIdpServer = a.getProperty("authserver");
        String currentIdpServer = authProperties.getProperty("authserver");
        // Example: stored "a" and current "b" gives true; stored null and current "b" gives false.
        if (oldIdpServer != null && currentIdpServer != null) {
            return !oldIdpServer.equals(currentIdpServer);
        } else {
            return false;
        }
    }

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        logger.logp(Level.FINEST, CLAZZ_NAME, "initialize", "initializing subject");
        this.subject = subject;
        this.sharedState = sharedState;
        this.callbackHandler = callbackHandler;
    }

    public boolean login() throws LoginException {

        logger.entering(CLAZZ_NAME, "login");

        // A valid access token is already available, no new login needed
        if (AuthUtils.OAUTH_SERVER != null && (!AuthUtils.isAccessTokenExpired()) && (AuthUtils.getOAuthAccessToken(false,false) != null)) {
            return true;
        }

        // Request an OAuth access token
        boolean tokenObtainedSuccess = (AuthUtils.getOAuthAccessToken(true,false) != null);

        try {

            // A failed token request returns false without throwing, so JAAS treats this module as
            // one to ignore rather than a failure.
            if (!tokenObtainedSuccess ) {
                return false;
            }
            else {

                Set<AuthProperties> publicCredentialSet = subject.getPublicCredentials(AuthProperties.class);
                // This LoginException is caught by the handler below and rethrown as a new
                // LoginException that carries it as the cause.
                if (null == publicCredentialSet || 1 != publicCredentialSet.size()) {
                    logger.logp(Level.WARNING, CLAZZ_NAME, "login", Messages.ERROR_PUBSET_EMPTY);
                    // without a single account properties object, authentication fails with a LoginException.
                    throw new LoginException();
                }

                // get objects out of subject
                this.authProperties = (AuthProperties) publicCredentialSet.toArray()[0];
                this.credentialId = authProperties.getProperty("credentialid");
                loginHelpText = "Login to the Connections server.";
                this.IDP_username = authProperties.getProperty("username");
                server = authProperties.getProperty("server");
                authServer = authProperties.getProperty("authserver");

                loginSucceded = tokenObtainedSuccess;

                if (authProperties.getProperty("last_authentication") != null) {
                    // A non-numeric value makes parseLong throw, which the catch below turns into
                    // a LoginException.
                    long lastAuthTime = Long.parseLong(authProperties.getProperty("last_authentication"));
                    // Example: a last authentication 30,000 ms ago keeps the flag true, while
                    // 90,000 ms ago clears it.
                    loginSucceded &= System.currentTimeMillis() - lastAuthTime < SUCCESS_FLAG_RESET_TIMEOUT;
                }

                if (loginSucceded && authProperties.getProperty("flowtype") != null
                        && !authProperties.getProperty("flowtype").isEmpty()) {
                    // Remove flow type for next login flow
                    authProperties.removeProperty("flowtype", false);
                }
                logger.log(Level.INFO, "Login started. Account name: " + authProperties.getName() + "  Username: " + this.IDP_username + "  Server: " + server);

                // Extract the private credential objects we need
                for (PBEKeyCredential cred : subject.getPrivateCredentials(PBEKeyCredential.class)) {
                    // When several credentials share the alias, the last one iterated wins; with
                    // none, cred keeps its previous value.
                    if (cred.getAlias().equals(this.credentialId))
                        this.cred = cred;
                }

                String requireTrustedSites = authProperties.getProperty("requireTrustedSites");
                String reqSSL = authProperties.getProperty("requireSSL");
                // Only a case-insensitive "false" turns enforcement off. A missing property keeps
                // the default of true.
                this.isTrustedSitesEnforced = !Boolean.FALSE.toString().equalsIgnoreCase(requireTrustedSites);
                this.isSSLEnforced = !Boolean.FALSE.toString().equalsIgnoreCase(reqSSL);

                // handle callbacks: username, password, server
                handleCallbacks();
                
                // If requested, get token and store it into subject, otherwise just return.
                if (isPostTokenNeeded()) {
                	checkForSAMLToken();
                	updateTokensInSubject();
                }

                // Records this login's time so the next login can apply
                // SUCCESS_FLAG_RESET_TIMEOUT.
                authProperties.setProperty("last_authentication", String.valueOf(System.currentTimeMillis()), false);
                return true;
            }

        } catch (Throwable t) {
            loginSucceded = false;
            logger.logp(Level.SEVERE, CLAZZ_NAME, "login", Messages.Login_Failure, t);

            LoginException le;
            // A cancellation is rethrown as a fresh CanceledLoginException so callers can tell it
            // apart from other failures, and the original becomes its cause.
            if (t instanceof CanceledLoginException) {
                le = new CanceledLoginException();
            } else {
                le = new LoginException();
            }
            le.initCause(t);
            logger.throwing(CLAZZ_NAME, "login", le);
            throw le;
        }
    }

	/**
	 * Builds both SSO token kinds from the same SAML string and account properties, failing the
	 * login when no SAML string was set.
	 */
	private void checkForSAMLToken() throws LoginException {
		// if no saml token is found, exit the login process. You're not logged in.
		if (this.samlToken == null) {
		    throw new LoginException();
		}
		// create tokens
		this.samlSSOToken2 = new SAMLTokenImpl2(this.samlToken, this.authProperties);
		this.samlSSOToken = new SAMLTokenImpl(this.samlToken, this.authProperties);
		
	    // check to see if the flow contains an action
	    if (this.action != null) {
		this.authProperties.setProperty(ACTION, this.action);
	    }
	}
    
	
	/**
	 * Subject.getPrivateCredentials(Class) returns a new set rather than a live view, so removing
	 * from the subject's live set inside these loops does not disturb the iteration.
	 */
	private void updateTokensInSubject() {
		        
        /*
         * Replace existing SAML tokens and single sign-on tokens in the subject with the new ones.
         */
        Set<SingleSignonToken2> samlSSOTokenSet = subject.getPrivateCredentials(SingleSignonToken2.class);
        for (SingleSignonToken2 token : samlSSOTokenSet) {
            // Only SingleSignonToken2 entries that carry a SAML token object are replaced; others
            // stay.
            if (token.getTokenObject(SAML.class) != null) {
                SAMLTokenImpl2 impl = (SAMLTokenImpl2) token;
                subject.getPrivateCredentials().remove(impl);
            }
        }
        subject.getPrivateCredentials().add(this.samlSSOToken2);

        Set<SingleSignonToken> tempSet = subject.getPrivateCredentials(SingleSignonToken.class);
        // clear the previous token. Should only be one.
        for (SingleSignonToken ts : tempSet) {
            // Every SingleSignonToken is removed, whatever its content, before the new one is
            // added.
            subject.getPrivateCredentials().remove(ts);
        }
        subject.getPrivateCredentials().add(this.samlSSOToken);
    }

    public boolean logout() throws LoginException {
        logger.entering(CLAZZ_NAME, "logout");

        // Each token is removed and its field nulled, so a second logout or a later abort finds
        // nothing to remove.
        if (samlSSOToken2 != null) {
            subject.getPrivateCredentials().remove(samlSSOToken2);
            samlSSOToken2 = null;
        }

        if (samlSSOToken != null) {
            subject.getPrivateCredentials().remove(this.samlSSOToken);
            samlSSOToken = null;
        }

        loginSucceded = false; 
        logger.exiting(CLAZZ_NAME, "logout");

        return true;
    }
    
    /**
     * @return TRUE if new token to be generated and stored in subject.
     */
    private boolean isPostTokenNeeded() {
    	boolean result = false;
		return result;
	}


}
