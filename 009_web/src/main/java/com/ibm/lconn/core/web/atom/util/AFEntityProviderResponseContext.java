/*
 * Entity response context whose writeTo encodes the entity through an OutputStreamWriter in the
 * inherited encoding, and writes nothing when there is no entity.
 */
package com.ibm.lconn.core.web.atom.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.abdera.Abdera;
import org.apache.abdera.protocol.EntityProvider;
import org.apache.abdera.protocol.server.context.EntityProviderResponseContext;

public class AFEntityProviderResponseContext extends
		EntityProviderResponseContext {

	public AFEntityProviderResponseContext(EntityProvider provider,
			Abdera abdera) {
		super(provider, abdera);
	}

	public AFEntityProviderResponseContext(EntityProvider provider,
			Abdera abdera, String encoding) {
		super(provider, abdera, encoding);
	}

	public AFEntityProviderResponseContext(EntityProvider provider,
			Abdera abdera, String encoding, String contentType) {
		super(provider, abdera, encoding, contentType);
	}

	/**
	 * Writes the entity using the configured encoding; flushes the writer
	 * but does not wrap or flush the given stream itself.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (hasEntity()) {
			OutputStreamWriter w = 
				new OutputStreamWriter(out, encoding);
			writeEntity(w);
			// Flushing the OutputStreamWriter pushes out its buffered characters and also flushes
			// the stream beneath it; the writer is not closed, so the stream stays open for the
			// caller.
			w.flush();
		}
	}
}
