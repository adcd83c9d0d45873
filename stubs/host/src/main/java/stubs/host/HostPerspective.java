// Stand-in for the desktop host's page layout: the editor area plus every view that a desktop part
// (com.ibm.lconn.*) contributes, stacked in one folder.
package stubs.host;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class HostPerspective implements IPerspectiveFactory {
	public static final String ID = "stubs.host.perspective";

	public void createInitialLayout(IPageLayout layout) {
		IFolderLayout folder = null;
		for (IViewDescriptor view : PlatformUI.getWorkbench().getViewRegistry().getViews()) {
			if (!view.getId().startsWith("com.ibm.lconn"))
				continue;
			if (folder == null)
				folder = layout.createFolder("parts", IPageLayout.RIGHT, 0.6f, layout.getEditorArea());
			folder.addView(view.getId());
		}
	}
}
