package com.ibm.lconn.client.base.common.platform;

import com.ibm.rcp.internal.util.BASE64Decoder;
import com.ibm.rcp.internal.util.BASE64Encoder;

import java.io.UnsupportedEncodingException;

public class LCAccountStringEncrypter {

	private static final byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private static final String xorTag = "[xor] ";
	
	/**
	 * Encodes a String using XOR symmetric encoding.
	 * 
	 * @param input
	 * @return the encoded String
	 * @throws UnsupportedEncodingException
	 */
	public static String encrypt(String input) throws UnsupportedEncodingException {
		String retValue = null;

		if (input != null && !input.equals("")) {
			byte[] i = input.getBytes("8859_1");

			for (int ii = 0; ii < i.length; ii++) {
				i[ii] = (byte) ((i[ii] ^ key[(ii % key.length)]) & 255);
			}
			
			retValue = xorTag +new String(BASE64Encoder.encode(i), "8859_1");			
		}
		
		return retValue;
	}
	
	/**
	 * Decodes a String using XOR symmetric decoding. This String must follow the
	 * convention that "[xor] " specifies this as encoded with the
	 * LCAccountStringEncrypter.encrypt method.
	 * 
	 * @param input
	 * @return the decoded String
	 * @throws UnsupportedEncodingException
	 */
	public static String decrypt(String input) throws UnsupportedEncodingException{
		String retValue = null;
		
		if (input != null && !input.equals("")) {
			byte[] decoded = null;
			try{
				decoded = BASE64Decoder.decode(input.substring(xorTag.length()));
			}
			catch(Exception e){
				//likely error decoding the base64 encoded input string
				//from non base-64 decodable string chars, return null.
				return null;
			}		
			final byte i[] = decoded;
			for (int ii = 0; ii < i.length; ii++) {
				i[ii] = (byte) ((i[ii] ^ key[(ii % key.length)]) & 255);
			}
			retValue = new String(i, "8859_1");
		}	
		
		return retValue;
	}

}
