/*
 * Streams JSON text to a Writer while a stack of states checks that calls form well-nested objects
 * and lists, and decides where commas and, in pretty mode, newlines and tabs go. A document must
 * start with startObject or startList. Field names are written with writeFieldName inside objects;
 * values follow a field name or stand as list items; each container is closed by its matching end
 * call. Illegal call sequences throw before any output is written, and close accepts only a fully
 * closed top-level value.
 */
package com.ibm.lconn.core.web.atom.util;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.apache.abdera.model.AtomDate;
import org.apache.commons.lang.StringEscapeUtils;

public class LCJsonWriter {

	/**
	 * WROTE_VAL sits above IN_OBJ or IN_LIST once the container has a member, so the next member
	 * writes a comma first; START_FIELD sits above that after a field name until the value pops
	 * it. Example: startObject, writeFieldName("a"), writeVal(1), writeFieldName("b"),
	 * writeVal(2), endObject writes {"a":1,"b":2}, with the stack going [IN_OBJ], [IN_OBJ,
	 * WROTE_VAL, START_FIELD], [IN_OBJ, WROTE_VAL] and so on, and ending empty.
	 */
	private enum State {
		NONE, // starting
		IN_LIST, // inside a list
		WROTE_VAL, // wrote item in list, wrote field value
		START_FIELD, // wrote field name
		IN_OBJ  // inside an object
	};

	private Writer out;
	private int depth = 0;
	private Stack<State> state = new Stack<State>();
	private boolean pretty;
	/**
	 * Created lazily and shared by the float and double writers.
	 */
	private NumberFormat __format = null;

	private LCJsonWriter() {
		reset();
	}

	/**
	 * Object that writes json in either pretty json format or compact json format.
	 * 
	 * @param out
	 * @param pretty
	 */
	public LCJsonWriter(Writer out, boolean pretty) {
		this();
		this.out = out;
		this.pretty = pretty;
	}
	
	public void reset() {
		state.clear();
		state.push(State.NONE);
	}

	private LCJsonWriter startObjectList(String startErrMsg, State startState, 
			char startChar) throws IOException {
		boolean needsSpace = true;

		// The order matters. A top-level start consumes NONE, a later sibling writes a comma, a
		// field value consumes START_FIELD, and a first list item marks its list as non-empty.
		// Top-level and field-value containers stay on the current line, while the others start on
		// a new indented line in pretty mode.
		if (condPop(State.NONE)) {
			needsSpace = false;
		} else if (condWriteComma()) {

		} else if (condPop(State.START_FIELD)) {
			needsSpace = false;
		} else if (peek(State.IN_LIST)) {
			push(State.WROTE_VAL);
		} else {
			throw new RuntimeException(startErrMsg + peek());
		}

		if (needsSpace && pretty) {
			prettyWriteCRTabs();
		}

		push(startState);
		depth += 1;
		write(startChar);

		return this;
	}

	private LCJsonWriter endObjectList(State endState, char endChar) throws IOException {
		// Only a non-empty container closes on a new line, so an empty one prints as {} or [].
		// depth drops before the newline so the closer lines up with its opener's indentation.
		boolean needsSpace = condPop(State.WROTE_VAL); 
		pop(endState);

		depth -= 1;
		if (needsSpace && pretty) {
			prettyWriteCRTabs();
		}
		write(endChar);

		return this;
	}

	public LCJsonWriter startObject() throws IOException {
		return startObjectList("Illegal state to start object: ", 
				State.IN_OBJ, '{');
	}

	public LCJsonWriter endObject() throws IOException {
		return endObjectList(State.IN_OBJ, '}');
	}

	public LCJsonWriter startList() throws IOException {
		return startObjectList("Illegal state to start list: ", 
				State.IN_LIST, '[');
	}

	public LCJsonWriter endList() throws IOException {
		return endObjectList(State.IN_LIST, ']');
	}

	public LCJsonWriter writeFieldName(String name) throws IOException {
		if (peek(State.IN_OBJ)) {
			push(State.WROTE_VAL);
		} else if (condWriteComma()) {

		} else {
			throw new IllegalStateException("Must be called inside of object");
		}

		push(State.START_FIELD);
		if (pretty) {
			prettyWriteCRTabs();
		}

		return startString().writeStrEsc(name).endString()
			.writeSpace().write(':').writeSpace();
	}

	private LCJsonWriter writeSpace() throws IOException {
		return pretty ? write(' ') : this;
	}

