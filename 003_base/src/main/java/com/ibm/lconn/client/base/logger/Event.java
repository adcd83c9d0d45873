/*
 * Times one named event as a chain of back-to-back sub-events. Each startEvent closes the running
 * sub-event, files it in order and starts a new one; end closes the last one and records the total
 * elapsed since the Event was built. toString lists the finished sub-events and then the total,
 * and events order by construction time.
 */
package com.ibm.lconn.client.base.logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Event implements Comparable {
	private final String eventName;
	private final long timeStarted = System.currentTimeMillis();
	private long totalTimeTaken;
	private SubEvent currentSubEvent;
	private final List completedSubEvents = new ArrayList();
	
	public Event(String eventName) {
		this.eventName = eventName;
	}

	public void startEvent(String subeventName) {
		if (currentSubEvent != null) {
			currentSubEvent.endSubEvent();
			completedSubEvents.add(currentSubEvent);
		}
		// The new sub-event starts timing at construction, so it begins in the same millisecond
		// the previous one was closed.
		currentSubEvent = new SubEvent(subeventName);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(eventName + " : ");
		
		for (Iterator iterator = completedSubEvents.iterator(); iterator.hasNext();) {
			sb.append(iterator.next());
		}
		sb.append("   TOTAL: " + totalTimeTaken);
		return sb.toString();
	}
	
	public void end() {
		if (currentSubEvent != null) {
			currentSubEvent.endSubEvent();
			completedSubEvents.add(currentSubEvent);
		}
		// The total runs from construction of the Event, so it can exceed the sum of the
		// sub-events listed.
		totalTimeTaken = (System.currentTimeMillis() - timeStarted);
	}
	
	private class SubEvent {
		/**
		 * Holds the start timestamp until endSubEvent replaces it with the elapsed milliseconds,
		 * for example a start at 1000 ended at 1250 becomes 250.
		 */
		private long totalTimeTaken =System.currentTimeMillis();
		private final String subeventName;
		
		public SubEvent(String subeventName) {
			this.subeventName = subeventName;
		}
		
		public void endSubEvent() {
			totalTimeTaken = (System.currentTimeMillis() - totalTimeTaken);
		}
		
		public String toString() {
			return "   " + subeventName + "  " + totalTimeTaken;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object arg) {
		// A non-Event argument raises IllegalArgumentException rather than a ClassCastException
		// from the cast below.
		if ( ! (arg instanceof Event) ) {
			throw new IllegalArgumentException("Cannot be compared to non Event objectds");
		}
		
		Event other = (Event) arg;
		return timeStarted < other.timeStarted ? -1 : timeStarted == other.timeStarted ? 0 : 1; 
	}
}
