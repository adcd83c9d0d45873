/*
 * Builds the community picker of a dialog: a single-selection table that first shows a loading row
 * and is later filled from a CommunityFeed. The table's enabled flag doubles as the loading state:
 * the ResultObject registered under DlgConst.COMMUNITYPICKK disables the table when a default
 * value is set, and loadComTable clears the placeholder and enables it again. On submit,
 * validation rejects a disabled or unselected table, and the result is the CommunityEntry stored
 * as data on the selected row.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CommunityDialog extends BaseDialog {

	public CommunityDialog(Shell parentShell, String title, DisplayData dialogData) {
		super(parentShell, title, dialogData);
	}

	public CommunityDialog(Shell parentShell, String title) {
		super(parentShell, title);
	}

	/**
	 * Lays out a three-column grid whose only child is the table, which spans all three columns
	 * with a 400 by 100 size hint. It then registers the picker's result handler. This must run
	 * before loadComTable, which returns false while the table is null.
	 */
	protected void createPickCommunityArea(Composite parent) {
		_compExisting = new Composite(parent, SWT.NONE);
		GridLayout actLayout = new GridLayout();
		actLayout.numColumns = 3;
		actLayout.verticalSpacing = 16;
		actLayout.marginRight = 1;
		actLayout.marginBottom = 0;
		actLayout.marginHeight = 0;
		actLayout.marginWidth = 0;
		_compExisting.setLayout(actLayout);

		int style = SWT.SINGLE | SWT.BORDER;
		_actTable = new Table(_compExisting, style);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd.widthHint = 400;
		gd.heightHint = 100;
		_actTable.setLayoutData(gd);

		GridData agd = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		_compExisting.setLayoutData(agd);
		_compExisting.setVisible(true);

		_dialogData.addToResultMap(DlgConst.COMMUNITYPICKK, new ResultObject(DlgConst.COMMUNITYPICKK) {
			public boolean validateResult() {
				TableItem[] items = _actTable.getSelection();
				// A disabled table still holds only the loading row, so it counts as no selection
				// and the error dialog is shown.
				if (!_actTable.isEnabled() || items == null || items.length == 0) {
			        MessageDialog.openError(
		        		_shell, 
		        		StatusUpdatesActivator.getResourceString("str_dialog_no_selected_community_title"),
		        		StatusUpdatesActivator.getResourceString("str_dialog_no_selected_community"));
			        return false;
				}
				return true;
			}

			public Object getObjectResult() {
				if (_actTable.isEnabled()) {
					TableItem[] items = _actTable.getSelection();
					// SWT.SINGLE allows at most one selected row, so the first element is the
					// choice; its data is the CommunityEntry set in loadComTable.
					if (items != null && items.length > 0) return items[0].getData();
				}
				return null;
			}

			public void setDefaultValue(Object defaultValue) {
				// Shows a progress row and disables the table until loadComTable replaces it,
				// whatever the default value passed in.
				TableItem item = new TableItem(_actTable, SWT.NONE);
		        item.setText(StatusUpdatesActivator.getResourceString("str_dialog_loading_table"));
		        item.setImage(StatusUpdatesActivator.getImage("icon_progress"));
		        _actTable.setEnabled(false);
			}
		});
	}

	public boolean loadComTable(CommunityFeed feed) {
        if (_actTable == null || _actTable.isDisposed()) {
        	return false;
        }
        // Only a disabled table still holds the loading row, so it is cleared; on an enabled table
        // the old rows stay and the new entries are appended after them.
        if (!_actTable.isEnabled()) _actTable.setItemCount(0);
        
        CommunityEntry[] entries = feed.getArray();
        TableItem item;
        for (int i=0; i<entries.length; i++) {
        	item = new TableItem(_actTable, SWT.NONE);
        	item.setData(entries[i]);
            item.setText(entries[i].getName());
            item.setImage(ComUtil.getIcon(entries[i]));
        }
        
        _actTable.setEnabled(true);
        return true;
	}
}
