/*
 * Holds the identity, timestamp and classification (source, type, scope, name) that each subclass
 * event reports through the Event35 getters and setters. The constructors differ in what they
 * fill: the no-argument form leaves all six fields null, the id/timestamp form fills only those
 * two, and the source/type/scope/name forms validate their inputs and stamp the current time.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.object.JSONAwareEventObject;
import com.ibm.ventura.util.ResourceBundleHelper;

import java.util.UUID;
import java.util.logging.Logger;

public abstract class AbstractEvent 
      extends JSONAwareEventObject 
      implements Event35 {

   
   private static final String CLASS_NAME    = AbstractEvent.class.getName();
   private static final Logger LOGGER        = Logger.getLogger( CLASS_NAME );
   private static final ResourceBundleHelper bundle = new ResourceBundleHelper( AbstractEvent.class );


   private String               id           = null;
   private String               timestamp    = null;
   private EventConstants.Source source      = null;
   private EventConstants.Type   type        = null;
   private EventConstants.Scope  scope       = null;
   private String               name         = null;



   /**
    * Default constructor. 
    * Please note: id, timestamp, scope, source and name are NOT set by this constructor.
    */
   protected AbstractEvent() {
      super();
      
   }
   
   
   /**
    * Constructor for POJOs with predefined ID and timestamp. 
    */
   protected AbstractEvent( String id, String timestamp ) {
      super();
      // A null or empty id falls back to a random UUID string, so after this constructor the id is
      // never null.
      if( id != null && !( id.isEmpty() ) ) this.id = id;
      else this.id = UUID.randomUUID().toString();
      // A missing timestamp becomes System.currentTimeMillis() as decimal text.
      if( timestamp != null && !( timestamp.isEmpty() ) ) this.timestamp = timestamp;
      else this.timestamp = Long.toString( System.currentTimeMillis() );
      return;
   }


   /**
    * Constructor with an auto generated UUID.
    */
   protected AbstractEvent( final EventConstants.Source source, final EventConstants.Type type, final EventConstants.Scope scope, final String name ) {
      // Passing a null id makes the five-argument constructor generate a random UUID.
      this( source, type, scope, name, null );
      return;
   }


   
   /**
    * Event constructor.
    */
   protected AbstractEvent( final EventConstants.Source source, final EventConstants.Type type, final EventConstants.Scope scope, final String name, String id ) {
      super();
      // All three classifiers are required and the name must be non-empty; otherwise nothing is
      // assigned and an IllegalArgumentException carrying the bundle's error.missing.event.data
      // text is thrown.
      if( source == null || type == null || scope == null || name == null || name.equals( "" ) ) {
         final String message = bundle.getString( "error.missing.event.data" );
         throw new IllegalArgumentException( message );
      }
      if( id != null && !( id.isEmpty() ) ) this.id = id;
      else this.id = UUID.randomUUID().toString();
      // Unlike the id/timestamp constructor, the timestamp here is always the current time, and no
      // caller value is accepted.
      this.timestamp = Long.toString( System.currentTimeMillis() );
      this.source =  source;
      this.type =  type;
      this.scope =  scope;
      this.name =  name;
      return;
   }

   
   @Override
   public String getID() {
      return this.id;
   }
   
   
   @Override
   public String getTimestamp() {
      return this.timestamp;
   }
   
   
   @Override
   public String getName() {
      return this.name;
   }
   
   
   @Override
   public EventConstants.Scope getScope() {
      return this.scope;
   }
   
   
   @Override
   public EventConstants.Source getSource() {
      return this.source;
   }
   
   
   @Override
   public EventConstants.Type getType() {
      return this.type;
   }
   
   
   /**
    * The setters assign the given value as is, without the constructor's null or empty checks.
    */
   @Override
   public void setName( String name ) {
      this.name = name;
   }
   
   
   @Override
   public void setScope( EventConstants.Scope scope ) {
      this.scope = scope;
   }
   

   @Override
   public void setType( EventConstants.Type type ) {
      this.type = type;
   }

   
}
