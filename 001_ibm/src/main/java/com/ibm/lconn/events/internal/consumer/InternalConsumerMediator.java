/*
 * Routes each event to the internal consumers that want it by asking each consumer, in list order,
 * whether it handles the event. The same loop answers three questions: whether any consumer wants
 * the event, which consumers mark the outgoing JMS message, and the union of data sets the
 * interested consumers need. Each question can skip the consumer named "RiverOfNews" when the
 * caller asks. The consumer list is set at construction and shared by all calls.
 */
package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;

/**
 * Mediates between events and the currently registered internal consumers.
 *
 */
public class InternalConsumerMediator {
    
    private static final String CLASS_NAME =  InternalConsumerMediator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


    /**
     * Consumers in the order the factory built them; this class iterates the list but does not
     * modify it.
     */
    private List<InternalConsumer> internalConsumers = null;
      
    protected InternalConsumerMediator(List<InternalConsumer> internalConsumers) {
        
        this.internalConsumers = internalConsumers;
    }
    
    public boolean areInternalConsumersRegistered(EventConstants.Source source, EventConstants.Type type, 
      String eventName, boolean hasRelatedCommunities, boolean excludeRiverOfNews){
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "areInternalConsumersRegistered", new Object[]{
                source, type, eventName
              });
        }
        
        // Starts as false, so an empty list, or one where every consumer is skipped or declines,
        // yields false. The loop stops at the first consumer that returns true.
        boolean result = false;        
        Iterator<InternalConsumer> iter = internalConsumers.iterator();
        while(iter.hasNext()){
            InternalConsumer consumer = iter.next();
            
            // Compares against the exact string from getName(), so a consumer is skipped only if
            // it reports "RiverOfNews" verbatim.
            if(excludeRiverOfNews && consumer.getName().equals("RiverOfNews")){
                if(LOGGER.isLoggable(Level.FINEST)){
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "areInternalConsumersRegistered", 
                        "Excuding river of news consumer from the check");    
                }
                continue;
            }
            
            result = consumer.handles(source, type, eventName, hasRelatedCommunities);
            if(result){
                break;
            }
        }
          
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "areInternalConsumersRegistered", result);
        }
        return result;
    }
    
    public void augmentMessage(Event event, Message message, boolean excludeRiverOfNews) throws AsyncEventInvokerException{
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "augmentMessage", excludeRiverOfNews);
        }
        
        // Computed once from the event: true only for a non-null, non-empty related-communities
        // collection. CommunitiesConsumer uses it to accept events from other sources, such as a
        // Files event with one related community.
        boolean hasRelatedCommunities = (event.getRelatedCommunities() != null && event.getRelatedCommunities().size() > 0);
        
        Iterator<InternalConsumer> iter = internalConsumers.iterator();        
        // This loop does not stop early, unlike areInternalConsumersRegistered: every consumer
        // that handles the event adds its property, so one message can carry several. An
        // AsyncEventInvokerException from any consumer ends the loop, and properties set by
        // earlier consumers stay on the message.
        while(iter.hasNext()){
            InternalConsumer consumer = iter.next();
            
            if(excludeRiverOfNews && consumer.getName().equals("RiverOfNews")){
                if(LOGGER.isLoggable(Level.FINEST)){
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "augmentMessage", 
                        "Excuding river of news consumer from message augmentation");    
                }
                continue;
            }
            
            boolean process = consumer.handles(event.getSource(), event.getType(), 
                event.getName(), hasRelatedCommunities);
            if(process){
                consumer.augmentMessage(message);
            }
        }
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "augmentMessage");
        }
    }
    
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.Source source, EventConstants.Type type, String eventName){
        // Convenience form that passes no related communities and keeps RiverOfNews, so
        // CommunitiesConsumer then matches on its event names alone.
        return getRequiredDataSets(source, type, eventName, false, false);
    }
    
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.Source source, EventConstants.Type type, String eventName, 
      boolean hasRelatedCommunities, boolean excludeRiverOfNews){
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "getRequiredDataSets", new Object[]{
                source, type, eventName, hasRelatedCommunities, excludeRiverOfNews
              });
        }
        
        // A new set is built on each call and is empty when no consumer matches. Consumers that
        // return null add nothing, and duplicate entries collapse in the set.
        Set<EventConstants.DataSet> allDataSets = new HashSet<EventConstants.DataSet>();
        
        Iterator<InternalConsumer> iter = internalConsumers.iterator();        
        while(iter.hasNext()){
            InternalConsumer consumer = iter.next();
            
            if(excludeRiverOfNews && consumer.getName().equals("RiverOfNews")){
                if(LOGGER.isLoggable(Level.FINEST)){
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "augmentMessage", 
                        "Excuding river of news consumer from dataset calculation");    
                }
                continue;
            }
            
            boolean process = consumer.handles(source, type, eventName, hasRelatedCommunities);
            if(process){
                Set<EventConstants.DataSet> dataSets = consumer.getRequiredDataSets(source, type, eventName);
                if(dataSets != null){
                    allDataSets.addAll(dataSets);
                }
            }
        }
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "getRequiredDataSets", allDataSets);   
        }
        
        return allDataSets;
    }
}
