// Stand-in for the desktop host's business-card API: a listener on an open card (the parts register none here).
package com.ibm.rcp.bizcard.ui;

public interface IBusinessCardListener {
}
