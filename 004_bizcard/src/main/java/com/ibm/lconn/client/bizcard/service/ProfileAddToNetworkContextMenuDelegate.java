/*
 * Backs a workbench context-menu action that opens a network invitation dialog for one selected
 * person. The workbench calls selectionChanged, which stores the structured selection. It enables
 * the action only when exactly one element is selected and the profile service has a non-empty
 * base URL. When run is invoked, getUserId and getId turn the stored selection into an
 * IBCPersonId, which is passed to NetworkInvitationDialog. The selection field is the state shared
 * between these calls, so run expects selectionChanged to have stored a structured selection
 * first. setActivePart only records the workbench display.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ProfileAddToNetworkContextMenuDelegate implements IObjectActionDelegate {
    private Display display = null;

    /**
     * Last structured selection passed to selectionChanged, read by getUserId when the action
     * runs. A selection that is not structured leaves the earlier value in place.
     */
    private IStructuredSelection selection = null;

    /**
     * Constructor for ProfileAddToNetworkContextMenuDelegate.
     */
    public ProfileAddToNetworkContextMenuDelegate() {
        super();
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // Nothing opens when no selected element is a PersonSelection or a LiveNameSelection.
        IBCPersonId user = getUserId();
        if (user != null) {
            new NetworkInvitationDialog(user);
        }
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        display = targetPart.getSite().getWorkbenchWindow().getWorkbench().getDisplay();
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        boolean enabled = false;

        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // Only a single-element selection can enable the action; an empty or multi-element
            // selection leaves it disabled.
            if (this.selection.size() == 1) {
                // The base URL is read again on every selection change, so the enabled state
                // follows the service's current setting.
                String baseUrl = ProfileService.getInstance().getBaseUrl();

                // If Profiles URL not set don't turn on invite menu.
                if (null != baseUrl && !baseUrl.equals("")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }

        // Runs for every selection change, including selections that are not structured, so the
        // action is always set enabled or disabled here.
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

        // Each recognised element overwrites ans, so with several elements the last
        // PersonSelection or LiveNameSelection decides the result. Unrecognised elements keep the
        // previous value.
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

                    // A live name that is also a Person goes through getId, which can use
                    // directory data; any other live name is built from its contact id.
                    if (liveName instanceof Person) {
                        ans = getId((Person) liveName);
                    } else {
                        ans = new BCPersonIDimpl();
                        String email = liveName.getContactId();
                        if (null != email && !email.equals("")) {
                            if (email.indexOf("/") < 0 && !email.startsWith("CN=")) {
                                ans.set("email", email);
                            } else {
                                ans.set("notesId", email);
                            }
                        }
                        // The raw contact id is stored as "stid" even when it is null or empty, in
                        // addition to any email or notesId set above.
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
        // Null when the selection is empty or holds no PersonSelection or LiveNameSelection; run
        // then opens nothing.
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

        // Directory data is used only when it has both MailAddress and Name. In that case just
        // email and name are set, and stid, notesId and stcomm stay absent.
        if (null != dirInfo && dirInfo.hasKey("MailAddress") && dirInfo.hasKey("Name")) {
            ans.set("email", (String) dirInfo.get("MailAddress"));
            ans.set("name", (String) dirInfo.get("Name"));
        } else {
            // Without full directory data, the same slash and "CN=" test as in getUserId decides
            // between email and notesId.
            String email = person.getContactId();
            if (null != email && !email.equals("")) {
                if (email.indexOf("/") < 0 && !email.startsWith("CN=")) {
                    ans.set("email", email);
                } else {
                    ans.set("notesId", email);
                }
            }
            ans.set("stid", person.getContactId());
            ans.set("name", person.getDisplayName());
            if (person.getCommunityId() != null)
                ans.set("stcomm", person.getCommunityId());
        }

        return ans;
    }

}
