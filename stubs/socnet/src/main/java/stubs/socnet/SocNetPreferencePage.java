// Stand-in for the desktop host's social-network preference page: one server field per part setting
// registered at com.ibm.socnet.client.base.preferenceSetting, filled from the setting's URL or its
// default server. OK asks the setting to validate the value, stores it as the plug-in's "server"
// preference and hands it to the setting (updateServer).
package stubs.socnet;

import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.SocNetPreferenceSetting;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SocNetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private final Map<SocNetPreferenceSetting, Text> fields = new LinkedHashMap<>();

	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(Activator.PLUGIN_ID + ".preferenceSetting")) {
			try {
				SocNetPreferenceSetting s = (SocNetPreferenceSetting) e.createExecutableExtension("class");
				new Label(c, SWT.NONE).setText(e.getAttribute("name") != null ? e.getAttribute("name") : e.getContributor().getName());
				Text t = new Text(c, SWT.SINGLE | SWT.BORDER);
				t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				String url = s.getUrl();
				t.setText(url != null && !url.isEmpty() ? url : s.defaultServer() != null ? s.defaultServer() : "");
				s.addPreference(c);
				fields.put(s, t);
			} catch (CoreException ex) {
				Platform.getLog(getClass()).log(ex.getStatus());
			}
		}
		return c;
	}

	public boolean performOk() {
		for (Map.Entry<SocNetPreferenceSetting, Text> f : fields.entrySet()) {
			String error = f.getKey().validate(f.getValue().getText().trim());
			if (error != null) {
				setErrorMessage(error);
				return false;
			}
		}
		for (Map.Entry<SocNetPreferenceSetting, Text> f : fields.entrySet()) {
			String url = f.getValue().getText().trim();
			getPreferenceStore().setValue("server", url);
			f.getKey().updatePreference(null);
			f.getKey().updateServer(new LcAccount(url));
		}
		return true;
	}
}
