package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public class StatusUpdatesView extends ViewPart {

    private StatusUpdatrFeedr currentFeed = null;
    private Job getFeedJob;

    private boolean inProcess = false;

    private SetStatusComposite setStatus;

    private Method setText = null;

    TokenCompatibleWebBrowser webBrowser = null;

    private String retrieveStatusMessages = StatusUpdatesActivator.getResourceString("str.su.client.retrieve.status.messages");

    private String dialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
    private String couldNotPerformAction = StatusUpdatesActivator.getResourceString("error.su.client.authorization.community.error");

	private String jobNameGetOpenSocialFeed = StatusUpdatesActivator.getResourceString("str.su.job.name.getopensocial");

    public boolean useHighContrastBlack = false;
    public boolean useHighContrastBlackLarge = false;
    public boolean useHighContrastBlackExtraLarge = false;

    public boolean useLargeFont = false;
    public boolean useExtraLargeFont = false;
    /**
     * Static, so every view instance shares the last recorded location.
     */
    private static String _location = "";

    final private String userspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.user.status.message");

    final private String communityspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.comm.status.message");

    /**
     * Checked without locking, so a fetch that arrives just after the flag is cleared goes ahead.
     */
    private AtomicBoolean __changingpreferences = new AtomicBoolean(false);

    public void fetchSocialFeed(final String location) {
        // While preferences are being changed, fetch requests are dropped rather than queued.
        if (__changingpreferences.get()) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "StatusUpdatesView.fetchSocialFeed(): __changingpreferences = true, RETURN");
            return;
        }

        Logger logger = StatusUpdatesActivator.getLogger();
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, "StatusUpdatesView.fetchSocialFeed(): getting feed");

        StatusUpdatesActivator.printthis("USERID :::: " + location);

        // Cancel only requests cancellation. run() never checks its monitor, so a fetch that has
        // already started still finishes and updates the view.
        if (getFeedJob != null) {
            inProcess = false;
            getFeedJob.cancel();
        }

        // The header is updated on the UI thread right away, before the background fetch is
        // scheduled. It only changes when location is empty and a feed is selected.
        UIJob j = new UIJob("Reset the header title") {
            public IStatus runInUIThread(IProgressMonitor monitor) {

                if (location == null || location.equals("")) {
                    if (currentFeed != null) {
                        String selectedMenuItem = StatusUpdatesView.getInstance().getCurrentFeedParentMenu();
                        String messageString4 = StringEscapeUtils.unescapeHtml(currentFeed.getFeedName());

                        // The header becomes "menu > feed" only when both the feed name and the
                        // parent menu name are non-empty.
                        if (!messageString4.equals("") && !selectedMenuItem.equals("")) {
                            if (location.equals("")) {
                                messageString4 = StringEscapeUtils.unescapeHtml(selectedMenuItem + " > " + currentFeed.getFeedName());
                            }
                        }
                        if (setStatus != null) {
                            if (setStatus.headerlabel != null)
                                setStatus.headerlabel.setText(messageString4);
                            setStatus.pack();
                            setStatus.getParent().layout();
                            // Records the header text actually shown, so the helper can read it
                            // back.
                            OpenSocialStatusUpdateHelper._headerDisplayed = messageString4;
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        };

        j.schedule();
        // Network work runs in this background job. Every browser or widget change is handed back
        // to the UI thread through a UIJob.
        getFeedJob = new Job(jobNameGetOpenSocialFeed) {
            public IStatus run(IProgressMonitor monitor) {

                try {

                    StatusUpdatesActivator.printthis("switching browser url " + location);
                    History h = History.INSTANCE;
                    h.printHistory();

                    String finalJsFn = "";

                    // Any location containing "back" counts as a back request. This check runs
                    // before every prefix test, so it takes priority over them.
                    if (location.contains("back")) {
                        History.INSTANCE.printHistory();
                        // With more than two entries, the page before the current one is reloaded
                        // and the current one is dropped. For example, [feed, userA, comment] has
                        // size 3, so index 1 (userA) is shown and history becomes [feed, userA].
                        // With two or fewer entries, navigation restarts from the first entry.
                        if (History.INSTANCE.getSize() > 2) {

                            String prevPage = History.INSTANCE.get(History.INSTANCE.getSize() - 2);
                            if (prevPage.contains("commentforentryid")) {
                                String entryid = "";
                                // This assumes the stored entry starts with the comment prefix.
                                // The entry id is everything after that prefix.
                                entryid = prevPage.substring("http://commentforentryid=".length());

                                // The page load is queued on the UI thread before the script is
                                // built, so the page is requested before flipToSocialComposite
                                // receives the script. If the page resource cannot be read, the
                                // browser stays on its current page.
                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();
                                finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(null, null);

                            } else if (prevPage.contains("communityid")) {
                                String commurl = "";
                                commurl = prevPage;

                                setcurrentfeedtoCommunities();

                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();
                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedCommunity(commurl, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);

                            } else {

                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();

                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(prevPage, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(userspecificstatusmessage, null);
                            }

                            // The current page is dropped only after the previous one has been
                            // rendered, so getSize() above still counted it.
                            History.INSTANCE.remove(History.INSTANCE.getSize() - 1); // remove the last

                        } else {
                            // History is reduced to a single entry here, so a further back request
                            // lands in this same branch again.
                            String firstLoc = History.INSTANCE.get(0);
                            if (firstLoc.contains("communityid")) {

                                String tempLoc = History.INSTANCE.get(0);
                                switchtoCommunitiesView(History.INSTANCE.get(0));
                                History.INSTANCE.clearHistory();
                                History.INSTANCE.addToHistory(tempLoc);
                            } else {
                                switchtospecificfeed(History.INSTANCE.get(0));
                                History.INSTANCE.clearHistory();
                                History.INSTANCE.addToHistory(_location);
                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();

                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContent();

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(null, null);
                            }
                        }
                    } else if (location.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)) {

                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForMoreLink(location);

                        flipToSocialComposite(finalJsFn);

                    } else if (location.equals("")) {
                        try {
                            if (currentFeed != null)
                                if (currentFeed.getFeedName().equals(Activator.getResourceString("str.communities"))) {

                                    History.INSTANCE.printHistory();
                                    String lastLoc = "";

                                    if (History.INSTANCE.getSize() > 0) {
                                        lastLoc = History.INSTANCE.get(History.INSTANCE.getSize() - 1);
                                    }
                                    // The last history entry is kept in the static _location,
                                    // which the following branches test.
                                    _location = lastLoc;
                                    boolean redir = false;
                                    if (lastLoc.contains(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
                                        // The last entry counts as "no particular community" when
                                        // it is exactly the community URL prefix or the prefix
                                        // plus one character. With a prefix of length N, lengths N
                                        // and N+1 stay on this page; anything longer is shown in
                                        // the communities view.
                                        if (lastLoc.length() == OpenSocialStatusUpdateHelper._communitySpecificUrl.length()
                                                || lastLoc.length() == OpenSocialStatusUpdateHelper._communitySpecificUrl.length() + 1) {
                                            redir = true;
                                        }
                                    } else
                                        redir = false;

                                    if (!redir) {
                                        // Redirect to community view, menu item
                                        // Communities is selected
                                        switchtoCommunitiesView(lastLoc);
                                        setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);
                                        // Returning here also skips the header-reset job at the
                                        // end of run(); the communities view sets its own state.
                                        return Status.OK_STATUS;
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {

                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());

                                    String processText = "";

                                    // The first flag that is set wins, in this order: high
                                    // contrast 12/24/32px, large 16px, extra large 20px, otherwise
                                    // 11px.
                                    if (useHighContrastBlack) {
                                        // The markup uses single quotes because it is inserted
                                        // into a double-quoted JavaScript string below. The
                                        // resource text must not contain a double quote or a
                                        // newline.
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:12px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useHighContrastBlackLarge) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:24px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useHighContrastBlackExtraLarge) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:32px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useLargeFont) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:16px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useExtraLargeFont) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:20px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:11px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    }

                                    String _source = new String("var recommendations = document.getElementById('displayDiv');\n");
                                    String _newdata = new String("recommendations.innerHTML = \"" + processText + "\";" + "\n");
                                    String finalrecomendations = _source + _newdata;
                                    executeScript(finalrecomendations);

                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        String specificUrl = "";

                        // With empty history, specificUrl stays empty and the default feed is
                        // loaded.
                        if (History.INSTANCE.getSize() > 0) {
                            specificUrl = History.INSTANCE.get(History.INSTANCE.getSize() - 1);
                        } else
                            specificUrl = "";

                        if (specificUrl.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)) {
                            finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(specificUrl, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(userspecificstatusmessage, null);

                        } else if (specificUrl.startsWith("http://commentforentryid=")) {

                            j = new UIJob("Set url for browser for StatusUpdates") {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    try {
                                        webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                    } catch (IOException e) {
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            j.schedule();
                            String entryid = specificUrl.substring("http://commentforentryid=".length());
                            finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(null, null);

                        } else {
                            finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContent();

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(null, null);
                            // History is reset to one entry, so the next back request restarts
                            // from the default feed.
                            History.INSTANCE.clearHistory();
                            History.INSTANCE.addToHistory(location);
                        }

                    } else if (_location.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)) {
                        StatusUpdatesActivator.printthis("specific user ..");
                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "specific user ..");

                        History.INSTANCE.addToHistory(location);
                        setdefaultfeed();

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(location, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(userspecificstatusmessage, null);

                    } else if (_location.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
                        StatusUpdatesActivator.printthis("specific community .." + History.INSTANCE.getSize());
                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "specific COMMUNITY ..");

                        History.INSTANCE.addToHistory(location);
                        setcurrentfeedtoCommunities();

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedCommunity(location, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);

                    } else if (_location.startsWith(OpenSocialStatusUpdateHelper._recommend)
                            || _location.startsWith(OpenSocialStatusUpdateHelper._unrecommend)) {

                        String entryId = "";
                        if (_location.startsWith(OpenSocialStatusUpdateHelper._recommend)) {

                            StatusUpdatesActivator.printthis("recommending an entry ..");
                            Logger logger = StatusUpdatesActivator.getLogger();
                            if (logger.isLoggable(Level.FINEST))
                                logger.log(Level.FINEST, "RECOMMEND ENTRY ..");

                            // The entry id is the text after the recommend prefix. true asks the
                            // server to like the entry, and false (below) to unlike it.
                            entryId = location.substring(OpenSocialStatusUpdateHelper._recommend.length());
                            try {
                                ProfileStatusNew.postJsonRecommend(entryId, true);
                            } catch (AuthorizationException e){
                            	// MessageDialog needs the UI thread, so the error is shown from a
                            	// UIJob. Display.getCurrent() is the UI display there.
                            	new UIJob("Cannot like posts in this community") {
							         public IStatus runInUIThread(IProgressMonitor monitor) {	
							        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
												dialogboxTitle,couldNotPerformAction);
							        	return Status.OK_STATUS;
							         }
							       }.schedule();
                            	// A like that is refused ends here without reloading comments or
                            	// resetting the header.
                            	return Status.OK_STATUS;
                            }

                        } else {

                            entryId = location.substring(OpenSocialStatusUpdateHelper._unrecommend.length());
                            try {
                            	// After a refused unlike, the error is shown and the comments page
                            	// is still reloaded below.
                            	ProfileStatusNew.postJsonRecommend(entryId, false);
                            } catch (AuthorizationException e){
                            	new UIJob("Cannot like posts in this community") {
							         public IStatus runInUIThread(IProgressMonitor monitor) {	
							        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
												dialogboxTitle,couldNotPerformAction);
							        	return Status.OK_STATUS;
							         }
							       }.schedule();
                            }
                        }

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());

                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();

                        finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryId, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);

                    } else if (_location.startsWith("javascript:toggle")) {

                        String finalRec = "";
                        // The entry id is the text after the last colon. For
                        // "javascript:toggle:abc" it is "abc". Only a script runs here; the page
                        // and history are unchanged.
                        String entryId = location.substring(location.lastIndexOf(":") + 1);
                        finalRec = OpenSocialStatusUpdateHelper.getLikeInformationForEntryId(entryId);
                        executeScript(finalRec);

                    } else if (_location.startsWith("http://commentforentryid=")) {

                        String entryid = location.substring("http://commentforentryid=".length());
                        // When the id carries "entry=", only the text after it is kept. For
                        // "x?entry=123" the id becomes "123".
                        if (entryid.contains("entry="))
                            entryid = entryid.split("entry=")[1];

                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "COMMENTS VIEW ..");

                        // A comments view is pushed onto history so a back request can return to
                        // the page before it.
                        History.INSTANCE.addToHistory(location);
                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(null, null);

                    } else if (_location.startsWith("http://postcomment=")) {

                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "POST COMMENT ..");

                        String st = URLDecoder.decode(_location, "UTF-8");
                        // Need to get the entry id and content
                        StringBuilder sb = new StringBuilder();
                        String onlyentryid = "";
                        String details = st.substring("http://postcomment=".length());
                        // The entry id is the text between the prefix and the first "?".
                        onlyentryid = details.substring(0, details.indexOf("?"));
                        StatusUpdatesActivator.printthis("ENTRY ID FOR POST " + onlyentryid);
                        String whatdata = st.substring(st.indexOf("?") + 1, st.length());
                        String cmtmsg = new String("description=");

                        // The comment is everything after the first "description=". If that marker
                        // is absent, indexOf returns -1 and the text starts 11 characters into the
                        // query.
                        String commentcontent = whatdata.substring(whatdata.indexOf("description=") + cmtmsg.length());
                        String newdata = StringEscapeUtils.escapeJava(commentcontent);
                        sb.append("{\"summary\":\"").append(newdata).append("\"}");
                        StatusUpdatesActivator.printthis("comment was " + sb.toString());

                        try {
                            // Comments are reloaded only after a successful post. On an
                            // authorization failure, the view stays as it is.
                            ProfileStatusNew.postjsoncomments(sb.toString(), onlyentryid);

                            UIJob k = new UIJob("Set url for browser for StatusUpdates") {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    try {
                                        webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                    } catch (IOException e) {
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            k.schedule();
                            finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(onlyentryid, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                        } catch (AuthorizationException e) {
                        	new UIJob("Cannot post comment to community") {
						         public IStatus runInUIThread(IProgressMonitor monitor) {	
						        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
											dialogboxTitle,couldNotPerformAction);
						        	return Status.OK_STATUS;
						         }
						       }.schedule();
                        }
                    }

                    UIJob t = new UIJob("Reset the header title") {
                        public IStatus runInUIThread(IProgressMonitor monitor) {

                            String selectedMenuItem = StatusUpdatesView.getInstance().getCurrentFeedParentMenu();
                            // SWT labels treat a single "&" as a mnemonic marker, so it is doubled
                            // to show a literal ampersand.
                            String messageString4 = StringEscapeUtils.unescapeHtml(OpenSocialStatusUpdateHelper._headertitle).replace("&", "&&");

                            if (!messageString4.equals("")) {
                                // The parent menu name is prefixed only at top-level locations
                                // (empty, back, "more" or the bare community URL), and only while
                                // history holds at most one entry.
                                if ((location.equals("") || location.contains("userid=back") || location.contains("opensocialgetmore:") || location.equals("http://communityid=/"))
                                        && History.INSTANCE.getSize() <= 1) {
                                    messageString4 = selectedMenuItem + " > " + OpenSocialStatusUpdateHelper._headertitle;
                                }
                            }
                            setStatus.headerlabel.setText(messageString4);
                            setStatus.pack();
                            setStatus.getParent().layout();
                            return Status.OK_STATUS;
                        }
                    };
                    t.schedule();

                }

                catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return Status.OK_STATUS;
            }

        };

        getFeedJob.schedule();
    }

}
