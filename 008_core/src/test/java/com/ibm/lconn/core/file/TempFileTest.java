/*
 * Checks LCTempFileManager, registered as the factory's default instance before use. Temp files
 * land in a folder named by the current epoch number, plain reads and delete-on-close reads work,
 * and going over a size limit removes the partial file. The cleanup sweep keeps epochs near the
 * current one. A second test checks the epoch arithmetic for long periods and the byte limit of
 * LCContentLimitedOutputStream.
 */
package com.ibm.lconn.core.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Temp files in epoch folders, size limits, sweeping of old epochs. */
class TempFileTest {

	@Test
	void tempFilesLiveInTheCurrentEpoch(@TempDir Path root) throws Exception {
		// The last argument is the epoch length in seconds, as the second test's 30-day case
		// shows. The sweep below keeps epochs back to now minus 2, which matches the middle
		// argument.
		LCTempFileManager manager = new LCTempFileManager(root.toString(), 2, 3600);
		LCTempFileManagerFactory.registerInstance(LCTempFileManagerFactory.DEFAULT_INSTANCE, manager);
		LCTempFile file = LCTempFileManagerFactory.getInstance().newTempFile(new ByteArrayInputStream("hello".getBytes()));
		assertEquals(5, file.getFileSize());
		// Files sit under root, then epochStoreDirName, then the current epoch number.
		File epochDir = new File(root.toFile(), LCTempFileManager.epochStoreDirName + File.separator + manager.getCurrentEpoch());
		assertEquals(1, epochDir.list().length);
		try (InputStream in = file.open()) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		// Closing this stream deletes the file, after which canOpen is false and the folder is
		// empty.
		InputStream once = file.openDeleteOnClose();
		once.close();
		assertFalse(file.canOpen());
		assertEquals(0, epochDir.list().length);

		// over the limit: the partial file is gone and the caller is told
		assertThrows(IOException.class, () -> manager.newTempFile(new ByteArrayInputStream(new byte[10]), 4));
		assertEquals(0, epochDir.list().length);

		// the sweep keeps epochs near the current one and removes the rest
		long now = manager.getCurrentEpoch();
		File store = epochDir.getParentFile();
		// Makes folders two and three epochs back, one ahead and one with a non-numeric name, to
		// see which ones the sweep keeps.
		for (String name : new String[] { "" + (now - 2), "" + (now - 3), "" + (now + 1), "junk" }) {
			new File(store, name).mkdirs();
		}
		manager.cleanUpEpochDir();
		String[] left = store.list();
		Arrays.sort(left);
		// Now minus 2, now and now plus 1 are kept, while now minus 3 and the non-numeric folder
		// are removed. Both arrays are sorted as strings, so their order does not matter.
		String[] expected = { "" + (now - 2), "" + now, "" + (now + 1) };
		Arrays.sort(expected);
		assertEquals(Arrays.toString(expected), Arrays.toString(left));
		// Stopping the cleanup daemon also deletes the whole epoch store.
		manager.stopCleanupDaemon();
		assertFalse(store.exists());
	}

	@Test
	void longEpochsAndLimitedStreams() throws Exception {
		// 30 days is more milliseconds than an int holds
		LCTempFileManager monthly = new LCTempFileManager("unused", 1, 30 * 24 * 3600);
		assertEquals(System.currentTimeMillis() / (30L * 24 * 3600 * 1000), monthly.getCurrentEpoch());

		LCContentLimitedOutputStream out = new LCContentLimitedOutputStream(new ByteArrayOutputStream(), 3);
		// Three bytes fit the limit of three. The fourth write throws, yet getCount is already
		// past three, so the count includes the rejected byte.
		out.write(new byte[3]);
		assertThrows(IOException.class, () -> out.write('x'));
		assertTrue(out.getCount() > 3);
	}
}
