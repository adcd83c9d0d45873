/*
 * Reacts to workbench part events only for the part with id "com.ibm.lconn.statusupdates.ui.view"
 * and logs every event at FINE. Activating that view turns on a command context, and deactivating
 * it turns that context off. Hiding the view stops its polling and records the time. Showing it
 * again restarts polling over the hidden interval. The other events are only logged or ignored.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class StatusViewPartListener implements IPartListener2
{
	private static final String STATUS_UPDATES_CONTEXT       = "com.ibm.lconn.statusupdates.context"; //$NON-NLS-1$
	/**
	 * Only the latest activation is kept; partDeactivated ends exactly that one.
	 */
	private IContextActivation  contextActivation            = null;
	/**
	 * Stays null until the view has been hidden once, so the first showing does not restart
	 * polling.
	 */
	private Long                timeWhenPartWasHidden        = null;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partActivated(IWorkbenchPartReference partRef)
	{
		logFine("partActivated:" + partRef.getPartName()); //$NON-NLS-1$
		if(thisIsOurPart(partRef) == true) {
			// The context service is taken from the part's own site, so the context is scoped to
			// that site.
			IContextService contextService = (IContextService) partRef.getPart(false).getSite().getService(IContextService.class);
			contextActivation = contextService.activateContext(STATUS_UPDATES_CONTEXT);
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partBroughtToTop(IWorkbenchPartReference partRef)
	{
		
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partClosed(IWorkbenchPartReference partRef)
	{
		logFine("partClosed:" + partRef.getPartName()); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partDeactivated(IWorkbenchPartReference partRef)
	{
		logFine("partDeactivated:" + partRef.getPartName()); //$NON-NLS-1$
		if(thisIsOurPart(partRef) == true) {
			IContextService contextService = (IContextService) partRef.getPart(false).getSite().getService(IContextService.class);
			if(contextActivation != null) contextService.deactivateContext(contextActivation);
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partHidden(IWorkbenchPartReference partRef)
	{
		logFine("partHidden:" + partRef.getPartName()); //$NON-NLS-1$
		if(thisIsOurPart(partRef) == true) {
			StatusUpdatesView.getInstance().cancelPolling();
			// Overwritten on every hide, so a restart covers only the most recent hidden span.
			timeWhenPartWasHidden = new Long(System.currentTimeMillis());
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partInputChanged(IWorkbenchPartReference partRef)
	{
		
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partOpened(IWorkbenchPartReference partRef)
	{
		logFine("partOpened:" + partRef.getPartName()); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partVisible(IWorkbenchPartReference partRef)
	{
		logFine("partVisible:" + partRef.getPartName());	 //$NON-NLS-1$
		if(thisIsOurPart(partRef) == true) {
			if(timeWhenPartWasHidden != null) {
				long timeWhenPartWasShown = System.currentTimeMillis();
				
				/* Restart polling covering the time the part was hidden	*/
				StatusUpdatesView.getInstance().startPolling(timeWhenPartWasHidden, timeWhenPartWasShown);
			}
		}
	}
	
	
	/**
	 * Matches on the exact part id; a null reference is never ours.
	 */
	private boolean thisIsOurPart(IWorkbenchPartReference partRef) {
		if(partRef != null) {
			/* Get the id of this part							*/
			String id = partRef.getId();
			
			/* Is the part is our part (status updates part)	*/
			if(id.equals("com.ibm.lconn.statusupdates.ui.view")) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/** 
	 * Helper method to perform logging
	 * 
	 * @param str Message to be logged
	 */
	private void logFine(String str) {
		// The activator may return no logger, and then nothing is logged.
		Logger statusLogger = StatusUpdatesActivator.getLogger();

		/* Generate the debug log message if it is wanted						*/
		if(statusLogger != null && statusLogger.isLoggable(Level.FINE)) {
			statusLogger.fine(str);
		}
	}
}