	private LCJsonWriter writeVal() throws IOException {
		if (condPop(State.START_FIELD)) {

		} else if (condWriteComma()) {

		} else if (peek(State.IN_LIST)) {
			push(State.WROTE_VAL);
		} else {
			throw new IllegalStateException("Must be writing field value, or value in list, found state: " + peek());
		}

		// The second state from the top is IN_LIST only for list items, whose stack ends [...,
		// IN_LIST, WROTE_VAL]; field values stay on their name's line.
		if (pretty && peek2(State.IN_LIST)) {
			write('\n');
			for (int i = 0; i < depth; i += 1) {
				write('\t');
			}
		}

		return this;
	}

	public LCJsonWriter writeVal(String val) throws IOException {
		return writeVal().startString().writeStrEsc(val).endString();
	}
	
	public LCJsonWriter writeBareStrVal(String val) throws IOException {
		// Writes val unquoted and unescaped, so it must already be valid JSON text such as a
		// number or literal.
		return writeVal().writeStr(val);
	}

	public LCJsonWriter writeVal(boolean val) throws IOException {
		return writeVal().writeStr(val ? "true" : "false");
	}

	public LCJsonWriter writeNullVal() throws IOException {
		return writeVal().writeStr("null");
	}

	public LCJsonWriter writeVal(int val) throws IOException {
		return writeVal().writeStr(String.valueOf(val));
	}

	public LCJsonWriter writeVal(long val) throws IOException {
		return writeVal().writeStr(String.valueOf(val));
	}

	public LCJsonWriter writeVal(double val) throws IOException {
		if (__format == null) {
			// Writes up to three decimals with root-locale symbols, so the separator is always
			// '.': 3.14159 writes 3.142 and 2.0 writes 2.
			__format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		}
		return writeVal().writeStr(__format.format(val));
	}

	public LCJsonWriter writeVal(float val) throws IOException {
		if (__format == null) {
			__format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		}
		return writeVal().writeStr(__format.format(val));
	}

	/**
	 * Writes the date in Atom date format.
	 * @param val
	 * @throws IOException
	 */
	public LCJsonWriter writeVal(Date val) throws IOException {
		// AtomDate.format gives the RFC 3339 form used by Atom; the result is quoted but not
		// escaped.
		return writeVal().startString().writeStr(AtomDate.format(val))
			.endString();
	}
	
	public LCJsonWriter flush() throws IOException {
		out.flush();
		return this;
	}

	public LCJsonWriter close() throws IOException {
		// Succeeds only after a top-level value has been closed; a new or reset writer still holds
		// NONE and is rejected. Closing also closes the wrapped Writer.
		if (state.size() > 0) {
			throw new IllegalArgumentException("Illegal state to close writer: " + state);
		}
		flush();
		out.close();
		return this;
	}

	private void prettyWriteCRTabs() throws IOException {
		if (pretty) {
			write('\n');
			for (int i = 0; i < depth; i += 1) {
				write('\t');
			}
		}
	}

	private boolean condWriteComma() throws IOException {
		if (peek(State.WROTE_VAL)) {
			writeComma();
			return true;
		}
		return false;
	}

	private LCJsonWriter writeComma() throws IOException {
		return write(',');
	}

	private LCJsonWriter startString() throws IOException {
		return write('"');
	}

	private LCJsonWriter endString() throws IOException {
		return write('"');
	}

	/**
	 * Escapes str in json compatible formatting. 
	 * @param str
	 * @throws IOException
	 */
	private LCJsonWriter writeStrEsc(String str) throws IOException {
		// A null string writes nothing, so writeVal((String) null) yields "" rather than null.
		if (str == null) {
			return this;
		}

		// Escapes with the commons-lang JavaScript rules, except that apostrophes stay bare as JSON requires.
		out.write(StringEscapeUtils.escapeJavaScript(str).replace("\\'", "'"));
		return this;
	}

	private LCJsonWriter writeStr(String str) throws IOException {
		out.write(str);
		return this;
	}

	private LCJsonWriter write(char c) throws IOException {
		out.write(c);
		return this;
	}

	private void push(State state) {
		this.state.push(state);
	}

	private void pop(State state) {
		if (this.state.size() == 0) {
			throw new IllegalStateException("No states in stack.");
		}

		State ret = this.state.pop();
		if (ret != state) {
			throw new IllegalStateException("Found incorrect state: " 
					+ ret + "; expected: " + state);
		}
	}
	
	private boolean condPop(State state) {
		if (peek(state)) {
			pop(state);
			return true;
		}
		return false;
	}

	private boolean peek(State state) {
		return state == peek();
	}
	
	private boolean peek2(State state) {
		if (this.state.size() < 2) {
			return false;
		}
		
		return state == this.state.get(this.state.size() - 2);
	}

	private State peek() {
		if (state.size() == 0) {
			return null;
		}

		return state.peek();
	}

}
