// Stand-in for the desktop host's embedded browser: SWT's Browser (WebKitGTK on Linux; the engine
// named by the caller is not chosen) filling this composite. Once a page has loaded, the
// document-complete listeners get the page's DOM: its HTML as it stands, parsed into an HTML DOM
// (Xerces by NekoHTML). The page reports its contextmenu and mousedown events (the path of the
// element clicked and the page's current HTML) to a browser function; the DOM is then brought up
// to date and the event dispatched to that element, so DOM listeners added to the document get it.
// Scripts run while a page is loading wait for it, as the host's browser runs them on the new page.
package com.ibm.rcp.browser.service;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xerces.dom.events.EventImpl;
import org.cyberneko.html.parsers.DOMParser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;

public class WebBrowser extends Composite {

	/** Reports an event: the type, the element's path (child element indices from <html>) and the page. */
	private static final String REPORT = "if(!window.__rcpEvents){window.__rcpEvents=true;"
			+ "function __rcpPath(n){var p=[];while(n&&n.parentNode&&n!==document.documentElement){var i=0,s=n;"
			+ "while((s=s.previousElementSibling))i++;p.unshift(i);n=n.parentNode;}return p.join('.');}"
			+ "['contextmenu','mousedown'].forEach(function(t){document.addEventListener(t,function(e){"
			+ "var n=e.target.nodeType==1?e.target:e.target.parentNode;"
			+ "if(t=='contextmenu')e.preventDefault();"
			+ "__rcpDomEvent(t,__rcpPath(n),document.documentElement.outerHTML);},true);});}";

	private final Browser browser;
	private final SecuritySettings security;
	private final List<LocationListener> locationListeners = new CopyOnWriteArrayList<>();
	private final List<DocumentCompleteListener> completeListeners = new CopyOnWriteArrayList<>();
	private HTMLDocumentImpl document;
	private final List<String> pending = new java.util.ArrayList<>();
	private boolean loading;

	public WebBrowser(Composite parent, int style, String engine) {
		super(parent, style & SWT.RIGHT_TO_LEFT);
		setLayout(new FillLayout());
		browser = new Browser(this, SWT.NONE);
		security = new SecuritySettings(browser);
		browser.addLocationListener(new org.eclipse.swt.browser.LocationListener() {
			public void changing(org.eclipse.swt.browser.LocationEvent e) {
				LocationEvent event = new LocationEvent(e.location);
				for (LocationListener l : locationListeners)
					l.changing(event);
				e.doit = event.doit;
				if (!e.doit)
					loading = false; // the page shown stays
			}

			public void changed(org.eclipse.swt.browser.LocationEvent e) {
				LocationEvent event = new LocationEvent(e.location);
				for (LocationListener l : locationListeners)
					l.changed(event);
			}
		});
		new BrowserFunction(browser, "__rcpDomEvent") {
			public Object function(Object[] args) {
				dispatch((String) args[0], (String) args[1], (String) args[2]);
				return null;
			}
		};
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent e) {
				loading = false;
				browser.execute(REPORT);
				Object html = browser.evaluate("return document.documentElement.outerHTML;");
				document = new HTMLDocumentImpl();
				update(html instanceof String ? (String) html : browser.getText());
				DocumentCompleteEvent event = new DocumentCompleteEvent(document);
				for (DocumentCompleteListener l : completeListeners)
					l.changed(event);
				List<String> scripts = new java.util.ArrayList<>(pending);
				pending.clear();
				for (String script : scripts)
					browser.execute(script);
			}
		});
	}

	/** Replaces the DOM's content with the page's current HTML; the document and its listeners stay. */
	private void update(String html) {
		try {
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", HTMLDocumentImpl.class.getName());
			parser.parse(new InputSource(new StringReader(html)));
			Node root = document.importNode(parser.getDocument().getDocumentElement(), true);
			if (document.getDocumentElement() != null)
				document.replaceChild(root, document.getDocumentElement());
			else
				document.appendChild(root);
		} catch (Exception e) {
			// a page that cannot be read keeps the DOM it had
		}
	}

	private void dispatch(String type, String path, String html) {
		if (document == null)
			return;
		update(html);
		Element e = document.getDocumentElement();
		for (String step : path.isEmpty() ? new String[0] : path.split("\\.")) {
			Element next = null;
			int i = Integer.parseInt(step);
			for (Node n = e.getFirstChild(); n != null && next == null; n = n.getNextSibling())
				if (n instanceof Element && i-- == 0)
					next = (Element) n;
			if (next == null)
				break;
			e = next;
		}
		EventImpl event = new EventImpl();
		event.initEvent(type, true, true);
		((EventTarget) e).dispatchEvent(event);
	}

	public void setUrl(String url) {
		loading = true;
		browser.setUrl(url);
	}

	public void setText(String html) {
		loading = true;
		browser.setText(html);
	}

	/** The page's HTML. */
	public String getText(Composite browserComposite) {
		return browser.getText();
	}

	public boolean execute(String script) {
		if (loading)
			return pending.add(script);
		return browser.execute(script);
	}

	public Composite getBrowserComposite() {
		return browser;
	}

	public SecuritySettings getSecuritySettings() {
		return security;
	}

	public void addLocationListener(LocationListener listener) {
		locationListeners.add(listener);
	}

	public void removeLocationListener(LocationListener listener) {
		locationListeners.remove(listener);
	}

	public void addDocumentCompleteListener(DocumentCompleteListener listener) {
		completeListeners.add(listener);
	}

	/** The caller is done with the document: it gets no more events. */
	public void releaseDocument(EventTarget target) {
		if (target == document)
			document = null;
	}
}
