// Stand-in for the desktop host's business-card API: an open card (or anything else) that receives a person's content.
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public interface BusinessCardCore {
	void addBusinessCardListener(IBusinessCardListener listener);

	void removeBusinessCardListener(IBusinessCardListener listener);

	Control getMenuLocation();

	Shell getShell();

	void init(IBCPersonId person, IBusinessCardContent content, BusinessCardConfig cfg);

	boolean isMenuOpen();

	void setClosable();

	void setMenu(Menu menu);

	/** Called on the UI thread with the person's content. */
	void updateContent(IBusinessCardContent content);
}
