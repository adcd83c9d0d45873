/*
 * A Thread subclass that never runs on its own. start() hands the RunnableWrapper to the
 * WorkManager as daemon work, and the Thread accessors forward to that wrapper, so they report on
 * the WorkManager thread executing the command.
 */
package com.ibm.lconn.core.concurrent;

import com.ibm.websphere.asynchbeans.WorkException;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

public class ThreadWrapper extends Thread {

	private WorkManager wm;
	private RunnableWrapper runnableWrapper;

	private IThread t;
	private WorkItem daemonItem;

	public ThreadWrapper(WorkManager wm, RunnableWrapper runnableWrapper) {
		this.wm = wm;
		this.runnableWrapper = runnableWrapper;
		t = runnableWrapper;
	}

	public int countStackFrames() {
		return t.countStackFrames();
	}

	public ClassLoader getContextClassLoader() {
		return t.getContextClassLoader();
	}

	public void interrupt() {
		t.interrupt();
	}

	public boolean isInterrupted() {
		return t.isInterrupted();
	}

	public void setContextClassLoader(ClassLoader classloader) {
		t.setContextClassLoader(classloader);
	}

	public synchronized void start() {
		// The stored WorkItem marks a started thread, so a second start() fails; synchronized
		// keeps two racing calls from both submitting work.
		if (daemonItem != null) {
			throw new UnableToStartException("The thread has already been started");
		} else {
			try {
				daemonItem = wm.startWork(runnableWrapper, true);
			} catch (WorkException e) {
				throw new UnableToStartException(e);
			}
		}
	}
}
