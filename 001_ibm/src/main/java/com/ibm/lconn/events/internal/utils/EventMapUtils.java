/*
 * Converts between event objects, plain string maps and JMS map messages, and renders an event map
 * as a multi-line text dump for logging. Incoming JMS messages are filtered down to their
 * _er-prefixed entries, collected in a HashMap and handed to createEventFromMap, which wraps them
 * in a DefaultEvent. In the other direction, createMapFromEvent asks a DefaultEvent to export its
 * map and yields null for any other Event. getAMap supplies a map whose toString prints only the
 * event id and name. dumpEventMap walks a fixed list of keys, adds optional sections only when
 * their trigger keys are present, and routes long text fields through dumpShortenedContent. The
 * only shared state is the static logger, class name and separator, which no method changes, so
 * calls need no particular order.
 */
package com.ibm.lconn.events.internal.utils;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.object.DefaultEvent;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 *  For internal use only.
 *  Helpers to convert between events, event maps and JMS map messages
 *  and to dump event maps as text.
 *  
 */
public class EventMapUtils {

	/**
	 * Class name passed as the source class to Logger.entering and Logger.exiting and used as the
	 * logger's name, so trace records point at this class.
	 */
	private static String CLASS_NAME = EventMapUtils.class.getName();
	/**
	 * One logger shared by all methods; every trace call here logs at FINER, so nothing is
	 * recorded unless FINER is enabled for this logger.
	 */
	private static Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(EventMapUtils.class);
	/**
	 * Platform line terminator read once when the class loads, for example \n on Linux or \r\n on
	 * Windows; every line of the dump is joined with it, so the text matches the host's log files.
	 */
	private static final String SEPARATOR = System.getProperty("line.separator");
	
    // For internal use ONLY. Must not be instantiated.
	private EventMapUtils(){
		
	}
		
    /**
     * Create an event map from an event
     *
     * Returns <code>null</code> if the event is not a DefaultEvent
     * @param event the event used to populate the event map
     * @return the created event map; otherwise null
     */
    public static Map<String, String> createMapFromEvent(Event event) {
    	
        // The guard skips building the argument array when finer tracing is off. The exit trace
        // below is guarded at FINER as well.
        if (LOGGER.isLoggable(Level.FINER)) {
            // Logger.entering records the event at FINER with the method name; what appears in the
            // record is the event's own toString.
            LOGGER.entering(CLASS_NAME,"createMapFromEvent", new Object[]{event});
        }        
       
        // Starts as null, so any Event that is not a DefaultEvent falls through to a null result,
        // and so does a null argument because instanceof is false for null; callers must check for
        // it.
        Map<String, String> eventMap = null;
        if (event instanceof DefaultEvent) {
        	// The map comes from DefaultEvent itself, and whatever keys and values it exports are
        	// handed to the caller as they are.
        	eventMap = ((DefaultEvent) event).exportAsMap();
        }
       
        // Traces the returned map or null, so a FINER log shows whether the conversion took place.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME,"createMapFromEvent", eventMap);
        }
            
