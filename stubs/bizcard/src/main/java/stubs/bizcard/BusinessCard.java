// Stand-in for the desktop host's business card: a small window in the host window showing what
// the aggregator (BusinessCardService) gathered for a person from the providers: photo, name,
// title, organization, phone, e-mail, address, office, live status and the links (opened through
// the registered IUtilities). Escape or the close box closes it.
package stubs.bizcard;

import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;

import java.io.File;
import java.net.URI;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class BusinessCard implements BusinessCardCore {
	private final Shell shell;
	private final IBCPersonId person;
	private Composite body;
	private Image photo;

	public BusinessCard(Shell parent, IBCPersonId person) {
		this.person = person;
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText(String.valueOf(person.getDisplayName() != null ? person.getDisplayName() : person.getFirstAvailableID()));
		shell.setLayout(new GridLayout(1, false));
		shell.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE)
				shell.close();
		});
		shell.addListener(SWT.Dispose, e -> {
			BusinessCardService.close(person, this);
			if (photo != null)
				photo.dispose();
		});
	}

	public void open() {
		BusinessCardService.initPerson(this, person, new BusinessCardConfig(0));
		shell.setSize(420, 300);
		shell.open();
	}

	public void init(IBCPersonId p, IBusinessCardContent content, BusinessCardConfig cfg) {
		show(content);
	}

	public void updateContent(IBusinessCardContent content) {
		if (!shell.isDisposed())
			show(content);
	}

	private void show(IBusinessCardContent content) {
		if (body != null)
			body.dispose();
		body = new Composite(shell, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		body.setLayout(new GridLayout(2, false));
		IBCData d = content == null ? null : content.getContent();
		if (d == null) {
			new Label(body, SWT.NONE).setText("Loading...");
		} else {
			Label pic = new Label(body, SWT.NONE);
			pic.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			Image img = photo(d.get("photoUri"));
			if (img != null) {
				if (photo != null)
					photo.dispose();
				pic.setImage(photo = img);
			}
			Composite text = new Composite(body, SWT.NONE);
			text.setLayout(new GridLayout(1, false));
			line(text, d.get("name"), SWT.BOLD);
			line(text, d.get("title"), 0);
			line(text, d.get("org"), 0);
			line(text, d.get("tel"), 0);
			line(text, d.get("email"), 0);
			line(text, join(d.get("locality"), d.get("region"), d.get("countryName")), 0);
			line(text, join(d.get("officeBuilding"), d.get("floor"), d.get("office")), 0);
			line(text, d.get("profilestatus"), SWT.ITALIC);
			IBusinessCardLink[] links = content.getLinks();
			if (links != null) {
				Composite row = new Composite(body, SWT.NONE);
				row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
				row.setLayout(new GridLayout(Math.max(1, Math.min(links.length, 4)), false));
				for (IBusinessCardLink l : links) {
					if (l == null || l.getText() == null)
						continue;
					Link w = new Link(row, SWT.NONE);
					w.setText("<a>" + l.getText() + "</a>");
					w.setToolTipText(l.getUrl());
					w.setEnabled(l.isEnabled());
					w.addListener(SWT.Selection, e -> BusinessCardService.openUrl(l.getUrl()));
				}
			}
		}
		shell.layout(true, true);
	}

	private static void line(Composite parent, Object value, int style) {
		if (value == null || value.toString().isEmpty())
			return;
		Label l = new Label(parent, SWT.NONE);
		l.setText(value.toString());
		if (style == SWT.BOLD)
			l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		else if (style == SWT.ITALIC)
			l.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
	}

	private static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts)
			if (p != null && !p.toString().isEmpty())
				sb.append(sb.length() > 0 ? ", " : "").append(p);
		return sb.toString();
	}

	private Image photo(Object uri) {
		try {
			if (uri == null)
				return null;
			File f = new File(new URI(uri.toString()));
			ImageData data = new ImageData(f.getPath());
			return new Image(shell.getDisplay(), data.scaledTo(64, 64 * data.height / Math.max(1, data.width)));
		} catch (Exception e) {
			return null;
		}
	}

	public Shell getShell() {
		return shell;
	}

	public Control getMenuLocation() {
		return shell;
	}

	public void addBusinessCardListener(IBusinessCardListener listener) {
	}

	public void removeBusinessCardListener(IBusinessCardListener listener) {
	}

	public boolean isMenuOpen() {
		return false;
	}

	public void setClosable() {
	}

	public void setMenu(Menu menu) {
	}
}
