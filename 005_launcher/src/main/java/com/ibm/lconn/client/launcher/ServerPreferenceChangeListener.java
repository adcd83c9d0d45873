/*
 * Watches the instance-scope preferences of three bundles and rebuilds the Connections launcher
 * items when a server, username or Activities connection key changes. Extensions registers this
 * listener, and each matching change schedules a hidden job that calls Extensions.accountsChanged
 * after 3000 ms. All these jobs share one scheduling rule, so they never run at the same time.
 */
package com.ibm.lconn.client.launcher;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ServerPreferenceChangeListener implements IEclipsePreferences.IPreferenceChangeListener
{
	final String SOCNET_BUNDLE_ID = "com.ibm.socnet.client.base";
	final String CLIENTBASE_BUNDLE_ID = "com.ibm.lconn.client.base";
	final String ACTIVITIES_BUNDLE_ID = "com.ibm.openactivities.client.common";
	final String SOCNET_SERVER_CHANGED_KEY = "server.preference.changed";
	final String CLIENTBASE_USERNAME_CHANGE_KEY = "username";
	final String ACTIVITIES_SERVER_CHANGED_KEY = "Activity.connect_prop";
	
	private Extensions extensions = null;
	
	/**
	 * Conflicts only with itself by identity, so jobs scheduled by this listener run one after
	 * another.
	 */
	private ISchedulingRule rule = new ISchedulingRule() 
	{	
		@Override
		public boolean contains(ISchedulingRule rule) 
		{
			if (rule == this)
				return true;
			else
				return false;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) 
		{
			if (rule == this)
				return true;
			else
				return false;
		}
	};
	
	public ServerPreferenceChangeListener(Extensions extensions)
	{
		this.extensions = extensions;
	}
	
	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) 
	{
		String key = event.getKey();
		
		// Changes to any other key in the watched nodes are ignored.
		if( key.equals(SOCNET_SERVER_CHANGED_KEY) || key.equals(CLIENTBASE_USERNAME_CHANGE_KEY) || key.equals(ACTIVITIES_SERVER_CHANGED_KEY))
		{
			Job job = new Job("Reading Launcher items")
			{
				@Override
				protected IStatus run(IProgressMonitor monitor) 
				{	
					try 
					{
						extensions.accountsChanged();
					} 
					catch (Exception e) 
					{
						Logger LOGGER = Logger.getLogger(this.getClass().getPackage().getName());
						LOGGER.log(Level.WARNING,"Wasn't able to add Connections Launcher Items",e);
					}
					
					// A failure is only logged, and the job still returns OK.
					return Status.OK_STATUS;
				}
			};
			
			job.setRule(rule);
			job.setSystem(true);
			job.setUser(false);
			// Each matching change schedules its own job, so several quick changes lead to several
			// removals run in sequence.
			job.schedule(3000);
		}
	}
	
	/**
	 * Adds the preference change listeners.
	 */
	public void addPreferenceChangeListeners()
	{
		// Registers on the same three instance-scope nodes that removePreferenceChangeListeners
		// detaches from.
		IScopeContext scope =  new InstanceScope();
		scope.getNode(SOCNET_BUNDLE_ID).addPreferenceChangeListener(this);
		scope.getNode(CLIENTBASE_BUNDLE_ID).addPreferenceChangeListener(this);
		scope.getNode(ACTIVITIES_BUNDLE_ID).addPreferenceChangeListener(this);
	}
	
	/**
	 * Removes the preference change listeners.
	 */
	public void removePreferenceChangeListeners()
	{
		IScopeContext scope =  new InstanceScope();
		scope.getNode(SOCNET_BUNDLE_ID).removePreferenceChangeListener(this);
		scope.getNode(CLIENTBASE_BUNDLE_ID).removePreferenceChangeListener(this);
		scope.getNode(ACTIVITIES_BUNDLE_ID).removePreferenceChangeListener(this);
	}
}