        // Either the exported map or null; no empty map is substituted when the event has the
        // wrong type.
        return eventMap;	
    }
    
    /**
     * Create an event from a given event map
     * 
     * @param eventMap containing the event attributes and external extensions
     * @return the created event
     */
    public static Event createEventFromMap(Map<String, String> eventMap) 
    {
        // Only an entry trace is written here, with no parameters and no matching exit trace, so
        // the map contents never reach the log from this method.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME,"createEventFromMap");
        }
        
        // All checking and handling of the map, including what happens with null or missing keys,
        // is left to the DefaultEvent constructor; this method adds no logic of its own.
        return new DefaultEvent(eventMap);
    }

    /**
     * Create an event from a javax.jms.MapMessage
     * 
     * @param message as a javax.jms.MapMessage
     * @return the created event
     * @throws JMSException
     */
    public static Event createEventFromMapMessage(MapMessage message) throws JMSException {
    	// The entry trace carries no parameters, so the message body is not logged on entry.
    	if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME,"createEventFromMapMessage");
        }
    	
    	// Collects the selected entries. A message with no _er-prefixed names yields an empty map,
    	// which is still turned into an event.
    	Map<String,String> eventMap = new HashMap<String,String>();
    	
    	// getMapNames returns a raw Enumeration. JMS map entries are keyed by String names, which
    	// is what the cast below relies on.
    	Enumeration mapNames = message.getMapNames();
    	while (mapNames.hasMoreElements()) {    	    
    	    String strKey = (String) mapNames.nextElement();
    	    // Keeps only names that begin with _er and drops any other entries the producer may
    	    // have set. The prefix has no trailing underscore, so a name such as _erx would also
    	    // be kept. Example: names _er_id, _er_name and priority give a two-entry map.
    	    if (strKey.startsWith("_er")) { // only include the processed event map attributes
    	        // getString applies the JMS type conversion rules, so numeric or boolean entries
    	        // come back in string form. An entry that cannot be converted raises a
    	        // JMSException, which leaves this method without creating an event.
    	        String strValue = message.getString(strKey);
    	        eventMap.put(strKey, strValue);
    	    }
    	}
    	
    	// Delegates to createEventFromMap, so with FINER enabled the log shows that method's entry
    	// nested between this method's entry and exit.
    	Event event =  createEventFromMap(eventMap);
    	
    	// The exit trace records the created event through its toString.
    	if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME,"createEventFromMapMessage", event);
        }
    	
    	return event;
    	
    }

    /**
     * Builds a HashMap with the caller's sizing whose toString prints only the event id and name
     * instead of every entry. Example: with _er_id set to abc and _er_name unset, it prints Event
     * map for event: abc, null. A negative capacity, or a load factor that is not positive, makes
     * the HashMap constructor throw IllegalArgumentException.
     */
    public static Map<String,String> getAMap(int initialCapacity, float loadFactor) {
    	// An anonymous subclass carries the toString override with the map. Because it is created
    	// in a static method, it holds no reference to an enclosing instance. Copying the entries
    	// into another Map would lose the custom text form.
    	HashMap<String,String> aMap = new HashMap<String,String>(initialCapacity, loadFactor) {

			// HashMap is Serializable and the subclass inherits that; the explicit identifier
			// fixes the serialized class version instead of leaving it to a computed default.
			private static final long serialVersionUID = 4363235147663469614L;

			// Only the text form changes. Lookups, equals, hashCode and iteration behave exactly
			// as in HashMap.
			public String toString() {
	    		StringBuffer seBuff = new StringBuffer();
	    		// A missing key prints as the word null, because StringBuffer.append writes "null"
	    		// for a null String.
	    		seBuff.append("Event map for event: ") //$NON-NLS-1$
	    		.append(this.get("_er_id")) //$NON-NLS-1$
	    		.append(", ") //$NON-NLS-1$
	    		.append(this.get("_er_name")); //$NON-NLS-1$
	    		return seBuff.toString();
	    	}    		
		};
		
		// The declared type is Map, but callers get the subclass, so the short toString stays in
		// effect as long as they keep this instance.
		return aMap;
    }

    /**
     * Produces a readable multi-line dump of an event map. The core event, container and item
     * fields are always printed as key: value, and an absent key shows as null. Each optional data
     * set follows only when at least one of its trigger keys is present. Long text fields are cut
     * to 100 characters by dumpShortenedContent. A null map throws NullPointerException at the
     * first lookup. Keys are listed one by one, so a new attribute appears here only once a line
     * is added for it.
     */
    public static String dumpEventMap (Map<String, String> eventMap) {
    	 // The buffer is local to this call and is shared only with dumpShortenedContent, which
    	 // appends to it in place.
    	 StringBuffer strBuff = new StringBuffer();
    	 // The dump opens with a line break, so it starts on its own line when appended to a log
    	 // message, followed by the asterisk banner and heading.
    	 strBuff.append(SEPARATOR)
    	        .append("***************") //$NON-NLS-1$
    	        .append(SEPARATOR)
    	        .append("Event data") //$NON-NLS-1$
    	        .append(SEPARATOR)
    	        .append("***************") //$NON-NLS-1$
    	 
    	        .append(SEPARATOR)
    	        .append("_er_id") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_id")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_time") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_time")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_source") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_source")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_type") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_type")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_name") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_name")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_scope") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_scope")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_related_community") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_related_community")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_actor") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_actor")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_actor_name") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_actor_name")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_actor_email") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_actor_email")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_impersonator_extid") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_impersonator_extid")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_properties") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_properties")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        
    	        .append(SEPARATOR)
    	        .append("Container: ") //$NON-NLS-1$
    	        .append(SEPARATOR)
    	        .append("_er_container_id") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_container_id")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_container_name") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_container_name")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_container_html_path") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_container_html_path")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_container_atom_path") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_container_atom_path")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)   	        
    	        .append("_er_container_owning_org") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_container_owning_org")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append(SEPARATOR)
    	        .append("Item: ") //$NON-NLS-1$
    	        .append(SEPARATOR)
    	        .append("_er_item_id") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_id")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_name") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_name")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_html_path") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_html_path")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_atom_path") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_atom_path")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_external_url") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_external_url")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_file_url") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_file_url")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_number_comments") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_number_comments")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_number_recommendations") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_number_recommendations")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_picture_url") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_picture_url")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_last_update") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_last_update")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_scope") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_scope")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_tags") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_tags")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_author_people") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_author_people")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_author_group") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_author_group")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR);
    	        // Comes right after the author group line. If _er_item_content is absent, nothing
    	        // is written here, and the separator on the next line leaves a blank line in its
    	        // place.
    	        dumpShortenedContent(eventMap, strBuff, "_er_item_content"); //$NON-NLS-1$
    	        
    	        // This separator ends the content line, or stands alone as a blank line when the
    	        // content was absent.
    	        strBuff.append(SEPARATOR);
    	        // The summary is cut the same way. Example: a 250-character summary prints its
    	        // first 100 characters followed by (Total length = 250).
    	        dumpShortenedContent(eventMap, strBuff, "_er_item_summary"); //$NON-NLS-1$
    	        
    	        // Content type and language are printed in full. The block ends without a
    	        // separator; each optional section below supplies its own two leading separators.
    	        strBuff.append(SEPARATOR)
    	        .append("_er_item_content_type") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_content_type")) //$NON-NLS-1$
    	        
    	        .append(SEPARATOR)
    	        .append("_er_item_content_language") //$NON-NLS-1$
    	        .append(": ") //$NON-NLS-1$
    	        .append(eventMap.get("_er_item_content_language")); //$NON-NLS-1$
    	    
    	        // The content data set is the only section tested with get != null rather than
    	        // containsKey. A key that is present with a null value therefore does not open
    	        // this section, although it would open any of the sections below.
    	        if ((eventMap.get("_er_content") != null) || //$NON-NLS-1$
    	        	(eventMap.get("_er_tags") != null)) { // There is an optional dataset
    	            // The two separators end the previous line and leave a blank line before the
    	            // section heading; every optional section opens this way.
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Content data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR); 
    	            
    	            // _er_content is shortened like the item content. When only _er_tags opened
    	            // the section, this writes nothing, and the section has no content line.
    	            dumpShortenedContent(eventMap, strBuff, "_er_content"); //$NON-NLS-1$
        	         
                    // Content type, language and tags are printed whenever the section opens, with
                    // absent ones shown as null.
                    strBuff.append(SEPARATOR)
        	        .append("_er_content_type") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_content_type")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_content_lang") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_content_lang")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_tags") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_tags")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The targeting section opens when either subject key is present. _er_followers is
    	        // printed with it but cannot open the section by itself.
    	        if (eventMap.containsKey("_er_target_subjects") || //$NON-NLS-1$
    	           (eventMap.containsKey("_er_target_subject_groups")) ) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Targeting data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_target_subjects") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_target_subjects")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_target_subject_groups") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_target_subject_groups")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_followers") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_followers")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The scope section opens on any of the three ACL or organisation keys, and then
    	        // all three are printed, with absent ones shown as null.
    	        if (eventMap.containsKey("_er_person_acl") || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_group_acl")  || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_orgs")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Scope data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_person_acl") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_person_acl")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_group_acl") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_group_acl")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_orgs") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_orgs")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The correlation section opens on the id, name or HTML path. Its other fields,
    	        // such as file URL, counts and tags, are printed only when one of those three is
    	        // present.
    	        if (eventMap.containsKey("_er_item_correlation_id") || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_item_correlation_name")  || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_item_correlation_html_path")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Correlation data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_item_correlation_id") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_id")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_name") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_name")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_html_path") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_html_path")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_file_url") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_file_url")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_atom_path") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_atom_path")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_number_comments") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_number_comments")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_number_recommendations") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_number_recommendations")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_picture_url") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_picture_url")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_scope") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_scope")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_tags") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_tags")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_last_update") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_last_update")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_author_people") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_author_people")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_author_group") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_author_group")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	            // Correlated content and summary follow the same 100-character rule as the
    	            // item fields; an absent one leaves a blank line.
    	            dumpShortenedContent(eventMap, strBuff, "_er_item_correlation_content"); //$NON-NLS-1$

        	        strBuff.append(SEPARATOR);
    	            dumpShortenedContent(eventMap, strBuff, "_er_item_correlation_summary"); //$NON-NLS-1$

    	            // Closes the correlation section without a trailing separator, in the same way
    	            // as the item block above.
    	            strBuff.append(SEPARATOR)
        	        .append("_er_item_correlation_content_type") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_content_type")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_item_correlation_content_language") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_item_correlation_content_language")); //$NON-NLS-1$
    	        }
    	        
    	        // The attachment section opens when either the added or the removed key is
    	        // present.
    	        if (eventMap.containsKey("_er_attach_added") || //$NON-NLS-1$
    	    		eventMap.containsKey("_er_attach_removed")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Attachments data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_attach_added") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_attach_added")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_attach_removed") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_attach_removed")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The membership section opens on any of five keys, including
    	        // _er_member_increment, and then prints all five.
    	        if (eventMap.containsKey("_er_member_increment") || //$NON-NLS-1$
    	    		eventMap.containsKey("_er_member_people_added")  || //$NON-NLS-1$
    	    		eventMap.containsKey("_er_member_people_removed") || //$NON-NLS-1$
    	    		eventMap.containsKey("_er_member_groups_added") || //$NON-NLS-1$
    	    		eventMap.containsKey("_er_member_groups_removed")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Membership data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_member_increment") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_member_increment")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_member_people_added") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_member_people_added")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_member_people_removed") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_member_people_removed")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_member_groups_added") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_member_groups_added")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_member_groups_removed") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_member_groups_removed")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The notification section opens only on _er_notify_type. A map that holds other
    	        // _er_notify_ keys but no type prints none of them.
    	        if (eventMap.containsKey("_er_notify_type")) { // There is an optional dataset
    	            // The source URL is printed first, although it plays no part in the test
    	            // above.
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Notification data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_notify_source_url") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_source_url")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_type") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_type")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_category") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_category")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_subject") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_subject")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_to") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_to")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_cc") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_cc")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_bcc") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_bcc")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_to_groups") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_to_groups")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_cc_groups") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_cc_groups")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_bcc_groups") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_bcc_groups")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_to_arbitrary") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_to_arbitrary")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_cc_arbitrary") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_cc_arbitrary")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_notify_bcc_arbitrary") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_bcc_arbitrary")) //$NON-NLS-1$
        	        
         	        .append(SEPARATOR)
        	        .append("_er_notify_replyto") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_replyto")) //$NON-NLS-1$
                    
         	        .append(SEPARATOR)
        	        .append("_er_notify_url_params") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_url_params")) //$NON-NLS-1$
                    
         	        .append(SEPARATOR)
        	        .append("_er_notify_meta_params") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_meta_params")) //$NON-NLS-1$
                    
           	        .append(SEPARATOR)
        	        .append("_er_notify_template_params") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_template_params")) //$NON-NLS-1$
        	        
           	        .append(SEPARATOR)
        	        .append("_er_notify_primary_action_name") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_primary_action_name")) //$NON-NLS-1$
        	        
           	        .append(SEPARATOR)
        	        .append("_er_notify_primary_action_value") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_primary_action_value")) //$NON-NLS-1$
        	        
           	        .append(SEPARATOR)
        	        .append("_er_notify_secondary_action_name") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_secondary_action_name")) //$NON-NLS-1$
        	        
           	        .append(SEPARATOR)
        	        .append("_er_notify_secondary_action_value") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_notify_secondary_action_value")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The moderation section opens on the state, actor role or comment.
    	        // _er_moderation_global_moderator is printed with them but cannot open the section
    	        // alone.
    	        if (eventMap.containsKey("_er_moderation_state") || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_moderation_actor_role")  || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_moderation_comment")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Moderation data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_moderation_state") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_moderation_state")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_moderation_global_moderator") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_moderation_global_moderator")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_moderation_actor_role") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_moderation_actor_role")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_moderation_comment") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_moderation_comment")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The flagged content section opens on any of its three keys and prints all three.
    	        if (eventMap.containsKey("_er_flagged_category") || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_flagged_count")  || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_flagged_categories")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Flagged content data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_flagged_category") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_flagged_category")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_flagged_count") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_flagged_count")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_flagged_categories") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_flagged_categories")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR);
    	        }
    	        
    	        // The activity stream section opens on either required-operation key or on
    	        // _er_message. _er_message_lang and _er_message_type are printed only then, and
    	        // the section ends without a trailing separator.
    	        if (eventMap.containsKey("_er_action_required_operation_groups") || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_action_required_operation_people")  || //$NON-NLS-1$
    	        	eventMap.containsKey("_er_message")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Activity Stream data set: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_action_required_operation_groups") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_action_required_operation_groups")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_action_required_operation_people") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_action_required_operation_people")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_message") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_message")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_message_lang") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_message_lang")) //$NON-NLS-1$
        	        
         	        .append(SEPARATOR)
        	        .append("_er_message_type") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_message_type")); //$NON-NLS-1$
    	        }
    	        
    	        // The rollup section opens only on _er_rollup_id. The other rollup keys are not
    	        // checked, so without an id none of them is printed.
    	        if (eventMap.containsKey("_er_rollup_id")) { // There is an optional dataset
    	            strBuff.append(SEPARATOR).append(SEPARATOR)
        	        .append("Rollup: ") //$NON-NLS-1$
        	        .append(SEPARATOR)
        	         
        	        .append("_er_rollup_id") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_id")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_name") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_name")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_html_path") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_html_path")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_atom_path") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_atom_path")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_external_url") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_external_url")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_number_comments") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_number_comments")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_number_recommendations") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_number_recommendations")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_picture_url") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_picture_url")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_last_update") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_last_update")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_scope") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_scope")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_tags") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_tags")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_author_people") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_author_people")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_author_group") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_author_group")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR); 
    	            // Rollup content is shortened like the other content fields; this section has
    	            // no summary line.
    	            dumpShortenedContent(eventMap, strBuff, "_er_rollup_content"); //$NON-NLS-1$

    	            // The type and language of the rollup content close the section, again without
    	            // a trailing separator.
    	            strBuff.append(SEPARATOR)
        	        .append("_er_rollup_content_type") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_content_type")) //$NON-NLS-1$
        	        
        	        .append(SEPARATOR)
        	        .append("_er_rollup_content_language") //$NON-NLS-1$
        	        .append(": ") //$NON-NLS-1$
        	        .append(eventMap.get("_er_rollup_content_language")); //$NON-NLS-1$
    	        }
    	        
    	        // Closing banner, with one separator before it. After a section that already ends
    	        // with a separator, this leaves a blank line before the asterisks.
    	        strBuff.append(SEPARATOR)
    	        .append("***************"); //$NON-NLS-1$

    	        // The result is never null; at minimum it holds the banners and the always-printed
    	        // fields.
    	        return strBuff.toString();
    }
    
    /**
     * Dumps the contents from the eventMap of the property name provided to the passed in string buffer,
     * cut to the first 100 characters.
     * @param eventMap
     * @param buff
     * @param property
     */    
    private static void dumpShortenedContent (Map<String,String> eventMap, StringBuffer buff, String property) {
      	 // The value is read once. A null result, whether from an absent key or a stored null,
      	 // writes nothing, not even the key name, so the caller's separators leave an empty line.
      	 String dataStr  = eventMap.get(property); 
    	    if (dataStr != null) {
    	      	buff.append(property)
    	        .append(": "); //$NON-NLS-1$
    	        
    	        // The length counts UTF-16 chars, so the 100 limit is measured in chars, not in
    	        // displayed characters.
    	        int lenTs = dataStr.length();
    	   		// Values up to and including 100 chars are appended whole, with no length note.
    	   		// Example: a value of exactly 100 chars prints unchanged.
    	   		if (lenTs <= 100) {
    	   		    buff.append(dataStr);
    	   		}
    	   		else {
    	   		    // Longer values keep chars 0 to 99 and then add the full length. Example: a
    	   		    // 1500-char content prints 100 chars followed by (Total length = 1500); the
    	   		    // rest of the text does not appear in the dump.
    	   		    buff.append(dataStr.substring(0,100))
    	   		    .append(" (Total length = ") //$NON-NLS-1$
    	   		    .append(lenTs)
    	   		    .append(")"); //$NON-NLS-1$
    	   		}  
    	    } 	
    }
}
