package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsAccountLoginListener;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.lconn.client.bizcard.service.MemberProfile;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * View part for status updates. It holds the browser, the current feed and its URL, and the view
 * menu entries for the feeds.
 */
public class StatusUpdatesView extends ViewPart {

    private StatusUpdatrFeedr currentFeed = null;
    private SetStatusComposite setStatus;
    TokenCompatibleWebBrowser webBrowser = null;
    private StatusUpdatrExtension[] extensions;
    /**
     * This is set only by setdefaultfeed and the reconnect UI job. Once it is set, every later
     * reconnectSidebar schedules the reconnect job.
     */
    private String currfeedurl = null;

    private boolean createdActions = false;

    /**
     * These labels are resolved once per instance and also serve as menu item ids in the remove
     * methods.
     */
    private String mynetworkDropDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mynetwork");
    private String myupdatesDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.myupdates");
    private String peopleIAmFollowingDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");
    private String jobNameReconnect = StatusUpdatesActivator.getResourceString("str.su.job.name.reconnect");

    /**
     * The author is static and shared by every view instance. The background job in
     * refreshUserInformation writes it, and both getters read it.
     */
    private static Author loggedinUser = new Author(false);

    private boolean updatedActions = false;

    /**
     * The flag is static, so every instance shares it. The shown code only ever sets it to true,
     * so the menu update in reconnectSidebar happens at most once while the class is loaded.
     */
    static boolean _menuupdated = false;

