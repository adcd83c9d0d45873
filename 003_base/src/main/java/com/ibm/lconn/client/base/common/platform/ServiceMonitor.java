/*
 * Tracks whether a named remote service can be reached, with one shared instance per service name
 * kept in a static map. Callers ask isAvailable, which at most once per refresh interval opens an
 * HTTP GET to the monitored URL, follows 301/302 redirects by hand and counts a 2xx code as
 * available. Consecutive failures are counted. At the configured maximum the service is either
 * disabled until restart or, with the UI enabled, the user is asked to retry or give up while the
 * checking thread waits. Network offline and online events, and the static setAll and reset
 * methods, switch the disabled-until-restart flag that overrides every check.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.rcp.offline.api.service.INetworkAware;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelper;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;
import com.ibm.rcp.security.auth.login.CanceledLoginException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class ServiceMonitor {

/**	Returns the Default Browser User Agent.
@return	The default browser user agent*/

	private static String _userAgent = null;
	
	/**
	 * Built on the first call and cached for all monitors; every check request and every redirect
	 * sends this value as its User-Agent header.
	 */
	public static String getUserAgent(){
		if(_userAgent == null){
			_userAgent = UserAgentHelper.getUserAgent("BizCard");
		}
		return _userAgent;
	}

	private String urlToMonitor;
	private String serviceName;
	private boolean uiIsEnabled = false;
	private boolean available = false;
	/**
	 * When true, isAvailable returns false without any network check and setAvailable is ignored.
	 * It stays set until reset, NetworkAware or the static setters clear it.
	 */
	private boolean serviceUnavailableTillRestart = false;
	/**
	 * Counts checks that ended in a logged login failure. At 3 the next check returns unavailable
	 * and the count starts again at 0.
	 */
	private int loginExceptionCount = 0;
	private boolean userCanceledLogin = false;
	private boolean userUnableToLogin = false;
	/**
	 * Holds the time in milliseconds of the last recorded result, not an elapsed time; a value of
	 * 0 makes the next isAvailable call check at once.
	 */
	private long timeSinceLastCheck = 0;
	/**
	 * Milliseconds between checks; init replaces this default with the configured retry interval.
	 */
	private long refreshInterval = 30000;
	private long unAvailableRetryCount = 0;
	/**
	 * Number of consecutive unavailable results that triggers checkMaxRetries; with the default of
	 * 3, the third false in a row reaches the limit.
	 */
	private long unAvailableMaxRetries = 3;
	private Logger logger = Activator.getLogger();
	private Handler xpdHTTPLoggerHandler = null;

	private static Map serviceMonitors = null;
	private static boolean setAllMonitorsUnavailableTillRestart = false;
	
	private static synchronized Map getServiceMonitors(){
		if(serviceMonitors == null){
			serviceMonitors = new HashMap();
		}
		
		return serviceMonitors;
	}
	
	/**
	 * Keyed by service name alone: a second call with the same name returns the existing monitor,
	 * and its URL argument is ignored. A new monitor inherits the global disabled state but is not
	 * initialised, so callers must call init to load the configured interval, retry limit and UI
	 * setting.
	 */
	public static synchronized ServiceMonitor getInstance(String serviceName, String urlToMonitor){
		Map serviceMonitors = getServiceMonitors();
		
		ServiceMonitor serviceMonitor = (ServiceMonitor)serviceMonitors.get(serviceName);
		if(serviceMonitor == null){
			serviceMonitor = new ServiceMonitor(serviceName, urlToMonitor);
			if(setAllMonitorsUnavailableTillRestart){
				serviceMonitor.setUnAvailableTillNextRestart(true);
			}
			serviceMonitors.put(serviceName, serviceMonitor);
		}
		
		return serviceMonitor;
	}
	
	/**
	 * Disables every registered monitor and records the choice, so monitors that getInstance
	 * creates later start disabled as well.
	 */
	public static synchronized void setAllMonitorsUnAvailableTillRestart(){
		Iterator i = getServiceMonitors().keySet().iterator();
		
		while (i.hasNext()) {
			ServiceMonitor monitor = (ServiceMonitor)serviceMonitors.get(i.next());
			monitor.setUnAvailableTillNextRestart(true);
		}
		
		setAllMonitorsUnavailableTillRestart = true;
	}
	

	public static synchronized void setAllMonitorsAvailableTillRestart(){
		Iterator i = getServiceMonitors().keySet().iterator();
		
		while (i.hasNext()) {
			ServiceMonitor monitor = (ServiceMonitor)serviceMonitors.get(i.next());
			monitor.setUnAvailableTillNextRestart(false);
		}
		
		setAllMonitorsUnavailableTillRestart = false;
	}
	
	/**
	 * Clears each monitor's counters, flags and last-check time. Because reset also clears the
	 * disabled flag, passing true reapplies the current global disabled state afterwards, while
	 * false leaves every monitor enabled.
	 */
	public static synchronized void resetAllMonitors(boolean resetUnavailableState){
		Iterator i = getServiceMonitors().keySet().iterator();
		
		while (i.hasNext()) {
			ServiceMonitor monitor = (ServiceMonitor)serviceMonitors.get(i.next());
			monitor.reset();
			if(resetUnavailableState){
				monitor.setUnAvailableTillNextRestart(setAllMonitorsUnavailableTillRestart);
			}
		}
	}
	
	public ServiceMonitor(String serviceName, String urlToMonitor){
		this.urlToMonitor = urlToMonitor;
		this.serviceName = serviceName;
	}
	
	public void init(){
			this.uiIsEnabled = Activator.getDefault().serviceMonitorUIisEnabled();
			// The configured value is in minutes: for example 2 becomes 2 * 1000 * 60 = 120000 ms.
			this.refreshInterval = Activator.getDefault().getRetryInterval() * 1000L * 60L;
			this.unAvailableMaxRetries = Activator.getDefault().getRetryMax();
			// A configured URL replaces the one given to the constructor only when it is neither
			// null nor empty.
			String serviceURLToMonitor = Activator.getDefault().getServiceURLToMonitor(serviceName);
			if(serviceURLToMonitor != null && !serviceURLToMonitor.equals("")){
				this.urlToMonitor = serviceURLToMonitor;
			}
			(new NetworkAware()).init();
	}
	
	public synchronized void setAvailable(boolean avail) {	
		internalSetAvailable(avail);
	}
	
	private void internalSetAvailable(boolean avail){
		// While the monitor is disabled until restart, a result is dropped entirely, including the
		// last-check time, so checks resume as soon as the flag is cleared.
		if(!serviceUnavailableTillRestart){
			logFine("Setting " + this.toString() + " available state to: " + avail);
			// Must run before available is assigned, because it compares the new result with the
			// previous one.
			incrementUnAvailableRetryCount(avail);
			available = avail;
			updateLastCheckTime();
		}
	}

	private void incrementUnAvailableRetryCount(boolean avail) {
		// Only a change from unavailable to available resets the count, and repeated successes
		// leave it alone. Each failure adds one, so the limit counts failures since the last
		// recovery or retry.
		if(avail && !available){
			logFine(this.toString() + " has become available, reseting retry count");
			unAvailableRetryCount = 0;
		}
		else if(!avail){
			unAvailableRetryCount++; 
			logFine(this.toString() + " is unavailable, incrementing retry count to:" + unAvailableRetryCount);
			checkMaxRetries();
		}
	}

	private void checkMaxRetries() {
		if(unAvailableRetryCount >= unAvailableMaxRetries){
			logFine("Reached max unavailable retry count for " + this.toString());
			// This runs inside the caller's synchronized isAvailable or setAvailable, so with the
			// UI enabled this monitor stays locked until the user answers.
			if(uiIsEnabled){
				promptUserToRetryOrDisableTillNextRestart();
			}
			else{
				internalSetUnAvailableTillNextRestart(true);
			}
		}
	}

	private void promptUserToRetryOrDisableTillNextRestart() {
		// The calling thread holds lock while scheduling the UI job and releases it only inside
		// wait, so the dialog's notify cannot arrive before the wait starts and be lost.
		final Object lock = new Object();
		synchronized (lock) {
		(new UIJob("Prompting User to Retry Service...") {
			@Override
			public IStatus runInUIThread(IProgressMonitor arg0) {
				//Be paranoid about runtime exception
				try{
					String cancel = Activator.getResourceString("str.service.monitor.dialog.cancel"); //$NON-NLS-1$
					String retry = Activator.getResourceString("str.service.monitor.dialog.retry"); //$NON-NLS-1$
					String[] options = { retry, cancel };
					String title = Activator.getResourceString("str.service.monitor.dialog.title"); //$NON-NLS-1$
					String message = MessageFormat.format(Activator.getResourceString("str.service.monitor.dialog.message"), new Object[] { getDisplayName()}); //$NON-NLS-1$
					RetryDialog dialog = new RetryDialog(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), title, null,
							message, MessageDialog.INFORMATION, options, 0, lock);
					// The dialog does not block on open, so the job returns at once; a button
					// press or closing the dialog later releases the waiting thread.
					dialog.open();
				}
				catch(RuntimeException e){
					// If building or opening the dialog fails, the waiting thread is still
					// released so it does not wait forever.
					synchronized (lock) {
						lock.notifyAll();
					}
				}
				return Status.OK_STATUS;
			}
		}).schedule();
		
		try{
				lock.wait();
		} catch( InterruptedException ex ) {}
		}
	}

	/**
	 * Two-button, non-blocking dialog whose button indexes follow the options order: index 0
	 * retries and index 1 disables the service until restart.
	 */
	private class RetryDialog extends MessageDialog {
		
		final int RETRY_ID = 0;
		final int CANCEL_ID = 1;
		Object lock;
	
		public RetryDialog(Shell parentShell, 
						    String dialogTitle, 
						    Image dialogTitleImage,
						    String dialogMessage, 
						    int dialogImageType, 
						    String[] dialogButtonLabels,
						    int defaultIndex,
						    Object lock){
			super(parentShell, dialogTitle, dialogTitleImage,
					dialogMessage, dialogImageType, dialogButtonLabels,
					defaultIndex);
			
			this.setBlockOnOpen(false);
			this.setShellStyle(SWT.WRAP | SWT.DIALOG_TRIM | SWT.BORDER
					| SWT.CLOSE);
			
			this.lock = lock;
		}
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
		 */
		@Override
		protected void buttonPressed(int buttonId) {
		    if(buttonId == RETRY_ID){
		    	// Retry restarts the count at 0, so the prompt appears again only after another
		    	// unAvailableMaxRetries consecutive failures.
		    	unAvailableRetryCount = 0;
		    }
		    else if(buttonId == CANCEL_ID){
		    	internalSetUnAvailableTillNextRestart(true);
		    }
			notifyWaitingThreadsToContinue();
		    super.buttonPressed(buttonId);
		}
		
		/**
		 * Closing the window counts as giving up: the service is disabled until restart, as with
		 * Cancel.
		 */
		protected void handleShellCloseEvent() {
			notifyWaitingThreadsToContinue();
			internalSetUnAvailableTillNextRestart(true);
		    super.handleShellCloseEvent();
		}

		private void notifyWaitingThreadsToContinue() {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	private void internalSetUnAvailableTillNextRestart(boolean serviceUnavailableTillRestart) {
		logFine("Setting " + this.toString() + " to be unavaible until the next restart to: " + serviceUnavailableTillRestart);
		this.serviceUnavailableTillRestart = serviceUnavailableTillRestart;
	}
	
	public synchronized void setUnAvailableTillNextRestart(boolean serviceUnavailableTillRestart) {
		internalSetUnAvailableTillNextRestart(serviceUnavailableTillRestart);
	}

	/**
	 * With the connections preference off, the answer is false and no state changes. Otherwise a
	 * network check runs only when the monitor is enabled and the refresh interval has passed;
	 * between checks the stored result is returned. Example: with an interval of 120000 ms and the
	 * last check at t = 1000000, a call at t = 1100000 gives 100000, which is not over the
	 * interval, so no request is made.
	 */
	public synchronized boolean isAvailable() {
		final PreferenceHelper prefHelper = PreferenceHelper.getPreferenceHelper();
		if (prefHelper.loadConnections()){
			if(!serviceUnavailableTillRestart){
				if(itsTimeToCheckAvailability()){
					boolean result = checkIfServiceIsAvailable();
					internalSetAvailable(result);
				}
			}
			logFine("Service is available:" + new Boolean(available && !serviceUnavailableTillRestart));
			return available && !serviceUnavailableTillRestart;		
		}
		else{
			logFine("ServiceMonitor : Service is not available due to Connections Enable preference being false");
			return false;
		}
	}
	
	public synchronized void reset(){
		logFine("Resetting " + this.toString() + " to check for availability again");
		serviceUnavailableTillRestart = false;
		unAvailableRetryCount = 0;
		available = false;
		loginExceptionCount = 0;
		userCanceledLogin = false;
		userUnableToLogin = false;
		timeSinceLastCheck = 0;
		unAvailableRetryCount = 0;
	}
	
	/**
	 * The test is strictly greater: a call exactly one interval after the last check still uses
	 * the stored result.
	 */
	private boolean itsTimeToCheckAvailability() {
		long now = System.currentTimeMillis();
		return (now - timeSinceLastCheck) > refreshInterval;
	}

	private void updateLastCheckTime() {
		timeSinceLastCheck = System.currentTimeMillis();
	}
	
	private Handler getLogHandler(){
		if(xpdHTTPLoggerHandler == null){
			// Listens on the platform HTTP logger while the connection is opened. A SEVERE record
			// carrying a CanceledLoginException, tested first, marks the login as cancelled; one
			// carrying any other LoginException marks it as failed.
			xpdHTTPLoggerHandler = new Handler() {
				public void close() {}
				public void flush() {}
				public void publish(LogRecord record) {
					if( record.getLevel().equals(Level.SEVERE) && record.getThrown() instanceof CanceledLoginException){
						logFine("Caught User Canceled Log record");
						userCanceledLogin = true;
					}
					else if( record.getLevel().equals(Level.SEVERE) && record.getThrown() instanceof LoginException){
						logFine("Caught User Log In Exception record");
						userUnableToLogin = true;
					}
				}
			};
		}
		
		return xpdHTTPLoggerHandler;
	}
	
	/**
	 * On a failed login the check calls itself again, and each retry raises loginExceptionCount;
	 * once that reaches 3 the next call returns false and restarts the count, which bounds the
	 * recursion. A cancelled login returns false at once. A malformed URL returns false silently,
	 * and any other IOException is printed and returns false.
	 */
	private boolean checkIfServiceIsAvailable() {
				
		boolean availabilityAssessment = false;
		try {
			if(loginExceptionCountHasReachedTheMax()){
				return availabilityAssessment;
			}
				
			logFine("Checking if " + this.toString() + " is available...");

			Logger logger = Logger.getLogger("com.ibm.rcp.net.http.internal");
			// The handler is attached only while the connection is opened and the token added, and
			// it is removed in finally, so only login failures logged in that span are captured.
			logger.addHandler(getLogHandler());

			URL url;
			url = new URL(urlToMonitor);

			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) url.openConnection();

				// add UA and auth tokens to the connection
				connection.setRequestProperty("User-Agent", getUserAgent());
				AccountsHelper.addOAuthToken(connection);
			} finally {
				logger.removeHandler(getLogHandler());
			}
			
			if(userDidNotCancelLogin()){
				if(userWasAbleToLogin()){
					availabilityAssessment = followRedirectsAndDetermineAvailability(availabilityAssessment, connection);
				}
				else{
					availabilityAssessment = checkIfServiceIsAvailable();
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		
		return availabilityAssessment;
	}

	/**
	 * Check-and-clear: true is returned once, and the count starts again at 0 for the next check.
	 */
	private boolean loginExceptionCountHasReachedTheMax() {
		boolean reachedMax = (loginExceptionCount >= 3);
		if(reachedMax){
			loginExceptionCount = 0;
		}
		
		return reachedMax;
	}

	/**
	 * Reading the flag also clears it, so a cancel affects only the check that saw it.
	 */
	private boolean userDidNotCancelLogin() {
		boolean notCanceled = !userCanceledLogin;
		if(userCanceledLogin){
			userCanceledLogin = false;
		}
		return notCanceled;
	}

	/**
	 * Reading clears the flag and counts the failure towards the limit of 3 tested in
	 * loginExceptionCountHasReachedTheMax.
	 */
	private boolean userWasAbleToLogin() {
		boolean canLogin = !userUnableToLogin;
		if(userUnableToLogin){
			loginExceptionCount ++;
			userUnableToLogin = false;
		}
		return canLogin;
	}

	private boolean followRedirectsAndDetermineAvailability(
			boolean availabilityAssessment, HttpURLConnection connection)
			throws MalformedURLException, IOException {
		InputStream is;
		setUserAgentBack();

		// A fresh set for each check; it collects every Location followed, so a redirect cycle
		// ends instead of recursing forever.
		connection = followRedirects(connection, new HashSet());
		is = connection.getInputStream();

		// The code of the final connection decides. A redirect left unfollowed, because of a cycle
		// or a blank Location, still has status 301 or 302 and so counts as unavailable.
		if (isAvailableResponse(connection.getResponseCode())) {
			logFine("Service is Available:" + urlToMonitor);
			availabilityAssessment = true;
		} 

		if ( is != null ){
			// Any IOException from the redirects or from opening the stream passes to
			// checkIfServiceIsAvailable, which reports the service as unavailable.
			readInputStreamToFreeNetworkResource(is);
		}
		
		return availabilityAssessment;
	}

	/**
	 * Follow any 301 or 302 redirection requests
	 * @param urlConnection
	 * @param redirectTargets the Locations already followed for this check
	 * @return the final HTTPUrlConnection at the resolved location
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	 private HttpURLConnection followRedirects(HttpURLConnection urlConnection, Set redirectTargets) throws MalformedURLException, IOException {

		// Only 301 and 302 are followed. Any other status, a missing or blank Location, or a
		// Location already followed, returns the connection as it stands.
		setUserAgentBack();

		// Automatic following is turned off so each hop is handled here, where the User-Agent is
		// set and the OAuth token is added only for the monitored origin.
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("User-Agent", getUserAgent());
		//every redirect to the monitored server adds OAuth tokens to the new request
		if (isSameOriginAsMonitoredUrl(urlConnection.getURL())) {
			AccountsHelper.addOAuthToken(urlConnection);
		}
		
		int status = urlConnection.getResponseCode();

		if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
			String newUrl = urlConnection.getHeaderField("Location");
			// Set.add returns false for a Location already seen. Example: A redirects to B, B to
			// A, then A to B again; B is already in the set, so the connection for A is returned
			// with its 302 status. The start URL is never added, so the cycle is caught one hop
			// later.
			if (newUrl != null && !newUrl.trim().equals("") && redirectTargets.add(newUrl)) {
				// The new connection gets no OAuth token here; the recursive call adds it if the
				// target shares the monitored origin.
				HttpURLConnection conn2 = (HttpURLConnection) new URL(newUrl).openConnection();

				conn2.setInstanceFollowRedirects(false);
				conn2.setRequestMethod("GET");
				//every redirect adds UA header to the new request
				
				conn2.setRequestProperty("User-Agent", getUserAgent());
				return (followRedirects(conn2, redirectTargets));
			}
		}
		return (urlConnection);
	}

	
	private boolean isSameOriginAsMonitoredUrl(URL target) {
		try {
			URL base = new URL(urlToMonitor);
			int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
			int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
			return base.getProtocol().equalsIgnoreCase(target.getProtocol())
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& basePort == targetPort;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	 /**
	  * Determine is a specific (known) response code implies availability
	  * @param code The HTTP response code
	  * @return Is the HTTP response code considered available
	  */
	 private boolean isAvailableResponse(int code) {
		 // Only 200, 201, 202, 203 and 204 count as available; 401, redirects and every other code
		 // do not.
		 boolean available;
		 switch (code) {
		 case HttpURLConnection.HTTP_OK:
		 case HttpURLConnection.HTTP_CREATED:
		 case HttpURLConnection.HTTP_ACCEPTED:
		 case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
		 case HttpURLConnection.HTTP_NO_CONTENT:
			 available = true;
			 break;
		 case HttpURLConnection.HTTP_UNAUTHORIZED:
		 default:
			 available = false;
			 break;
		 }
		return available;
	}

	/**
	 * 
	 * Reads all of the bytes from the input stream and closes it.
	 * This is used ensure that the underlying implementation frees up the connection
	 * so it can be reused.
	 * 
	 * @param	inStream <code>InputStream</code> to read bytes from the connection.
	 */
	private void readInputStreamToFreeNetworkResource(InputStream inStream) {
		// Read and close failures are ignored, since the assessment has already been made.
		byte[] byteBuffer = new byte[1024];
		try {
			while ( inStream.read(byteBuffer) != -1 ) {
			}
		} catch (IOException e) {
		} finally {
			try{
				inStream.close();
			}
			catch (IOException e) {
			}
		}
	}


	private String getDisplayName() {
		// Looks up the localised name under the key "str." followed by the service name. The retry
		// dialog shows it, and log messages include it through toString.
		return Activator.getResourceString("str." + serviceName);
	}
	
	private void logFine(String message){
		if(logger.isLoggable(Level.FINE)){
			logger.fine(message);
		}
	}
	
	/**
	 * Passes the platform's network events to this monitor: going offline or disconnecting
	 * disables it until restart, and going online or reconnecting clears that flag. Both
	 * offlineRequested and onlineRequested return true. Clearing the flag leaves the last result
	 * and the retry count as they were.
	 */
	public class NetworkAware implements INetworkAware {

		IOfflineServiceHelper _helper;

		public INetworkAware init() {
			// Each call to the outer init creates a new listener and registers it with the helper
			// factory.
			_helper=IOfflineServiceHelperFactory.INSTANCE.create(this);
			return this;
		}


		public IOfflineServiceHelper getOfflineServiceHelper() {
			return _helper;
		}

		public boolean offlineRequested() {
			return true;
		}

		public void offlineRequestCancelled() {
		}

		public void offlineStateChanged() {	
		}

		public void onlineRequestCancelled() {
		}

		public boolean onlineRequested() {
			return true;
		}

		public void disconnected() {
			setUnAvailableTillNextRestart(true);
		}

		public void goOffline() {
			setUnAvailableTillNextRestart(true);
		}

		public void reconnected() {
			setUnAvailableTillNextRestart(false);
		}

		public void goOnline() {
			setUnAvailableTillNextRestart(false);
		}

	}

	@Override
	public String toString() {
		return "Service Monitor for: " + getDisplayName() + " at url " + urlToMonitor;
	}
	
	// Intentionally does nothing.
	private static void setUserAgentBack() {
	}	
}
