/*
 * Puts a status icon in the system tray and opens a small floating window for posting a status
 * update. createTrayItem builds the icon two seconds after being called, together with a popup
 * menu: show the status updates view, open the window, or open preferences. A click on the icon
 * opens the window at the click point; a right-click records the point for the menu's "update
 * status" item. The window and its composite live in static fields and are reused until the window
 * is disposed. The server version held by the activator decides whether a profile photo is loaded
 * or the OpenSocial layout is enabled.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.rcp.ui.shelf.ShelfPage;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.UIJob;

public class SetStatusShell
{
	/**
	 * Shared floating window; createContents builds a new one only when this is null or disposed.
	 */
	private static Shell statusUpdateShell;

	/**
	 * Entry composite inside the window; its onOk override and the photo job both reach it through
	 * this field.
	 */
	private static SetStatusComposite setStatus;
	
	/**
	 * Set on the UI thread by createTrayItem; it stays null until that delayed job has run.
	 */
	public static TrayItem item = null; 
	
	/**
	 * Used both as the tray icon and as the window icon.
	 */
	static Image pluginTitleImage = null;
	static boolean isRTL = (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT);
	/**
	 * True when the lower-cased os.name contains "nix" or "nux"; such systems get a window without
	 * SWT.ON_TOP.
	 */
	static boolean isLinux = isUnix();
	/**
	 * Last right-click position, written by positionListener and read by the "update status" menu
	 * item.
	 */
	static int x_pos;
	static int y_pos;

	/**
	 * Loads the icon once, when the class is first used; it needs the activator to be started
	 * already.
	 */
	static
	{
		ImageDescriptor imageDesc = ImageDescriptor.createFromURL(FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(), new Path("/../icons/Profiles_16x16.png"), null));

		pluginTitleImage = imageDesc.createImage();
	}

	/**
	 * Selection (click) handler for the tray icon that opens or refocuses the status window at the
	 * click point.
	 */
	static Listener listener = new Listener()
	{
		public void handleEvent(Event event)
		{
			// An event with no position (both coordinates zero) falls back to the current cursor
			// location.
			if (event.x == 0 && event.y == 0)
			{
				event.x = Display.getDefault().getCursorLocation().x;
				event.y = Display.getDefault().getCursorLocation().y;
			}
			createContents(event.x, event.y);
		}
	};
	
	
	/**
	 * Handles MenuDetect by only storing the position, because the window is opened later from the
	 * popup menu.
	 */
	static Listener positionListener = new Listener()
	{
		public void handleEvent(Event event)
		{
			if (event.x == 0 && event.y == 0)
			{
				event.x = Display.getDefault().getCursorLocation().x;
				event.y = Display.getDefault().getCursorLocation().y;
			}
			
			SetStatusShell.x_pos = event.x;
			SetStatusShell.y_pos = event.y;
		}
	};

	
	/**
	 * Must be called while the activator is running; the work is done in a UIJob because it
	 * creates widgets.
	 */
	public static void createTrayItem()
	{
		
		
		// Creates the tray item, its tooltip, its icon, its listeners and its popup menu, all on
		// the UI thread.
		UIJob createTrayItemJob = new UIJob("createTrayItemJob")
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor arg0)
			{
				Tray systemTray = Display.getDefault().getSystemTray();


				if (isRTL)
				{
					item = new TrayItem(systemTray, SWT.RIGHT_TO_LEFT);
				}
				else
				{
					item = new TrayItem(systemTray, SWT.NONE);
				}

				final String title = StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
				final String trayTooltip = StatusUpdatesActivator.getResourceString("str.su.client.tooltip.tray");
				final String currentStatusLabel = StatusUpdatesActivator.getResourceString("str.su.client.tooltip.current.status");
								
				// Sets the tooltip from a background job through asyncExec, and skips it when the
				// item is already gone.
				Job setTrayToolTip = new Job("Set current status for the system tray's tooltip") {
					
					
					
					@Override
					protected IStatus run(IProgressMonitor arg0) {
						if(item!=null && !item.isDisposed()){
							item.getDisplay().asyncExec(new Runnable() {
								
								@Override
								public void run() {
			                         item.setToolTipText(title +" - " +trayTooltip);						
								}
							});
						}
						
						return Status.OK_STATUS;
					}
										
					
				};
				setTrayToolTip.setSystem(true);
				setTrayToolTip.schedule();
					
				
				item.setImage(pluginTitleImage);

				// When the tray item is disposed, the image it holds (pluginTitleImage) is
				// disposed as well.
				item.addDisposeListener(new DisposeListener()
				{
					@Override
					public void widgetDisposed(DisposeEvent arg0)
					{
						TrayItem item = null;
						if (arg0.getSource() instanceof TrayItem)
						{
							item = (TrayItem) arg0.getSource();
							Image image = item.getImage();
							if (image != null && !image.isDisposed())
							{
								image.dispose();
							}
						}
					}
				});

				// Two listeners answer MenuDetect: this one stores the position and the one added
				// below shows the menu.
				item.addListener(SWT.Selection, listener);
				item.addListener(SWT.MenuDetect, positionListener);

				final Menu menu;
				if (isRTL)
				{
					menu = new Menu(new Shell(Display.getDefault()), SWT.NULL | SWT.POP_UP | SWT.RIGHT_TO_LEFT);
				}
				else
				{
					menu = new Menu(new Shell(Display.getDefault()), SWT.NULL | SWT.POP_UP);
				}

				MenuItem viewStatusUpdatesItem = new MenuItem(menu, SWT.PUSH);
				viewStatusUpdatesItem.setText(StatusUpdatesActivator.getResourceString("str.su.client.tray.menu.viewstatusupdates"));

				viewStatusUpdatesItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent arg0)
					{
						// Brings up the status updates view on the UI thread, whichever thread
						// delivered the menu selection.
						UIJob openShelfJob = new UIJob("openStatusUpdatesView")
						{
							@Override
							public IStatus runInUIThread(IProgressMonitor arg0)
							{
								Shell sh = StatusUpdatesView.getInstance().getSite().getShell();
								if (sh != null && !sh.isDisposed())
								{
									// A minimized workbench shell is restored; a shell that is not
									// minimized is opened.
									if (sh.getMinimized())
									{
										sh.setMinimized(false);
									}
									else
									{
										sh.open();
									}

									// Shows the view on every shelf page of the active workbench
									// window. A page that fails with PartInitException is skipped.
									ShelfPage[] shelfPages = ShelfPage.getInstances(PlatformUI.getWorkbench().getActiveWorkbenchWindow());

									// show the view on each ShelfPage
									for (int i = 0; i < shelfPages.length; i++)
									{
										final ShelfPage page = shelfPages[i];
										if (page != null)
											if (!page.isDisposed())
											{
												try
												{
													page.showView("com.ibm.lconn.statusupdates.ui.view");
												}
												catch (PartInitException e)
												{
													// we tried
												}
											}
									}
								}

								return Status.OK_STATUS;
							}
						};
						openShelfJob.setSystem(true);
						openShelfJob.schedule();
					}
				});

				MenuItem updateStatusItem = new MenuItem(menu, SWT.PUSH);
				updateStatusItem.setText(StatusUpdatesActivator.getResourceString("str.su.client.tray.menu.updatestatus"));

				// Opens the window at the spot recorded by the last right-click, not at the menu
				// item's position.
				updateStatusItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent arg0)
					{
						createContents(x_pos, y_pos);
					}
				});

				MenuItem separatorItem = new MenuItem(menu, SWT.SEPARATOR);
				
				MenuItem prefsItem = new MenuItem(menu, SWT.PUSH);
				prefsItem.setText(StatusUpdatesActivator.getResourceString("str.su.client.menu.preferences"));

				prefsItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent arg0)
					{
						openPrefs();
					}
				});

				item.addListener(SWT.MenuDetect, new Listener()
				{
					public void handleEvent(Event event)
					{
						menu.setVisible(true);
					}
				});

				return Status.OK_STATUS;
			}
		};

		createTrayItemJob.setSystem(true);
		// Delay of 2000 ms before the tray item exists; getTrayItem returns null until then.
		createTrayItemJob.schedule(2000);
	}

	
	
	
	/**
	 * Opens the workbench preference dialog on the "ConnectionsPreferencePage" page. It runs as a
	 * UIJob, so any thread may call it.
	 */
	public static void openPrefs()
	{

		UIJob openPrefsJob = new UIJob("openPrefs")
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor arg0)
			{
				String statusUpdatePage = "ConnectionsPreferencePage";
				PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench()
																																							.getActiveWorkbenchWindow()
																																							.getShell(), statusUpdatePage, null, null);
				prefDialog.open();
				return Status.OK_STATUS;
			}
		};
		openPrefsJob.setSystem(true);
		openPrefsJob.schedule();
	}

	
	
	public static TrayItem getTrayItem()
	{
		return item;
	}

	
	
	/**
	 * Builds and places the window only when none is open; otherwise it just moves keyboard focus
	 * back to the existing window. Either way a new accessibility listener is added.
	 */
	public static void createContents(final int x_pos, final int y_pos)
	{

		if (statusUpdateShell == null || statusUpdateShell.isDisposed())
		{

			if (isRTL)
			{
				// The right-to-left variant keeps the same style choices and adds
				// SWT.RIGHT_TO_LEFT.
				int rtlStyle = SWT.CLOSE | SWT.ON_TOP | SWT.RIGHT_TO_LEFT;

				if (isLinux)
				{
					rtlStyle = SWT.CLOSE | SWT.RIGHT_TO_LEFT;
				}
				statusUpdateShell = new Shell(Display.getDefault(), rtlStyle);
			}
			else
			{
				int style = SWT.CLOSE | SWT.ON_TOP;

				if (isLinux)
				{
					style = SWT.CLOSE;
				}
				statusUpdateShell = new Shell(Display.getDefault(), style);
			}
			
			statusUpdateShell.setImage(pluginTitleImage);

			String title = StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");



			statusUpdateShell.setText(title);
			
			if (isRTL)
			{
				// After a successful post, onOk refreshes the view, puts the default message back
				// in the text field and refocuses it, so the window stays ready for the next
				// update.
				setStatus = new SetStatusComposite(statusUpdateShell, SWT.RIGHT_TO_LEFT)
				{
					@Override
					protected void onOk()
					{
						StatusUpdatesView.getInstance().refreshContent();
						setStatus.text.setText(StatusUpdatesActivator.getResourceString("str.su.client.default.status.message"));
						setStatus.text.setFocus();
					}
				};
			}
			else
			{
				setStatus = new SetStatusComposite(statusUpdateShell, SWT.NONE)
				{
					@Override
					protected void onOk()
					{
						StatusUpdatesView.getInstance().refreshContent();
						setStatus.text.setText(StatusUpdatesActivator.getResourceString("str.su.client.default.status.message"));
						setStatus.text.setFocus();
					}
				};
			}

			// Loads the profile photo off the UI thread. A server version of 0 means it is not yet
			// known, and the job then returns without a photo.
			Job updateProfilePhotoJob = new Job("updateUser with the profile photo")
			{
				@Override
				protected IStatus run(IProgressMonitor arg0)
				{
					if (StatusUpdatesActivator._serverVersion.get() == 0)
					{
						StatusUpdatesActivator
								.printthis("server version not set .. do not attempt image");
						return Status.OK_STATUS;
					}
					setStatus.setPicture(StatusUpdatesActivator.getDefault().getProfilesUser());
					return Status.OK_STATUS;
				}
			};
			// Versions 1–3 load the photo at once. Version 0 retries after 2 seconds, only once.
			// Version 4 or higher loads no photo and uses the OpenSocial UI below.
			if (StatusUpdatesActivator._serverVersion.get() < 4  ){
			if (StatusUpdatesActivator._serverVersion.get() > 0)
			{
				updateProfilePhotoJob.setSystem(true);
				updateProfilePhotoJob.schedule();
			}
			else
			{
				// wait for server version ..
				updateProfilePhotoJob.schedule(2000);
			}
			}

			FormLayout shellLayout = new FormLayout();
			statusUpdateShell.setLayout(shellLayout);
			FormData statusData = new FormData();
			statusData.top = new FormAttachment(0, 0);
			statusData.left = new FormAttachment(0, 2);
			statusData.right = new FormAttachment(100, 0);
			// Preferred size of 350×120 for the composite; pack() below sizes the window from it.
			statusData.width = 350;
			statusData.height = 120;
			setStatus.setLayoutData(statusData);
			if(setStatus!=null && StatusUpdatesActivator._serverVersion.get() >= 4  ){
			setStatus.enableOpenSocialUI();
			}
			statusUpdateShell.pack();
			// Placement uses only the primary monitor's width, and the window is placed above the
			// click point.
			Rectangle monitor_bounds = ((Display.getDefault().getPrimaryMonitor()).getBounds());
			Point statusShellSize = statusUpdateShell.getSize();
			int location_x = x_pos;
			int location_y;
			// Example: monitor width 1920, window width 360, click x 1700 gives 2060 > 1920, so x
			// = 1920 − 360 − 50 = 1510.
			if ((x_pos + statusShellSize.x) > monitor_bounds.width)
				location_x = monitor_bounds.width - statusShellSize.x - 50;
			else if (location_x < 0)
				location_x = 0;

			// Example: window height 150, click y 1050 gives y = 1050 − 200 = 850; a click at y
			// 100 gives −100, which is clamped to 10.
			if ((int) (y_pos - (statusShellSize.y + 50)) < 0)
				location_y = 10;
			else
				location_y = (int) (y_pos - (statusShellSize.y + 50));
			statusUpdateShell.setLocation(location_x, location_y);
			statusUpdateShell.open();
		}

		// Deferred with asyncExec so that focus is set after the window has been opened and laid
		// out.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				setStatus.setFocus();
			}
		});
		
		// Screen readers read the tray item's tooltip as the window's name.
		statusUpdateShell.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = item.getToolTipText();
			}
		});

	}

	/**
	 * Method used to check if we are in Unix OS
	 */

	private static boolean isUnix()
	{
		// Example: "Linux" lowercases to "linux", which contains "nux", so the result is true.
		String os = System.getProperty("os.name").toLowerCase();
		// linux or unix
		return (((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0)));

	}

}
