/*
 * Starts the web app once with lconn.data.dir pointing at a temp folder that already holds a
 * cached preview of document doc1. It then checks two things: the image path serves that preview
 * only after /preview/list has put doc1 in the session, with caching headers and a conditional
 * 304, and the default temp file manager deletes epoch folders older than those it keeps. The
 * steps in previewFromTheCache must run in order in one session.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.file.LCTempFileManager;
import com.ibm.lconn.core.file.LCTempFileManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web's preview cache and temp files in the running web app: a preview of the app's data
 * folder served for the session's listing (200, 304), and the temp file manager that the web app
 * started with its context parameters, sweeping old epochs.
 */
class PreviewAndTempFilesTest {

	@TempDir
	static Path data;
	private static WebAppServer server;
	/**
	 * The cookie manager keeps the session cookie, so the listing request and the image requests
	 * that follow share one session.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@BeforeAll
	static void start() throws Exception {
		// the preview of document "doc1" updated at 1700000000000 ms, in the slots of its key's MD5
		BigInteger[] slots = new BigInteger(MessageDigest.getInstance("MD5").digest("doc1".getBytes(StandardCharsets.UTF_8))).abs()
				.divideAndRemainder(BigInteger.valueOf(1024));
		// The absolute MD5 value is split into quotient and remainder by 1024: the remainder names
		// the first folder and the quotient mod 1024 the second. For a value of 5000 this gives
		// preview/904/4/doc1/1700000000000.
		Path dir = Files.createDirectories(data.resolve("preview").resolve(slots[1].toString())
				.resolve(slots[0].remainder(BigInteger.valueOf(1024)).toString()).resolve("doc1").resolve("1700000000000"));
		Files.write(dir.resolve("size.json"), "{\"format\":\".png\"}".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("ts_image.png"), IMAGE);
		// Set before start because PreviewStartListener reads it at context start and makes it the
		// cache root.
		System.setProperty("lconn.data.dir", data.toString());
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Headers go on only when given, because HttpRequest.Builder.headers rejects an empty list.
	 */
	private static <T> HttpResponse<T> get(String path, HttpResponse.BodyHandler<T> body, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(server.uri(path));
		if (headers.length > 0) {
			b.headers(headers);
		}
		// Sent with the shared cookie client rather than server.get, so the session survives
		// between calls.
		return CLIENT.send(b.build(), body);
	}

	@Test
	void previewFromTheCache() throws Exception {
		String image = "/preview/image?pcftoken=doc1&renditionKind=smallview";
		// no listing in the session yet: the request passes on
		assertEquals(404, get(image, HttpResponse.BodyHandlers.discarding()).statusCode());
		assertEquals("doc1", get("/preview/list", HttpResponse.BodyHandlers.ofString()).body().trim());
		HttpResponse<byte[]> served = get(image, HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, served.statusCode());
		assertArrayEquals(IMAGE, served.body());
		assertEquals("image/png", served.headers().firstValue("Content-Type").orElse(""));
		assertEquals("private,max-age=0", served.headers().firstValue("Cache-Control").orElse(""));
		assertEquals("nosniff", served.headers().firstValue("X-Content-Type-Options").orElse(""));
		String lastModified = served.headers().firstValue("Last-Modified").orElse("");
		// Last-Modified is the update-time folder name, 1700000000000 ms, written as an HTTP date.
		assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", lastModified);
		// Sending that same value back as If-Modified-Since gives 304 with no body.
		assertEquals(304, get(image, HttpResponse.BodyHandlers.discarding(), "If-Modified-Since", lastModified).statusCode());
		// A token that is not in the session's listing is passed on and ends in 404.
		assertEquals(404, get("/preview/image?pcftoken=other", HttpResponse.BodyHandlers.discarding()).statusCode());
	}

	@Test
	void tempFilesSweptByEpoch() throws Exception {
		LCTempFileManager manager = LCTempFileManagerFactory.getInstance("default");
		assertEquals(3, manager.getEpochsToKeep());
		manager.newTempFile(new ByteArrayInputStream(new byte[] { 1 }));
		// The new temp file lands in the current epoch's folder, which therefore holds one entry.
		File store = new File("/tmp/lconn-homepage/lconnTmpFiles/epochStoreDir");
		File current = new File(store, String.valueOf(manager.getCurrentEpoch()));
		assertEquals(1, current.list().length);
		File old = new File(store, String.valueOf(manager.getCurrentEpoch() - 4));
		// With three epochs kept, cleanup keeps current-3 through current and deletes anything
		// older. For a current epoch of 10, folder 6 goes and folder 7 stays.
		File kept = new File(store, String.valueOf(manager.getCurrentEpoch() - 3));
		// mkdirs is false for a folder that already exists, so this also proves both folders are
		// new.
		assertTrue(old.mkdirs() && kept.mkdirs());
		manager.cleanUpEpochDir();
		assertFalse(old.exists());
		assertTrue(kept.exists() && current.exists());
	}
}
