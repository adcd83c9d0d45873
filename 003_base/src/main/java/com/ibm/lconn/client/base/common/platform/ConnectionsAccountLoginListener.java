/*
 * Lazily creates one shared login listener that reacts only to login events of type 1. If such an
 * event carries an exception, it sets a static cancel flag and asks ServiceMonitor to mark all
 * monitors unavailable until restart; otherwise it marks them all available. Both flags are static
 * and volatile, so every instance and thread sees the same values.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;

public class ConnectionsAccountLoginListener implements ILoginContextEventListener {

	static ConnectionsAccountLoginListener _loginListener = null;
	private static volatile boolean CancelFlag = false;
	private static volatile boolean listenerActive = false;
	
	public static boolean didUserHitCancel()
	{
		return CancelFlag;
	}
	
	
	/**
	 * handleLogin only ever sets the flag, so callers must reset it before the next login attempt
	 * they want to check.
	 */
	public static void resetCancelFlag()
	{
		CancelFlag = false;
	}
	
	private static void createListener()
	{
		_loginListener= new ConnectionsAccountLoginListener();
	}
	
	public static synchronized ConnectionsAccountLoginListener getLoginListener()
	{
		
		if (_loginListener == null)
		{
			createListener();
		}
			
		return _loginListener;
	}
	
	public boolean isListenerEngaged()
	{
		return listenerActive;
	}
	
	public void ListenerEnaged()
	{
		listenerActive = true;
	}
	
	public void handleLogin(LoginContextEvent evt) {
		if (evt.type == 1)
		{
			if (evt.exception != null)
			{
				CancelFlag = true;	
				ServiceMonitor.setAllMonitorsUnAvailableTillRestart();
			}
			else
			{
				ServiceMonitor.setAllMonitorsAvailableTillRestart();
			}
		}
		
	}

	public void handleLogout(LoginContextEvent evt) {
		
	}

}
