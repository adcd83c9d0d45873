/*
 * Wraps an input stream so that every byte read through it is also written to an output stream, in
 * the same order and at the moment it is read. Each read overload passes the call to the wrapped
 * input and then writes exactly the bytes it returned. mark, reset and skip throw
 * UnsupportedOperationException. close() only records the request. actuallyClose() copies whatever
 * input is left into the output and then closes both streams, so the output is complete only once
 * actuallyClose has run.
 */
package com.ibm.lconn.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplitInputStream extends InputStream {
	protected final InputStream in;
	protected final OutputStream out;
	protected boolean hasRequestedClose;
		
	public SplitInputStream (InputStream in, OutputStream out) {
		super();
		this.in = in;
		this.out = out;
		this.hasRequestedClose = false;
	}

	@Override
	public boolean markSupported () {
		return false;
	}

	@Override
	public void reset () throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void mark (int readlimit) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long skip (long n) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void close() {
		hasRequestedClose = true;
		// the streams are only closed by actuallyClose()
	}
	
	public boolean hasRequestedClose() {
		return hasRequestedClose;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1. Any Throwable thrown during this
	 * copy, an Error included, comes out wrapped in OutputNotCompletelyWrittenException, and
	 * neither stream is closed in that case.
	 */
	public void actuallyClose() throws IOException ,OutputNotCompletelyWrittenException  {
		try {
			int len;
			byte[] buffer = new byte[1024];
			do {
				len = in.read(buffer);
				if (len > 0) {
					out.write(buffer, 0, len);
				}
				
			} while( len > 0 );
		} catch (Throwable e) {
			throw new OutputNotCompletelyWrittenException(e);
		}
		
		try {
			in.close();
		} finally {
			// out is closed in the finally block so that it is closed even when closing in throws.
			out.close();
		}
	}


	@Override
	public int available () throws IOException {
		return in.available();
	}

	@Override
	public int read () throws IOException {
		int ret ;
		ret = in.read();
		// At end of stream in.read() gives -1, which is returned without touching the output.
		if ( ret >= 0 ) {
			out.write(ret);
		}
		return ret;
	}

	@Override
	public int read (byte[] buffer) throws IOException {
		int ret = in.read(buffer);
		if ( ret >= 0 ) {
			out.write(buffer, 0, ret);
		}
		return ret;
	}

	@Override
	public int read (byte[] buffer, int offset, int length) throws IOException {
		int ret = in.read(buffer, offset, length);
		// Only the ret bytes actually read are copied, from offset on: with offset 4 and ret 10,
		// buffer[4] to buffer[13] go to the output.
		if ( ret >= 0 ) {
			out.write(buffer, offset, ret);
		}
		return ret;
	}
    
	public static class OutputNotCompletelyWrittenException extends Exception {

		private static final long serialVersionUID = -7136591797368258241L;
		
		public OutputNotCompletelyWrittenException(Throwable t) {
			super(t);
		}
	}

}
