// Stand-in for the desktop host's sidebar shelf: the host shows sidebar views on a shelf page of
// its window; here a window's shelf pages are its workbench pages.
package com.ibm.rcp.ui.shelf;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class ShelfPage {
	private final IWorkbenchWindow window;
	private final IWorkbenchPage page;

	private ShelfPage(IWorkbenchWindow window, IWorkbenchPage page) {
		this.window = window;
		this.page = page;
	}

	public static ShelfPage[] getInstances(IWorkbenchWindow window) {
		if (window == null)
			return new ShelfPage[0];
		IWorkbenchPage[] pages = window.getPages();
		ShelfPage[] shelves = new ShelfPage[pages.length];
		for (int i = 0; i < pages.length; i++)
			shelves[i] = new ShelfPage(window, pages[i]);
		return shelves;
	}

	public boolean isDisposed() {
		return window.getShell() == null || window.getShell().isDisposed();
	}

	public void showView(String id) throws PartInitException {
		page.showView(id);
	}
}
