/*
 * Backs a workbench context-menu action that clears the business-card cache entry for one selected
 * person. selectionChanged stores the structured selection and enables the action for any single
 * element, with no check on the service URL. run builds an IBCPersonId from the stored selection
 * through getUserId and getId. It then schedules a background job that passes that id to
 * BusinessCardService.clearCache. Contact ids go straight into the email key here, with no test
 * for Notes-style names. setActivePart only records the workbench display.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ProfileBusinessCardContextMenuDelegate implements
		IObjectActionDelegate {

	private Display display = null;

	/**
	 * Last structured selection seen. run reads it through getUserId, so selectionChanged must
	 * have stored one before the action runs.
	 */
	private IStructuredSelection selection = null;

	/**
	 * Constructor for ProfileBusinessCardContextMenuDelegate.
	 */
	public ProfileBusinessCardContextMenuDelegate() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// May be null when no element is recognised; that null is passed on to clearCache
		// unchanged.
		final IBCPersonId user = getUserId();

		// Clearing runs in a job, so run returns without waiting for the cache to be cleared.
		Job clearProfileCache = new Job("Clear User Cache") {
			protected IStatus run(IProgressMonitor monitor) {
				BusinessCardService.clearCache(user);

				return Status.OK_STATUS;
			}
		};

		// Kick off the clear job.
		clearProfileCache.schedule();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		display = targetPart.getSite().getWorkbenchWindow().getWorkbench()
				.getDisplay();
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;

		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
			// Any single-element structured selection enables the action.
			if (this.selection.size() == 1) {
				enabled = true;
			}
		}

		action.setEnabled(enabled);

	}

	/**
	 * Generates unique identifier for selected person
	 * 
	 * @return Unique identifier for selected object
	 */
	private IBCPersonId getUserId() {
		// Default id is null
		BCPersonIDimpl ans = null;

		// Each recognised element overwrites ans, so the last PersonSelection or LiveNameSelection
		// in the selection decides the id.
		if (this.selection.size() > 0) {
			@SuppressWarnings("unchecked")
			Iterator<?> iter = this.selection.iterator();
			while (iter.hasNext()) {
				Object sel = iter.next();
				if (sel instanceof PersonSelection) {
					PersonSelection ps = (PersonSelection) sel;
					ans = getId(ps.getPerson());
				} else if (sel instanceof LiveNameSelection) {
					LiveNameSelection lns = (LiveNameSelection) sel;
					LiveName liveName = lns.getLiveName();

					if (liveName instanceof Person) {
						ans = getId((Person) liveName);
					} else {
						ans = new BCPersonIDimpl();

						// The contact id fills both email and stid whatever its form, e.g. an id
						// like "CN=User/O=Org" also lands in email.
						ans.set("email", liveName.getContactId());
						ans.set("stid", liveName.getContactId());
						ans.set("name", liveName.getDisplayName());
						if (liveName.getCommunityId() != null)
							ans.set("stcomm", liveName.getCommunityId());
					}
				} else {
					// If we don't recognize anything to work with, then just leave it
				}
			}
		}
		return ans;
	}

	/**
	 * Generates unique identifier from Person object
	 * 
	 * @param person
	 *            Person object to find unique identifier for
	 * @return Built BCPersonIDimpl data object
	 */
	private BCPersonIDimpl getId(Person person) {
		BCPersonIDimpl ans = new BCPersonIDimpl();

		DirectoryInfo dirInfo = person.getDirectoryInfo();

		// Directory data is used only when both MailAddress and Name exist; stid and stcomm then
		// stay unset.
		if (null != dirInfo && dirInfo.hasKey("MailAddress") && dirInfo.hasKey("Name")) {
			ans.set("email", (String) dirInfo.get("MailAddress"));
			ans.set("name", (String) dirInfo.get("Name"));
		} else {
			ans.set("email", person.getContactId());
			ans.set("stid", person.getContactId());
			ans.set("name", person.getDisplayName());
			if (person.getCommunityId() != null)
				ans.set("stcomm", person.getCommunityId());
		}

		return ans;
	}

}
