package com.ibm.lconn.events.internal.config;

import com.ibm.lconn.events.internal.EventConstants;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Immutable bean that represents a single event subscription.
 * @see EventConfigParser about valid formatting of event subscriptions.
 *
 */
public class Subscription { 
  
  private final static String CLASS_NAME =  Subscription.class.getName();
  private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

  private final static String JMS_ALL = "//.";
  
  private String source;
  private String type;
  private String eventName;
  
  public Subscription(String source, String type, String eventName) {
    this.source = source;
    this.type = type;
    this.eventName = eventName;
  }
  
  public String getSource() {
    return source;
  }
  
  public String getType() {
    return type;
  }
  
  public String getEventName() {
    return eventName;
  }
  
  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal subscriptions always hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
    result = prime * result + ((source == null) ? 0 : source.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Subscription other = (Subscription) obj;
    // Fields compare case-sensitively here, even though matchEventForInvoke compares names
    // case-insensitively. Null matches only null.
    if (eventName == null) {
      if (other.eventName != null) {
        return false;
      }
    }
    else {
      if (!eventName.equals(other.eventName)) {
        return false;
      }
    }
    if (source == null) {
      if (other.source != null) {
        return false;
      }
    }
    else {
      if (!source.equals(other.source)) {
        return false;
      }
    }
    if (type == null) {
      if (other.type != null) {
        return false;
      }
    }
    else {
      if (!type.equals(other.type)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Does the event match the given subscription.  Supports wildcards.
   * @param source
   * @param type
   * @param name
   * @return
   */
  public boolean matchEventForInvoke(EventConstants.Source source, EventConstants.Type type, String name){
    
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.entering(CLASS_NAME, "matchEventForSyncInvoke", new Object[]{
          source, type, name
      });
    }
    
    boolean nameMatch = false;
    boolean typeMatch = false;
    boolean sourceMatch = false;

    //null or empty event names never match
    if(null != name && !name.equals("")){
      if("*".equals(eventName)){
        nameMatch = true;
      }else{
        if(name.equalsIgnoreCase(this.eventName)){
          nameMatch = true;
        }
      }
    }
    
    //null or empty subscription types never match
    if(null != this.type && !this.type.equals("")){
      if(this.type.equals("*")){
        typeMatch = true;
      }else{
        // The type string is upper-cased with Locale.US before lookup, so "create" finds CREATE. A
        // string that names no constant throws IllegalArgumentException from valueOf.
        typeMatch = (EventConstants.Type.valueOf(this.type.toUpperCase(
            Locale.US)) == type);      
      }
    }
    
    //null or empty subscription sources never match
    if(null != this.source && !this.source.equals("")){
      if(this.source.equals("*")){
        sourceMatch = true;
      }else{
        // Same lookup rule as type: upper-cased with Locale.US, and an unknown source string
        // throws IllegalArgumentException.
        sourceMatch = (EventConstants.Source.valueOf(this.source.toUpperCase(
            Locale.US)) == source);      
      }
    }
    
    // All three parts must match, so one blank subscription field rejects every event.
    boolean match = nameMatch && typeMatch && sourceMatch;
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.exiting(CLASS_NAME, "matchEventForSyncInvoke", match);
    }
    
    return match;
  }
  
  
  /**
   * Transform the members of the subscription into a valid JMS topic subscription.
   */
  public String buildJMSTopicSubscription(){
    
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.entering(CLASS_NAME, "buildJMSTopicSubscription");
    }
    
    String topic = null;
    StringBuffer sb = null;
    
    //Local copies of the member variables, so defaults do not alter the subscription.
    String source = this.source;
    String type = this.type;
    String eventName = this.eventName;
    
    
    //Set a default value for all member variables that might have been NULL
    //or EMPTY.
    if(source == null || source.equals("")){
      source = "*";
    }
    
    if(type == null || type.equals("")){
      type = "*";
    }
    
    if(eventName == null || eventName.equals("")){
      eventName = "*";
    }
    
    //When everything is wildcarded, use //. as the topic so that it matches
    //all subscription topics on the eventing engine.
    if(source.equals("*") && 
        type.equals("*") && 
        eventName.equals("*")){
      sb = new StringBuffer(JMS_ALL);
      
    //Otherwise build the topic from source, type and event name.
    }else{
      sb = new StringBuffer();
      sb.append(source);
      sb.append("/");
      sb.append(type);
      sb.append("/");
      sb.append(eventName);            
    }
    
    topic = sb.toString();
    
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.exiting(CLASS_NAME, "buildJMSTopicSubscription", topic);
    }
    
    return topic;
  }

  @Override
  public String toString() {
    // Prints raw fields, so a null field appears as "null" rather than "*".
    StringBuffer sb = new StringBuffer();
    sb.append(source);
    sb.append("/");
    sb.append(type);
    sb.append("/");
    sb.append(eventName);
    return sb.toString();
  }
}
