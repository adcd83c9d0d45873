package com.ibm.lconn.core.web.person;

import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.spi.user.User;
import com.ibm.lconn.core.acl.model.UserInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Simple jSP Tag that prints the nested body content wrapped in a link element
 * to a provided user
 * 
 * Can be used as follows:
 * Attributes:
 * user: This is a required parameter. It can be a User, UserInfo, DSObject, String
 * or Map with one of the following keys: key, id, userid, userId, dn, email.
 *
 *	 <lc:link user="${person}">
 *		<fmt:message key="xx" /> 
 *	</lc:link>
 *	
 */
public class LinkTag extends SimpleTagSupport
{
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 337823779896439243L;

	/** The user object */
    Object user;

    /**
     * @param user the user to set
     */
    public void setUser(Object user)
    {
        this.user = user;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.SimpleTagSupport#doTag()
     */
    @Override
    public void doTag() throws JspException, IOException
    {

    	boolean secure = ((PageContext)getJspContext()).getRequest().isSecure();
        // Write response using JspWriter
        JspWriter writer = getJspContext().getOut(); 
        
        // The body is rendered into a buffer rather than the page so it can be passed on as text
        // and escaped before it is placed inside the link.
        StringWriter nestedBodyWriter = new StringWriter();
        
        String body = null;
        // getJspBody() is null for a tag without a body. The resulting exception leaves body null,
        // and the display name is then used as the link text.
        try { getJspBody().invoke(nestedBodyWriter);
        StringBuffer nestedBodyBuffer = new StringBuffer();
        body = nestedBodyWriter.getBuffer().toString();
        } catch (NullPointerException npe) { if (getJspBody() != null) throw npe; }

        // The first matching type wins. A String goes to getLink(String, ...), which treats it as
        // an email if it contains '@' and as a userid otherwise.
        if (this.user instanceof UserInfo)
        	writer.print(PersonUtils.getLink((UserInfo)user, body, secure));
        
        else if (this.user instanceof Map)
        	writer.print(PersonUtils.getLink((Map<String, Object>) user, body, secure));

        else if (this.user instanceof User)
        	writer.print(PersonUtils.getLink((User)user, body, secure));

        else if (this.user instanceof DSObject)
        	writer.print(PersonUtils.getLink((DSObject)user,body, secure));
        else if (this.user instanceof String)
        	writer.print(PersonUtils.getLink((String)user,body, secure));
        
        else throw new JspException("The user object is not a recognized type: "+(user == null ? "null" : user.getClass().getName()) + " cannot be handled");
        
    }    
}
