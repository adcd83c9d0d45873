package com.ibm.lconn.webapp.atom;

import com.ibm.lconn.core.web.atom.LCAction;
import com.ibm.lconn.core.web.atom.LCFilter;
import com.ibm.lconn.core.web.atom.LCFilterChain;
import com.ibm.lconn.core.web.atom.LCProvider;
import com.ibm.lconn.core.web.atom.LCRequestContext;
import com.ibm.lconn.core.web.atom.LCTarget;
import com.ibm.lconn.core.web.atom.bean.AnnotatedLCCollectionAdapter;
import com.ibm.lconn.core.web.atom.util.LCModelHelper;
import com.ibm.lconn.core.web.atom.util.LCRegexTargetResolver;

import org.apache.abdera.protocol.Resolver;
import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ResponseContext;
import org.apache.abdera.protocol.server.Target;
import org.apache.abdera.protocol.server.TargetBuilder;
import org.apache.abdera.protocol.server.TargetType;
import org.apache.abdera.protocol.server.WorkspaceManager;
import org.apache.abdera.protocol.server.impl.AbstractProvider;

/**
 * The deployer's example provider of the Atom/REST framework (a piece of this web app, not of the
 * parts): the notes collection and its entries under /atom/notes, answered by NotesAdapter. A
 * filter puts the caller's name in the request model. The comments of a note are a known target
 * whose action is not written: a coding error the host reports as 500.
 */
public class NotesProvider extends AbstractProvider implements LCProvider {

	private final LCRegexTargetResolver resolver = new LCRegexTargetResolver();

	public NotesProvider() {
		LCAction notes = new AnnotatedLCCollectionAdapter(new NotesAdapter());
		LCFilter[] filters = { new UserFilter() };
		resolver.addPattern("/atom/notes/?(\\?.*)?", TargetType.TYPE_COLLECTION, notes, filters)
				.addPattern("/atom/notes/([^/?]+)(\\?.*)?", TargetType.TYPE_ENTRY, notes, filters, "id")
				.addPattern("/atom/notes/([^/?]+)/comments(\\?.*)?", TargetType.TYPE_COLLECTION, null, null, "id");
	}

	public LCTarget resolveTarget(RequestContext request) {
		return resolver.resolve((LCRequestContext) request);
	}

	protected Resolver<Target> getTargetResolver(RequestContext request) {
		return null;
	}

	protected TargetBuilder getTargetBuilder(RequestContext request) {
		return null;
	}

	protected WorkspaceManager getWorkspaceManager(RequestContext request) {
		return null;
	}

	/** Puts the caller's name (or "anonymous") in the request model as "user". */
	static class UserFilter implements LCFilter {
		public ResponseContext filter(LCRequestContext request, LCFilterChain chain) throws Exception {
			String user = request.getPrincipal() == null ? "anonymous" : request.getPrincipal().getName();
			LCModelHelper.setModelAttribute(request, "user", user);
			return chain.next(request);
		}
	}
}
