package com.ibm.lconn.core.web.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class Base64Util{

	
	/**
	 * Round-trip check: decodes the sample, re-encodes it, decodes again, and prints whether the
	 * results agree.
	 */
	public static void main(String[] args) throws Exception{
		String in="H4sIAAAAAAAAAH1Ru27DMAz8lizdLNlGg6YCgg79gy6dZZmxGViUIEpx%2B%2FdlYqdpgSCa%2BDjekacx52i0npwtOTSK50EV9lZh55UL3uxq7QIRuIyBWIcIxMGhnfRg%2BwEy6yNrl0CVjJM6cqCNXbBGxlea33kFcLfMo03QC2sYpE%2FZIkG6RYoCLXJSS0IhepgKZfRrMuPSvcUKTkD%2FK5jB84rywGwHkI3okge%2BCkjCkE7o4A%2FFtRIhxGnRnFE2Ad9B30NfwVeEhEAO2Nw5%2BtHBZ0%2BrE8LMJpaOS1e1JkVnGKYFbhZ0xS5hzNUhWTmbR6QehzNTYy7T4v5bD10Z9vWT2zdG3vj4d%2FUBJ2DN2WZ0uq2b53pb71Tbbl%2Fa141sVViv5rF%2BD94Xwvz9AQdIYoxs%2F3np6fOniLoI%2FgBX%2B48ATwIAAA";
		String enc="UTF-8";
		String decodeStr=decodeBase64EncodedURL(in,enc);
		String encodeStr=encodeBase64EncodedURL(decodeStr, enc);
		String decodeAgain=decodeBase64EncodedURL(encodeStr,enc);
		System.out.println(decodeStr.endsWith(decodeAgain));
	}
	
	/**
	 * first URL decodes, then base64 decodes, then takes the result from the base64 decode
	 * as the bytes to GZIP unzip. The result from the GZIP unzip is a String
	 * that is the decoded value
	 */
	public static String decodeBase64EncodedURL(String encodedURL,String charSet) throws IOException{
		// Blank input is returned unchanged, not decoded.
		if(StringUtils.isBlank(encodedURL)){return encodedURL;}
		// The charset applies only to URL decoding. The unzipped bytes are read as UTF-8.
		if(StringUtils.isBlank(charSet)){charSet="UTF-8";}
		String decoded=URLDecoder.decode(encodedURL,charSet);
		return decodeBase644GZIP(decoded); 
		
	}
	
	/**
	 * GZIP compresses the datastring which gives a byte array.
	 * The byte array is then used by base64 to encode.
	 * The result of base64 encoding is then put through URL encoding
	 */
	public static String encodeBase64EncodedURL(String dataString,String charSet) throws IOException{
		
		// Blank input is returned unchanged, not encoded.
		if(StringUtils.isBlank(dataString)){return dataString;}
		if(StringUtils.isBlank(charSet)){charSet="UTF-8";}
		String encoded=encodeBase644GZIP(dataString);
		return URLEncoder.encode(encoded, charSet);
	}
	
	public static String decodeBase64(String in){
		StringWriter writer=new StringWriter();
		try{
			ByteArrayInputStream stream=new ByteArrayInputStream(Base64.decodeBase64(in.getBytes()));
			InputStreamReader contentReader=new InputStreamReader(stream,"UTF-8");
			char[] buf=new char[1024];
			int b=0;
			while((b=contentReader.read(buf))!=-1){
				writer.write(buf,0,b);
			}
		}catch(IOException e){
			e.printStackTrace();
		}

		return writer.toString();
	}

	public static String encodeBase64(String in){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// The PrintWriter writes bytes in UTF-8, matching decodeBase64.
		PrintWriter w=new PrintWriter(new OutputStreamWriter(baos,Charset.forName("UTF-8")));
		w.print(in);
		w.close();
		return new String(Base64.encodeBase64(baos.toByteArray()));
	}

	public static String decodeBase644GZIP(String in) throws IOException{
		StringWriter writer=new StringWriter();
		InputStreamReader contentReader=null;
		try{
			// Throws IOException if the decoded bytes are not a GZIP stream.
			contentReader=new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(Base64.decodeBase64(in.getBytes()))),"UTF-8");
			char[] buf=new char[1024];
			int b=0;
			while((b=contentReader.read(buf))!=-1){
				writer.write(buf,0,b);
			}
		}finally {
			if (contentReader != null) {
				contentReader.close();
			}
		}
		return writer.toString();
	}

	public static String encodeBase644GZIP(String in) throws IOException{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		boolean e =false;
		PrintWriter w = null;
		try {
		 w=new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(baos),Charset.forName("UTF-8")));
			w.print(in);
			e =true;
		} finally {
			// Closing finishes the GZIP stream and writes its trailer. The bytes read from baos
			// below are complete only after this close.
			if(w != null){
				w.close();
			}
		}
		return e? new String(Base64.encodeBase64(baos.toByteArray())):null;
	}

}
