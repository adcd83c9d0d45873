// Stand-in for the desktop host's chat API: a selected live name.
package com.ibm.rcp.realtime.livenames;

public interface LiveNameSelection {
	LiveName getLiveName();
}
