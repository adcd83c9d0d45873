// Stand-in for the desktop host's activities plug-in: its plug-in object only; its preference store
// (instance scope, node com.ibm.openactivities.client.common) carries Activity.connect_prop.
package com.ibm.openactivities.client.common;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {
}
