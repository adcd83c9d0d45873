// Stand-in for the desktop host's embedded browser: SWT's Browser (WebKitGTK on Linux; the engine
// named by the caller is not chosen) filling this composite. Once a page has loaded, the
// document-complete listeners get the page's DOM: its HTML as it stands, parsed into an HTML DOM
// (Xerces by NekoHTML). The page reports its contextmenu and mousedown events (the path of the
// element clicked and the page's current HTML) to a browser function; the DOM is then brought up
// to date and the event dispatched to that element, so DOM listeners added to the document get it.
// Scripts are meant for the page last asked for (setUrl, setText), as the host's browser runs them:
// while it loads they wait for it, and when it has loaded (again) they run on it in order.
// A page's alert and confirm go to the alert and confirm listeners (from the page's load on). The
// browser trusts the public certificate authorities (the JDK's cacerts file): before it goes to an
// https server whose chain they do not sign, the certificate-error listeners get the chain and may
// let it go on (the engine itself is told to ignore TLS errors by the host's settings).
package com.ibm.rcp.browser.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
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

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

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
	/** The scripts run since the page was last asked for. */
	private final List<String> scripts = new java.util.ArrayList<>();
	private boolean loading;
	private final String engine;
	private final List<AlertListener> alertListeners = new CopyOnWriteArrayList<>();
	private final List<ConfirmListener> confirmListeners = new CopyOnWriteArrayList<>();
	private final List<CertificateErrorListener> certificateListeners = new CopyOnWriteArrayList<>();
	private final java.util.Map<VisibilityWindowListener, org.eclipse.swt.browser.VisibilityWindowListener> visibilityListeners = new java.util.HashMap<>();
	private final java.util.Set<String> acceptedServers = new java.util.HashSet<>();

	/** Routes the page's alert and confirm to __rcpAlert / __rcpConfirm (once listeners are added). */
	private static final String DIALOGS = "if(!window.__rcpDialogs){window.__rcpDialogs=true;var a=window.alert,c=window.confirm;"
			+ "window.alert=function(t){if(!window.__rcpAlert||__rcpAlert(String(t)))a.call(window,t);};"
			+ "window.confirm=function(t){return window.__rcpConfirm?__rcpConfirm(String(t)):c.call(window,t);};}";

	public WebBrowser(Composite parent, int style, String engine) {
		super(parent, style & SWT.RIGHT_TO_LEFT);
		setLayout(new FillLayout());
		this.engine = engine;
		browser = new Browser(this, SWT.NONE);
		browser.setData(WebBrowser.class.getName(), this);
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
				if (!alertListeners.isEmpty() || !confirmListeners.isEmpty())
					browser.execute(DIALOGS);
				browser.execute(REPORT);
				Object html = browser.evaluate("return document.documentElement.outerHTML;");
				document = new HTMLDocumentImpl();
				update(html instanceof String ? (String) html : browser.getText());
				DocumentCompleteEvent event = new DocumentCompleteEvent(document);
				for (DocumentCompleteListener l : completeListeners)
					l.changed(event);
				for (String script : new java.util.ArrayList<>(scripts))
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
		if (!certificateAccepted(url))
			return;
		loading = true;
		scripts.clear();
		browser.setUrl(url);
	}

	public void setText(String html) {
		loading = true;
		scripts.clear();
		browser.setText(html);
	}

	/** The page's HTML. */
	public String getText(Composite browserComposite) {
		return browser.getText();
	}

	public boolean execute(String script) {
		scripts.add(script);
		return loading || browser.execute(script);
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

	/**
	 * Goes to the URL with a POST of the form-encoded data, which the page shown submits as a form
	 * (the engine's own POST would send it again on each reload of the answer); the headers are the
	 * engine's own.
	 */
	public void setUrl(String url, String postData, String[] headers) {
		if (!certificateAccepted(url))
			return;
		loading = true;
		scripts.clear();
		StringBuilder js = new StringBuilder("var f=document.createElement('form');f.method='post';f.action=").append(quote(url)).append(';');
		for (String pair : postData == null || postData.isEmpty() ? new String[0] : postData.split("&")) {
			int eq = pair.indexOf('=');
			String name = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
			js.append("var i=document.createElement('input');i.type='hidden';i.name=").append(quote(name)).append(";i.value=")
					.append(quote(value)).append(";f.appendChild(i);");
		}
		browser.execute(js.append("document.documentElement.appendChild(f);f.submit();").toString());
	}

	private static String quote(String s) {
		StringBuilder q = new StringBuilder("'");
		for (char c : s.toCharArray())
			q.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return q.append('\'').toString();
	}

	/** The engine the caller asked for ("xulrunner" or "ie"); the control is SWT's browser either way. */
	public String whichBrowser() {
		return engine;
	}

	public String getUrl() {
		return browser.getUrl();
	}

	public String getText() {
		return browser.getText();
	}

	public void stop() {
		browser.stop();
	}

	/** The value of the browser's cookie for the URL, or null. */
	public String getCookie2(String name, String url) {
		return Browser.getCookie(name, url);
	}

	/** Sharing the host's sign-on cookies: this browser keeps its own cookies either way. */
	public void enableSSO(boolean enable) {
	}

	public void addAlertListener(AlertListener listener) {
		if (alertListeners.isEmpty())
			new BrowserFunction(browser, "__rcpAlert") {
				public Object function(Object[] args) {
					AlertEvent event = new AlertEvent((String) args[0]);
					for (AlertListener l : alertListeners)
						l.handleAlertDialog(event);
					return event.useDefaultDialog;
				}
			};
		alertListeners.add(listener);
	}

	public void addConfirmListener(ConfirmListener listener) {
		if (confirmListeners.isEmpty())
			new BrowserFunction(browser, "__rcpConfirm") {
				public Object function(Object[] args) {
					ConfirmEvent event = new ConfirmEvent();
					for (ConfirmListener l : confirmListeners)
						l.handleConfirmDialog(event);
					return event.option == null || event.option == ConfirmEvent.ButtonOptionType.BUTTON_POS_0;
				}
			};
		confirmListeners.add(listener);
	}

	public void addCertificateErrorListener(CertificateErrorListener listener) {
		certificateListeners.add(listener);
	}

	public void addOpenWindowListener(OpenWindowListener listener) {
		browser.addOpenWindowListener(e -> {
			WindowEvent event = new WindowEvent(e);
			event.setBrowser(null);
			listener.open(event);
			if (event.getBrowser() != null)
				e.browser = event.getBrowser().browser;
		});
	}

	public void addVisibilityWindowListener(VisibilityWindowListener listener) {
		org.eclipse.swt.browser.VisibilityWindowListener l = new org.eclipse.swt.browser.VisibilityWindowListener() {
			public void hide(org.eclipse.swt.browser.WindowEvent e) {
				listener.hide(new WindowEvent(e));
			}

			public void show(org.eclipse.swt.browser.WindowEvent e) {
				listener.show(new WindowEvent(e));
			}
		};
		visibilityListeners.put(listener, l);
		browser.addVisibilityWindowListener(l);
	}

	public void removeVisibilityWindowListener(VisibilityWindowListener listener) {
		org.eclipse.swt.browser.VisibilityWindowListener l = visibilityListeners.remove(listener);
		if (l != null)
			browser.removeVisibilityWindowListener(l);
	}

	public void addCloseWindowListener(CloseWindowListener listener) {
		browser.addCloseWindowListener(e -> listener.close(new WindowEvent(e)));
	}

	/**
	 * True to go to the URL: not https, no certificate-error listener, a server already accepted,
	 * one whose chain the public authorities sign, or one the certificate-error listeners let through.
	 */
	private boolean certificateAccepted(String url) {
		java.net.URI uri = java.net.URI.create(url);
		if (!"https".equalsIgnoreCase(uri.getScheme()) || certificateListeners.isEmpty())
			return true;
		int port = uri.getPort() < 0 ? 443 : uri.getPort();
		if (acceptedServers.contains(uri.getHost() + ":" + port))
			return true;
		X509Certificate[][] chain = new X509Certificate[1][];
		try {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] c, String a) {
				}

				public void checkServerTrusted(X509Certificate[] c, String a) {
					chain[0] = c; // checked against the public authorities below
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			try (SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(uri.getHost(), port)) {
				s.startHandshake();
			}
			KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
				cacerts.load(in, null);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(cacerts);
			((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain[0], chain[0][0].getPublicKey().getAlgorithm());
		} catch (CertificateException e) {
			List<byte[]> der = new java.util.ArrayList<>();
			try {
				for (X509Certificate c : chain[0])
					der.add(c.getEncoded());
			} catch (CertificateEncodingException x) {
				der.clear();
			}
			CertificateErrorEvent event = new CertificateErrorEvent(uri.getHost(), der);
			for (CertificateErrorListener l : certificateListeners)
				l.handleCertificateError(event);
			if (!event.doit)
				return false;
		} catch (IOException | GeneralSecurityException e) {
			return true; // the server cannot be reached: the engine reports it
		}
		acceptedServers.add(uri.getHost() + ":" + port);
		return true;
	}
}
