package com.ibm.lconn.client.base.common.platform;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

public class BiDiUtils {

	
	public static final String RLM = "\u200F";	//Right-to-Left Mark
	public static final String LRM = "\u200E";	//Left-to-Right Mark
	
	public static final String LRE = "\u202A";	//Left-to-Right Embedding
	public static final String RLE = "\u202B";	//Right-to-Left Embedding
	
	public static final String LRO = "\u202D";	//Left-to-Right Override
	public static final String RLO = "\u202E";	//Right-to-Left Override
	
	public static final String PDF = "\u202C";	//Pop Directional Formatting
	
	/**
	 * method that returns the default window orientation style (Which
	 *  can be SWT.NONE, SWT.LEFT_TO_RIGHT or SWT.RIGHT_TO_LEFT)
	 *  for the current machine
	 *  @return
	 * 	 Used to set BiDi properties of SWT Widgets
	 */
	public static int getOrientationStyle() {
		int orientationStyle = Window.getDefaultOrientation();
		return orientationStyle;
	}
	
	
	/**
	 * Tests if current machine is set to BiDi settings.
	 * @return
	 *  Returns true if the current machine is in BiDi mode
	 *  
	 */
	public static boolean isRunningInBidiMode() {
		int orientationStyle = getOrientationStyle();
		if ((orientationStyle == SWT.NONE) || (orientationStyle == SWT.LEFT_TO_RIGHT))
			return false;
		return true;
		
	}
	
	/**
	 * Returns the DirectionalMarker depending on the state 
	 * of the machine (If running in BiDi mode or not)
	 * @return
	 *  Returns the RLM or LRM Control characters depending on whether the machine is in BiDi mode or not
	 */
	public static String getControlChar() {
		String controlChar = LRM;
		//if running in BiDi mode, use RLM as default Control Character
		if (isRunningInBidiMode())
			controlChar = RLM;
		
		return controlChar;
		
	}
	
	public static String wrapLROString(String str) {
		return (str == null ? str : LRO + str + PDF);
	}
	
	public static String wrapRLOString(String str) {
		return (str == null ? str : RLO + str + PDF);
	}
	
	public static String wrapLREString(String str) {
		return (str == null ? str : LRE + str + PDF);
	}
	
	public static String wrapRLEString(String str) {
		return (str == null ? str : RLE + str + PDF);
	}
	
	
	/**
	 * Wrap the given string in LRO if in BiDi mode only
	 */
	public static String wrapLROStringInBiDiMode(String str) {
		String ret = str;
		if(BiDiUtils.isRunningInBidiMode()){
			ret = BiDiUtils.wrapLROString(str);
		}
		return ret;
	}
	
	public static String wrapRLOStringInBiDiMode(String str) {
		String ret = str;
		if(BiDiUtils.isRunningInBidiMode()){
			ret = BiDiUtils.wrapRLOString(str);
		}
		return ret;
	}
	
	public static String wrapLREStringInBiDiMode(String str) {
		String ret = str;
		if(BiDiUtils.isRunningInBidiMode()){
			ret = BiDiUtils.wrapLREString(str);
		}
		return ret;
	}
	
	public static String wrapRLEStringInBiDiMode(String str) {
		String ret = str;
		if(BiDiUtils.isRunningInBidiMode()){
			ret = BiDiUtils.wrapRLEString(str);
		}
		return ret;
	}
	
	/**
	 * Joins two chunks of LTR text such as connection name and
	 * the server name
	 * 
	 * @param firstChunk
	 * @param secondChunk
	 * @return
	 * 	 returns the string of the following form: <firstChunk><space[LRM]><secondChunk>
	 * 
	 */
	public static String separateStringsWithLRM(String firstChunk, String secondChunk) {
		String thirdChunk = firstChunk;
		if (firstChunk != null && secondChunk != null) {
			thirdChunk = firstChunk + " " + LRM + secondChunk;
		}
		return thirdChunk;
	}

	/**
	 * 	 Returns the string of the following form: <firstChunk><space[RLM | LRM]><secondChunk>
	 */
	public static String separateStringsWithControlChar(String firstChunk, String secondChunk) {
		String thirdChunk = firstChunk;
		if (firstChunk != null && secondChunk != null) {
			thirdChunk = firstChunk + " " + getControlChar() + secondChunk;
		}
		return thirdChunk;
	}
	
}
