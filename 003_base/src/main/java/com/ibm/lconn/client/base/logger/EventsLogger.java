/*
 * Keeps a static table of running Event timings keyed by name. startEvent creates the Event on
 * first use and starts a sub-event, and stopEvent ends it, moves it into a start-time-sorted set
 * and prints it to standard output. getResults formats the finished events first and then any
 * still running, and logEvents writes that text to eventsLog.txt in the plug-in state location.
 * Every public method returns at once unless isLoggable allows it.
 */
package com.ibm.lconn.client.base.logger;

import com.ibm.lconn.client.base.Activator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class EventsLogger {
	private static final Map events = new HashMap();
	private static final SortedSet completedEvents = new TreeSet(new Comparator() {
		public int compare(Object a, Object b) {
			int c = ((Comparable) a).compareTo(b);
			// The same instance compares as 0, so adding it twice leaves one entry.
			if (c != 0 || a == b) {
				return c;
			}
			int ha = System.identityHashCode(a);
			int hb = System.identityHashCode(b);
			return ha < hb ? -1 : 1;
		}
	});

	/**
	 * Filled in on the first call only, so later changes to the log level or system property have
	 * no effect.
	 */
	private static Boolean _isLoggable = null;
	
	private static boolean isLoggable() {
		if (_isLoggable == null){			
			if (Activator.getLogger().isLoggable(Level.FINEST)) {
				_isLoggable = new Boolean(true);
			}else{
				// Setting the system property oa.enable.events.logger to true enables timing even
				// when FINEST logging is off.
				_isLoggable = new Boolean(Boolean.getBoolean("oa.enable.events.logger"));
			}
		}
		return _isLoggable.booleanValue();
	}
	
	public static void startEvent(String eventName, String subeventName) {
		if (!isLoggable()){
			return;
		}
		// The first startEvent for a name creates its Event, so the event's start time equals its
		// first sub-event's start.
		if (events.get(eventName) == null) {
			events.put(eventName, new Event(eventName));
		}
		((Event)events.get(eventName)).startEvent(subeventName);
	}
	
	public static void stopEvent(String eventName) {
		if (!isLoggable()){
			return;
		}
		// The name must have been started since its last stop; otherwise e is null and end()
		// throws NullPointerException.
		Event e = (Event) events.get(eventName);
		e.end();
		// completedEvents is a TreeSet ordered by start time; distinct events with the same start
		// millisecond are all kept.
		completedEvents.add(e);
		// Removing the entry lets a later startEvent with the same name begin a fresh Event.
		events.remove(eventName);
		System.out.println(e);
	}

	public static String getResults() {
		if (!isLoggable()){
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for (Iterator iterator = completedEvents.iterator(); iterator.hasNext();) {
			buff.append(iterator.next() + "\n"); 
		}
		
		// Unstopped events print a TOTAL of 0 and leave out their running sub-event, since end()
		// has not been called for them.
		if (!events.isEmpty()) {
			buff.append("\nUnstopped events follow (some values are wrong)\n");
		}
		for (Iterator iterator = events.values().iterator(); iterator.hasNext();) {
			buff.append(iterator.next() + "\n"); 
		}
		return buff.toString();
	}
	
	public static void logEvents() {
		if (!isLoggable()){
			return;
		}
		// Any earlier file is deleted first, so each call writes only the current results.
		File logfile = new File(Activator.getDefault().getStateLocation().addTrailingSeparator().toString() + "eventsLog.txt");
		if (logfile.exists()) {
			logfile.delete();
		}
		
		try {
			FileWriter writer = new FileWriter(logfile);
			try {
				writer.write(getResults());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
