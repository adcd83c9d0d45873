/*
 * Switches a composite between the system wait cursor and its default cursor. Each change runs
 * through syncExec on the composite's display, so a caller off the UI thread blocks until the
 * change is applied. Calls made after the composite is disposed do nothing.
 */
package com.ibm.lconn.statusupdates;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CursorUtil {
    private Composite _parent;

    public CursorUtil(Composite parent) {
        if (parent == null)
            throw new NullPointerException();
        _parent = parent;
    }
	/**
	 * Show wait (hourglass) cursor
	 */
	public void showWaitCursor() {
		//show “wait” cursor
		if (!_parent.isDisposed()) {
			_parent.getDisplay().syncExec( new Runnable() {
				public void run() {
			        _parent.setCursor( _parent.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );				
				}
	        });
		}
	}
	/**
	 * Cancel wait (hourglass) cursor
	 */
	public void cancelWaitCursor() {
		// cancel “wait” cursor
		if (!_parent.isDisposed()) {
			_parent.getDisplay().syncExec( new Runnable() {
				public void run() {
  			      // A null cursor makes the composite fall back to the default cursor.
  			      _parent.setCursor( null );
				}
	        });
		}
	}
}
