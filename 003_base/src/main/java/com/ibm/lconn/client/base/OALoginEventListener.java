/*
 * Reacts to successful login events in three ways. It detects a change of logged-in principal and
 * marks accounts for reset under that principal's name, runs a one-time background check of the
 * locked configuration, and cleans up accounts. The last principal seen is kept per listener
 * instance. The locked-configuration flag is static, so all instances share it and the check runs
 * once even if the listener is re-created.
 */
package com.ibm.lconn.client.base;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;

import java.security.Principal;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OALoginEventListener implements ILoginContextEventListener {
	private static boolean lockedConfigurationCheckDone = false;
	private Principal _principal = null; 

	@Override
	public void handleLogin(LoginContextEvent event) {
		if(event.type == 1 && !event.hasException) {//login perform or re-perform
			if (checkForIdSwitch(event.subject.getPrincipals())) {
				String notesId = _principal.getName();
				AccountsHelper.setAccountsResetNeeded(notesId);
			} 
			
			if(!lockedConfigurationCheckDone) {
				lockedConfigurationCheckDone = true;
				checkLockedConfiguration();
			}
			
			//cleanup accounts if disabled
			try {
				AccountsHelper.getDefault().cleanUpAccountsifDisabled();
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		
	}

	@Override
	public void handleLogout(LoginContextEvent event) {
		if(event.type == 1) {
			//logout does not trigger any account changes
		} 
	}
	
	//check if logged in principal (ID) changed from last principal seen 
	private boolean checkForIdSwitch(Set principals) {
		if(principals!=null && !principals.isEmpty()) {
			Principal principal = (Principal)principals.iterator().next();
			if (principal==null)
				return false;
			if (principal.equals(_principal))
				return false;
			_principal = principal;
			return true;
		}
		return false;
	}
	
	private void checkLockedConfiguration() {
		// Runs three seconds after scheduling; exceptions are logged at SEVERE and the job still
		// returns OK.
		Job activationJob = new Job("CheckLockedConfiguration") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
					try {
						AccountsHelper.getDefault().checkLockedConfiguration();
					} catch(Exception e) {
						Activator.getLogger().log(Level.SEVERE, e.toString());
					}
					return Status.OK_STATUS;
				}
			};
		activationJob.schedule(3000);  
	}

}
