/*
 * SAX handler that reads an XML description of one uploaded file into a single Files object, which
 * getParsedFile returns once parsing ends. startElement sets flags for the element whose text is
 * wanted, characters gathers that text into a shared buffer, and endElement moves the text into
 * the matching Files field and clears the buffer. Link elements are read from attributes alone:
 * rel "enclosure" supplies the file URL and rel "thumbnail" the image URL. Name text counts as the
 * author's or the modifier's depending on which parent tag was opened before it.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.lconn.statusupdates.opensocial.model.Files;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FilesLibraryParser extends DefaultHandler {
	/**
	 * True while the current element's text should be gathered into _searchBuffer.
	 */
	boolean _bCollectBuffer = false;
	StringBuffer _searchBuffer = new StringBuffer();

	
	String libraryId = "";
	String url="";
	String imageUrl="";
	String authorname="";
	String modifiedDate="";
	String modifier="";
	boolean authortag = false;
	boolean modifiertag = false;
	boolean collectuuid=false;
	boolean collectauthornametag=false;
	boolean collectmodifierdate=false;
	boolean collectmodifiernametag=false;
	
	/**
	 * Filled in place as elements close, so one handler instance describes one file.
	 */
	Files uploadedFile = new Files();

	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("link")){
			if (attributes.getValue("rel")!=null && attributes.getValue("rel").equalsIgnoreCase("enclosure")){
				url =attributes.getValue("href");
				uploadedFile.setUrl(url);
			}else if (attributes.getValue("rel")!=null && attributes.getValue("rel").equalsIgnoreCase("thumbnail")){
				imageUrl= attributes.getValue("href");
				// A thumbnail link with no href, or an empty one, leaves the image URL unset.
				if ((imageUrl!=null) && (imageUrl.length()>0)){
					uploadedFile.setImageUrl(imageUrl);
				}
			}
		}
    	else if (localName.equalsIgnoreCase("uuid")) {
    		 _bCollectBuffer = true;
    		 collectuuid=true;
    		
    	}else if (localName.equalsIgnoreCase("author")){
	    	  	authortag =true; 
    	  
    	}else if (localName.equalsIgnoreCase("name")){
    	  
    	  // Author wins when both parent flags are set; a name outside either parent is not
    	  // collected.
    	  if (authortag){
    		  collectauthornametag = true;
    		  _bCollectBuffer=true;
    	  }else if (modifiertag){
    		  collectmodifiernametag=true;
    		  _bCollectBuffer=true;
    	  }
    	}else if (localName.equalsIgnoreCase("modified")){
    		collectmodifierdate = true;
    		_bCollectBuffer=true;
    		
    	}else if (localName.equalsIgnoreCase("modifier")){
	    	  
    		modifiertag =true; 
    	}
    }

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
				if (_bCollectBuffer){
			    	if (collectauthornametag){
			    		// authortag is cleared here, so a later name element belongs to the author
			    		// only if another author tag opens.
			    		authorname=_searchBuffer.toString();
			    		authortag=false;
			    		collectauthornametag =false;
			    		uploadedFile.setAuthorname(authorname);
			    		
			    		_bCollectBuffer = false;
			    		
			    	}else if (collectmodifiernametag){
			    		_bCollectBuffer = false;
	
			    		modifier =_searchBuffer.toString();
			    		uploadedFile.setModifier(modifier);
			    		collectmodifiernametag =false;
			    		
			    		
			    	}else if (localName.equalsIgnoreCase("modified")){
			    		
			    		if (collectmodifierdate){
				    		  modifiedDate = _searchBuffer.toString();
				    		  collectmodifierdate = false;
				    		  uploadedFile.setModifiedDate(modifiedDate);
				    		  _bCollectBuffer = false;
				    		  
			    		}
			    		
			    	}else if (localName.equalsIgnoreCase("uuid")){
				
			    		libraryId = _searchBuffer.toString();
			    		_bCollectBuffer = false;
			    		uploadedFile.setLibraryId(libraryId);
			    		
		    		}
		    		// Runs on any end tag while collecting, so text never carries over to the next
		    		// field.
		    		_searchBuffer = new StringBuffer();
		    	}
		    }
	        
	   
   
    public void characters(char ch[], int start, int length){
			try{
			if (_bCollectBuffer)
			{
			  // SAX may split one element's text over several calls, so chunks are appended rather
			  // than assigned.
			  _searchBuffer.append(ch, start, length);
			  String chars = new String (ch);
			  
			}
	      }
	      	catch (Exception e){e.printStackTrace();};
    }


   
    public Files getParsedFile(){
    	
    	return uploadedFile;
    }
}
