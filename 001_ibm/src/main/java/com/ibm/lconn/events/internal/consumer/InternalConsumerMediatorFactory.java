/*
 * Builds one shared mediator from a fixed list of internal consumers when the class is
 * initialised. Every call to getInternalConsumerMediator returns that same instance.
 */
package com.ibm.lconn.events.internal.consumer;

import java.util.ArrayList;
import java.util.List;

public class InternalConsumerMediatorFactory {

    private static InternalConsumerMediator mediator = null;
    
        
    static {
        // List order matters: areInternalConsumersRegistered stops at the first consumer that
        // handles an event, and messages are augmented in this order.
        List<InternalConsumer> internalConsumers = new ArrayList<InternalConsumer>();
        internalConsumers.add(new CommunitiesConsumer(new FileEventNameReader("/communitiesEvents.txt")));
        internalConsumers.add(new RiverOfNewsConsumer(new FileEventNameReader("/ronEvents.txt")));
        internalConsumers.add(new PlatformCommandConsumer());
        internalConsumers.add(new NotificationConsumer());
        internalConsumers.add(new NewsCleanupConsumer());
        internalConsumers.add(new MetricsConsumer(new FileEventNameReader("/metricsEvents.txt")));
        internalConsumers.add(new FilesConsumer(new FileEventNameReader("/filesEvents.txt")));
        
        //Add mobile consumer at the end
        internalConsumers.add(new MobileConsumer());

        mediator = new InternalConsumerMediator(internalConsumers);
    }
    
    public static InternalConsumerMediator getInternalConsumerMediator(){
        return mediator;
    }
}
