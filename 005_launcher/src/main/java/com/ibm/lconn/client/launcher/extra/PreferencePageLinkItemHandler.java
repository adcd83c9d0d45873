/*
 * Opens the preference dialog at the page with id ConnectionsPreferencePage when the launcher item
 * built by XMLGenerator runs this handler; the listener, attribute and dispose methods only print
 * a line and keep no state.
 */
package com.ibm.lconn.client.launcher.extra;

import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.ExecutionException;
import org.eclipse.ui.commands.IHandler;
import org.eclipse.ui.commands.IHandlerListener;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class PreferencePageLinkItemHandler implements IHandler {
	/**
	 * Handler for the preference page launcher item. On execution it opens
	 * the Connections preference page.
	 */

    public void addHandlerListener(IHandlerListener listener) {	System.out.println("added listener");}

    public void dispose() {					System.out.println("added listener");}

    public Object execute(Map map) throws ExecutionException {
    	System.out.println("added listener");
    	// The active shell of the default display parents the dialog; the null ids leave the page
    	// list unfiltered, and no data is passed.
    	PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
    			Display.getDefault().getActiveShell(),
                "ConnectionsPreferencePage", null, null);
        dialog.open();
        return null;
    }

    /**
     * Returns null, so no attribute values are exposed.
     */
    public Map getAttributeValuesByName() {	System.out.println("added listener");return null;}

    public void removeHandlerListener(IHandlerListener listener) {System.out.println("added listener");}
}