    /**
     * Called if Communities View is requested. Updates currentFeed so that the counts are accurate for Status Updates Feed.
     */
    public void switchtoCommunitiesView(final String communityId) {
        setcurrentfeedtoCommunities();

        // An id that already starts with the community URL prefix is used as given; any other id
        // gets that prefix. The browser change runs in a UIJob so callers need not be on the UI
        // thread.
        if (communityId.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
            UIJob job = new UIJob("switchcom") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    webBrowser.setUrl(communityId);
                    return Status.OK_STATUS;

                }

            };
            job.schedule();

        } else {
            UIJob job = new UIJob("switchcom") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    webBrowser.setUrl(OpenSocialStatusUpdateHelper._communitySpecificUrl + communityId);
                    return Status.OK_STATUS;

                }

            };
            job.schedule();

        }
    }

    public void switchtoUserSpecificView(String userId) {
        // Unlike switchtoCommunitiesView, this calls setUrl directly on the caller's thread.
        webBrowser.setUrl(OpenSocialStatusUpdateHelper._userSpecificUrl + userId);
    }

    /**
     * Sets the communities feed as the current feed.
     */
    public void setcurrentfeedtoCommunities() {
        // Feed names are compared without case against the localized label. If several feeds
        // match, the last one wins; if none matches, the current feed is left unchanged.
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.communities"))) {
                            currentFeed = feedrs[j];
                        }
                    }
                }
            }
        }
    }

    /**
     * On servers of version 4 and above, sets the "all" feed as the current feed.
     */
    public void setdefaultfeed() {
        // Below version 4, or with no extensions, nothing changes. The URL is set only when a feed
        // named by str.all is found.
        if (StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.all"))) {
                            currentFeed = feedrs[j];
                            currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the feed with the given name as the current feed.
     */
    public void switchtospecificfeed(String feedName) {
        // This uses the same matching rule as setcurrentfeedtoCommunities: case-insensitive, last
        // match wins, unchanged when nothing matches.
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(feedName)) {
                            currentFeed = feedrs[j];
                        }
                    }
                }
            }
        }
    }

    // schedule a job that loads the logged in user's id and name from the profile
    public void refreshUserInformation() {

        StatusUpdatesActivator.printthis("refresh user info .. ");

        Job refreshuser = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.getuserprofile")) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                try {

                    // With no enabled account, or after a cancelled login, the job ends without
                    // contacting the server and leaves the stored user as it was.
                    if (!issueNetworkCalls()) {
                        return Status.OK_STATUS;
                    }

                    // Any exception still ends the job with OK status, keeping whatever fields
                    // were set before the failure.
                    MemberProfile prof;
                    prof = ProfileStatusNew.getMember();
                    loggedinUser.setUserId(prof.getMemberId());
                    loggedinUser.setName(prof.getTitle());
                } catch (Exception e) {
                }

                return Status.OK_STATUS;

            }

        };

        refreshuser.schedule();

    }

    public String getLoggedinuserid() {
        return loggedinUser.getUserId();
    }

    /**
     * This getter is static while getLoggedinuserid is not. Both read the same shared author,
     * which keeps its initial state until a refresh succeeds.
     */
    public static String getLoggedinusername() {
        return loggedinUser.getName();
    }

    private Job _versionjob = null;
    private Job _communityJob = null;

    /**
     * Schedules the version and community jobs, clears the history and registers the preference listeners.
     */
    public void startuptasks() {

        // Both jobs must be assigned before this is called, since the fields start as null.
        _versionjob.setPriority(10);
        _versionjob.schedule();

        _communityJob.setPriority(10);
        // The 2000 ms delay only staggers the community job behind the version job. It does not
        // wait for the version job to finish.
        _communityJob.schedule(2000);

        History.INSTANCE.clearHistory();

        // reconnectSidebar runs this method again, so this registration is repeated on every
        // reconnect.
        StatusUpdatesActivator.getDefault().getPluginPreferences().addPropertyChangeListener(prop);
        addPropertyChangeListener();

    }

    /**
     * Removes the status updates menu entries, including the preferences entry, from the view menu.
     */
    public void remove30Menus() {

        IMenuManager menu = this.getViewSite().getActionBars().getMenuManager();

        menu.updateAll(true);
        // Marks the actions as needing to be created again.
        createdActions = false;
        // Only remove30Menus removes the preferences entry; remove40Menus leaves it in place.
        String prefid = StatusUpdatesActivator.getResourceString("str.su.client.menu.preferences");
        // getItems() is re-read on every test, so the bound tracks removals. After item i is
        // removed, the item that slides into slot i is not tested because i still advances, which
        // is why a second pass follows.
        for (int i = 0; i < menu.getItems().length; i++) {

            // Items without an id are skipped. Ids are matched case-insensitively against
            // localized labels, so a change in the resource strings changes which items match.
            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu)

                    || menu.getItems()[i].getId().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(prefid) || menu.getItems()[i].getId().equalsIgnoreCase(
                            "connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator") || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities")))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        menu.updateAll(true);

        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator") || menu.getItems()[i].getId().equalsIgnoreCase(
                    mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu)

                    || menu.getItems()[i].getId().equalsIgnoreCase(prefid) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId()
                    .equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        // Exceptions from these removals by fixed id are ignored so the final updateAll still
        // runs.
        try {
            menu.remove("PplIFollowMenuID");
            menu.remove("StatusUpMenuId");
            menu.remove("RecentCommMenuId");
            menu.remove("DiscoverMenuId");
        } catch (Exception e) {

        }
        menu.updateAll(true);

    }

    /**
     * Removes the status updates menu entries from the view menu.
     */
    public void remove40Menus() {

        // This works like remove30Menus except that the preferences entry is kept.
        IMenuManager menu = this.getViewSite().getActionBars().getMenuManager();

        menu.updateAll(true);
        createdActions = false;

        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator")

                    || menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId()
                    .equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        menu.updateAll(true);
        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator")

                    || menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId()
                    .equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        try {
            menu.remove("PplIFollowMenuID");
            menu.remove("StatusUpMenuId");
            menu.remove("RecentCommMenuId");
            menu.remove("DiscoverMenuId");
        } catch (Exception e) {

        }

        menu.updateAll(true);

    }

    /**
     * Method indicates whether or not the comment menu for a status update should be included.
     *
     * @return True, unless the header displayed indicates Following or Discover is rendered.
     */
    public boolean showcommentmenu() {

        // A null or empty header text shows the menu.
        if (setStatus.getHeaderText() != null) {
            // true only if it does not match one of the two displays requiring a hide of the menu
            if (!(setStatus.getHeaderText().equals(""))) {
                // When the header text is one of the entries in _headerDisplayed, the Discover and
                // Following tests are made against _headerDisplayed itself, not against the header
                // text. Otherwise the header text is searched for those labels as substrings.
                if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(setStatus.getHeaderText())) {
                    if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"))) {
                        return false;
                    }
                    if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing"))) {
                        return false;
                    }

                } else {
                    if (setStatus.getHeaderText().contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"))) {
                        return false;
                    }
                    if (setStatus.getHeaderText().contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing"))) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Returns the title of the feed header.
     */
    public String getHeader() {
        return OpenSocialStatusUpdateHelper._headertitle;
    }

    /**
     * Method returns true if network calls can be made, false otherwise.
     */
    public boolean issueNetworkCalls() {

        // if there is no connections account enabled now, don't do anything
        if (!AccountsHelper.getDefault().isAccountEnabled()) {
            return false;
        }

        // see if the user has hit cancel on Connections logins
        // If the user has, return false.
        if (ConnectionsAccountLoginListener.didUserHitCancel()) {
            return false;
        }

        return true;
    }

    /**
     * Runs the startup tasks again, resets the current feed and user, and schedules a job that updates the menu, the user information and the current feed.
     */
    public void reconnectSidebar() {

        // This is read before startuptasks reschedules the version job, so the UI job can compare
        // it with whatever version that job stores later.
        final int oldversion = StatusUpdatesActivator._serverVersion.get();

        Job job = new Job("startupjob") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                startuptasks();

                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
        // The current feed stays null until the UI job below, or a feed switch, finds a match.
        this.currentFeed = null;

        updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());

        // The reconnect job is scheduled only if a feed URL was set earlier, or if the version was
        // below 4 before the reconnect and still reads below 4 here. For example, old 3 and
        // current 3 schedules it, while old 4 with no feed URL schedules nothing.
        if (currfeedurl != null || (oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4)) {

            updatedActions = false;

            // The background job waits 3000 ms and then schedules the UI job with another 3000 ms
            // delay, so the first UI run comes at least 6 seconds after the reconnect.
            Job versionUpdateJob = new Job(jobNameReconnect) {

                @Override
                protected IStatus run(IProgressMonitor monitor2) {

                    UIJob uijob = new UIJob(jobNameReconnect) {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {

                            // retry later while the version job is still running
                            if (_versionjob.getState() == Job.RUNNING) {
                                // The UI job reschedules itself every 3000 ms while the version
                                // job is RUNNING. A version job that is still waiting to run does
                                // not hold this back.
                                this.schedule(3000);
                                return Status.OK_STATUS;
                            }

                            // below version 4 only the user information is refreshed; otherwise the menu is updated once
                            if (((oldversion < 4) && (StatusUpdatesActivator._serverVersion.get() < 4))) {
                                refreshUserInformation();
                            }

                            else {
                                // Once the flag is set, later reconnects skip both the menu update
                                // and the user refresh in this branch.
                                if (!_menuupdated) {
                                    updateMenuActions(getMenuManager());
                                    refreshUserInformation();
                                }

                                _menuupdated = true;
                            }

                            if (StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null) {

                                for (int i = 0; i < extensions.length; i++) {

                                    StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();

                                    if (feedrs != null) {
                                        for (int j = 0; j < feedrs.length; j++) {
                                            // Unlike setdefaultfeed, this picks the feed named by
                                            // str.statusupdates, yet it stores the same
                                            // all-status-updates URL.
                                            if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))) {
                                                currentFeed = feedrs[j];
                                                currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
                                            }

                                        }
                                    }
                                }
                            }

                            return Status.OK_STATUS;
                        }
                    };

                    uijob.schedule(3000);

                    return Status.OK_STATUS;
                }

            };
            versionUpdateJob.schedule(3000);

        }
    }

    /**
     * Returns the header text, which determines which view should be opened.
     */
    public String fetchCorrectViewToOpen() {

        return setStatus.getHeaderText();
    }

    /**
     * On servers of version 4 and above, this reloads the service map when no account named
     * opensocial exists. It always returns false.
     */
    public boolean checkIfAccountUpgradeRequired() {

        Job recreateChildAccountsOS = new Job("recreateChildAccountsOS") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Logger logger = StatusUpdatesActivator.getLogger();
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "entering checkIfAccountUpgradeRequired StatusUpdatesView.java");
                }
                if (StatusUpdatesActivator._serverVersion.get() >= 4) {
                    AccountsHelper accountsHelper = AccountsHelper.getDefault();
                    // This branch runs only when the version is at least 4 and no account named
                    // opensocial exists.
                    if (accountsHelper.getAccountByName("opensocial") == null) {
                        if (logger.isLoggable(Level.INFO)) {
                            logger.log(Level.INFO, "Opensocial account found missing, recreating accounts");
                        }

                        ServiceFeedUtil.loadServiceMap();
                    }
                }

                return Status.OK_STATUS;
            }

        };
        // Marked as a system job so it is not shown in the progress view; the caller waits on it
        // below.
        recreateChildAccountsOS.setPriority(Job.INTERACTIVE);
        recreateChildAccountsOS.setSystem(true);
        recreateChildAccountsOS.schedule();

        try {
            // The caller's thread is blocked until the job ends, including any service map reload.
            // An interrupt is logged at INFO and the method still returns false.
            recreateChildAccountsOS.join();
        } catch (InterruptedException e) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "exception in recreating accounts" + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Returns the set status composite.
     */
    public SetStatusComposite getStatus() {
        return this.setStatus;
    }

}
