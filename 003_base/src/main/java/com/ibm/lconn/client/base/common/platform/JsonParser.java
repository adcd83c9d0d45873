/*
 * Tokenizes a UTF-8 stream through a 1024-char buffer and builds Json results. The first token
 * picks an object, an array, or an Atom reply starting with '<', and from an Atom reply only the
 * text status is kept. Nested object values are also registered on the top-level result under
 * slash-joined key paths. Errors are only logged at FINE, and parsing returns whatever it has
 * built.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;

public class JsonParser {
	static final int OPEN_OBJECT = 0;
	static final int CLOSE_OBJECT = 1;
	static final int STRING = 2;
	static final int COMMA = 3;
	static final int COLON = 4;
	static final int OPEN_ARRAY = 5;
	static final int CLOSE_ARRAY = 6;
	static final int TRUE = 7;
	static final int FALSE = 8;
	static final int NULL = 9;
	static final int OPEN_BRACKET = 10;
	static final int CLOSE_BRACKET = 11;
	
	private BufferedReader _reader = null;
	/**
	 * _offset is the next unread index and _len the count of valid chars; nextChar refills the
	 * buffer when _offset reaches _len, and getString relies on these fields to keep text that is
	 * already buffered.
	 */
	private char[] _cbuf = new char[1024];
	private int _offset = 0;
	private int _len = 0;
	

	public JsonParser(InputStream is) throws IOException{
		_reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	}
	
	public Json parse() throws IOException{
		
		Json rootJson = new Json();
		JsonToken tok = nextToken();
		// Empty input, or a first token that starts none of the three forms, yields an empty Json.
		if(tok == null)
			return rootJson;
		
		int type = tok.getType();
		if(type == OPEN_OBJECT){
			return parseObject(rootJson, null, null);
			
		}else if(type == OPEN_ARRAY){
			return parseArray(rootJson);
		
		}else if(type == OPEN_BRACKET){
			return parseAtomStatusRequest(rootJson);
			
		}else{
			return rootJson;
		}
	}
	
	/**
	 * Reads a value and then expects a comma or ']'. A null value is not added, so ["a",null,"b"]
	 * gives [a, b], and end of input ends the array quietly.
	 */
	private Json parseArray(Json json) throws IOException{
		
		while(true){
			Object value = parseValue(null, null);
			
			if(value != null){
				json.addElement(value);
			}
			
			JsonToken tok = nextToken();
			if(tok == null)
				return json;
			
			if(tok.getType() == CLOSE_ARRAY)
				return json;
			
			if(tok.getType() != COMMA){
				parseError("Invalid token type in array: " + tok.getType());
				return json;
			}
		}
	}
		
	/**
	 * For {"a":{"b":{"c":"y"}}} the top-level result gets the keys "a", "a/b" and "a/b/c", because
	 * targetJson stays the top-level Json at every depth while fullKey grows by one segment per
	 * level.
	 */
	private Json parseObject(Json json, Json parentJson, String parentKey) throws IOException{
		
		//nested values are registered on the parent, or on this object at top level
		Json targetJson = parentJson != null ? parentJson : json;
		
		while(true){
			
			JsonToken tok = nextToken();
			if(tok == null)
				return json;
		
			int type = tok.getType();
			
			if(type == STRING){
				String key = tok.getValue();
			
				//read past the colon
				tok = nextToken();
				if(tok == null || tok.getType() != COLON){
					parseError("Expecting :");
					return json;
				}
			
				String fullKey = key;
				if(parentKey != null){
					fullKey = parentKey + '/' + key;
				}
			
				Object value = parseValue(targetJson, fullKey);
				json.addKey(key, value);
				
				if(parentJson != null){
					parentJson.addKey(fullKey, value);
				}
				
			} else if(type == CLOSE_OBJECT){
				return json;
			
			} else if(type == OPEN_ARRAY){
				return parseArray(json);
			}
		}
	}
	
	/**
	 * Returns a Json for an object or array, the token text for strings and for true and false,
	 * and null for JSON null. On end of input or an unrecognized token, such as a digit, it
	 * returns the json argument instead.
	 */
	private Object parseValue(Json json, String parentKey) throws IOException{
		JsonToken tok = nextToken();
		if(tok == null)
			return json;
		
		int type = tok.getType();
		if(type == OPEN_OBJECT){
			Json value = new Json();
			value = parseObject(value, json, parentKey);
			return value;
		
		} else if(type == OPEN_ARRAY){
			Json value = new Json();
			value = parseArray(value);
			return value;
		
		} else if (type == STRING){
			return tok.getValue();
		
		} else if (type == TRUE || type == FALSE){
			return tok.getValue();
		
		} else if (type == NULL){
			return null;
		}
		
		parseError("Invalid token while parsing values");
		return json;
	}
	
	private void parseError(String description){
		
		if(Activator.getLogger().isLoggable(Level.FINE)){
			Activator.getLogger().fine("Json Parser Error: " + description);
		}
	}
	
	private  JsonToken nextToken() throws IOException{
	
		while(true){
			char c = nextChar();
			
			if(Character.isWhitespace(c));
			else if(c == 0){
				return null;
			}else if(c == '{'){
				return new JsonToken(OPEN_OBJECT, null);
		
			}else if(c == '}'){
				return new JsonToken(CLOSE_OBJECT, null);
	
			} else if(c == ','){
				return new JsonToken(COMMA, null);
	
			} else if(c == ':'){
				return new JsonToken(COLON, null);
		
			} else if(c == '['){
				return new JsonToken(OPEN_ARRAY, null);

			} else if(c == ']'){
				return new JsonToken(CLOSE_ARRAY, null);
		
			} else if(c == 'w'){ //This should be while(1);
				parseString("while(1);", NULL);
				return nextToken();
		
			} else if(c == 't'){
				return parseString("true", TRUE);

			} else if (c == 'f'){
				return parseString("false", FALSE);

			} else if (c == 'n'){
				return parseString("null", NULL);
		
			}else if (c == '"'){
				StringBuffer result = new StringBuffer();
				boolean done = false;
		
				while (!done){
					c = nextChar();
					if (c == '\\'){
						c = nextChar();
						if(c == 'n')
							result.append('\n');
						else if(c == 't')
							result.append('\t');
						else if(c == 'r')
							result.append('\r');
						else if(c == 'b')
							result.append('\b');
						else if(c == 'f')
							result.append('\f');
						else if(c == 'u'){
							String hex = "" + nextChar() + nextChar() + nextChar() + nextChar();
							try{
								result.append((char)Integer.parseInt(hex, 16));
							}catch(NumberFormatException e){
								result.append(hex);
							}
						}else
							result.append(c);
				
					} else if (c == '"' || (c == 0 && _reader == null)){
						// The string ends at an unescaped quote, or at end of input, when nextChar
						// returns 0 with the reader closed.
						done = true;
					} else {
						result.append(c);
					}
				}
				return new JsonToken(STRING, result.toString());
		
			} else if (c == 's'){ //This should be "services"
				// Consumes the word "services" as a NULL-type token, which parseObject ignores and
				// parseValue turns into null.
				return parseString("services", NULL);
		
			} else if (c == '<'){
				return new JsonToken(OPEN_BRACKET, null);
		
			} else if (c == '>'){
				return new JsonToken(CLOSE_BRACKET, null);
			
			}else{
				return null;
			}
		}	
	}
	
	private Json parseAtomStatusRequest(Json jsonObj) throws IOException{

		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}

		//The atom resoponse will have the following structure
		//<entry><content type="text">my status</content></entry>
		//We want to get the inner content and add it to the Json response
		String atomString = "";
		try{
			atomString = getString();
		}catch(Exception e){
			atomString = "";
		}finally{
			//stop reading
			_reader.close();
			_reader = null;
		}
		
		String typeString = "<content type=\"text\">";

		int begin = atomString.indexOf(typeString);
		if (begin != -1){
			String valueString = atomString.substring(begin + typeString.length());

			//We don't have where the content ends, so just look for the next
			//XML closing tag
			int hit = valueString.indexOf('<');
			// The value runs to the next '<', so <content type="text">a &amp; b</content> gives "a
			// & b". If the marker or a following '<' is missing, the result is null.
			if (hit > -1){
				valueString = valueString.substring(0, hit);
				valueString = removeAtomEscapeChars(valueString);

				//we now have the description string
				jsonObj.addKey("status_content",valueString);
				return jsonObj;
			}
			
		}
		return null;
	}
	
	/**
	 * Stops reading early once both the opening content marker and the closing </content></entry>
	 * have been seen, leaving any trailing data unread.
	 */
	public String getString() throws IOException{
		Writer writer = new StringWriter();
		// the characters already read into the buffer come first
		writer.write(_cbuf, _offset, _len - _offset);
		int n;
		char[] buffer = new char[ 1024];
        while ((n = _reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        	if (writer.toString().indexOf("<content type=\"text\">") != -1 && 
        			writer.toString().indexOf("</content></entry>") != -1)
        		//stop reading
        		break;
        }
        return writer.toString();
	}
	
	private String removeAtomEscapeChars(String str){
		//&amp; &gt; &lt
		str = str.replaceAll("&gt;", ">");
		str = str.replaceAll("&lt;", "<");
		// &amp; is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<".
		str = str.replaceAll("&amp;", "&");
		
		return str;
	}
	
	private JsonToken parseString(String reference, int type) throws IOException{
		// The first char was already consumed by nextToken, so matching starts at index 1; for
		// "true" it reads r, u and e.
		for(int i=1; i < reference.length(); i++){
			if (nextChar() != reference.charAt(i)){
				Activator.getLogger().log(Level.FINE, "Json Parser Error: Error parsing token " + reference);
				return null;
			}
		}
		
		return new JsonToken(type, reference);	
	}

	private char nextChar() throws IOException{
		while(_offset >= _len){
			if(_reader != null){
				_len = _reader.read(_cbuf);
			}else{
				return 0;
			}
			
			if(_len > 0){
				_offset=0;
			}else{
				// At end of stream the reader is closed and cleared, and every later call returns
				// 0 at once.
				_reader.close();
				_reader = null;
				return 0;
			}
		}
		return _cbuf[_offset++];
	}

	private class JsonToken{
		private int _type = 0;
		private String _value = null;
		
		private JsonToken(int type, String value){
			_type = type;
			_value = value;
		}
		
		public int getType(){
			return _type;
		}
		
		public String getValue(){
			return _value;
		}
	}

}
