package com.ibm.lconn.core.web.bidi;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Collects items from nested EmbeddedListItemTag bodies and stores their rendered li strings in
 * request scope under var instead of printing them.
 */
public class EmbeddedListTag extends SimpleTagSupport {

	protected List<HorizontalListTag.LiElement> liElements = new ArrayList<HorizontalListTag.LiElement>();
    protected String bidi;
    protected int count = 0;
    private String _var = null;

    private List<String> updatedElems = new ArrayList<String>();
    
	public void doTag() throws JspException {
        try {
            count = 0;

            JspFragment body = getJspBody();
            StringWriter sw = new StringWriter();
            // The body runs first so nested item tags append their elements before rendering. Its
            // own text output is discarded.
            body.invoke(sw);

            // A null bidi throws here and surfaces as JspException.
            if(bidi.equalsIgnoreCase("true")) {	
            	// Reverses in place, so liElements stays in reversed order afterwards.
            	Collections.reverse(liElements);
            	outputLi(liElements);
            }else{
            	outputLi(liElements);            	
            }
            saveObjectInVar(updatedElems);
        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    /**
     * Iterates through List of LiElement objects so that LiElements can be printed in reverse order
     * and so that first and last LiElements here can be identified.
     * @param elements A <code>List</code> of LiElements
     */
    private void outputLi(List<HorizontalListTag.LiElement> elements) {
		// In bidi mode the list is already reversed. The last index is the originally first item
		// and gets lotusFirst, while index 0 gets lotusLast. For A,B,C this renders
		// C(lotusLast),B,A(lotusFirst).
		for (int i = 0; i < elements.size(); i++) {
			HorizontalListTag.LiElement anElement = elements.get(i);
			if (bidi.equalsIgnoreCase("true")) {
			    boolean firstLi = false;
			    boolean lastLi = false;
				if (i == elements.size() - 1){
					firstLi = true;
				}
				if (i == 0){
					lastLi = true;
				}
				printOutLiElement(anElement, firstLi, lastLi);
			} else {
			    boolean firstLi = false;
			    boolean lastLi = false;
				if (i == 0){
					firstLi = true;
				}
				if (i == elements.size() - 1){
					lastLi = true;
				}
				printOutLiElement(anElement, firstLi, lastLi);
			}
		}
	} 
    
    /**
     * Assembles and prints a single LiElement. Takes into account element position (first, last) in addition to existing object data.
     * @param anElement <code>LiElement</code> to print to output.
     * @param aFirstLi True if element to print is first in list, false otherwise.
     * @param aLastLi True if element to print is last in list, false otherwise.
     */
    public void printOutLiElement(HorizontalListTag.LiElement anElement, boolean aFirstLi, boolean aLastLi ){
    
        StringBuilder sb = new StringBuilder("<li");
        // With a single element both flags are true. The first-branch check wins, so only
        // lotusFirst is emitted.
        if (aFirstLi){
        	if(!StringHelper.isEmpty(anElement.getKlass())) {
        		sb.append(" class=\"").append(anElement.getKlass()).append(" lotusFirst\" ");
        	} else {
        		sb.append(" class=\"lotusFirst\" ");
        	}
        } else if (aLastLi) {
        	if(!StringHelper.isEmpty(anElement.getKlass())) {
        		sb.append(" class=\"").append(anElement.getKlass()).append(" lotusLast\" ");
        	} else {
        		sb.append(" class=\"lotusLast\" ");
        	}
        } else if(!StringHelper.isEmpty(anElement.getKlass())) {
        	sb.append(" class=\"").append(anElement.getKlass()).append("\"");
        }

        if(!StringHelper.isEmpty(anElement.getId())) {
        	sb.append(" id=\"").append(anElement.getId()).append("\"");
        }
        sb.append(">")
                .append(anElement.getBody().trim())
                .append("</li> ");

        updatedElems.add(sb.toString());
    }
    
	public void appendLiElement(HorizontalListTag.LiElement element) {
		liElements.add(element);
	}

	/**
	 * Returns the body at count and advances it. Calling past the end throws
	 * IndexOutOfBoundsException.
	 */
	public String getNextLi(){

		// In bidi mode doTag has already reversed the list.
		if(bidi.equalsIgnoreCase("true")) {
			HorizontalListTag.LiElement element = liElements.get(count);
			count++;			
			return element.getBody().trim();
        }else{
			HorizontalListTag.LiElement element = liElements.get(count);
			count++;			
			return element.getBody().trim();
        }
	}
	
	public String getBidi() {
		return bidi;
	}

	public void setBidi(String bidi) {
		this.bidi = bidi;
	}

	/**
	 * Stores the list in request scope under var.
	 */
	public void saveObjectInVar(Object o) throws IllegalArgumentException {

		if (getVar() == null) {
			throw new IllegalArgumentException("var == null");
		}

		JspContext ctx = getJspContext();
		ctx.setAttribute(getVar(), o, PageContext.REQUEST_SCOPE);
	}
	
	public String getVar() {
		return _var;
	}

	public void setVar(String var) {
		_var = var;
	}

	public void setItems(List<HorizontalListTag.LiElement> h){
		this.liElements = h;
	}
	
	public List<HorizontalListTag.LiElement> getItems(){
		return this.liElements;
	}

}
