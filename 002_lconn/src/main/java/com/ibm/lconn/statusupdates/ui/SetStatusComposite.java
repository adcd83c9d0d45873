/*
 * Builds the status entry panel: a wrapping text box with a bordered frame, a row showing an
 * attached file, a button bar with post, reset and attach-file buttons, and an optional type-ahead
 * row and header label. The controls are stacked with FormLayout data, and the chain is rewired
 * when the attachment row appears or goes away. The text box shows currentDefaultStatusMessage as
 * a prompt while empty, which setCurrentStatus and setStatusTextAndTime replace with the fetched
 * status. Posting runs setStatus, which disables input, schedules a background job, and re-enables
 * input and refreshes the view from the display thread when the job finishes. enableOpenSocialUI
 * and disableOpenSocialUI show or hide the attach button, type-ahead row and header.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.common.platform.BiDiUtils;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatr;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.files.FilesHelper;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.lconn.statusupdates.ui.search.TypeAheadSearchControl;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A composite with a text box where the user inputs their "update" or status.
 */
public class SetStatusComposite extends Composite {
    /**
     * When true, the form data built for the button bar, type-ahead row and attachment row gets
     * height 0, and the done handler in setStatus collapses the button bar the same way.
     */
    private boolean showOnFocus;
    /**
     * Set when the updater extensions were not yet available at construction, so that
     * enableCheckboxes runs setupChecks later.
     */
    private boolean createChecksLater = false;

    private Composite topComposite;
    private ImageHyperlink picture;
    public Text text;        
    private Composite buttons; 
    private Composite AttachmentDisplayComposite;
    private Composite TypeAheadComposite;
    private Label fileattachmentLabel;
    private Button postStatus; 
    private Button clear;
    private Button attachFile;
    private Composite checks;

    StatusUpdatesView viewPart = null;

    /**
     * Layout data for the type-ahead row, kept aside while the row's own layout data is null;
     * enableOpenSocialUI attaches it so the row takes space only once shown.
     */
    private FormData typeAheadLayoutData = null;
    
	/**
	 * Fixed prompt text; setStatus refuses to post text equal to it, and
	 * currentDefaultStatusMessage starts out as this value.
	 */
	private String defaultStatusMessage = StatusUpdatesActivator.getResourceString("str.su.client.default.status.message");
	private String postStatusButtonLabel = StatusUpdatesActivator.getResourceString("str.su.client.header.post");
	private String updateButtonLabel = StatusUpdatesActivator.getResourceString("str.su.client.header.post");
	private String textFieldAccLabel = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.enter.update");
	
    /**
     * Static reference time, reset by every constructor; translateTimestamp decides "today" and
     * "yesterday" relative to the most recently built composite.
     */
    private static Calendar nowCal = null;    
    private Font timeStampLabelFont = null;
    private Color timeStampLabelColor = null;


    /**
     * Optional extra listener added to each status job after the composite's own done handler.
     */
    private IJobChangeListener jobChangeListener;
    
    public void setStatusJobChangeListener(IJobChangeListener jobChangeListener) {
		this.jobChangeListener = jobChangeListener;
	}



	/**
	 * When the default orientation matches, the button bar, attachment row, type-ahead row and
	 * header label are created with right-to-left style.
	 */
	boolean isRTL = Window.getDefaultOrientation() == 67108864;

	FontRegistry FONT_REGISTRY = new FontRegistry(Display.getCurrent());

	FontData highContrastFont = FONT_REGISTRY.defaultFont().getFontData()[0];

	/**
	 * Font used for the text box and attachment label in high-contrast mode instead of recolouring
	 * them; disposeFont frees it when the composite is disposed.
	 */
	final Font textFont = new Font(Display.getCurrent(), highContrastFont);

	/**
	 * Fill colour painted behind the text box by the paint listener to form its border;
	 * disposeColor frees it.
	 */
	Color blueBorder = new Color(null, 144, 176, 216);

	/**
	 * Created lazily by enableOpenSocialUI and disposed and nulled by disableOpenSocialUI;
	 * setHeader needs it to exist.
	 */
	Label headerlabel = null;
	Label blankLabel = null;
	FormData labelData = null;
	/**
	 * Guards the paint listener so the resize listener it adds is registered only on the first
	 * paint.
	 */
	private boolean resizeListenerAdded = false;

    /**
     * Path chosen in the file dialog; "" means no attachment. A cancelled dialog stores null,
     * which setStatus and setFileNameAndEnableFileComposite both handle.
     */
    private	String filename = "";
  	/**
  	 * Marker placed between the status text and the attached file path in the posted text.
  	 */
  	private static final String filePattern = "urn:lconn.ibm.com:file:";
  	boolean isMacOS = false;
  	/**
  	 * Static, so the button font data and font are built by the first constructor and shared by
  	 * the buttons of every later instance.
  	 */
  	private static FontData[] formbtn = null;

	private static Font font = null;

    /**
     * Prompt currently shown while the box is empty and unfocused; the focus handlers, post button
     * and reset button all compare against or restore this value, not the fixed default.
     */
    private String currentDefaultStatusMessage = defaultStatusMessage;
    
