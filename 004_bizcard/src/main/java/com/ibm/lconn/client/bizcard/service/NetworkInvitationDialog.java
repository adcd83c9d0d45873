/*
 * A modal SWT dialog that asks the user to invite one person to their network, with an editable
 * message and, when one can be found, that person's photo. The constructor resolves the name to
 * show and opens the dialog at once. The photo comes from the business card cache when present.
 * Otherwise fetchPhoto registers a PhotoUpdater with BusinessCardService, and its updateContent
 * later loads, scales and lays out the image. Sending schedules a background Job that calls
 * ProfileService.inviteToNetwork and shows the outcome in a message box posted to the UI thread,
 * while the dialog closes straight away.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.common.platform.Utilities;
import com.ibm.lconn.client.bizcard.Activator;
import com.ibm.lconn.client.bizcard.Messages;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for inviting a user to your network. The constructor opens the
 * dialog and displays the appropriate UI.
 */
public class NetworkInvitationDialog {
  /**
   * Bounding box in pixels used by scaleImage; the longer side of a photo is scaled to exactly
   * this size and the other side keeps the aspect ratio.
   */
  private static int PHOTO_WIDTH = 45;
  private static int PHOTO_HEIGHT = 45;

  /**
   * Created in open() and set to null at the end of close().
   */
  private Shell _shell;
  /**
   * Person being invited; getPhotoUrl may set an "email" attribute on this same object while
   * retrying the cache lookup.
   */
  private IBCPersonId _user;
  private Label _photoLabel;
  private Composite _top;
  private Composite _mainDialog;
  private Text _inviteMessageTextbox;
  /**
   * Text used in the heading label and in every result message sent to the user.
   */
  private String _userName;
  /**
   * Set only when fetchPhoto runs; close() passes it to BusinessCardService.close so the service
   * drops the callback.
   */
  private PhotoUpdater _photoUpdater;
  private Label _userNameLabel;
  private Label _includeLabel;

  /**
   * @param user
   *          - user for which we are sending an invitation.
   */
  public NetworkInvitationDialog(IBCPersonId user) {
    this._user = user;
    // When the display name is null or empty, the first available ID is shown instead.
    this._userName = (String) this._user.getDisplayName();
    if (this._userName == null || this._userName.equals("")) {
      this._userName = (String) this._user.getFirstAvailableID();
    }
    // Constructing the object is enough to show the dialog; no separate open() call is needed.
    this.open();
  }

