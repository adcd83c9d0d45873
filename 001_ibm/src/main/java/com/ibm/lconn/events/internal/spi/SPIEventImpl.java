/*
 * Presents an internal event to SPI handlers as proxy views of its content, item, correlation and
 * moderation data. Each getter returns null when that part of the wrapped event is absent.
 * Otherwise it returns a java.lang.reflect.Proxy of the SPI interface whose handler dispatches on
 * the called method's name. The handler reads the wrapped event's data on every call, so nothing
 * is copied at creation. Internal EventConstants enums are translated into the SPI's own enums,
 * most returned sets are unmodifiable views, and any method name not matched yields null.
 */
package com.ibm.lconn.events.internal.spi;

import com.ibm.connections.spi.events.object.ContentData;
import com.ibm.connections.spi.events.object.ModerationData;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.next.CorrelationData35;
import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.ItemDetails35;
import com.ibm.lconn.events.internal.spi.object.InternalCorrelationData;
import com.ibm.lconn.events.internal.spi.object.InternalEvent;
import com.ibm.lconn.events.internal.spi.object.InternalItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;

/**
 * All four proxies read the event field inherited from AbstractSPIEventImpl.
 */
public class SPIEventImpl extends AbstractSPIEventImpl implements InternalEvent {
    public SPIEventImpl(Event event) {
        super(event);
    }

