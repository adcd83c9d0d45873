package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * This is a work thread which takes care of fetching and opening the type ahead
 * popup list. It initially waits 500ms. If another job is started during this
 * time period this one is ignored. This is repeated until no jobs are started
 * in the 500ms window. This prevents needless searches while there is typing
 * activity going on. After that the adapter is called to get the results. When
 * this call returns the drawing is done on the ui thread and the drop down is
 * popped up.
 * 
 */
public class TypeAheadThread extends Job {
	private Text _textField;
	private String _initialText;
	private static boolean _enabled = true;
	/**
	 * Shared by all jobs. Each job adds one before sleeping and removes one after waking. A job
	 * that wakes to a non-zero count knows a newer job is still waiting, and it exits.
	 */
	private static AtomicInteger _waitState = new AtomicInteger();
	private TypeAheadDropDown _dropDown = null;

	private String _searchTextDisplayType = null;

	private static long TYPE_AHEAD_DELAY = 500;

	public TypeAheadThread(Text textField, TypeAheadDropDown dropDown) {
		super("OA TypeAhead Service");
		this._dropDown = dropDown;
		this._textField = textField;
		this._initialText = _textField.getText();
		this._searchTextDisplayType = (String) this._textField.getData();
	}

	protected IStatus run(IProgressMonitor monitor) {

        if (!isEnabled())
            return Status.OK_STATUS;


        // A job created while the field is empty never searches.
        if (_initialText.length() == 0){
    		return Status.OK_STATUS;		
        }

		_waitState.incrementAndGet();

		try {
			Thread.sleep(TYPE_AHEAD_DELAY);
		} catch (InterruptedException e) {
			Logger logger = StatusUpdatesActivator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "err.generic", e);
			}
			_waitState.decrementAndGet();
			return Status.OK_STATUS;
		}

		// Check if there are any other thread which have been waiting. If yes
		// we return back controll with the least effort.
		_waitState.decrementAndGet();
		// Typing "a" then "b" within 500 ms: job A raises the count to 1, then job B raises it to
		// 2. A wakes to 1 and exits, while B wakes to 0 and searches.
		if (_waitState.get() > 0)
			return Status.OK_STATUS;

        if (!isEnabled())
            return Status.OK_STATUS;
        
		// Check to see if there is some data string to search for.
        final String endingText = _dropDown.getTextToSearch();

        StatusUpdatesActivator.printthis("TypeAheadThread.java runnning .. ");
		if (endingText==null || endingText.trim().equals("")){
		return Status.OK_STATUS;
		}

		// Get the results for this search string.
		synchronized (_dropDown) {
			_dropDown.setSearchBrowseData(_dropDown.getAdapter().search(endingText));
				/**
				 * This is the UI job which draws the popup with the search
				 * string.
				 */
				UIJob op = new UIJob("OA TypeAhead UI") {
					// Exceptions raised while opening the popup are discarded, and the job still
					// reports OK.
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// open the popup for the search string
							if (endingText != null)
								_dropDown.makeNewPopUp(endingText, _textField);

						} catch (Exception e) {
						}
						return Status.OK_STATUS;
					}
				};
				op.schedule();
		}

		return Status.OK_STATUS;
	}

	public static boolean isEnabled() {
		return _enabled;
	}

}
