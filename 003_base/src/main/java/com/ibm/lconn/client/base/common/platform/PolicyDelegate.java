/*
 * Compares the managed policy (read through PolicyHelper) with the current Connections account
 * (read through AccountsHelper) and, when they differ under an OVERWRITE or FORCED policy mode,
 * rebuilds the accounts in background Eclipse jobs. checkAccountsForPolicy first calls
 * didServerPoliciesChange, which checks auth type, auth server, Domino SSO properties and then the
 * server name. When a change is found, one job deletes the service accounts and writes the policy
 * values into the account. A second job reloads the service map once the first is no longer
 * running or waiting. initManagedSettings separately seeds AccountsHelper defaults from policy
 * when no Connections account exists.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.service.ServiceFeedUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PolicyDelegate {

	public static final String policyDelegateNotActive = "Free";
	/**
	 * Shared static status that starts as policyDelegateNotActive and is set to
	 * childAccountsRecreated only by the recreate job; nothing in this class sets it back.
	 */
	public static String currentAccountStatus =  policyDelegateNotActive;
	public static final String childAccountsRecreated = "ChildAccountsCreated";

	/**
	 * Returns true only when the policy mode is OVERWRITE or FORCED and a policy value differs
	 * from the account; checks run in the order auth type, auth server, Domino SSO settings,
	 * server, and the first difference wins. Any exception, for example when the policy store
	 * could not be opened, yields false.
	 */
	public static boolean didServerPoliciesChange() {

		try {


			// No connections service account at all - nothing to clear
			if (AccountsHelper.getDefault().getConnectionsAccount() == null) {
				return false;
			}

			// Account service is off - nothing to reset
			if (!AccountsHelper.getDefault().isAccountEnabled()) {
				return false;
			}

			// Only the FORCED and OVERWRITE modes reset the account
			String strPolMode = PolicyHelper.getPolicyHelper().getStringPolicyValue("policy-mode");
			if (!strPolMode.equals(PolicyHelper.POLICY_MODE_OVERWRITE) && !strPolMode.equals(PolicyHelper.POLICY_MODE_FORCED)) {
				return false;
			}

			String polConnType = PolicyHelper.getPolicyHelper().getAuthType();
			String currConnType = AccountsHelper.getDefault().getAuthType();

			// A null policy auth type (getAuthType gives null while the account is disabled) never
			// counts as a change; policy "OS-CRED" against account "DOMINO-SSO" returns true.
			if (polConnType != null && polConnType.equals(currConnType) == false) {
				return true;
			}

			String polAuthUrl = PolicyHelper.getPolicyHelper().getAuthServer();
			String authServer = "";
			// For Domino SSO the account keeps its server in the "dominossoserver" property, so
			// the policy URL is compared with that instead of getAuthServer.
			if (currConnType != null && currConnType.equals("DOMINO-SSO")) {
				authServer = AccountsHelper.getDefault().getAccountProperty("dominossoserver");
			}
			else {
				authServer = AccountsHelper.getDefault().getAuthServer();
			}
			
			// authserver is read with a null default, so an unset policy auth server skips this
			// check rather than comparing "" with the account value.
			if (polAuthUrl != null && polAuthUrl.equals(authServer) == false) {
				return true;
			}
			
			if (currConnType != null && currConnType.equals("DOMINO-SSO")) {
				if (didDominoSSOPoliciesChange()) {
					return true;
				}				
			}

			// Check for policy change
			String strCurrServer = AccountsHelper.getDefault().getServerName();
			String strPolServer = PolicyHelper.getPolicyHelper().getServer();

			// Current server is not defined - nothing to clear
			if (strCurrServer == null || strCurrServer.trim().equals("")) {
				return false;
			}

			// Policy is not defined - nothing to clear
			if (strPolServer == null || strPolServer.trim().equals("")) {
				return false;
			}

			// String equals - nothing to do
			if (strPolServer.equals(strCurrServer)) {
				return false;
			}

			// Compare against the policy server expanded with its context root
			strPolServer = AccountsHelper.getServerWithContextRootUrl(strPolServer);
			if (strCurrServer.equals(strPolServer)) {
				return false;
			}

			// Both servers are set, and neither the raw nor the context-root-expanded policy
			// server matches the account.
			return true;

		} catch (Exception e) {}
		return false;
	}


	/**
	 * Compares four Domino SSO policy keys with account properties whose names differ from the
	 * keys, using hasPropertyChanged; the first mismatch returns true and an exception returns
	 * false.
	 */
	public static boolean didDominoSSOPoliciesChange(){
		try {
			String polAuthPreferredField = PolicyHelper.getPolicyHelper().getStringPolicyValue("dominosso.preferred.username.field");
			String authPreferredField = AccountsHelper.getDefault().getAccountProperty("PreferredUsernameField");
			
			if(hasPropertyChanged(polAuthPreferredField,authPreferredField)){
				return true;
			}			

			String polResolveDomino = PolicyHelper.getPolicyHelper().getStringPolicyValue("dominosso.dominoresolveservername");
			String resolveDomino = AccountsHelper.getDefault().getAccountProperty("dominoresolveservername");
			if(hasPropertyChanged(polResolveDomino,resolveDomino)){
				return true;
			}			

			String polUseCLusterMates = PolicyHelper.getPolicyHelper().getStringPolicyValue("dominosso.useclustermates");
			String useClusterMates = AccountsHelper.getDefault().getAccountProperty("useclustermates");
			if(hasPropertyChanged(polUseCLusterMates,useClusterMates)){
				return true;
			}						
			
			String polPreferredInternetSite = PolicyHelper.getPolicyHelper().getStringPolicyValue("dominosso.PreferredInternetSite");
			String preferredInternetSite = AccountsHelper.getDefault().getAccountProperty("PreferredInternetSite");
			if(hasPropertyChanged(polPreferredInternetSite,preferredInternetSite)){
				return true;
			}									
			
		}catch(Exception e){
			//do nothing
		}
		return false;
	}
	
	/**
	 * Null and empty count as equal, and the comparison is case-sensitive: (null, "") gives false,
	 * ("1", null) gives true, ("True", "true") gives true.
	 */
	public static boolean hasPropertyChanged(String polProp, String currProp){
		if(polProp == null){
			polProp = "";
		}
		if(currProp == null){
			currProp = "";
		}
		
		if(!polProp.equals(currProp)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true as soon as both jobs are scheduled, before any account is rebuilt; completion
	 * is signalled only through currentAccountStatus.
	 */
	public static boolean checkAccountsForPolicy() {

		if(!didServerPoliciesChange()){
			return false;
		}


		// Delete and recreate service accounts

		final Job deleteChildAccount= new Job("deleteChildAccounts") {
			protected IStatus run(IProgressMonitor monitor) {
				// Clear down existing service accounts
				AccountsHelper.deleteServicesAccounts();

				// Credentials are read after the service accounts are deleted; nulls become "" so
				// the account is rewritten with the policy server and the same user.
				String userName = AccountsHelper.getDefault().getUserName();
				String userPassword = AccountsHelper.getDefault().getUserPassword();

				if (userName == null) {userName = "";}
				if (userPassword == null) {userPassword = "";}

				String polServer = PolicyHelper.getPolicyHelper().getServer();
				String polConnType = PolicyHelper.getPolicyHelper().getAuthType();
				String polAuthUrl = PolicyHelper.getPolicyHelper().getAuthServer();

				AccountsHelper.getDefault().setServerNameUsernameAndPassword(polServer, userName, userPassword);
				
				// An empty policy auth type keeps the account's type; a null auth URL leaves the
				// URL alone, but an empty one is written.
				if(polConnType != null && polConnType.length()> 0){
					AccountsHelper.getDefault().setAuthType(polConnType); 
				}
				if(polAuthUrl != null){
					AccountsHelper.getDefault().setAuthUrl(polAuthUrl);
				}
				return Status.OK_STATUS;
			}};

			deleteChildAccount.setPriority(Job.SHORT);
			deleteChildAccount.schedule();

			Job recreateChildAccounts = new Job("recreateChildAccounts") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					boolean cancelled = false;
					try{
						// The two jobs are not chained, so this check makes the reload wait: while
						// the delete job is RUNNING or WAITING this run returns CANCEL and the
						// finally block reschedules it 1500 ms later, repeating until the delete
						// job has finished.
						if (deleteChildAccount.getState() == Job.RUNNING || deleteChildAccount.getState() == Job.WAITING) {
							cancelled = true;
							return Status.CANCEL_STATUS;
						}

						//	Recreate child service accounts
						ServiceFeedUtil.loadServiceMap();
						// Set only after loadServiceMap returns; if it throws, the status is
						// unchanged and no retry is scheduled because cancelled is still false.
						currentAccountStatus = childAccountsRecreated;

						return Status.OK_STATUS;}
					finally {
						// Retry later while the delete job is still pending
						if(cancelled){
							this.schedule(1500);   
						}
					}
				}
			};
			recreateChildAccounts.schedule();

			return true;
	}

	
	/**
	 * With a non-empty "server" property, child service accounts are loaded from the service feed;
	 * otherwise existing service accounts are deleted. No account means nothing happens.
	 */
	private static void setupChildAccounts() {
		
		if (AccountsHelper.getAccount() == null){return;}
		String currentServer = AccountsHelper.getAccount().getProperty("server");
		if(currentServer != null && currentServer.length() > 0 && ! currentServer.equals("")){
			ServiceFeedUtil.loadServiceMap();
		}
		else{
			AccountsHelper.deleteServicesAccounts();
		}
		
	}
	

	public static void initManagedSettings(){
		// Runs only when no Connections account exists. Non-empty policy values become
		// AccountsHelper defaults, and an exception makes the job return an error status.
		Job job = new Job("Initialize Managed Settings") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String policy_server = "";
				String polConnType = "";
				String polAuthUrl = "";
				
				try {
					policy_server = PolicyHelper.getPolicyHelper().getServer();
					polConnType = PolicyHelper.getPolicyHelper().getAuthType();
					polAuthUrl = PolicyHelper.getPolicyHelper().getAuthServer();
					if(!AccountsHelper.isConnectionsAccoutAvailable()){
						//	Create connections accounts if necessary

						if(policy_server != null && policy_server.length() != 0){
							AccountsHelper.defaultServer   = policy_server;
						}
						if(polConnType != null && polConnType.length() != 0){
							AccountsHelper.defaultAuthType = polConnType;
						}
						if(polAuthUrl != null && polAuthUrl.length() != 0){
							AccountsHelper.defaultAuthUrl = polAuthUrl;
						}
						// An account is created only when a policy server is set; an auth type or
						// URL alone just updates the defaults.
						if(policy_server!= null && policy_server.length() != 0){							
							System.out.println("act panel creating account");
							AccountsHelper.createAccount();
							setupChildAccounts();
						}
					}
				} 
				catch (Exception e) {
					return new Status(IStatus.ERROR, PolicyDelegate.class.getName(), "Initialize Managed Settings failed", e);
				}
				return Status.OK_STATUS;
			}

		};


		job.schedule();
	}
}
