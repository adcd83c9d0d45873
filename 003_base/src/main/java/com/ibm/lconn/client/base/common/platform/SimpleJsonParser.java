/*
 * Reads a whole stream as UTF-8 text and splits a flat JSON object into string keys and values,
 * which get returns by key. Parsing is purely textual: the outer braces are cut off, entries are
 * split on commas, and each entry is split at its first colon. Entries that fail to parse are
 * skipped.
 */
package com.ibm.lconn.client.base.common.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SimpleJsonParser {
        
        private Map _map = new HashMap();
        private String[] _list = null;
        String _jsonText = "";
        /**
         * An IOException from reading is rethrown. Any other failure is swallowed and parse still
         * runs on the text kept: an empty stream makes substring(1, -1) fail and leaves "", which
         * parses to an empty map.
         */
        public SimpleJsonParser(InputStream is) throws IOException {
        	
        	
        try {
        	
        	ByteArrayOutputStream result = new ByteArrayOutputStream();
        	byte[] buffer = new byte[1024];
        	int length;
        	while ((length = is.read(buffer)) != -1) {
        	    result.write(buffer, 0, length);
        	}
        	_jsonText = (result.toString("UTF-8"));
        	
            _jsonText = _jsonText.substring(1,_jsonText.length()-1);
        
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            }
            parse();
        }
        
        private void parse() throws IOException {
           
        	_list = _jsonText.split(",");
           for(int i = 0; i < _list.length; i++){
                
                
                try {
						String str = _list[i];
					
					int separator = (str.indexOf(':'));
                     // Example: the entry "n":5 has its colon at index 3, so the key is
                     // substring(1, 2), giving n, and the value is 5; a quoted value such as
                     // "x\/y" loses its quotes and becomes x/y.
                     String key = str.substring(1,separator-1);
                     String value = str.substring(separator+1, str.length());
                     
                     //get rid of the quotes aruond values
                     if(value.contains("\"")){
                    	 value = value.substring(1,value.length()-1);
                     }
                     value = value.replace("\\/", "/");//unescape the forward slash
                 	_map.put(key, value);
                } catch (Exception e) {
                	 
                 }
            }
        }
 
        /**
         * Returns the stored text, or null for a key that was never parsed.
         */
        public String get(String key) {
        	
        	if (_map!=null && _map.containsKey(key)){
        		Object str = _map.get(key);
                       return str.toString();
        	}
        	
                return null;
        }
        
}
