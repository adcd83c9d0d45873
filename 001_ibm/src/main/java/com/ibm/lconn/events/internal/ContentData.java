package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

public interface ContentData extends EventObjectNodeSerializer {

    /**
     * The content of the item or container of the event. ContentType must be set to specify how to use this data 
     * (e.g. interpreted as text, interpreted as HTML, ignored) and ContentLanguage must be set to tell the back-end what language this is in.
     * @return the content of the item or container 
     */
    public String getContent();
    
    public String getActivityMetaData();
    
    /**
     * Tells consumers whether the content is HTML, text or to be ignored.
     */
    public EventConstants.ContentType getContentType();
    
    public String getContentLanguage();
    
    /**
     * The content of the item or container of the event. The ContentType must be set to specify how to use this data 
     * (e.g. interpreted as text, interpreted as HTML, ignored) and ContentLanguage must be set to tell the back-end what language this is in. 
     * (Maximum = 30000B)
     * @param content of the item or container 
     * @param type how the content string should be interpereted 
     */
    public String setContent( String content, EventConstants.ContentType type );
    
    public void setActivityMetaData(String data);
    
    /**
     * Returns a String like setContent; the language must accompany the content.
     */
    public String setContentLanguage( String contentLanguage );
    
    
    public Set<String> getTags();
    
    /**
     * Tags are a set, so a repeated tag is kept once.
     */
    public void setTags(Set<String> tags);
    
}
