// Stand-in for the desktop host chat client's contact list: the contacts named by the system
// property host.contacts ("Name <address>" or addresses, comma-separated) and those added in its
// field. Double-click opens a contact's business card; the context menu carries the object
// contributions of the parts (registered for the selection of contacts).
package stubs.bizcard;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

import java.util.ArrayList;
import java.util.List;

public class ContactsView extends ViewPart {
	public static final String ID = "com.ibm.rcp.bizcard.contacts";

	private final List<Contact> contacts = new ArrayList<>();
	private TableViewer viewer;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		Text add = new Text(parent, SWT.SINGLE | SWT.BORDER);
		add.setMessage("Add a contact: e-mail address, Enter");
		add.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		add.addListener(SWT.DefaultSelection, e -> {
			if (!add.getText().isBlank())
				addContact(Contact.parse(add.getText()));
			add.setText("");
		});
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		for (String s : System.getProperty("host.contacts", "").split(","))
			if (!s.isBlank())
				contacts.add(Contact.parse(s));
		viewer.setInput(contacts);
		viewer.addDoubleClickListener(e -> {
			Object o = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (o instanceof Contact)
				new BusinessCard(getSite().getShell(), ((Contact) o).toPersonId()).open();
		});
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
	}

	public void addContact(Contact c) {
		contacts.add(c);
		viewer.refresh();
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
