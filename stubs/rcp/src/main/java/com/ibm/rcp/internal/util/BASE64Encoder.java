// Stand-in for the desktop host's Base64 encoder.
package com.ibm.rcp.internal.util;

import java.util.Base64;

public class BASE64Encoder {
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