    public ContentData getContentData() {
        // The null check happens only when the proxy is built; every proxied call afterwards
        // fetches getContentData() from the event again.
        if (event.getContentData() == null) {
            return null;
        }
        
        // Proxy also routes hashCode, equals and toString here; these fall through to null, and
        // Proxy throws NullPointerException when null is returned for a primitive return type.
        return (ContentData)Proxy.newProxyInstance(ContentData.class.getClassLoader(),
                new Class[]{ContentData.class},
                new InvocationHandler() 
                {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        Object retVal = null;
                        try {
                            String methodName = m.getName();
                            // get data from real Event and translate where necessary (for enums)
                            if (methodName.equals("getContent")) {
                                retVal = event.getContentData().getContent();
                            } else if (methodName.equals("getContentType")) {
                                // Only HTML and TEXT are mapped to the SPI enum; any other
                                // internal value, including null, leaves the result null.
                                if (event.getContentData().getContentType() == EventConstants.ContentType.HTML) {
                                    retVal = com.ibm.connections.spi.events.object.ContentData.ContentType.HTML;
                                } else if (event.getContentData().getContentType() == EventConstants.ContentType.TEXT) {
                                    retVal = com.ibm.connections.spi.events.object.ContentData.ContentType.TEXT;
                                }
                            } else if (methodName.equals("getContentLanguage")) {
                                retVal = event.getContentData().getContentLanguage();
                            } else if (methodName.equals("getTags")) {
                                // Callers get a read-only view of the internal tag set, and
                                // Collections.unmodifiableSet throws NullPointerException if that
                                // set is null.
                                retVal = Collections.unmodifiableSet(event.getContentData().getTags());
                            } 
                        } catch (Exception e) {
                            throw e;
                        }
                        return retVal;
                }});
    }

    @Override
    public InternalItem getItem() {
        if (event.getItemDetails() == null) {
            return null;
        }
        
        return (InternalItem)Proxy.newProxyInstance(InternalItem.class.getClassLoader(), 
                new Class[]{InternalItem.class}, 
                new InvocationHandler() 
                {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        Object retVal = null;
                        try { 
                            String methodName = m.getName();
                            // get data from real Event and translate where necessary (for enums)
                            //BaseItemDetails
                            if (methodName.equals("getID")) {
                                retVal = event.getItemDetails().getUUID();
                            } else if (methodName.equals("getName")) {
                                retVal = event.getItemDetails().getName();
                            } else if (methodName.equals("getHTMLPath")) { 
                                retVal = event.getItemDetails().getHTMLPath();
                            } else if (methodName.equals("getAtomPath")) { 
                                retVal = event.getItemDetails().getAtomPath();
                            } else if (methodName.equals("getExternalItemURL")) { 
                                retVal = event.getItemDetails().getExternalItemURL();
                             // 35 details
                            } else if (event instanceof Event35) {                   
                                ItemDetails35 itemDetails = (ItemDetails35) event.getItemDetails();
                                if (methodName.equals("getTags")) {
                                    // Unlike the author people below, tags are returned as-is,
                                    // neither wrapped read-only nor replaced when null.
                                    retVal = itemDetails.getTags();
                                } else if (methodName.equals("getScope")) {
                                    EventConstants.Scope scope = itemDetails.getScope();
                                    // The internal scope is converted to its SPI form by the
                                    // inherited getScopeInternal.
                                    retVal = getScopeInternal(scope);
                                } else if (methodName.equals("getNumberComments")) {
                                    retVal = itemDetails.getNumberComments();
                                } else if (methodName.equals("getNumberRecommendations")) {
                                    retVal = itemDetails.getNumberRecommendations();
                                } else if (methodName.equals("getPictureURL")) { 
                                    retVal = itemDetails.getPictureURL();
                                } else if (methodName.equals("getLastUpdate")) { 
                                    retVal = itemDetails.getLastUpdate();
                                } else if (methodName.equals("getAuthorPeople")) { 
                                    // A null author set becomes an empty read-only set, so callers
                                    // can iterate without a null check.
                                    if(itemDetails.getAuthorPeople() != null){
                                        retVal = Collections.unmodifiableSet(itemDetails.getAuthorPeople());
                                    } else {
                                        retVal = Collections.unmodifiableSet(Collections.emptySet());
                                    }
                                } else if (methodName.equals("getContent")) { 
                                    retVal = itemDetails.getContent();
                                } else if (methodName.equals("getContentType")) { 
                                    // The internal content type is mapped to the SPI type by the
                                    // inherited getSPIContentType.
                                    retVal = getSPIContentType(itemDetails.getContentType());
                                } else if (methodName.equals("getContentLanguage")) { 
                                    retVal = itemDetails.getContentLanguage();
                                } else if (methodName.equals("getObjectType")) { 
                                    retVal = itemDetails.getObjectType();
                                } else if (methodName.equals("getSummary")) { 
                                    retVal = itemDetails.getSummary();
                                } else if (methodName.equals("getFileUrl")) { 
                                    retVal = itemDetails.getFileUrl();
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        return retVal;
                }});
    }

    @Override
    public InternalCorrelationData getCorrelationData() {
        if (event.getCorrelationData() == null) {
            return null;
        }
        
        return (InternalCorrelationData)Proxy.newProxyInstance(InternalCorrelationData.class.getClassLoader(), 
                new Class[]{InternalCorrelationData.class}, 
                new InvocationHandler() 
                {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        Object retVal = null;
                        try { String methodName = m.getName();
                            // get data from real Event and translate where necessary (for enums)
                            // BaseCorrelationData
                            if (methodName.equals("getCorrelationItemUUID")) { 
                                retVal = event.getCorrelationData().getCorrelationItemUUID();
                            } else if (methodName.equals("getCorrelationItemName")) { 
                                retVal = event.getCorrelationData().getCorrelationItemName();
                            } else if (methodName.equals("getCorrelationItemHTMLPath")) { 
                                retVal = event.getCorrelationData().getCorrelationItemHTMLPath();
                            //CorrelationData35
                            } else if (event.getCorrelationData() instanceof CorrelationData35) { 
                                CorrelationData35 correlationData = (CorrelationData35) event.getCorrelationData();
                                // Most SPI names drop the getCorrelationItem prefix on the
                                // internal side; for example, getCorrelationItemNumberComments
                                // reads getNumberComments.
                                if (methodName.equals("getCorrelationItemNumberComments")) { 
                                    retVal = correlationData.getNumberComments();
                                } else if (methodName.equals("getCorrelationItemAtomPath")) { 
                                    retVal = correlationData.getCorrelationItemAtomPath();
                                } else if(methodName.equals("getCorrelationItemNumberRecommendations")){ 
                                    retVal = correlationData.getNumberRecommendations();
                                } else if (methodName.equals("getCorrelationItemPictureURL")) { 
                                    retVal = correlationData.getPictureURL();
                                } else if (methodName.equals("getCorrelationItemLastUpdate")) { 
                                    retVal = correlationData.getLastUpdate();
                                } else if (methodName.equals("getCorrelationItemTags")) { 
                                    // A null tag set becomes an empty read-only set, the same as
                                    // author people below.
                                    Set tags = correlationData.getTags();
                                    if (tags != null) {
                                        retVal = Collections.unmodifiableSet(tags);
                                    } else {
                                        retVal = Collections.unmodifiableSet(Collections.emptySet());
                                    }
                                } else if (methodName.equals("getCorrelationItemScope")) { 
                                    retVal = getScopeInternal(correlationData.getScope());
                                } else if (methodName.equals("getCorrelationItemAuthorPeople")) { 
                                    if (correlationData.getAuthorPeople() != null) {
                                        retVal = Collections.unmodifiableSet(correlationData.getAuthorPeople());
                                    } else {
                                        retVal = Collections.unmodifiableSet(Collections.emptySet());
                                    }
                                } else if (methodName.equals("getCorrelationItemContent")) { 
                                    retVal = correlationData.getContent();
                                } else if (methodName.equals("getCorrelationItemContentType")) { 
                                    retVal = getSPIContentType(correlationData.getContentType());
                                } else if (methodName.equals("getCorrelationItemContentLanguage")) { 
                                    retVal = correlationData.getContentLanguage();
                                } else if (methodName.equalsIgnoreCase("getCorrelationItemObjectType")) { 
                                    retVal = correlationData.getObjectType();
                                } else if (methodName.equalsIgnoreCase("getCorrelationItemSummary")) { 
                                    retVal = correlationData.getSummary();
                                } else if (methodName.equals("getCorrelationItemFileUrl")) { 
                                    // File URL and atom path keep the getCorrelationItem prefix on
                                    // the internal getter.
                                    retVal = correlationData.getCorrelationItemFileUrl();
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                        return retVal;
                }});
    }

    public ModerationData getModerationData() {
        // Checked once at creation, as in the other getters.
        if (event.getModerationData() == null) {
            return null;
        }
        
        return (ModerationData)Proxy.newProxyInstance(ModerationData.class.getClassLoader(), 
                new Class[]{ModerationData.class}, 
                new InvocationHandler() 
                {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        Object retVal = null;
                        try {
                            String methodName = m.getName();
                            // get data from real Event and translate where necessary (for enums)
    
                            if (methodName.equals("getModerationState")) {                
                                // The state is mapped by constant name through
                                // valueOf(toString()). If the SPI enum has no constant with that
                                // name, IllegalArgumentException is thrown and passed up to the
                                // caller.
                                EventConstants.ModerationState moderationState = event.getModerationData().getModerationState();
                                if(moderationState != null){
                                    retVal = com.ibm.connections.spi.events.object.ModerationData.ModerationState.valueOf(moderationState.toString());
                                }
                            } else if (methodName.equals("isGlobalModerator")) {                
                                // The flag is passed through as-is, with no translation.
                                retVal = event.getModerationData().isGlobalModerator();
                            } else if (methodName.equals("getActorRole")) {                
                                EventConstants.ActorRole actorRole = event.getModerationData().getActorRole();
                                if(actorRole != null){
                                    // The actor role is mapped by name like the moderation state;
                                    // a null internal role leaves the result null.
                                    retVal = com.ibm.connections.spi.events.object.ModerationData.ActorRole.valueOf(actorRole.toString());
                                }
                            } else if (methodName.equals("getComment")) {                
                                retVal = event.getModerationData().getComment();
                            } 
                        } catch (Exception e) {
                            throw e;
                        }
                        // Null is returned for any method name not handled above.
                        return retVal;
                    }                    
            });
    }
    
}
