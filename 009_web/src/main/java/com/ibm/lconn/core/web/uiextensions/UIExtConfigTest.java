/*
 * Runs the extension script builder once outside a server for a non-secure request, after setting
 * a configuration-folder system property, then prints the generated script and the elapsed
 * milliseconds.
 */
package com.ibm.lconn.core.web.uiextensions;

public class UIExtConfigTest {

	public static void main(String[] args) {
		try {
			System.setProperty("test.config.files", "C:\\dev\\lc3.0\\infra\\socnet.03\\sn.infra\\lwp\\lc.widgets\\lc.widgets.sand\\config.test");
			long t1 = System.currentTimeMillis();
			StringBuilder json = UIExtConfig.getGeneratePluginInfoVariable(false);
			System.out.println(json);
			long t2 = System.currentTimeMillis();
			System.out.println(t2 - t1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
