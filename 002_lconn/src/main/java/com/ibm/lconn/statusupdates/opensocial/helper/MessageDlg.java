package com.ibm.lconn.statusupdates.opensocial.helper;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;

/**
 * Message dialog with a bold message, a detail text and optional server details.
 * 
 */
@SuppressWarnings("nls")
public class MessageDlg extends MessageDialog {
	
	private static final Logger LOGGER = Logger.getLogger(MessageDlg.class.getName());
	
	private String _detailMessage;
	private String _serverMessage;
	private Composite _root;
	
	private static Object[] _titleImage = {
		StatusUpdatesActivator.getResourceString("Quickr_Dialog_Title"), // Title
		StatusUpdatesActivator.getResourceString("ImageConstants.QUICKR_ICON"), // Image
		ConfigConstants.TEAM_SERVICE_PERSONALITY // Personality - default is Quickr
	};
	
	/**
	 * Constructor: Creates a MessageDialog
	 * @param title Use null for the default title of the current personality.
	 * @param defaultIndex 0-based index. Use -1 for no default.
	 */
	private MessageDlg(Shell shell, String title, String message, String details, int type, String[] buttonLabels, int defaultIndex){
		super(shell, title == null ? (String)_titleImage[0] : title, null, message, type, buttonLabels, defaultIndex);
		_detailMessage = details;
	}
	
	/**
	 * Constructor: Use this constructor to create a MessageDialog with server message
	 * @param title Use null for the default title of the current personality.
	 * @param defaultIndex 0-based index. Use -1 for no default.
	 */
	private MessageDlg(Shell shell, String title, String message, String details, String serverMessage, int type, String[] buttonLabels, int defaultIndex){
		this(shell, title, message, details, type, buttonLabels, defaultIndex);
		_serverMessage = serverMessage;
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
	}

	/**
	 * Create the contents of the message dialog.
	 */
	public void create() {
		super.create();
		
		ConfigConstants.TEAM_SERVICE_PERSONALITY.equals((String) _titleImage[2]);
	}

	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#createMessageArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createMessageArea(Composite parent) {
		_root = parent;
		
		// create dialog background color and mode
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 16;
		layout.marginBottom = 8;
		layout.marginLeft = 16;
		layout.marginRight = 16;
		layout.verticalSpacing = 8;
		parent.setLayout(layout);

		Image img = getImage();
		
		if (img != null) {
			imageLabel = new Label(parent, SWT.NONE);

			// set image background and dialog tile image the same in order to make them invisible
			img.setBackground( imageLabel.getBackground());
			imageLabel.setImage(img);

			// place icon at top left of dialog
			GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
					| GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.verticalSpan = 2;
			imageLabel.setLayoutData(data);
		}

		// Message Label
		if (message != null) {
			messageLabel = new Label(parent, getMessageLabelStyle());
			String dlgFontName = JFaceResources.getDialogFont().getFontData()[0].getName();
			messageLabel.setFont(JFaceResources.getFontRegistry().getBold(dlgFontName));
			messageLabel.setText(message);

			GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
					| GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.widthHint = 310;
			data.minimumWidth = 310;
			data.horizontalIndent = 12;
			messageLabel.setLayoutData(data);

			Label filler = new Label(parent, SWT.NONE);
			GridData fillerData = new GridData();
			fillerData.horizontalIndent = 12;
			filler.setLayoutData(fillerData);
		}

		// Detail Label
		if (_detailMessage != null) {
			Label detailLabel = new Label(parent, getMessageLabelStyle());
			detailLabel.setText(_detailMessage);

			GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
					| GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.widthHint = 310;
			data.minimumWidth = 310;
			data.horizontalIndent = 12;
			// If there was previous message, add some vertical indentation.
			if (message != null) {
				data.verticalIndent = 8;
			}
			detailLabel.setLayoutData(data);

			Label filler = new Label(parent, SWT.NONE);
			GridData fillerData = new GridData();
			fillerData.horizontalIndent = 12;
			filler.setLayoutData(fillerData);
		}

