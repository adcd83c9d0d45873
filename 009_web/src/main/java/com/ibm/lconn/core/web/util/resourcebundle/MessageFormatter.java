package com.ibm.lconn.core.web.util.resourcebundle;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 *  This class is a wrapper around java.text.Message formatter.
 *  It's purpose is to perform conversion to the pattern.
 *  
 */

public class MessageFormatter  implements Cloneable, Serializable {
	
	

	private static final long serialVersionUID = 1L;
	private MessageFormat _mf = null;

	private MessageFormatter (){
	}

	public MessageFormatter (String pattern){
		// The pattern is always rewritten by fixPattern before MessageFormat sees it. A null
		// pattern throws from pattern.length().
		_mf = new MessageFormat(fixPattern(pattern));
	}

	private MessageFormatter (MessageFormat mf){
		_mf = mf;
	}
	   @Override
	   public Object clone ()
	   {
		   // Wraps a clone of the MessageFormat, so a later setFormat or applyPattern on one copy
		   // leaves the other unchanged.
		   return new MessageFormatter((MessageFormat)_mf.clone());
	   }
	   
	   void applyPattern (String pattern)
	    {
		   // As in the constructor, the quoting rule is applied before the pattern replaces the
		   // current one.
		   _mf.applyPattern(fixPattern(pattern));
	    }


	  @Override
	  public boolean equals (Object obj)
	   {
		   // Equality is delegated to the wrapped MessageFormat, so hashCode stays consistent for
		   // two MessageFormatters.
		   if (obj instanceof MessageFormatter) {
			   return _mf.equals(((MessageFormatter) obj)._mf);
		   }
		   return _mf.equals(obj);
	   }	

	  public   StringBuffer format(Object []arguments, StringBuffer result,FieldPosition pos)
	  {
		  return _mf.format(arguments,result,pos);
	  }
	  
	  public   StringBuffer format(Object arguments, StringBuffer result,FieldPosition pos)
	  {
		  return _mf.format(arguments,result,pos);
	  }

	  static String format (String pattern,Object []arguments)
	  {
		  return MessageFormat.format(fixPattern(pattern),arguments);
	  }

	  public Format[] getFormats ()
	   {  
		  return _mf.getFormats() ;
	   }
	  
	  public  Locale getLocale ()
	  {
		  return _mf.getLocale();
	  }
	  
	  @Override
	  public int hashCode ()
	   {
		  return _mf.hashCode() ;
	   }

	  public Object[] parse (String source)
	    throws ParseException
	   {
		  return _mf.parse(source);
	   }

	  public Object[] parse (String source,ParsePosition pos)
	   {
		  return _mf.parse(source,pos);
	   }

	  public  Object parseObject (String source,ParsePosition pos)
	   {
		  return _mf.parseObject(source,pos);
	   }

	  public void setFormat (int formatElementIndex, Format newFormat)
	   {
		  _mf.setFormat(formatElementIndex, newFormat);
      }

	  public void setFormats (Format [] newFormats)
	   {
		  _mf.setFormats(newFormats);
      }

	  public void setLocale (Locale loc)
	   {
		  _mf.setLocale(loc);
	    }	

	  public String toPattern ()
	   {
		  return _mf.toPattern();
      }
	  
	  private static final char SINGLE_QUOTE = '\'';
	  private static final char CURLY_BRACE_LEFT = '{';
	  private static final char CURLY_BRACE_RIGHT = '}';

	/**
	  * Apply the quoting rule to the pattern before it is handed to MessageFormat
	 */
	public static String fixPattern(String pattern) {
		
		// Each lone quote becomes two characters at most, so twice the length is enough capacity.
		StringBuffer result = new StringBuffer(2*pattern.length());
		int len = pattern.length();
		
		 final int STATE_INITIAL = 0;
		 final int STATE_SINGLE_QUOTE = 1;
		 final int STATE_MSG_ELEMENT = 2;
		 int state = STATE_INITIAL;
		 
	     for (int i = 0; i < len; i++) {
	    	char ch = pattern.charAt(i);
	    	switch (state) {
	    	case STATE_INITIAL:
	    		
	    		switch (ch) {
	    		// A lone quote is doubled so MessageFormat prints it, e.g. "it's" becomes "it''s".
	    		// An already doubled "''" is copied as is.
	    		case SINGLE_QUOTE: 
	    			state = STATE_SINGLE_QUOTE;
	    			
	    			// need to see if this is a single character quote of  {  or  }
	    			// i.e. if current: ',  then next :{ or } ; then '
	    			if (i + 2 < len) {
	    	    		char next = pattern.charAt(i + 1);
	    	    		char afterTheNext = pattern.charAt(i + 2);
	    	    					
						// A quoted single brace such as "'{'" is copied unchanged, so
						// MessageFormat still reads it as a literal brace.
						if ((next == CURLY_BRACE_LEFT) || (next == CURLY_BRACE_RIGHT)) {
							if (afterTheNext == SINGLE_QUOTE) {
								// this is a single character MessageFormat message element.
	    						result.append(SINGLE_QUOTE);  // first position
	    						result.append(next);          // second position
		    					ch = SINGLE_QUOTE;            // third position, appended below
		    					i += 2;
		    					state = STATE_INITIAL;
	    					} 
	    				}
	    			} 
	    			break;
	    		case CURLY_BRACE_LEFT: 
	    			state = STATE_MSG_ELEMENT; 
	    			break;
	    		}
	    		
	    		break;
	    		
	    	case STATE_SINGLE_QUOTE:
	        	
	    		switch (ch) {
	    		    	
		    	case SINGLE_QUOTE:
		    		ch = SINGLE_QUOTE;
		    		// This was a double quote situation '' now it should be just a single quote: '
		    		state = STATE_INITIAL; 
		    		break;
		    	default:
		    		//  add the preceeding quote
		    		result.append(SINGLE_QUOTE);
		    		state = STATE_INITIAL; 
		    		break;
	    		}
	    		break;
	    		
	    	// Quotes between '{' and the next '}' are copied unchanged, because they belong to the
	    	// format element syntax.
	    	case STATE_MSG_ELEMENT:
	    		
	    		switch (ch) {
	    		case CURLY_BRACE_RIGHT:
	    			state = STATE_INITIAL; 
	    			break;
	    		}
	    		break;
	    	}

	        result.append(ch);

	    }
	     // there was a trailing single quote at the end of the string:  blah blah'
	     if (state == STATE_SINGLE_QUOTE) {
	    	 result.append(SINGLE_QUOTE);
	     }
	    
	    return new String(result);
	}
   }
