/*
 * Abstract base for one extension's section on the status preference page; a subclass supplies
 * getGroupTitle and createContents. createGroup wraps that content in a titled Group that fills
 * the parent's width. resetToDefaults and performOk are the hooks that StatusPreferences calls.
 * The parent page is stored so the subclass can reach it.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class StatusUpdatrUI extends PreferencePage {
	
	private PreferencePage statusUpdatrPage;
	
	public StatusUpdatrUI() {
		this.setPreferenceStore(StatusUpdatesActivator.getDefault().getPreferenceStore());
	}
	
	public void createGroup(Composite parent) {

		Group page = new Group(parent, SWT.NONE);
		page.setText(getGroupTitle());

		FormLayout groupLayout = new FormLayout();
		groupLayout.marginHeight = 10;
		groupLayout.marginWidth = 10;

		// The content fills the group through FillLayout; groupLayout above is built but never
		// set.
		page.setLayout(new FillLayout());

		// GridData suits the one-column GridLayout that StatusPreferences gives the parent.
		GridData groupLayoutData = new GridData(GridData.FILL_HORIZONTAL);

		page.setLayoutData(groupLayoutData);

		createContents(page);
	}
	
    public void resetToDefaults() {
    	performDefaults();
    }

    /**
     * Default does nothing and accepts; subclasses that store values override it.
     */
    public boolean performOk() {
    	return true;
    }
	
	public abstract String getGroupTitle();
	
	public void setStatusUpdatrParentPage(PreferencePage statusUpdatrPage) {
		this.statusUpdatrPage = statusUpdatrPage;
	}

    public PreferencePage getStatusUpdatrParentPage() {
    	return statusUpdatrPage;
    }
}
