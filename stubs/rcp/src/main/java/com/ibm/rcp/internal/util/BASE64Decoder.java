// Stand-in for the desktop host's Base64 decoder.
package com.ibm.rcp.internal.util;

import java.util.Base64;

public class BASE64Decoder {
	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
