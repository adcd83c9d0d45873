/*
 * Action with a title and style whose run does nothing, so triggering it has no effect.
 */
package com.ibm.lconn.statusupdates.ui;

import org.eclipse.jface.action.Action;

public class OpenSocialBridgeAction extends Action {

		public OpenSocialBridgeAction(String title, int style){
			super(title, style);
		}
		
		public void run(){
		}
		
	
}