		return parent;
	}

	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createCustomArea(Composite composite) {
		// If there is a server message, return a section with text area
		Control customControl = composite;
		if (_serverMessage != null) {
			Section secDetails = new Section(composite, 74);
			secDetails.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
			secDetails.setText(StatusUpdatesActivator.getResourceString("Details"));
			secDetails.setLayout(new GridLayout());

			GridData data = new GridData(GridData.FILL_BOTH);
			data.horizontalSpan = 3;
			secDetails.setLayoutData(data);

			Composite client = new Composite(secDetails, SWT.NONE);
			client.setLayout(new GridLayout());
			client.setLayoutData(new GridData(GridData.FILL_BOTH));

			// the server message is displayed in a non-editable text box.
			Text text = new Text(client, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 300;
			gd.minimumWidth = 300;
			gd.heightHint = 80;
			gd.minimumHeight = 80;
			gd.horizontalIndent = 12;
			text.setLayoutData(gd);
			text.setEditable(false);
			text.setText(_serverMessage);

			secDetails.setClient(client);
			customControl = composite;
		}else{
			customControl = super.createCustomArea(composite);
		}
		
		return customControl;
	}

	//
	// Parameter order: dialog title, message, detailed message, 
	//

	/**
	 * Opens a message box that asks the user to confirm an operation
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static boolean openConfirm(Shell shell, String title, String details) {
		return openConfirm(shell, title, null, details);
	}

	/**
	 * Opens a message box that asks the user to confirm an operation
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param message
	 * 			 The message to be displayed in bold font above the detail text. Specify null if no message to be displayed.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static boolean openConfirm(Shell shell, String title, String message, String details) {
		boolean result = false;
		MessageDlg dialog = new MessageDlg(shell, title, message, details, QUESTION, new String[] {
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text"),
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Cancel_Text")}, 0);

		result = (dialog.open() == OK);
		return result;
	}

	/**
	 * Opens an error message box that will block further execution until the user closes the dialog.
	 * 
	 * @param title
	 *            The title for the MessageDlg.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openError(Shell shell, String title, String details) {
		openError(shell, title, null, details);
	}

	/**
	 * Opens an error message box that will block further execution until the user closes the dialog.
	 * 
	 * @param title
	 *            The title for the MessageDlg.
	 * @param message
	 * 			 The message to be displayed in bold font above the detail text. Specify null if no message to be displayed.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openError(Shell shell, String title, String message, String details) {
		if (!shell.isDisposed()) {
			MessageDlg dialog = new MessageDlg(shell, title, message, details, ERROR, new String[] {
					StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")
			}, 0);
			dialog.open();
		} else {
			// use a new shell for parent dialog when shell is disposed 
			Shell parentShell = new Shell();
			try {
				MessageDlg dialog = new MessageDlg(parentShell, title, message, details, ERROR, new String[] {
						StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")
				}, 0);
				dialog.open();
			} finally {
				parentShell.dispose();
			}
		}
	}

	/**
	 * Opens an error message box that will block further execution until the user closes the dialog.
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param serverMessage
	 */
	public static void openError(Shell shell, String title, String message, String details,
			String serverMessage) {
		if (!shell.isDisposed()) {
			MessageDlg dialog = new MessageDlg(shell, title, message, details, serverMessage, ERROR, new String[] {
					StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")
			}, 0);
			dialog.open();
		} else {
			// use a new shell for parent dialog when shell is disposed 
			Shell parentShell = new Shell();
			try {
				MessageDlg dialog = new MessageDlg(parentShell, title, message, details, serverMessage, ERROR, new String[] {
						StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")
				}, 0);
				dialog.open();
			} finally {
				parentShell.dispose();
			}
		}
	}

	/**
	 * Opens an information message box that will block further execution until the user closes the dialog.
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openInformation(Shell shell, String title, String details) {
		openInformation(shell, title, null, details);
	}

	/**
	 * Opens an information message box that will block further execution until the user closes the dialog.
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param message
	 * 			 The message to be displayed in bold font above the detail text. Specify null if no message to be displayed.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openInformation(Shell shell, String title, String message, String details) {
		MessageDlg dialog = new MessageDlg(shell, title, message, details, INFORMATION, new String[] {
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")}, 0);
		dialog.open();
	}

	/**
	 * Opens a message box that asks the user a question
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param details
	 * @return boolean
	 */
	public static boolean openQuestion(Shell shell, String title, String details) {
		return openQuestion(shell, title, null, details);
	}

	/**
	 * Opens a message box that asks the user a question
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param message
	 * 			 The message to be displayed in bold font above the detail text. Specify null if no message to be displayed.
	 * @param details
	 *            The information on the topic at hand.
	 * @return true if the user answered yes
	 */
	public static boolean openQuestion(Shell shell, String title, String message, String details) {
		boolean result = false;

		MessageDlg dialog = new MessageDlg(shell, title, message, details, QUESTION, new String[] {
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Yes_Text"),
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_No_Text")}, 0);

		result = (dialog.open() == OK);

		return result;
	}

	/**
	 * Opens a message box with an OK button and a warning icon.
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openWarning(Shell shell, String title, String details) {
		openWarning(shell, title, null, details);
	}

	/**
	 * Opens a message box with an OK button and a warning icon.
	 * 
	 * @param title
	 *            The title for the MessageDialog.
	 * @param message
	 * 			 The message to be displayed in bold font above the detail text. Specify null if no message to be displayed.
	 * @param details
	 *            The information on the topic at hand.
	 */
	public static void openWarning(Shell shell, String title, String message, String details) {
		MessageDlg dialog = new MessageDlg(shell, title, message, details, WARNING, new String[] {
			StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text")}, 0);
		dialog.open();
	}

	/**
	 * Opens an error message box from a UI job; waits for it only when blocking is true.
	 * 
	 * @param shell
	 * @param title
	 * @param details
	 * @param blocking
	 */
	public static void openError(final Shell shell, final String title, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	MessageDlg.openError(shell, title, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens an error message box from a UI job; waits for it only when blocking is true.
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param blocking
	 */
	public static void openError(final Shell shell, final String title, final String message, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		MessageDlg.openError(shell, title, message, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens an error message box from a UI job; waits for it only when blocking is true.
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param serverMessage
	 * @param blocking
	 */
	public static void openError(final Shell shell, final String title, final String message, final String details, final String serverMessage, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		MessageDlg.openError(shell, title, message, details, serverMessage);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens a message box that asks the user a question
	 * 
	 * @param shell
	 * @param title
	 * @param details
	 * @param blocking
	 */
	public static boolean openQuestion(final Shell shell, final String title, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		if (MessageDlg.openQuestion(shell, title, details)) {
        			return Status.OK_STATUS;
        		}else{
        			return Status.CANCEL_STATUS;
        		}
            }
		};
		

		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			LOGGER.log(Level.FINE, e.getLocalizedMessage());
			Thread.currentThread().interrupt();
		}
		if (Status.OK_STATUS.equals(job.getResult())) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Opens a message box that asks the user a question
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param blocking
	 * @return true if the user answered yes
	 * 
	 */
	public static boolean openQuestion(final Shell shell, final String title, final String message, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		if (MessageDlg.openQuestion(shell, title, message, details)) {
        			return Status.OK_STATUS;
        		}else{
        			return Status.CANCEL_STATUS;
        		}
            }
		};
		

		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			LOGGER.log(Level.FINE, e.getLocalizedMessage());
			Thread.currentThread().interrupt();
		}
		if (Status.OK_STATUS.equals(job.getResult())) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Opens an information message box from a UI job; waits for it only when blocking is true.
	 * 
	 * @param shell
	 * @param title
	 * @param details
	 * @param blocking
	 */
	public static void openInformation(final Shell shell, final String title, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	MessageDlg.openInformation(shell, title, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens an information message box from a UI job; waits for it only when blocking is true.
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param blocking
	 */
	public static void openInformation(final Shell shell, final String title, final String message, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	MessageDlg.openInformation(shell, title, message, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens a message box that asks the user to confirm an operation
	 * 
	 * @param shell
	 * @param title
	 * @param details
	 * @param blocking
	 */
	public static boolean openConfirm(final Shell shell, final String title, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	if (MessageDlg.openConfirm(shell, title, details)) {
            		return Status.OK_STATUS;
            	}else{
            		return Status.CANCEL_STATUS;
            	}
            }
		};
		

		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			LOGGER.log(Level.FINE, e.getLocalizedMessage());
			Thread.currentThread().interrupt();
		}
		if (Status.OK_STATUS.equals(job.getResult())) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Opens a message box that asks the user to confirm an operation
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param blocking
	 */
	public static boolean openConfirm(final Shell shell, final String title, final String message, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	if (MessageDlg.openConfirm(shell, title, message, details)) {
            		return Status.OK_STATUS;
            	}else{
            		return Status.CANCEL_STATUS;
            	}
            }
		};
		

		job.schedule();

		try {
			job.join();
		} catch (InterruptedException e) {
			LOGGER.log(Level.FINE, e.getLocalizedMessage());
			Thread.currentThread().interrupt();
		}
		if (Status.OK_STATUS.equals(job.getResult())) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Opens a message box with an OK button and a warning icon from a UI job; waits for it only when blocking is true.
	 * @param shell
	 * @param title
	 * @param details
	 * @param blocking
	 */
	public static void openWarning(final Shell shell, final String title, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	MessageDlg.openWarning(shell, title, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Opens a message box with an OK button and a warning icon from a UI job; waits for it only when blocking is true.
	 * @param shell
	 * @param title
	 * @param message
	 * @param details
	 * @param blocking
	 */
	public static void openWarning(final Shell shell, final String title, final String message, final String details, boolean blocking) {
		UIJob job = new UIJob("") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
            	MessageDlg.openWarning(shell, title, message, details);
                return Status.OK_STATUS;
            }
		};
		

		job.schedule();
		if (blocking) {
			try {
				job.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.FINE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Set the personality of the next message title
	 * 
	 * @param personality
	 */
	public static void setPersonality(String personality) {
		
			String title = personality.equals(ConfigConstants.TEAM_SERVICE_PERSONALITY)
			? StatusUpdatesActivator.getResourceString("Quickr_Dialog_Title")
			: StatusUpdatesActivator.getResourceString("Files_Dialog_Title");
		_titleImage[0] = title;
		_titleImage[1] = "";
		_titleImage[2] = personality;
	}
}
