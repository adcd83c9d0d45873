package com.ibm.lconn.client.launcher;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.UIJob;

/**
 * Connections Launcher Folder Item which acts as a Group Item for all Connections items.
 * This class determines if any of the Connections bookmarks can be added to the launcher.
 * If yes, adds them dynamically.
 *
 */
public class ConnectionsFolderItem extends LauncherContributionItem {

	@Override
	public void menuAboutToShow(IMenuManager menu) 
	{
		super.menuAboutToShow(menu);
	}
	
	/**
	 * Determines if any of the Connections bookmarks can be added to the launcher.
	 * If yes, adds them dynamically.
	 */
	@Override
	public void launch(int accelerator ) {
		super.launch(accelerator);

		// An enabled, available account leads to the bookmarks job being scheduled. Otherwise the
		// user is sent to the preferences page to set one up.
		if (connectionsPreferencesAreSet()){
			addLaunchItemsAndRemoveMoreItem();
		}else{
			openPreferencePage();
		}
	}
	
	@Override
	public void launch(IWorkbenchWindow workbenchWindow) 
	{
		super.launch(workbenchWindow);
	}
	
	/**
	 * Returns whether the Connection preferences are set.
	 * 
	 * @return
	 */
	protected static boolean connectionsPreferencesAreSet()
	{
		// Both checks must pass; Extensions.scheduleAddRemoveJob tests the same pair.
		AccountsHelper accountsHelper = AccountsHelper.getDefault();
		boolean enabled = accountsHelper.isAccountEnabled() && accountsHelper.isConnectionsAccountAvailable();
		if (enabled)
			return true;
		else
			return false;
	}

	/**
	 * Adds the bookmarks to the launcher and removes the "More ..." bookmark.
	 */
	private void addLaunchItemsAndRemoveMoreItem()
	{
		try {
			Extensions.getInstance().scheduleAddRemoveJob();;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the Connections preferences page.
	 */
	private void openPreferencePage()
	{
		// A UIJob runs runInUIThread on the display thread, which is where the SWT preference
		// dialog has to be created.
		UIJob job = new UIJob("") {
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				try 
				{
					// Any exception while opening the dialog is returned as an error status of the job.
					PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(), "ConnectionsPreferencePage", null, null);
					preferenceDialog.open();
				} 
				catch (Exception e) 
				{
					return new Status(IStatus.ERROR, ConnectionsFolderItem.class.getName(), e.getMessage(), e);
				}
				
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}
}
