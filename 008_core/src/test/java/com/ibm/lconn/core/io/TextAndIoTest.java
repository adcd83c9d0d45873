/*
 * Covers several small text and IO helpers. SplitInputStream copies what is read, and the rest on
 * a real close; LConnIOUtils copies streams and deletes folders recursively. LCXmlSafeWriter
 * checks XML characters and drops lone surrogates, LiveLinkStripper keeps links only to allowed
 * domains, MessageFormatter quotes apostrophes, and TagCountHelper sorts tag counts into bins.
 */
package com.ibm.lconn.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.util.LiveLinkStripper;
import com.ibm.lconn.core.util.MessageFormatter;
import com.ibm.lconn.core.util.tags.AbstractTagCount;
import com.ibm.lconn.core.util.tags.TagCountHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Text and IO helpers. */
class TextAndIoTest {

	/**
	 * A minimal tag; the helper reads getCount and writes the two bins back through the setters.
	 */
	static class Tag implements AbstractTagCount {
		final int count;
		int visibility, intensity;

		Tag(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public void setVisibilityBin(int bin) {
			visibility = bin;
		}

		public void setIntensityBin(int bin) {
			intensity = bin;
		}
	}

	@Test
	void streamsAndFiles(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		SplitInputStream split = new SplitInputStream(new ByteArrayInputStream("abcdef".getBytes()), copy);
		byte[] two = new byte[2];
		// Closing after a two-byte read only records the request, so the copy holds "ab".
		// actuallyClose then drains the rest into the copy, giving "abcdef".
		assertEquals(2, split.read(two));
		split.close();
		assertTrue(split.hasRequestedClose());
		assertEquals("ab", copy.toString());
		split.actuallyClose();
		assertEquals("abcdef", copy.toString());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// copyFlushClose takes the output first and the input second.
		LConnIOUtils.copyFlushClose(out, new ByteArrayInputStream("xyz".getBytes()));
		assertEquals("xyz", out.toString());
		File tree = dir.resolve("a/b").toFile();
		tree.mkdirs();
		Files.write(tree.toPath().resolve("f.txt"), new byte[1]);
		// deleteFile removes a non-empty tree and returns true.
		assertTrue(LConnIOUtils.deleteFile(dir.resolve("a").toFile()));
		assertFalse(dir.resolve("a").toFile().exists());
	}

	@Test
	void xmlCharactersLinksMessagesAndTags() throws Exception {
		// the generated switch agrees with the range table
		for (int c = 0; c < 0x110000; c++) {
			if (LCXmlSafeWriter.isValidXmlChar(c) != LCXmlSafeWriter.isValidXmlChar_loop(c)) {
				throw new AssertionError(Integer.toHexString(c));
			}
		}
		// 0x1F is a control character outside the XML 1.0 Char ranges, while 0x85 lies inside
		// #x20–#xD7FF.
		assertFalse(LCXmlSafeWriter.isValidXmlChar(0x1F));
		assertTrue(LCXmlSafeWriter.isValidXmlChar(0x85));
		// a lone surrogate is dropped, a pair is kept
		StringWriter xml = new StringWriter();
		// The unpaired high surrogate D800 is dropped, and the pair D83D DE00 is written through
		// unchanged.
		new LCXmlSafeWriter(xml).write("a\uD800b\uD83D\uDE00");
		assertEquals("ab\uD83D\uDE00", xml.toString());

		// The link whose host is outside the allowed domain becomes its bare URL, while the link
		// under example.com stays a link.
		String html = "see <a href=\"http://evil.example.org/x\">this</a> and <a href=\"https://docs.example.com/y\">that</a>";
		assertEquals("see http://evil.example.org/x and <a href=\"https://docs.example.com/y\">that</a>",
				LiveLinkStripper.strip(html, Collections.singleton("example.com")));

		// Single apostrophes are doubled so that MessageFormat reads them as literals, which is
		// why formatting gives "it's me".
		assertEquals("it''s {0}", MessageFormatter.fixPattern("it's {0}"));
		assertEquals("it's me", new MessageFormatter("it's {0}").format(new Object[] { "me" }, new StringBuffer(), null).toString());

		List<Tag> tags = new ArrayList<Tag>();
		// Counts 0, 9 and 99 are binned in one call, so the first tag gets the lowest bins and the
		// last the highest asserted.
		for (int count : new int[] { 0, 9, 99 }) {
			tags.add(new Tag(count));
		}
		TagCountHelper.intensityBinTagCounts(tags);
		assertEquals("1 3 5", tags.get(0).intensity + " " + tags.get(1).intensity + " " + tags.get(2).intensity);
		assertEquals(1, tags.get(0).visibility);
		assertEquals(100, tags.get(2).visibility);
	}
}
