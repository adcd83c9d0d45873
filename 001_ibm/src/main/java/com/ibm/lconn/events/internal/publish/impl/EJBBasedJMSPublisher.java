package com.ibm.lconn.events.internal.publish.impl;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.config.EventConfigParser;
import com.ibm.lconn.events.internal.config.EventHandler;
import com.ibm.lconn.events.internal.consumer.InternalConsumerMediatorFactory;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvoker;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.lconn.events.internal.spi.SPIEventImpl;
import com.ibm.lconn.events.internal.utils.EventMapUtils;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The default async event invoker. It publishes each event's map as a JMS MapMessage, marked for
 * the internal consumers that want it, on the topic "lconn.events" of a JMS broker running in this
 * JVM (ActiveMQ, vm://lconn-events, not persistent). A listener on that topic rebuilds the event
 * and hands it to every ASYNC post handler of events-config.xml that subscribes to it, with the
 * context class loader of the thread that started the publisher (the web app's, which sees the
 * handler classes; the broker's threads may carry another). The broker starts with initInvoker (or
 * the first publish) and stops with the JVM.
 */
public class EJBBasedJMSPublisher implements AsyncEventInvoker, MessageListener {

	private static final String CLASS_NAME = EJBBasedJMSPublisher.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(EJBBasedJMSPublisher.class);

	public static final String BROKER_NAME = "lconn-events";
	public static final String TOPIC_NAME = "lconn.events";
	/** JMS properties of every message: how the event was published, and follower messages. */
	public static final String SEGMENTED_PROP = "segmented";
	public static final String OPENSOCIAL_PROP = "opensocial";
	public static final String FOLLOWERS_PROP = "followers";

	private BrokerService broker = null;
	private Connection connection = null;
	private Session session = null;
	private MessageProducer producer = null;
	private ClassLoader loader = null;

	public synchronized void initInvoker() {
		if (producer != null) {
			return;
		}
		loader = Thread.currentThread().getContextClassLoader();
		try {
			broker = new BrokerService();
			broker.setBrokerName(BROKER_NAME);
			broker.setPersistent(false);
			broker.setUseJmx(false);
			// no hook of its own: at exit the web app's class loader is already closed
			broker.setUseShutdownHook(false);
			broker.start();
			connection = new ActiveMQConnectionFactory("vm://" + BROKER_NAME + "?create=false").createConnection();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Topic topic = session.createTopic(TOPIC_NAME);
			connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(topic).setMessageListener(this);
			producer = session.createProducer(topic);
			connection.start();
		} catch (Exception e) {
			String msg = bundle.getString("error.async.publisher.start");
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "initInvoker", msg, e);
			throw new AsyncEventInvokerException(msg, e);
		}
	}

	public synchronized void publishEvent(Event event, boolean segmented, boolean opensocial) {
		initInvoker();
		try {
			MapMessage message = session.createMapMessage();
			for (Map.Entry<String, String> entry : EventMapUtils.createMapFromEvent(event).entrySet()) {
				message.setString(entry.getKey(), entry.getValue());
			}
			message.setBooleanProperty(SEGMENTED_PROP, segmented);
			message.setBooleanProperty(OPENSOCIAL_PROP, opensocial);
			InternalConsumerMediatorFactory.getInternalConsumerMediator().augmentMessage(event, message, false);
			producer.send(message);
		} catch (JMSException e) {
			throw new AsyncEventInvokerException(e);
		}
	}

	/** Publishes the followers of an object for the consumers that keep them (news). */
	public synchronized void setFollowers(String objectID, Set<String> followers) {
		initInvoker();
		try {
			MapMessage message = session.createMapMessage();
			message.setString("objectID", objectID);
			message.setString(FOLLOWERS_PROP, String.join(",", followers));
			message.setStringProperty(FOLLOWERS_PROP, "true");
			message.setStringProperty("news", "true");
			producer.send(message);
		} catch (JMSException e) {
			throw new AsyncEventInvokerException(e);
		}
	}

	/** Delivers a published event to the ASYNC post handlers that subscribe to it. */
	public void onMessage(Message message) {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			if (!(message instanceof MapMessage) || "true".equals(message.getStringProperty(FOLLOWERS_PROP))) {
				return;
			}
			Event event = EventMapUtils.createEventFromMapMessage((MapMessage) message);
			for (EventHandler handler : EventConfigParser.getPostEventHandlers()) {
				if (handler.getInvocationPoint() == EventConstants.InvocationPoint.ASYNC && handler.handles(event)) {
					try {
						handler.invoke(new SPIEventImpl(event));
					} catch (Exception e) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "onMessage",
								bundle.getString("error.async.publisher.deliver", handler.getName()), e);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, "onMessage", bundle.getString("error.async.publisher.deliver", "*"), e);
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
