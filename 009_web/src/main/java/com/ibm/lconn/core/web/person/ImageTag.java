package com.ibm.lconn.core.web.person;

import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.spi.user.User;
import com.ibm.lconn.core.acl.model.UserInfo;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Simple JSP Tag that prints the profile image element for a provided user.
 * 
 * Can be used as follows:
 * <li>Attributes</li>
 * <li>user: the user object</li>
 * <li>size: the size of the image (0 if not set or not a number)</li>
 * <li>link: whether to link the image to profile url (default is false)</li>
 * 
 *<pre> {@code
 *	<lc:image user="${p}" size="100"></lc:image>
 *}
 *</pre> 
 *	
 */
public class ImageTag extends SimpleTagSupport
{	
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = -7633542092660753599L;
	
    /** The user */
    private Object user;

    /** The Image Size */
    private int size;
    /**
     * Package-private and set only through setLink; it stays false when the attribute is omitted.
     */
    boolean link;
    
    /**
     * @param user the user to set
     */
    public void setUser(Object user)
    {
        this.user = user;
    }


    /**
     * @param size the size to set
     */
    public void setSize(String size)
    {
    	try {
    		// A missing or non-numeric value, including null, which parseInt also rejects, becomes
    		// 0, so the image is rendered without width and height.
    		this.size = Integer.parseInt(size);
    	}catch (NumberFormatException nfe){
    		this.size = 0;
    	}
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link)
    {
    	// Only "true" in any letter case gives true; null or any other text gives false.
    	this.link = Boolean.parseBoolean(link);
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    @Override
    public void doTag() throws JspException, IOException
    {
        // The request scheme decides whether secure or non-secure service links are used in the
        // image URL.
        boolean secure = ((PageContext)getJspContext()).getRequest().isSecure();
        
        // Write response using JspWriter
        JspWriter writer = getJspContext().getOut();
        

        // The first matching type wins. Unlike LinkTag, a String user is not accepted here.
        if (this.user instanceof UserInfo)
        	writer.print(PersonUtils.getImage((UserInfo)user, size, link, secure));
        
        else if (this.user instanceof Map)
        	writer.print(PersonUtils.getImage((Map<String, Object>)user, size, link, secure));

        else if (this.user instanceof User)
        	writer.print(PersonUtils.getImage((User)user, size, link, secure));

        else if (this.user instanceof DSObject)
        	writer.print(PersonUtils.getImage((DSObject)user, size, link, secure));

        else throw new JspException("The user object is not a recognized type: "+(user == null ? "null" : user.getClass().getName()) + " cannot be handled");

    }    
    
}
