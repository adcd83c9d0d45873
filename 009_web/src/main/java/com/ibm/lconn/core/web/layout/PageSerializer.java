package com.ibm.lconn.core.web.layout;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.SerializableString;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.io.CharacterEscapes;
import org.codehaus.jackson.io.SerializedString;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * Configures the page serializer
 */
public class PageSerializer {
	
	/**
	 * The bundle key serializer
	 */
	private static final BundleKeySerializer bundleKeySerializer = new BundleKeySerializer();
	
	/**
	 * The shared serializer
	 */
	private static final ObjectMapper SHARED;
	static {
		SHARED = new ObjectMapper();
		// The generator must not close the writer it is given, such as the page output.
		SHARED.getJsonFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		// Field names are written unquoted, so the output is a JavaScript object literal rather
		// than strict JSON.
		SHARED.getJsonFactory().disable(JsonGenerator.Feature.QUOTE_FIELD_NAMES);
		// Null properties are left out.
		SHARED.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		// Dates are written as text instead of numeric timestamps.
		SHARED.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS);

		// Escape all < and > characters
		SHARED.getJsonFactory().setCharacterEscapes(new HtmlCharacterEscapes());
		
		// Create the module
		SimpleModule m = new SimpleModule("com.ibm.lconn.core.web.layout.page", new Version(1,0,0,null));
		
		// Add the bundle key serializer
		m.addSerializer(bundleKeySerializer);
		
		// Add the module
		SHARED.registerModule(m);
	}

	/**
	 * The location serializer
	 */
	public static final ObjectMapper LOCATION = SHARED;

	/**
	 * The data serializer
	 */
	public static final ObjectMapper DATA = SHARED;
	
	/**
	 * The navigation serializer
	 */
	public static final ObjectMapper NAVIGATION = SHARED;



	
	/**
	 * Set the current thread local for bundle keys
	 */
	public static void setThreadLocale(Locale locale) {
		// Must run on the serializing thread before BundleKeys are written, or BundleKey.get gets
		// a null locale; pooled threads keep the last value.
		bundleKeySerializer.setLocale(locale); 
	}
	
	/**
	 * Serialize a String into a simple string
	 */
	protected static class HtmlEncodingJsonSerializer extends JsonSerializer<String> {
		@Override
		public void serialize(String value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(StringEscapeUtils.escapeJavaScript(value));
		}
	}
	
	/**
	 * Serialize a bundle key into its localized string
	 */
	protected static class BundleKeySerializer extends JsonSerializer<BundleKey> {
		
		/**
		 * One serializer instance serves every mapper, so the locale is kept per thread to keep
		 * concurrent requests apart.
		 */
		protected ThreadLocal<Locale> locale = new ThreadLocal<Locale>();
		
		public void setLocale(Locale locale) {
			this.locale.set(locale); 
		}
		
		/**
		 * Serialize into a string
		 */
		@Override
		public void serialize(BundleKey value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
			jgen.writeString(value.get(locale.get()));
		}
		
		/**
		 * Handled type is a bundle key
		 */
		public Class<BundleKey> handledType() {
			// SimpleModule.addSerializer uses this type to decide which values the serializer
			// handles.
			return BundleKey.class;
		}
	}
	
	/**
	 * Escapes < and > chars
	 */
	protected static class HtmlCharacterEscapes extends CharacterEscapes {

		private final int[] asciiEscapes;

		/**
		 * Constructor, sets up a standard ascii escape table 
		 */
	    public HtmlCharacterEscapes() 
	    {
        	asciiEscapes = standardAsciiEscapesForJSON();
        	// ESCAPE_CUSTOM sends these characters to getEscapeSequence; all others keep the
        	// standard JSON escapes.
        	asciiEscapes['<'] = CharacterEscapes.ESCAPE_CUSTOM;
        	asciiEscapes['>'] = CharacterEscapes.ESCAPE_CUSTOM;
	    }
	    
		@Override
		public int[] getEscapeCodesForAscii() {
			return asciiEscapes;
		}

		@Override
		public SerializableString getEscapeSequence(int ch) {
			// HTML
			if (ch == '<') return new SerializedString("\\x3c");
			// JavaScript hex escapes, e.g. "a<b" becomes "a\x3cb", so "</script>" inside a string
			// cannot end the enclosing script block.
			if (ch == '>') return new SerializedString("\\x3e");
			
			// No custom escape, so output null
			return null;
		}
	}
}
