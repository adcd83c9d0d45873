/*
 * Reads the uiextensions configuration file once, when the class is loaded, and keeps its text;
 * getConfig parses that text into a new searchable document on each call. If finding or reading
 * the file fails, the error is printed and any text read before the failure is kept, so the text
 * may be empty or incomplete, and getConfig returns null only when it is empty.
 */
package com.ibm.lconn.core.web.uiextensions;

import com.ibm.jse.util.xml.SearchableNode;
import com.ibm.jse.util.xml.XMLUtil;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;

import java.io.FileReader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public final class UIExtConfigDocHolder {
	
	private static final String WIDGETS = "uiextensions";
	
	private static final String instance;

	public static final SearchableNode getConfig() {
		if(instance != null && !instance.equals("")){
			return XMLUtil.loadDocumentFromString(instance);
		}
		return null;
	}

	static {
		StringWriter sw = new StringWriter();
		FileReader fr = null;
		try {
			VenturaConfigurationProvider.ConfigFileInfo configFileInfo = VenturaConfigurationProvider.Factory.getInstance()
					.getConfigFileInfo(WIDGETS);
	        String pathFileName = configFileInfo.getPath() + "/" + configFileInfo.getFileName();
	        fr = new FileReader(pathFileName);
	        char[] buf = new char[1024];
	        int len = 0;
	        // read returns -1 at end of file, which ends the loop; any count from zero up is
	        // copied into the writer.
	        while((len = fr.read(buf)) >= 0){
	        	sw.write(buf, 0, len);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			IOUtils.closeQuietly(fr);
		}
		instance = sw.toString();
	}
}