  /**
   * Opens the dialog.
   */
  public void open() {
    int style = SWT.DIALOG_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL;
    // Mirrors the dialog when the platform runs right-to-left.
    if (Utilities.getOrientationStyle() == SWT.RIGHT_TO_LEFT) {
      style |= SWT.RIGHT_TO_LEFT;
    }
    this._shell = new Shell(style);
    this._shell.setText(Messages.str_network_invitation);

    this._shell.setLayout(new FillLayout());
    // Widgets must exist before pack() so the shell is sized to fit them.
    this.createDialogComponents();

    // Set image of the dialog
    if (Display.getDefault().getShells().length > 0
        && Display.getDefault().getShells()[0] != null) {
      // Reuses the icons of the first existing shell, if there is one, so the dialog carries the
      // application's icon.
      this._shell.setImages(Display.getDefault().getShells()[0].getImages());
    }

    this._shell.pack();

    // Keyboard listener for the shell: Escape closes the dialog, the
    // traversal keys below are passed through.
    final Listener listener = new Listener() {
      @Override
      public void handleEvent(Event event) {
        // The same listener is registered for Traverse and KeyDown; only the detail values listed
        // here are acted on.
        switch (event.detail) {
        case SWT.TRAVERSE_RETURN:
        case SWT.TRAVERSE_TAB_PREVIOUS:
        case SWT.TRAVERSE_TAB_NEXT:
        case SWT.TRAVERSE_PAGE_PREVIOUS:
        case SWT.TRAVERSE_PAGE_NEXT:
          event.doit = true;
          break;
        case SWT.TRAVERSE_ESCAPE:
          NetworkInvitationDialog.this._shell.close();
          // Clearing detail and doit stops any further handling of Escape after the shell is
          // closed.
          event.detail = SWT.TRAVERSE_NONE;
          event.doit = false;
          break;
        }
      }
    };
    this._shell.addListener(SWT.Traverse, listener);
    this._shell.addListener(SWT.KeyDown, listener);

    // Add accessibility to the shell
    this._shell.getAccessible().addAccessibleListener(
        new AccessibleAdapter() {
          @Override
          public void getName(AccessibleEvent e) {
            // Builds one name from the title, the heading label, the include label and the current
            // message text, joined by single spaces and skipping any widget already disposed.
            String result = "";
            result += NetworkInvitationDialog.this._shell.getText();
            if (NetworkInvitationDialog.this._userNameLabel != null
                && !NetworkInvitationDialog.this._userNameLabel.isDisposed()) {
              result += " " + NetworkInvitationDialog.this._userNameLabel.getText(); //$NON-NLS-1$
            }

            if (NetworkInvitationDialog.this._includeLabel != null
                && !NetworkInvitationDialog.this._includeLabel.isDisposed()) {
              result += " " + NetworkInvitationDialog.this._includeLabel.getText(); //$NON-NLS-1$
            }

            if (NetworkInvitationDialog.this._inviteMessageTextbox != null
                && !NetworkInvitationDialog.this._inviteMessageTextbox.isDisposed()) {
              result += " " + NetworkInvitationDialog.this._inviteMessageTextbox.getText(); //$NON-NLS-1$
            }

            // An empty result leaves e.result as it is, so the platform default name stays in
            // place.
            if (result != null && !result.equals("")) { //$NON-NLS-1$
              e.result = result;
            }
          }
        });

    // Also covers a shell closed from the title bar: the key listener is removed and close()
    // releases the photo image and deregisters the photo callback.
    this._shell.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        if (listener != null) {
          NetworkInvitationDialog.this._shell.removeListener(SWT.KeyDown, listener);
          NetworkInvitationDialog.this._shell.removeListener(SWT.Traverse, listener);
        }
        close();
      }
    });

    this._shell.setFocus();
    this._shell.open();
  }

  /**
   * Builds the dialog's widgets: user name, photo, message box and buttons.
   */
  private void createDialogComponents() {
    // Single-column layout stacking the top row, the include label, the message box and the button
    // row.
    this._mainDialog = new Composite(this._shell, SWT.NONE);

    GridLayout mainLayout = new GridLayout(1, false);
    mainLayout.marginWidth = 15;
    mainLayout.marginHeight = 15;
    this._mainDialog.setLayout(mainLayout);

    // Invite User Name Label & User Photo
    this._top = new Composite(this._mainDialog, SWT.NONE);
    this._top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
    // Two columns: the wrapping name label on the left and the photo on the right.
    GridLayout topLayout = new GridLayout(2, false);
    topLayout.marginWidth = 0;
    topLayout.marginBottom = 10;
    topLayout.horizontalSpacing = 15;
    this._top.setLayout(topLayout);

    this._userNameLabel = new Label(this._top, SWT.WRAP);
    GridData userNameLabelData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    // Wrapping labels have no natural width limit, so this hint makes long names wrap at 300
    // pixels.
    userNameLabelData.widthHint = 300;
    this._userNameLabel.setLayoutData(userNameLabelData);
    this._userNameLabel
        .setText(NLS.bind(Messages.str_invite_user_name, new String[] { this._userName }));

    this._photoLabel = new Label(this._top, SWT.NONE);
    this._photoLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

    // When the photo is not cached, getPhotoUrl starts an asynchronous fetch and returns null, and
    // the photo label stays excluded until PhotoUpdater supplies an image.
    String photoUrl = this.getPhotoUrl();
    if (photoUrl != null && !photoUrl.equals("")) { //$NON-NLS-1$
      Image photo = this.getImage(photoUrl);
      // The label gets a scaled copy, so the full-size original is disposed at once; the copy is
      // disposed later by close() or setPhotoLabelImage.
      this._photoLabel.setImage(this.scaleImage(photo));
      if (photo != null) {
        photo.dispose();
      }
    } else {
      ((GridData) this._photoLabel.getLayoutData()).exclude = true;
    }
    this._top.pack();

    this._includeLabel = new Label(this._mainDialog, SWT.NONE);
    this._includeLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1,
        1));
    this._includeLabel.setText(Messages.str_include_message_in_invite);

    // Invitation message to be sent to the user
    this._inviteMessageTextbox = new Text(this._mainDialog, SWT.MULTI | SWT.WRAP | SWT.BORDER
        | SWT.V_SCROLL);
    GridData inviteMessageTextboxData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
    // Makes the message box four text lines tall.
    inviteMessageTextboxData.heightHint = this._inviteMessageTextbox.getLineHeight() * 4;
    this._inviteMessageTextbox.setLayoutData(inviteMessageTextboxData);
    this._inviteMessageTextbox.setText(Messages.str_message_to_be_included_default);

    // Add accessibility for the contents of the invitation message text box
    this._inviteMessageTextbox.getAccessible().addAccessibleListener(
        new AccessibleAdapter() {
          @Override
          public void getName(AccessibleEvent e) {
            // The message box's accessible name is its current text, left unset while the box is
            // empty.
            String result = "";
            result += NetworkInvitationDialog.this._inviteMessageTextbox.getText();
            if (result != null && !result.equals("")) { //$NON-NLS-1$
              e.result = result;
            }
          }
        });

    Composite buttons = new Composite(this._mainDialog, SWT.NONE);
    buttons.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
    GridLayout buttonLayout = new GridLayout(2, false);
    buttonLayout.marginWidth = 0;
    buttonLayout.marginTop = 10;
    buttonLayout.horizontalSpacing = 10;
    buttons.setLayout(buttonLayout);

    // Send Invite Button
    final Button sendInviteButton = new Button(buttons, SWT.PUSH);
    sendInviteButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    sendInviteButton.setText(Messages.str_send_invite);
    sendInviteButton.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event e) {
        NetworkInvitationDialog.this.inviteToNetworkAction();
      }
    });

    // Cancel Button
    Button cancelButton = new Button(buttons, SWT.PUSH);
    cancelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    cancelButton.setText(Messages.str_cancel);
    cancelButton.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event e) {
        NetworkInvitationDialog.this.close();
      }
    });

    buttons.pack();

    // Tab in the message box moves focus to the 'Send' button instead of
    // being typed into the text
    this._inviteMessageTextbox.addListener(SWT.KeyDown, new Listener() {
      @Override
      public void handleEvent(Event e) {
        // Tab is suppressed in the multi-line box and moves focus to the Send button instead of
        // inserting a tab character.
        if (e.character == SWT.TAB) {
          e.doit = false;
          sendInviteButton.setFocus();
        }
      }
    });
  }

  /**
   * Sends an invite to the user that has been selected for connecting.
   */
  private void inviteToNetworkAction() {
    // The text is read here on the UI thread because the job runs on another thread and close()
    // below disposes the text box.
    final String desc = this._inviteMessageTextbox.getText();

    Job action = new Job("Invite to Network Job") {//$NON-NLS-1$
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          // The returned string selects the message: "true" means success, "exists", "no_profiles"
          // and "no_service" have their own texts, and any other value is reported as
          // unsuccessful.
          String result = ProfileService.getInstance().inviteToNetwork(
              NetworkInvitationDialog.this._user, desc);
          String msg = null;

          if (result.equals("true")) { //$NON-NLS-1$
            msg = NLS.bind(Messages.str_invite_successful,
                new String[] { NetworkInvitationDialog.this._userName });
          } else {
            if (result.equals("exists")) { //$NON-NLS-1$
              msg = NLS.bind(Messages.str_connection_already_exists,
                  new String[] { NetworkInvitationDialog.this._userName });
            } else if (result.equals("no_profiles")) { //$NON-NLS-1$
              msg = NLS.bind(Messages.str_invite_no_profiles_service,
                  new String[] { NetworkInvitationDialog.this._userName });
            } else if (result.equals("no_service")) {
              msg = NLS.bind(Messages.str_invite_no_connectivity,
                  new String[] { NetworkInvitationDialog.this._userName });
            } else {
              msg = NLS.bind(Messages.str_invite_unsuccessful,
                  new String[] { NetworkInvitationDialog.this._userName });
            }
          }
          NetworkInvitationDialog.this.showInvitationResult(msg);
        } catch (RuntimeException e) {
          NetworkInvitationDialog.this
              .logFine(Messages.str_err_invite_unsuccessful);
          NetworkInvitationDialog.this.showInvitationResult(NLS.bind(
              Messages.str_invite_unsuccessful,
              new String[] { NetworkInvitationDialog.this._userName }));
        }
        // The job always ends with OK status; the outcome reaches the user only through the
        // message box.
        return Status.OK_STATUS;
      }
    };
    action.schedule();

    // The dialog closes without waiting; the job uses only desc, _user and _userName, which
    // close() does not clear.
    this.close();
  }

  /**
   * Informs the user of the status of the invitation sent.
   * 
   * @param message
   *          message to be displayed to the user.
   */
  private void showInvitationResult(final String message) {
    // Posted with asyncExec because this is called from the job thread and the message box must be
    // built on the UI thread.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        int style = SWT.OK;
        if (Utilities.getOrientationStyle() == SWT.RIGHT_TO_LEFT) {
          style |= SWT.RIGHT_TO_LEFT;
        }

        // A temporary modeless shell acts as owner because the dialog's own shell is already gone;
        // it is disposed once the blocking mb.open() returns.
        Shell parent = new Shell(SWT.MODELESS);
        MessageBox mb = new MessageBox(parent, style);
        mb.setText(Messages.str_network_invitation);
        mb.setMessage(message);
        mb.open();
        parent.dispose();
      }
    });
  }

  /**
   * Scale the picture to fit within 45x45, keeping its aspect ratio.
   */
  private Image scaleImage(Image image) {
    // Returns null for a missing or disposed image, leaving the label with no image.
    if (image == null || image.isDisposed()) {
      return null;
    }
    Rectangle imageBounds = image.getBounds();

    int newWidth = 0;
    int newHeight = 0;

    try {
      // Example: a 90x60 image gives factor 0.5 and becomes 45x30; a 60x120 image gives factor
      // 0.375 and becomes 22x45; a square goes to the else branch and becomes 45x45.
      if (imageBounds.width > imageBounds.height) {
        double factor = ((double) NetworkInvitationDialog.PHOTO_WIDTH) / imageBounds.width;
        newWidth = NetworkInvitationDialog.PHOTO_WIDTH;
        newHeight = (int) (imageBounds.height * factor);
      } else {
        double factor = ((double) NetworkInvitationDialog.PHOTO_HEIGHT) / imageBounds.height;
        newWidth = (int) (imageBounds.width * factor);
        newHeight = NetworkInvitationDialog.PHOTO_HEIGHT;
      }

      // The caller owns the new image and must dispose it.
      Image newImage = new Image(Display.getDefault(), newWidth, newHeight);

      GC gc = new GC(newImage);
      gc.setInterpolation(SWT.HIGH);
      // Stretches the whole source image onto the smaller target with high-quality interpolation.
      gc.drawImage(image, 0, 0, imageBounds.width, imageBounds.height, 0, 0, newWidth, newHeight);
      gc.dispose();

      return newImage;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Fetch the photo url from the cache, or ask the business card service to
   * retrieve it.
   */
  public String getPhotoUrl() {
    // Returns a local file path, or null when there is no user, no cache, no photo, or when a
    // fetch has only just been started.
    if (this._user == null) {
      return null;
    }

    BusinessCardCache cache = BusinessCardCache.getInstance();
    if (cache == null) {
      return null;
    }

    // First lookup uses the person as given.
    IBusinessCardContent content = cache.getFromCache(this._user);

    if (content == null || content.getContent() == null) {
      // try again with the email mapped from the user's notes id
      String id = (String) this._user.get("notesId");
      if (id != null) {
        String email = cache.getEmailIdFromMap(id);
        if (email != null && !email.equals("")) { //$NON-NLS-1$ 
          this._user.set("email", email); //$NON-NLS-1$
          content = cache.getFromCache(this._user);
        }
      }
    }
    // Still missing: an asynchronous fetch is started and null is returned now, with the photo
    // arriving later through PhotoUpdater.
    if (content == null || content.getContent() == null) {
      // not in cache, use the business card service to get it
      this.logFine("Photo is not in cache, attempting to get the photo."); //$NON-NLS-1$
      this.fetchPhoto(this._user);
    } else {
      Object photoUri = content.getContent().get("photoUri");
      if (photoUri != null) {
        String photoPath = photoUri.toString();
        try {
          // A "file:/" URI is decoded inside truncateURLProtocol; other paths are decoded here.
          if (!photoPath.startsWith("file:/")) { //$NON-NLS-1$
            photoPath = URLDecoder.decode(photoPath, "UTF-8"); //$NON-NLS-1$
          }
        } catch (UnsupportedEncodingException ex) {
          // failed to decode, use original
          this.logFine("Unable to decode: " + photoPath); //$NON-NLS-1$
        }

        // For example, "file:/C:/pics/a%20b.jpg" becomes "C:/pics/a b.jpg".
        photoPath = this.truncateURLProtocol(photoPath);
        this.logFine("Photo is in cache, returning: " + photoPath); //$NON-NLS-1$
        return photoPath;
      }
    }

    return null;
  }

  /**
   * Remove file:/ protocol from the URI
   */
  private String truncateURLProtocol(String photoPath) {
    // Decodes percent-escapes, then drops the first six characters, which are the "file:/" prefix;
    // any other path is returned unchanged.
    if (photoPath != null && photoPath.startsWith("file:/")) { //$NON-NLS-1$
      try {
        photoPath = URLDecoder.decode(photoPath, "UTF-8"); //$NON-NLS-1$
      } catch (UnsupportedEncodingException ex) {
        // failed to decode, use original
        this.logFine("Unable to decode: " + photoPath); //$NON-NLS-1$
      }
      photoPath = photoPath.substring(6);
    }
    return photoPath;
  }

  /**
   * Returns image from the path name. If path not existing, returns NULL.
   */
  private Image getImage(String photoPath) {
    Image portraitImg = null;
    ImageDescriptor i = null;
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(photoPath));
      ImageData imgData[] = new ImageLoader().load(is);
      // Only the first frame is used when the file holds several.
      i = ImageDescriptor.createFromImageData(imgData[0]);
    } catch (IOException e) {
      return null;
    } catch (SWTException e) {
      return null;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // nothing more to do
        }
      }
    }
    if (i != null) {
      // The caller owns the created image and must dispose it.
      portraitImg = i.createImage();
    }
    return portraitImg;
  }

  /**
   * Disposes the label's image first, because SWT does not dispose a label's image with the label,
   * then the widgets, then deregisters the photo callback and closes the shell. Each field is set
   * to null after release, so the checks skip parts already released.
   */
  public void close() {
    if (this._photoLabel != null) {
      if (!this._photoLabel.isDisposed()) {
        if (this._photoLabel.getImage() != null) {
          this._photoLabel.getImage().dispose();
        }
        this._photoLabel.dispose();
      }
      this._photoLabel = null;
    }

    if (this._top != null) {
      if (!this._top.isDisposed()) {
        this._top.dispose();
      }
      this._top = null;
    }

    if (this._mainDialog != null) {
      if (!this._mainDialog.isDisposed()) {
        this._mainDialog.dispose();
      }
      this._mainDialog = null;
    }

    if (this._inviteMessageTextbox != null) {
      if (!this._inviteMessageTextbox.isDisposed()) {
        this._inviteMessageTextbox.dispose();
      }
      this._inviteMessageTextbox = null;
    }

    // Only when a fetch was started does the service hold a callback that needs removing.
    if (this._photoUpdater != null && this._user != null) {
      // instructs plugin to close and deregister dead callback
      BusinessCardService.close(this._user, this._photoUpdater);
    }
    this._photoUpdater = null;

    this._shell.close();
    if (this._shell != null) {
      if (!this._shell.isDisposed()) {
        this._shell.dispose();
      }
      this._shell = null;
    }
  }

  private void fetchPhoto(IBCPersonId user) {
    // The updater receives the fetched content through updateContent once the service has it.
    this._photoUpdater = new PhotoUpdater(user);
    BusinessCardService.initPerson(this._photoUpdater, user, new BusinessCardConfig(
        64));
  }

  /**
   * Minimal BusinessCardCore whose only real work is in updateContent; every other method is a
   * no-op or returns null or false.
   */
  private class PhotoUpdater implements BusinessCardCore {
    /**
     * Person the fetch was started for.
     */
    IBCPersonId person;

    public PhotoUpdater(IBCPersonId p) {
      this.person = p;
    }

    @Override
    public void addBusinessCardListener(IBusinessCardListener listener) {
    }

    @Override
    public Control getMenuLocation() {
      return null;
    }

    @Override
    public Shell getShell() {
      return null;
    }

    @Override
    public void init(IBCPersonId person, IBusinessCardContent content, BusinessCardConfig cfg) {
    }

    @Override
    public boolean isMenuOpen() {
      return false;
    }

    @Override
    public void removeBusinessCardListener(IBusinessCardListener listener) {
    }

    @Override
    public void setClosable() {
    }

    @Override
    public void setMenu(Menu menu) {
    }

    @Override
    public void updateContent(IBusinessCardContent content) {
      NetworkInvitationDialog.this.logFine("Photo updated"); //$NON-NLS-1$
      if (content != null && content.getContent() != null) {
        Object photoUri = content.getContent().get("photoUri");
        // The URI is cast to String and run through truncateURLProtocol, so a "file:/" prefix is
        // decoded and removed.
        photoUri = NetworkInvitationDialog.this.truncateURLProtocol((String) photoUri);

        NetworkInvitationDialog.this.logFine(new StringBuilder(
            "New Photo Path from BusinessCardService: ").append(photoUri).toString()); //$NON-NLS-1$
        if (photoUri != null) {
          NetworkInvitationDialog.this.setPhotoLabelImage((String) photoUri);
          // Re-arrange the widgets' position
          if (!NetworkInvitationDialog.this._top.isDisposed()
              && !NetworkInvitationDialog.this._mainDialog.isDisposed()
              && !NetworkInvitationDialog.this._shell.isDisposed()) {
            NetworkInvitationDialog.this._top.layout();
            NetworkInvitationDialog.this._top.pack();
            NetworkInvitationDialog.this._mainDialog.layout();
            NetworkInvitationDialog.this._shell.pack();
          }
        }
      }
    }
  }

  /**
   * Swaps in a new scaled photo, includes the label in the layout again, and disposes the previous
   * scaled image only after the replacement is set; a disposed label or a null path changes
   * nothing.
   */
  private void setPhotoLabelImage(String photoPath) {
    if (this._photoLabel != null && !this._photoLabel.isDisposed()) {

      if (photoPath == null) {
        return;
      }

      Image oldImage = this._photoLabel.getImage();

      Image photo = this.getImage(photoPath);
      this._photoLabel.setImage(this.scaleImage(photo));
      if (photo != null) {
        photo.dispose();
      }
      ((GridData) this._photoLabel.getLayoutData()).exclude = false;

      if (oldImage != null && !oldImage.isDisposed()) {
        oldImage.dispose();
      }
    }
  }

  /**
   * Writes msg at FINE level through the plugin's logger.
   */
  private void logFine(String msg) {
    Logger logger = Activator.getLogger();
    logger.fine(msg);
  }
}
