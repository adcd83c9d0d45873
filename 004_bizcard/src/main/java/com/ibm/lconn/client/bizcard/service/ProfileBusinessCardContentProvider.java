/*
 * Supplies business-card data from the profile service and keeps the live status of open cards
 * fresh. getContent fetches a profile and the link list. Outside SmartCloud accounts it fills the
 * link URLs from the profile map, then swaps the photo URI for a local temp file. getLiveStatus
 * fetches status and registers the caller's listener under the person's email in a shared map,
 * starting a refresh job if none exists. close removes the entry and cancels the job once the map
 * is empty. While it is scheduled, the job reruns every half status interval, calling
 * getLiveStatus for each registered email and passing the result to that listener.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.bizcard.Activator;
import com.ibm.rcp.bizcard.aggregator.UnsupportedMethodException;
import com.ibm.rcp.bizcard.api.ContentListener;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.api.IBusinessCardContentProvider;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProfileBusinessCardContentProvider implements
		IBusinessCardContentProvider {

	//
	// Email id resolution is not supported by this provider
	public String resolveEmailId(IBCPersonId personId, ContentListener listener) {
		throw new UnsupportedMethodException();
	}

	//
	// When we first hover over a person we have to get their face, title, etc.
	//
	public IBusinessCardContent getContent(IBCPersonId personId,
			ContentListener listener) {

		ProfileBusinessCardContent pbcc = null;
		try {
				long start = System.currentTimeMillis();
				ProfileService service = ProfileService.getInstance();
			// When the service is unavailable nothing is fetched and null is returned.
			if (service.serviceIsAvailable()) {

				//
				// Get data from the server
				//
				IBusinessCardLink[] links = null;
				IBCData content = service.getProfile(personId);
				if (content == null) {
					// A missing profile returns null at once, skipping the links, the photo swap
					// and the timing log.
					return null;
				}
				links = service.getLinks();

				if (!AccountsHelper.getDefault().isSmartCloudAccount()){
					service.updateLinks(links, content.getMap());
				}

				// //////////////////////////////////////////
				// Replace the photo URI with a local one //
				// //////////////////////////////////////////
				content = replaceRemotePhotoURIWithTempFilePhotoURI(content);

				pbcc = new ProfileBusinessCardContent(personId, content, links);
				// A full profile asks the caller to update its cache; status results do not.
				pbcc.setUpdateCache(true);
				
				Logger logger = Activator.getLogger();
				if (logger.isLoggable(Level.FINE)){
					long time = System.currentTimeMillis() - start;
					logger.fine("Resolve time for profile of:" + personId.get("email") + " is " + time + "ms");
				}
			}
		} catch (Throwable e) {
			// Every Throwable is caught and handed to logError, so the caller gets null, or a card
			// built before the failure, instead of an exception.
			logError(e);
		}

		return pbcc;
	}

	private IBCData replaceRemotePhotoURIWithTempFilePhotoURI(IBCData originalDataPointingToRemotePhoto) {
        // The temp photo file is created under the plugin's state location directory.
        TempPhotoFileCreator tpfc = new TempPhotoFileCreator(originalDataPointingToRemotePhoto, Activator.getDefault().getStateLocation().toFile());
        File photoFile = tpfc.createTempFileFromPhotoURI();
        return tpfc.getModifiedDataPointingToTempFile(photoFile);
    }

    public IBusinessCardContent getLiveStatus(IBCPersonId personId, ContentListener listener) {
		//
		// Add this person to the list of users to update the status.
		// We use a listener check the id/statuses when the main hover comes up.
		//
		synchronized (statusIDsToRefreshOnAnInterval) {
			// Keyed by email: registering the same email again replaces the earlier listener
			// instead of adding an entry.
			statusIDsToRefreshOnAnInterval.put(personId.get("email"), listener);
			
			//
			// Start a status refresh job to make sure 
			// we are updating open UI components with new status data 
			// within a good time period
			//
			scheduleStatusRefreshJob();
		}

		ProfileBusinessCardContent pbcc = null;
		try {
			long start = System.currentTimeMillis();
			ProfileService service = ProfileService.getInstance();
			//
			// Get data from the server
			//
			IBCData content = service.getProfileStatus(personId);
			
			// Status results carry no links and do not ask the caller to update its cache.
			pbcc = new ProfileBusinessCardContent(personId, content, null);
			pbcc.setUpdateCache(false);
			
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.FINE)){
				long time = System.currentTimeMillis() - start;
				logger.fine("Time to get status for profile of:" + personId.get("email") + " is " + time + "ms");
			}
		} catch (Throwable e) {
			logError(e);
		}
		
		return pbcc;
	}

	private void logError(Throwable e) {
		Logger logger = Activator.getLogger();
		if (logger.isLoggable(Level.FINE)){
			// A record is built only when FINE is enabled. Its message key is resolved through the
			// logger's resource bundle, with the service base URL as parameter.
			LogRecord record = new LogRecord(Level.FINE, "err.getting.profile");
			record.setResourceBundle(logger.getResourceBundle());
			record.setThrown(e);
			
			ProfileService service = ProfileService.getInstance();
			if (service!=null)
				record.setParameters(new Object[]{service.getBaseUrl()});
			
			logger.log(record);
		}
	}

	public void close(IBCPersonId personId) {
		//
		// Remove this person from the status update list
		//
		synchronized (statusIDsToRefreshOnAnInterval) {
			statusIDsToRefreshOnAnInterval.remove(personId.get("email"));
			
			//
			// Cancel status update job if needed
			//
			if (statusIDsToRefreshOnAnInterval.size()==0) { 
				statusIDsToRefreshOnAnInterval.clear();
				cancelStatusRefreshJob();
			}
		}
	}

	/**
	 * Maps email to ContentListener for every card whose status is refreshed. Compound steps such
	 * as iteration, or the empty check before cancelling, lock the map's own monitor.
	 */
	private Map statusIDsToRefreshOnAnInterval = Collections.synchronizedMap(new HashMap());

	private void updateStatusesToBeRefreshed() {
		// The key set is a live view of the map, so it is iterated only while holding the map's
		// monitor, as below.
		final Set ids = statusIDsToRefreshOnAnInterval.keySet();
		synchronized (statusIDsToRefreshOnAnInterval) {
			Iterator iter = ids.iterator();
			while (iter.hasNext()) {
				String id = (String) iter.next();
				ContentListener listener = (ContentListener) this.statusIDsToRefreshOnAnInterval
						.get(id);
				
				BCPersonIDimpl personId = new BCPersonIDimpl();
				personId.set("email", id);
				// getLiveStatus puts the same email key again, which replaces the value without
				// adding a key. Because the monitor is reentrant, it re-enters here without
				// blocking. Its call to scheduleStatusRefreshJob does nothing while a job exists.
				// The person id passed on carries only the email.
				listener.liveStatusChanged(personId, getLiveStatus(personId, listener), this);
			}
		}
	}

	private long getStatusRefreshJobInterval(){
		long intervalMilliseconds = Activator.getDefault().getProfileStatusUpdateIntervalInMilliseconds();
		// The period is half the configured interval, e.g. a 60000 ms setting gives a refresh
		// every 30000 ms.
		return intervalMilliseconds / 2;
	}
	
	/**
	 * Non-null from the first registration until close cancels it; read and written only under
	 * statusRefreshJobLock.
	 */
	Job statusRefreshJob = null;
	Object statusRefreshJobLock = new Object();
	
	private void scheduleStatusRefreshJob() {
		synchronized(statusRefreshJobLock){
			// Only the first registration creates and schedules a job; later ones find it set and
			// leave its schedule alone.
			if (statusRefreshJob==null){
				statusRefreshJob = new StatusRefreshJob();
				statusRefreshJob.schedule(getStatusRefreshJobInterval());
			}
		}
	}
	
	private void cancelStatusRefreshJob() {
		synchronized(statusRefreshJobLock){
			if (statusRefreshJob!=null){
				statusRefreshJob.cancel();
				// Clearing the field lets the next registration create a fresh job.
				statusRefreshJob = null;
			}
		}
	}

	private class StatusRefreshJob extends Job{

		public StatusRefreshJob(){
			super("Profiles Status Refresh Job for Open UI Components");
			// System jobs stay out of progress views, so this job is visible only when FINEST
			// logging is enabled.
			setSystem(
					!Activator.getLogger().isLoggable(Level.FINEST)  //Makes it show in the progress view if debug is on
					);	
			setUser(false); //Not a user-initiated job
		}

		protected IStatus run(IProgressMonitor monitor) {
			if ( monitor.isCanceled() ){ 
				return Status.CANCEL_STATUS;
			}
			else {
				// An empty map ends the cycle without scheduling another run.
				if ( statusIDsToRefreshOnAnInterval.size() > 0 ) {

					updateStatusesToBeRefreshed();

					synchronized (statusIDsToRefreshOnAnInterval) {
						// This check runs under the map's monitor, which close also holds when it
						// cancels. A cancel made before this point therefore stops the reschedule.
						if ( monitor.isCanceled() ){ 
							return Status.CANCEL_STATUS;
						}
						else {
							schedule(getStatusRefreshJobInterval());
							return Status.OK_STATUS;
						}
					}
				}
				else {
					//nothing for service to do right now, so don't reschedule me
					return Status.OK_STATUS;
				}
			}

		}
	}
	
}
