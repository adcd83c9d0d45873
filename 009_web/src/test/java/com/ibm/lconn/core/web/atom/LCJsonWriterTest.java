/*
 * Each test writes a small object through LCJsonWriter into a StringWriter and compares the exact
 * text it produced.
 */
package com.ibm.lconn.core.web.atom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.lconn.core.web.atom.util.LCJsonWriter;

import java.io.StringWriter;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Numbers in JSON are written the same in every server locale: no grouping, a decimal point.
 */
class LCJsonWriterTest {

	@Test
	void numbersIgnoreTheLocale() throws Exception {
		// The default locale is JVM-wide, so it is saved here and restored in the finally block to
		// keep later tests from running in German.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			StringWriter out = new StringWriter();
			new LCJsonWriter(out, false).startObject().writeFieldName("d").writeVal(1234567.25)
					.writeFieldName("f").writeVal(0.5f).endObject().flush();
			// German formatting would group with dots and use a decimal comma, so this only passes
			// if the writer ignores the default locale.
			assertEquals("{\"d\":1234567.25,\"f\":0.5}", out.toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	void apostrophesStayBare() throws Exception {
		StringWriter out = new StringWriter();
		new LCJsonWriter(out, false).startObject().writeFieldName("it's").writeVal("Bob's \"note\"").endObject().flush();
		// Double quotes are escaped as backslash-quote, while apostrophes stay bare in both the
		// field name and the value.
		assertEquals("{\"it's\":\"Bob's \\\"note\\\"\"}", out.toString());
	}
}