    /**
     * Create status entry and related controls
     */
    public SetStatusComposite(final Composite parent, int style) {
        super(parent, style);

        // This is used as the current time of reference when translating timestamps of messages,
	    Date date = new Date();
	    // Recomputed per construction, so timestamps translated later compare with the time the
	    // newest composite was created, not with the current clock.
	    nowCal = Calendar.getInstance(Locale.getDefault());
	    nowCal.setTime(date);
                
        // Frees the font and colours this composite creates itself when the widget tree is torn
        // down.
        addDisposeListener(new DisposeListener() {			
			@Override
			public void widgetDisposed(DisposeEvent e) {
			    disposeFont();
			    disposeColor();
			}
		});
                       
        FormLayout layout = new FormLayout() ;
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        setLayout(layout);
        // GridData is set only when the parent uses a GridLayout, so the panel fills the parent's
        // width there; other parent layouts are left without layout data from here.
        Object layoutData = parent.getLayout();
        if (layoutData instanceof GridLayout)
            setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        try {
        	// Any failure while reading the OS name is ignored and leaves isMacOS false, giving
        	// the non-Mac font sizes.
        	isMacOS = Platform.getOS().equalsIgnoreCase("macosx");
        }
        catch(Exception e) {
        	
        }
        
        topComposite = new Composite(this, SWT.NONE);
        FormLayout formLayout21 = new FormLayout();
        topComposite.setLayout(formLayout21);
        
		// Multi-line wrapping box limited to 1000 characters; the scrollbar stays hidden until the
		// key listener finds more lines than fit, and the box starts disabled until a status
		// arrives or the shell variant enables it below.
		text = new Text(topComposite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		text.getVerticalBar().setVisible(false);
		text.setTextLimit(1000);
	    text.setText(currentDefaultStatusMessage);
	    text.pack();
	    if (Display.getCurrent().getHighContrast())
	    	text.setFont(textFont);
	    else
	    	text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		text.setEnabled(false);
		
		// A multi-line Text treats Tab as input by default; forcing doit for tab traversals makes
		// Tab and Shift+Tab move focus out of the box instead.
		text.addTraverseListener(new TraverseListener() {			
			@Override
			public void keyTraversed(TraverseEvent e) {
				
				if(e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				{
					e.doit = true;
				}					
			}
		});

		// Escape discards the edit by refetching the current status; every key then re-evaluates
		// whether the scrollbar is needed.
		text.addKeyListener(new KeyAdapter() {			
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.ESC:
					setCurrentStatus(Display.getCurrent());
					break;
				}
				Rectangle clientArea = text.getClientArea();
				int lineHeight = text.getLineHeight ();
				int lineCount = text.getLineCount ();
				// Whole lines that fit the client area: for example a 58-pixel area with 15-pixel
				// lines gives 3, so the scrollbar appears once the text reaches 3 lines.
				int visibleLines =( clientArea.height / lineHeight);
				text.getVerticalBar().setVisible(lineCount >= visibleLines);
				text.getParent().layout();
			}			
		});
		
	    text.addFocusListener(new FocusAdapter() {
	    	@Override
	    	public void focusGained(FocusEvent e) {
	    		// Focus enables posting and switches to the normal text colour, replacing the dark
	    		// grey used for the prompt.
	    		postStatus.setEnabled(true);
	    		
	    		if (Display.getCurrent().getHighContrast())
	    			text.setFont(textFont);
	    		else
	    			text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    		
    			// The default message is a prompt: it goes on focus, so typing never adds to it.
    			if (text.getText().equals(currentDefaultStatusMessage))
    				text.setText("");
    			text.setFocus();

	    	}
	    	
	    	@Override
	    	public void focusLost(FocusEvent e) {
	    		// Leaving the box empty puts the prompt back so the panel never shows blank; the
	    		// scrollbar is hidden because the prompt fits.
	    		if(text.getText().equals("")) {
					text.setText(currentDefaultStatusMessage);
					text.getVerticalBar().setVisible(false);
				}
	    		postStatus.setEnabled(true);
	    	}
	    });
	    
	    text.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
            public void getName(AccessibleEvent e) {
			    // Screen readers hear the field label followed by the current contents, prompt
			    // included.
			    e.result = textFieldAccLabel + text.getText();
			}
	    });

	    FormData fd18 = new FormData();
	    fd18.top = new FormAttachment(0,0);
	    fd18.left = new FormAttachment(0,0);
	    fd18.height = 24;
	    fd18.width = 24;
	    
	    // The text is inset by one pixel on every side of topComposite so the colour filled behind
	    // it by the paint listener shows as a frame.
	    FormData fd20 = new FormData();
	    fd20.top = new FormAttachment(0, 1);
	    fd20.left = new FormAttachment(0, 1);
	    fd20.right = new FormAttachment(100, -1);
	    fd20.bottom = new FormAttachment(100,-1);
	    fd20.height  = 58;
	    text.setLayoutData(fd20);
	    
	    topComposite.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if (gc.getBackground() != blueBorder) {
					gc.setBackground(blueBorder);
					Rectangle bounds = text.getBounds();
					// The fill starts one pixel above and left of the text and is 4 pixels wider
					// and taller: bounds (1,1,200,58) give a fill of (0,0,204,62).
					Rectangle border = new Rectangle(bounds.x - 1, bounds.y - 1, bounds.width + 4, bounds.height + 4);
					gc.fillRectangle(border);
				}
				if (!resizeListenerAdded) {
				resizeListenerAdded = true;
				// Resizing repacks the text and lays out both this composite and its parent so the
				// box grows with the panel.
				addControlListener(new ControlAdapter() {
					@Override
					public void controlResized(ControlEvent e) {
						super.controlResized(e);
	    					text.pack();
						text.getParent().layout();
						getParent().layout();
					}			
				});
				}
			}
		});
	    
	    checks = new Composite(this, SWT.NONE);
        checks.setLayout(new RowLayout());
	    
        // This gets checkboxes for Blogs/Forums/Communities/etc. to post
        // to multiple of the above.

        StatusUpdatrExtension[] statusUpdatrs = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
        
        // A null array means the extensions are not loaded yet; createChecksLater defers the setup
        // to enableCheckboxes.
        if(statusUpdatrs != null) {
	        setupChecks(statusUpdatrs);
        } else {
        	createChecksLater = true;
        }

        boolean isLoadedFromSetStatusShell = false;
        
        // Walks the call stack from the top and lets the first frame belonging to either
        // SetStatusShell or StatusUpdatesView decide; only the shell variant skips the type-ahead
        // row and starts with the text box enabled.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            StackTraceElement element = trace[i];
            if (element.getClassName().equalsIgnoreCase("com.ibm.lconn.statusupdates.ui.SetStatusShell")) {
                isLoadedFromSetStatusShell = true;
                break;
            }
            else if (element.getClassName().equalsIgnoreCase("com.ibm.lconn.statusupdates.ui.StatusUpdatesView")) {
                break;
            }
        }
        
       //  CREATE THE FILE ATTACHMENTS UI
       
        createLayoutForFileAttachments();

	    if(!isLoadedFromSetStatusShell) {
	    	createLayoutForTypeaheadControl();
        }  

    	if(isLoadedFromSetStatusShell) {
    		text.setEnabled(true);
    	} 

        // main action buttons
        
	    if (isRTL)
	    	buttons = new Composite(this, SWT.RIGHT_TO_LEFT); 
	    else
	    	buttons = new Composite(this, SWT.NONE);

	    buttons.setLayout(new RowLayout());
	    buttons.setBackground(getBackground());

	    // Built once per class: outside high-contrast mode every font height is forced to 8, or 10
	    // on Mac, while high contrast keeps the system height.
	    if (formbtn == null){
	    	formbtn = Display.getCurrent().getSystemFont().getFontData();
	    	if(!Display.getCurrent().getHighContrast()) {
	    		for (int i = 0; i < formbtn.length; i++) {
	    			int heightIncrement = 8;
		    		if (isMacOS)
		    			heightIncrement = 10;
	    			formbtn[i].setHeight(heightIncrement);
	    		}
	    	}
	    	font = new Font(Display.getCurrent(), formbtn);
	    }

        postStatus = new Button(buttons, SWT.PUSH);
        postStatus.setFont(font);
        // Posting starts disabled; focusing the text box enables it.
        postStatus.setEnabled(false);

        postStatus.setText(postStatusButtonLabel);
        postStatus.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Don't set status with the default message.
            	if(!text.getText().equalsIgnoreCase(currentDefaultStatusMessage)) {
            		setStatus();
            		postStatus.setText(updateButtonLabel);
            		postStatus.pack();
            		clear.pack();
            		// Runs after setStatus, which has already folded filename into the posted
            		// text; clearing the attachment first would post without it.
            		resetFileAttachmentComposite();
            		buttons.layout(true);
            		buttons.getParent().layout(true);
            		getParent().layout(true);
            	}
            }
        });
        postStatus.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
            public void getName(AccessibleEvent e) {
			    e.result = postStatus.getText();
			}
	    });
        
        clear = new Button(buttons, SWT.PUSH);
        clear.setFont(font);
	    String resetString = StatusUpdatesActivator.getResourceString("str.su.client.header.reset");
	    clear.setText(resetString);
	    // Reset restores the prompt in grey, disables posting, drops any attachment and then calls
	    // the onCancel hook for subclasses.
	    clear.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	            // On Mac, focus is moved off the text box before its text is reset and returned to
	            // it afterwards.
	            if(isMacOS)
	        	   buttons.setFocus();
	            postStatus.setText(postStatusButtonLabel);
	            postStatus.setEnabled(false);
				if(!Display.getCurrent().getHighContrast())
					text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				text.setText(currentDefaultStatusMessage);
				text.getVerticalBar().setVisible(false);
				resetFileAttachmentComposite();
				postStatus.pack();
				clear.pack();
				buttons.layout();
				if(isMacOS)
					text.setFocus();
	            onCancel();
	        }
	    });
	    
	    clear.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
            public void getName(AccessibleEvent e) {
			    e.result = clear.getText();
			}
	    });

	    attachFile = new Button(buttons, SWT.PUSH);
	    attachFile.setFont(font);
	    attachFile.setEnabled(true);
	    attachFile.setText(StatusUpdatesActivator.getResourceString("str.su.client.button.attachFile"));
	    attachFile.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	// The dialog is parented to a temporary shell that is disposed as soon as the
	        	// dialog closes; open returns null on cancel, which the follow-up call ignores.
	        	Shell s = new Shell(Display.getCurrent().getActiveShell());
	        	s.setLocation(s.getSize().x/2, s.getSize().y/2);
	        	FileDialog dlg = new FileDialog(s, SWT.OPEN);
	        	filename = dlg.open();
	        	s.dispose();
	        	setFileNameAndEnableFileComposite();
	        }
	    });
	    
	    attachFile.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
            public void getName(AccessibleEvent e) {
			    e.result = attachFile.getText();
			}
	    });

	    // The attach button stays hidden until enableOpenSocialUI shows it.
	    attachFile.setVisible(false);
	    
	    //--- Form layout setup
	    
	    new FormData();
  
	    // The framed text area sits 5 pixels from the top and spans the full width at a fixed
	    // height of 58.
	    FormData fd1 = new FormData();
	    fd1.top = new FormAttachment(0, 5);
	    fd1.left = new FormAttachment(0,0);
	    fd1.right = new FormAttachment(100, 0);
	    fd1.height  = 58;
	    topComposite.setLayoutData(fd1);

	    // Layout for the button bar
	    FormData fd2 = new FormData();
        // The button bar hangs below the text area; setFileNameAndEnableFileComposite and
        // resetFileAttachmentComposite later re-point this attachment through the attachment row.
        fd2.top = new FormAttachment(topComposite,0);
        fd2.left = new FormAttachment(0, -5);
        fd2.right = new FormAttachment(100, 0);
	    if(showOnFocus)
	    			fd2.height = 0;
	    buttons.setLayoutData(fd2);
	    
	    // layout for the type-ahead control
	    FormData stacFormData = new FormData();
	    // Attached to the button bar, so the type-ahead row follows it wherever the button bar
	    // moves.
	    stacFormData.top = new FormAttachment(buttons,0);
	    stacFormData.left = new FormAttachment(0, -5);
	    stacFormData.right = new FormAttachment(100, 0);
	    if(showOnFocus)
	    	stacFormData.height = 0;
	    
	    if(!isLoadedFromSetStatusShell) {
	    	// The row gets null layout data while hidden and its real data is stored for
	    	// enableOpenSocialUI; in the shell variant no row exists and this data goes unused.
	    	TypeAheadComposite.setLayoutData(null);
	    	typeAheadLayoutData = stacFormData;
	    }
	    
	    // Every resize of the panel repacks its controls through resize().
	    addControlListener(new ControlAdapter() {				
			@Override
			public void controlResized(ControlEvent e) {
				resize();
				
			}
		});
        
    } //------------ END OF ---------- constructor
    
    
    @SuppressWarnings("restriction")
	public void setStatus() {
    	
    	// A cancelled file dialog leaves null here, which is turned back into "no attachment".
    	if(filename == null)
  	   		filename = "";
    	
		// With text " hello " and a chosen path, the result is "hello", then filePattern, then the
		// path; with no attachment it is just the trimmed text.
		String statusText = (!filename.equals(""))?text.getText().trim() + filePattern + filename:text.getText().trim();
		// Compares with the fixed default message, whereas the post button compares with the
		// current prompt.
		if ((statusText == null) || (statusText.equalsIgnoreCase("")) || (statusText.equals(defaultStatusMessage)))
			return;	
		
		// Input is locked while the job runs so the same text cannot be posted twice; the done
		// handler re-enables the reset button and text box, and posting is re-enabled on the next
		// focus.
		postStatus.setEnabled(false);
		clear.setEnabled(false);
		text.setEnabled(false);

		// always null, so the job for the default status updatrs is used
		StatusUpdatr[] statusupdatrs = null;

        Job setStatusJob;
	StatusUpdatesActivator.printthis ( "set status being issued .. " );

		// With statusupdatrs null the activator's default job is requested; a null job means
		// nothing is scheduled.
		if(statusupdatrs != null) {
			setStatusJob = StatusUpdatesActivator.getDefault().getSetStatusJob(statusText, statusupdatrs);
		} else {
			setStatusJob = StatusUpdatesActivator.getDefault().getSetStatusJob(statusText);
		}
		if (setStatusJob != null) {
            setStatusJob.addJobChangeListener(new JobChangeAdapter() {
                // done runs on a job thread, so all widget work is sent to the display thread with
                // asyncExec.
                public void done(final IJobChangeEvent event) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                        	if(showOnFocus)
                        	{
                        		FormData fd1 = (FormData)buttons.getLayoutData();
                        		fd1.height  = 0;
                        		buttons.getParent().layout();
                        		getParent().layout();
                        	}
                        	
                        	// onOk is a subclass hook called before the view is refreshed; the
                        	// handler then waits 750 ms on the display thread before the refresh.
                        	onOk();
							
							StatusUpdatesActivator.printthis ( "set status being completed  .. " );
							try{
								Thread.sleep(750);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							StatusUpdatesView.getInstance().refreshContent();
                        	clear.setEnabled(true);
                        	text.setEnabled(true);
                        	
                        }
                    });
                }
            });

			//this is optional, so add a listener to it if we have one to add.
			if(jobChangeListener != null)
			{
				setStatusJob.addJobChangeListener(jobChangeListener);
			}

            // Both listeners are registered before scheduling, so neither can miss the done
            // notification.
            setStatusJob.schedule();
		}
	}
	
	public void setPicture(final String person) {
		StatusUpdatesActivator.printthis ( "setpicture called ... " );
		StatusUpdatesActivator.printthis ( "setpicture called server version was " + StatusUpdatesActivator._serverVersion.get());
		// Servers reporting version 4 or later get no picture from this method; it returns before
		// starting the fetch job.
		if ( StatusUpdatesActivator._serverVersion.get() >= 4 )
		return;
		StatusUpdatesActivator.printthis ( "displaying setpicture ... " );

	    //--- Create job to fetch image async:
	    Job job = new Job("getImage") {
	    	protected IStatus run(IProgressMonitor monitor) {
	            String photoURL = ProfileStatus.getImageUrl(person);
	            ImageLoader loader = new ImageLoader();
	            try {
    	            // The photo URL and feed are fetched on a background system job; only the
    	            // first frame of the loaded image is used.
    	            ImageData[] images = loader.load(ProfileStatus.getFeed(photoURL));
    	            if (images!=null && images.length > 0) {
    	            	final ImageDescriptor desc = ImageDescriptor.createFromImageData(images[0]);
    	            	if ((desc != null )
    	            	        && (picture != null)) {
	    	                picture.getDisplay().asyncExec(new Runnable() {
    	                        public void run() {
	        	   	                if(picture != null && !picture.isDisposed()) {
								        Image im = desc.createImage(false);
								        if(im != null) {
	            	   		            	// The full-size image is scaled to 24 by 24; the
	            	   		            	// previous picture and the full-size image are
	            	   		            	// disposed only after the new one is set, so the
	            	   		            	// control never holds a disposed image.
	            	   		            	Image smallerImage = new Image(picture.getDisplay(), im.getImageData().scaledTo(24, 24));							
									        Image old = picture.getImage();
									        picture.setImage(smallerImage);
									        
									        topComposite.redraw();
									
									        if (old != null)
									            old.dispose();	        
									        if(im != null)
									            im.dispose();			        
	
									        picture.getParent().layout();
									        getParent().layout();
									        picture.setToolTipText(person);
    	            	            	}
    	   	            		}
            	          	} 
	        	         });
	        		}
    	        }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return Status.OK_STATUS;
	    	}
	    };
	    job.setSystem(true);
	    job.schedule();
	}   
	
	/**
	 * Hooks for subclasses: onOk runs after a post completes, onCancel after reset.
	 */
	protected void onOk() {}

	protected void onCancel() {}
	
	/**
	 * Focus requests on the panel go straight to the text box.
	 */
	public boolean setFocus() {
		return text.setFocus();
	}

	private void enableCheckboxes() {
		if(checks == null || checks.isDisposed())
			return;
		
		// Builds the deferred checkboxes first when the extensions were missing at construction.
		if(createChecksLater){
			setupChecks(StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions());
		}
		
		FormData fd1 = (FormData)checks.getLayoutData();
		// SWT.DEFAULT (-1) means the checkbox row has no fixed height; only then is each checkbox
		// synced to its updater's enabled state.
		if(fd1.height == -1)
		{
	        Control[] controls = checks.getChildren();
	        for (int cindex = 0; cindex < controls.length; cindex++) {
	            if (controls[cindex] instanceof Button) {
	                Button b = (Button)controls[cindex];
	                if (b.getData() instanceof StatusUpdatr) {
	                    StatusUpdatr s = (StatusUpdatr)b.getData();
	                    b.setSelection(s.isEnabled());
	                    b.setEnabled(s.isEnabled());
	                }
	            }
	        }
		}
	}

	/**
	 * When the checkbox row has no fixed height, posting and typing are allowed only while at
	 * least one checkbox button is selected.
	 */
	private void checkShouldDisablePost() {
		FormData fd1 = (FormData)checks.getLayoutData();
		if(fd1.height == -1)
		{
	        Control[] controls = checks.getChildren();
	        boolean atLeastOneSelected = false;
	        
	        for (int cindex = 0; cindex < controls.length; cindex++) {
	            if (controls[cindex] instanceof Button) {
	                Button b = (Button)controls[cindex];
	                
	                if(b.getSelection()) {
	                	atLeastOneSelected = true;
	                }
	            }
	        }
	        
            if(!atLeastOneSelected) {
            	postStatus.setEnabled(false);
            	text.setEnabled(false);
            } else {
            	postStatus.setEnabled(true);
            	text.setEnabled(true);
            }
		}
	}

	private void setupChecks(StatusUpdatrExtension[] statusUpdatrs) {
	}
	
    public void setStatusTextAndTime(final String status, final String time) {
	    // Runs the update on the display thread so callers may invoke it from a background job.
	    if(text != null && !text.isDisposed() && status != null) {		    	
			text.getDisplay().asyncExec(new Runnable() {				
				@Override
				public void run() {
				    if(!Display.getCurrent().getHighContrast() && !text.isFocusControl())
				        text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				    // The fetched status becomes the new default message. focusLost and the post
				    // check then compare against it; a focused box shows it only once left empty.
				    currentDefaultStatusMessage = status;
				    // A focused box is left empty so the user's typing is not mixed with the
				    // fetched status; otherwise the status is shown as the prompt.
				    text.setText(text.isFocusControl() ? "" : currentDefaultStatusMessage);
				    text.getVerticalBar().setVisible(false);
				    text.setEnabled(true);
				}
			});
	    }
    }
    
    /**
     * Repacks the text box and buttons, then lays out this composite and its parent so size
     * changes propagate upward.
     */
    public void resize() {
        text.pack();
        postStatus.pack();
        clear.pack();
        buttons.pack();
        text.getParent().layout();
        getParent().layout();        	
     }

    
	public static String translateTimestamp(Date date) { 

		  String statusTime = "";
		  
		
		  String statusTimeLabel = "";
		  String todayRecents = "";
		  
		  // If no composite has been built yet nowCal is null, and the resulting exception is
		  // caught below.
		  try {
			  Calendar cal = Calendar.getInstance(Locale.getDefault());
		  	  cal.setTime(date);
		
			  // year and day of year identify the calendar day
			  int nowKey = nowCal.get(Calendar.YEAR) * 1000 + nowCal.get(Calendar.DAY_OF_YEAR);
			  int tCalKey = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
			  // The day is stepped back on a copy so crossing into the previous year is handled by
			  // Calendar: on the first day of a year the key becomes the previous year times 1000
			  // plus 365 or 366.
			  Calendar yesterdayCal = (Calendar) nowCal.clone();
			  yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
			  int yesterdayKey = yesterdayCal.get(Calendar.YEAR) * 1000 + yesterdayCal.get(Calendar.DAY_OF_YEAR);
			  
			  if (nowKey == tCalKey) {
			      statusTimeLabel = StatusUpdatesActivator.getResourceString("str.su.client.label.today");
			      // Today and yesterday show the localized label with the time only; any other day
			      // shows the full date and time.
			      return statusTimeLabel + " " + DateFormat.getTimeInstance().format(date);
			  }
			  else if (yesterdayKey == tCalKey) {
			      statusTimeLabel = StatusUpdatesActivator.getResourceString("str.su.client.label.yesterday");
			      return statusTimeLabel + " " + DateFormat.getTimeInstance().format(date);
			  }
			  else {
			      return DateFormat.getDateTimeInstance().format(date);
			  }
		  }
		  catch (Throwable e) {
			  e.printStackTrace();
			  return todayRecents + " " + statusTime;
		  }
	 }  


    /**
     * Both fields are null-checked; textFont is created with the composite, while the timestamp
     * font is disposed only if it has been set.
     */
    private void disposeFont() {
        if ( timeStampLabelFont != null ) {
            timeStampLabelFont.dispose();
        }

        if(textFont != null){
        	textFont.dispose();
        }

    }    
    
    private void disposeColor() {
        if ( timeStampLabelColor != null ) {
            timeStampLabelColor.dispose();
        }
        if(blueBorder != null){
        	blueBorder.dispose();
        }
    }
    
    /**
     * The status is fetched on a background system job and applied on the display thread, where
     * the widget is checked again.
     */
    public void setCurrentStatus(final Display display) {
		//--- Create job to fetch the current status asynchronously:
		Job job = new Job("setCurrentStatus") {
			protected IStatus run(IProgressMonitor monitor) {	
				final String myStatusUpdate = ProfileStatus.getMyStatusUpdate();
			
				if(text != null && !text.isDisposed()) {
					text.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							// A fetched status becomes the new prompt and is shown in the normal
							// colour; no status restores the existing prompt in grey with the
							// scrollbar hidden.
							if(myStatusUpdate != null){
							    currentDefaultStatusMessage = myStatusUpdate;
							    text.setText(currentDefaultStatusMessage);
							    if(Display.getCurrent().getHighContrast())
							    	text.setFont(textFont);
							    else
							  	    text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
							}
							else {
								text.setText(currentDefaultStatusMessage);
								text.getVerticalBar().setVisible(false);
								if(!Display.getCurrent().getHighContrast())
									text.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
							}
						}});
					}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
    
    /**
     * Requests the status timestamp on a background system job.
     */
    public void setCurrentStatusTimestamp() {
		//--- Create job to fetch the status timestamp asynchronously:
		Job job = new Job("setCurrentStatusTimestamp") {
			protected IStatus run(IProgressMonitor monitor) {	
				ProfileStatus.getMyStatusUpdateTimestamp();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
     }
    
    

    
    public void setPictureAndCommentBubble() {}
        
    // a header within the StatusComposite is required for OpenSocialUI
    public void setHeader(String headertitle) {
    	headerlabel.setText(headertitle);
    	headerlabel.getParent().layout();
    	getParent().layout();
    }
    
    public String getHeaderText() {
    	// The header text is read from the helper's static field, not from the label.
    	return OpenSocialStatusUpdateHelper._headertitle;
    }
    // create a composite that enables the display of filenames that are attachments
    public  void createLayoutForFileAttachments() {
        
        if (isRTL)
            AttachmentDisplayComposite = new Composite(this, SWT.RIGHT_TO_LEFT); 
        else
            AttachmentDisplayComposite = new Composite(this, SWT.NONE);

        AttachmentDisplayComposite.setLayout(new RowLayout());
        AttachmentDisplayComposite.setBackground(getBackground());
        
        // Icons are resolved through the bundle; each image created here is disposed by a listener
        // on the widget that shows it.
        java.net.URL url = FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path("/../icons/HasAttachment.png"), null);
    	ImageDescriptor imagedesc = ImageDescriptor.createFromURL(url);    	
    	final Image attachmentImage = imagedesc.createImage(false);
    	
    	Label attachmentImageLabel = new Label ( AttachmentDisplayComposite, SWT.NONE);
    	attachmentImageLabel.setImage(attachmentImage);
    	attachmentImageLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (attachmentImage != null && !attachmentImage.isDisposed())
					attachmentImage.dispose();
			}
		});
    	attachmentImageLabel.setEnabled(true);
        
        fileattachmentLabel = new Label (AttachmentDisplayComposite, SWT.NONE);
        
        // The attachment font is owned by the label and disposed with it; Mac gets the larger
        // size.
        final Font attachmentFont;
        if (isMacOS)
	    	attachmentFont = new Font(Display.getDefault(), "Arial", 10, SWT.NORMAL);
	    else
	    	attachmentFont = new Font(Display.getDefault(), "Arial", 8, SWT.NORMAL);
        fileattachmentLabel.setFont(attachmentFont);
        fileattachmentLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				attachmentFont.dispose();
			}
		});

        Color hyperlinkColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
        if(Display.getCurrent().getHighContrast()) {
        	fileattachmentLabel.setFont(textFont);
        }
        else {
        	fileattachmentLabel.setForeground(hyperlinkColor);
        }
        
        fileattachmentLabel.pack();
        
        final ImageHyperlink closeHyperlink = new ImageHyperlink(AttachmentDisplayComposite, SWT.NONE);
    	java.net.URL closeIconUrl = FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path("/../icons/Close14.png"), null);
    	Image closeIcon = ImageDescriptor.createFromURL(closeIconUrl).createImage(false);
    	closeHyperlink.setImage(closeIcon);
    	closeHyperlink.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(closeHyperlink.getImage() != null && !closeHyperlink.getImage().isDisposed()) 
	    			closeHyperlink.getImage().dispose();
			}
		});
    	
    	// Activating the close icon only clears the attachment; entering and leaving the link do
    	// nothing.
    	closeHyperlink.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				resetFileAttachmentComposite();
				
			}
		});
    	
    	closeHyperlink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = StatusUpdatesActivator.getResourceString("str.su.client.comm.files.remove.attachment");
			}
		});

    	// Reports the close icon to assistive tools as a push button rather than a link.
    	closeHyperlink.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		});

	}
    
    public void setFileNameAndEnableFileComposite() {
    	// Does nothing for a null or empty filename, which is what a cancelled dialog leaves.
    	if(filename != null && filename != "") {
			// Only the file name part is shown, wrapped for left-to-right display inside
			// bidirectional text.
			String displayText = FilesHelper.getFileName(filename);
			   
			displayText = BiDiUtils.wrapLREStringInBiDiMode(displayText); 
			fileattachmentLabel.setText(displayText);
		    fileattachmentLabel.setEnabled(true);
		    AttachmentDisplayComposite.layout();
			AttachmentDisplayComposite.setVisible(true);
			AttachmentDisplayComposite.setEnabled(true);
			
			//  2 FORMDATAS: 1. For the attachemtn composite  2. For the Button bar composite
			 
			 FormData fd3 = new FormData();
			 // The attachment row is inserted between the text area and the button bar; the
			 // type-ahead row stays attached to the buttons and moves down with them.
			 fd3.top = new FormAttachment(topComposite,0);
			 fd3.left = new FormAttachment(0, -5);
			 fd3.right = new FormAttachment(100, 0);
			 if(showOnFocus)
			   fd3.height = 0;
			 AttachmentDisplayComposite.setLayoutData(fd3);
	
	    	 FormData fd1 = new FormData();
	         fd1.top = new FormAttachment(AttachmentDisplayComposite,0);
	         fd1.left = new FormAttachment(0, -5);
	         fd1.right = new FormAttachment(100, 0);
		     if(showOnFocus)
				fd1.height = 0;
		     buttons.setLayoutData(fd1);
		     
		     buttons.layout();
			 buttons.getParent().layout();
			 AttachmentDisplayComposite.getParent().layout();
			 
    	
    	}
    }
    
    public void resetFileAttachmentComposite() {
    	// Clears the stored path, hides the row and re-attaches the button bar directly under the
    	// text area, undoing setFileNameAndEnableFileComposite.
    	filename = "";
    	AttachmentDisplayComposite.setVisible(false);
	    AttachmentDisplayComposite.setEnabled(false);    	
	    AttachmentDisplayComposite.getParent().layout();
	    FormData fd1 = new FormData();
	    fd1.top = new FormAttachment(topComposite,0);
	    fd1.left = new FormAttachment(0, -5);
	    fd1.right = new FormAttachment(100, 0);
	    if(showOnFocus)
	       fd1.height = 0;
	    buttons.setLayoutData(fd1);
	    
		buttons.layout();
		buttons.getParent().layout();
    	
    }
    
    public void enableOpenSocialUI() {
    	
    	// Widget changes are queued on the display thread so this may be called from any thread.
    	Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				attachFile.setEnabled(true);
		        attachFile.setVisible(true);
		        attachFile.getParent().layout();
		        
		        if (TypeAheadComposite != null) {
		        	TypeAheadComposite.setEnabled(true);
		        	TypeAheadComposite.setVisible(true);
		        	
		        	// Restores the layout data set aside by the constructor so the row now takes
		        	// up space.
		        	if(typeAheadLayoutData != null) { 
   		        	    TypeAheadComposite.setLayoutData(typeAheadLayoutData);
   		        	}
		        	
		        	TypeAheadComposite.getParent().layout();
		        	TypeAheadComposite.getShell().layout(true, true);
		        }
		        
		        // The header label is built once and reused until disableOpenSocialUI disposes it.
		        if(headerlabel == null ) {
						
					if (isRTL)
					   headerlabel = new Label(topComposite.getParent(), SWT.RIGHT_TO_LEFT|SWT.WRAP);
					else
					   headerlabel = new Label(topComposite.getParent(), SWT.WRAP);
					int fontheight = 8;
					
					// High contrast takes the system font height; otherwise 8, or 10 on Mac.
					if(Display.getCurrent().getHighContrast())
					{
						formbtn = Display.getCurrent().getSystemFont().getFontData();
						fontheight = formbtn[0].getHeight();
					}
					else if(isMacOS)
						fontheight = 10;
					
				    final Font f = new Font(topComposite.getDisplay(), "Arial", fontheight, SWT.NORMAL);
					headerlabel.setFont(f);
		
					Display disp = Display.getCurrent();
					final Color crHeaderForeground = new Color(disp,57,87,122);
				    headerlabel.setForeground(crHeaderForeground);
				    // The header's font and colour are created per label and disposed with it.
				    headerlabel.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							f.dispose();
							crHeaderForeground.dispose();
						}
					});
					
				    headerlabel.pack();
		
					Point size = headerlabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				
					labelData = new FormData(size.x, SWT.DEFAULT);
					// The header is placed below the type-ahead row and spans the full width.
					labelData.top = new FormAttachment(TypeAheadComposite, 0);
					labelData.left = new FormAttachment(0,0);
					labelData.right = new FormAttachment(100,0);
		
					headerlabel.setLayoutData(labelData);
					headerlabel.getShell().layout(true, true);
					}
			}
		});
		
    }
    
    public void disableOpenSocialUI() {
    	
    	// Runs on the display thread; any exception is caught and ignored.
    	Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
				attachFile.setEnabled(false);
				attachFile.setVisible(false);
				attachFile.getParent().layout();
		        
				if (TypeAheadComposite != null) {
				TypeAheadComposite.setEnabled(false);
				TypeAheadComposite.setVisible(false);
				// Removing the layout data as well as hiding the row lets the form layout reclaim
				// its space.
				TypeAheadComposite.setLayoutData(null);
				TypeAheadComposite.getParent().layout();
				}

				if(headerlabel != null) {
					headerlabel.dispose();
					headerlabel = null;
			    }
				
				getShell().layout(true, true);
				if (headerlabel != null)
					setHeader("");
				}
				catch(Exception e)
				{
					//Should not matter
				}
		        
			}
		});

    }
    
    public void createLayoutForTypeaheadControl() {
		
		// The view's font flags choose the font type; the flags are tested in order and the first
		// one set wins, leaving 0 when none is set.
		StatusUpdatesView view = StatusUpdatesView.getInstance();
		
	    // font type passed to the type-ahead control, chosen by the view's font settings
	    int fontType = 0;
	    
	    if (view.useHighContrastBlack) 
	    		fontType = 17;
	    else if(view.useLargeFont)
    			fontType = 21;
  		else if(view.useExtraLargeFont)
  			fontType = 25;
	    else if (view.useHighContrastBlackLarge)
    			fontType = 29;
	    else if (view.useHighContrastBlackExtraLarge)
    			fontType = 40;
    	
	    if (isRTL)
	    	TypeAheadComposite = new Composite(this, SWT.RIGHT_TO_LEFT); 
	    else
	    	TypeAheadComposite = new Composite(this, SWT.NONE);

	    TypeAheadComposite.setLayout(new RowLayout());
	    TypeAheadComposite.setBackground(getBackground());

		new TypeAheadSearchControl(TypeAheadComposite, fontType);
	    
	    // The row stays hidden, with its layout data withheld by the constructor, until
	    // enableOpenSocialUI shows it.
	    TypeAheadComposite.setVisible(false);
	    
	}
    
}
