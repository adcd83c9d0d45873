package com.ibm.lconn.events.internal.spi;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.spi.async.SPIMediator;

import java.util.HashMap;
import java.util.Set;

/**
 * This is a class containing useful constants and methods for the various AbstractSPIMediator implementations (sync, non-persistent, etc.)
 */
public abstract class AbstractSPIMediator implements SPIMediator {
    // a Map to track if there is an InvocationHandler actually registered for an InvocationPoint, Source, Type, event name)        
    protected HashMap<InvokeEventKey, Boolean> handlersRegisteredMap = null;
    // a Map to track the DataSets for which an InvocationHandler wants Events (for an InvocationPoint, Source, Type, event name)
    protected HashMap<InvokeEventKey, Set<EventConstants.DataSet>> handlerDataSetsMap = null;


    /**
     * Both maps start empty. HashMap is not synchronized, so concurrent writers must lock outside
     * this class.
     */
    protected AbstractSPIMediator() {
        handlersRegisteredMap = new HashMap<InvokeEventKey, Boolean>();
        handlerDataSetsMap = new HashMap<InvokeEventKey, Set<EventConstants.DataSet>>();
    }
    
    /**
     * This class is the key for HashMaps storing data relating to whether an InvocationHandler exists for a given InvocationPoint / Source / Type / Event, and what DataSets are wanted  
     *
     */
    public class InvokeEventKey {
        private EventConstants.InvocationPoint invocationPoint = null; 
        private EventConstants.Source source = null;
        private EventConstants.Type type = null;
        private String eventName = null;
        
        /**
         * Any component may be null; a null field equals only another null field.
         */
        public InvokeEventKey(EventConstants.InvocationPoint invocationPoint, EventConstants.Source source, EventConstants.Type type, String eventName){
            this.invocationPoint = invocationPoint;
            this.source = source;
            this.type = type;
            this.eventName = eventName;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Must stay in step with equals: every field compared there, including the outer
            // mediator, is mixed in here so equal keys always hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
            result = prime * result + ((invocationPoint == null) ? 0 : invocationPoint.hashCode());
            result = prime * result + ((source == null) ? 0 : source.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class match rather than instanceof, so a subclass of InvokeEventKey never
            // equals a plain key.
            if (getClass() != obj.getClass())
                return false;
            final InvokeEventKey other = (InvokeEventKey) obj;
            // Keys created by different mediator instances are never equal, even when all four
            // fields match.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (eventName == null) {
                if (other.eventName != null)
                    return false;
            } else if (!eventName.equals(other.eventName))
                return false;
            if (invocationPoint == null) {
                if (other.invocationPoint != null)
                    return false;
            } else if (!invocationPoint.equals(other.invocationPoint))
                return false;
            if (source == null) {
                if (other.source != null)
                    return false;
            } else if (!source.equals(other.source))
                return false;
            if (type == null) {
                if (other.type != null)
                    return false;
            } else if (!type.equals(other.type))
                return false;
            return true;
        }

        private AbstractSPIMediator getOuterType() {
            return AbstractSPIMediator.this;
        }
        
    }


}
