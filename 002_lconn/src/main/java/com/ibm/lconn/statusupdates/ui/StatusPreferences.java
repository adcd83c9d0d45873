/*
 * Preference page that hosts settings groups contributed by status-updater extensions. The
 * constructor fetches the extensions from the activator. createContents stacks one group per
 * extension that has a UI, in a single-column grid, and gives each UI a link back to this page.
 * Restore Defaults and OK are passed on to each UI in turn, and a Throwable from one is swallowed
 * so the rest still run.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatusPreferences extends PreferencePage implements IWorkbenchPreferencePage {
	
	StatusUpdatrExtension[] sus = null;

	@Override
	protected Control createContents(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout pageLayout = new GridLayout(1, false);
		result.setLayout(pageLayout);
		// When there are no extensions, the page stays empty with no groups.
		if (sus != null) {
			for (int i = 0; i < sus.length; i++) {
				StatusUpdatrUI statusUpdatrUI = sus[i].getStatusUpdatrUI();
				if (statusUpdatrUI != null) {
					statusUpdatrUI.setStatusUpdatrParentPage(this);
					statusUpdatrUI.createGroup(result);
				}
			}
			return result;
		}
		return result;
	}
		
	
	public StatusPreferences() {
		this.setPreferenceStore(StatusUpdatesActivator.getDefault().getPreferenceStore());
		this.sus = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
	}

	@Override
	public void init(IWorkbench workbench) {

	}
	
	protected void performDefaults(){
		// The page's own defaults are reset first, then each extension's.
		super.performDefaults();
		if (sus != null) {
			StatusUpdatrUI statusUpdatrUI;
			for (int i = 0; i < sus.length; i++) {
				try {
					statusUpdatrUI = sus[i].getStatusUpdatrUI();
					if (statusUpdatrUI != null) {
						statusUpdatrUI.resetToDefaults();
					}
				} catch (Throwable e) {
					// do nothing
				}
			}
			return;
		}
	}
	
	public boolean performOk(){
		if (sus != null) {
			StatusUpdatrUI statusUpdatrUI;
			for (int i = 0; i < sus.length; i++) {
				try {
					statusUpdatrUI = sus[i].getStatusUpdatrUI();
					if (statusUpdatrUI != null) {
						statusUpdatrUI.performOk();
					}
				} catch (Throwable e) {
					// do nothing
				}
			}
			
		}
		// Every extension gets to save before the page's own save decides the result.
		return super.performOk();
	}
	
	
	
	

}
