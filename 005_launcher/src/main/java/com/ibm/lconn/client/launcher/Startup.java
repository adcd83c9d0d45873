package com.ibm.lconn.client.launcher;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Defers adding the launcher items to a background job so earlyStartup returns without waiting for
 * them.
 */
public class Startup implements IStartup {
	
	/*
	 * Schedules the job that adds the Connections launcher items
	 */
	public void earlyStartup() {
		// I'm using a job so that the main thread is not blocked
		// while extensions are added and others extensions are being
		// collected
		Job job = new AddLauncherItemsJob();
		// A system job is hidden from the progress views, so users never see it run.
		job.setSystem(true);
		job.setPriority(Job.LONG);
		// The job waits 2000 ms before it becomes eligible to run.
		job.schedule(2000L);
	}

	/**
	 * This job actually adds the extension
	 */
	private class AddLauncherItemsJob extends Job {
		
		public AddLauncherItemsJob() {
			super("Adding Connections Links to Launch Menu");
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				long startTime = System.currentTimeMillis();
			
				Extensions.getInstance().addInitialLauncherItems();
	
				long endTime = System.currentTimeMillis();
				logFine("Took " + (endTime-startTime) + " ms to add the launcher items");
			} catch (Exception e) {
				Logger logger = Logger.getLogger(getClass().getPackage().getName());
				logger.log(Level.WARNING, "Wasn't able to add Connections Launcher Items", e);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * The logger is named after this package, the same one the job uses for warnings.
	 */
	private void logFine(String message) {
		Logger logger = Logger.getLogger(getClass().getPackage().getName());
		logger.fine(message);
	}
}
