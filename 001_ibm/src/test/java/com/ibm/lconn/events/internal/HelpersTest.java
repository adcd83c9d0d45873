/*
 * Checks helpers that read the test configuration: the application entries SourceHelper gives, an
 * attachment opened through the SPI view from a temporary file store, and a notification property
 * that is type-checked on creation and carried as a string through export. configure sets both
 * system properties before any test runs, and every test shares the one temporary store.
 */
package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.events.internal.next.Event35;
import com.ibm.lconn.events.internal.next.NotificationData35;
import com.ibm.lconn.events.internal.object.DefaultEvent;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;
import com.ibm.lconn.events.internal.object.DefaultNotificationProperty;
import com.ibm.lconn.events.internal.spi.SPIEventImpl;
import com.ibm.lconn.events.internal.utils.AttachmentHelper;
import com.ibm.lconn.events.internal.utils.SourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sources resolved against the configuration and the data store, stored attachments opened
 * through an event, notification properties checked and carried.
 */
public class HelpersTest {

	/**
	 * The store is static so that one directory, made before configure runs, serves every test in
	 * the class.
	 */
	@TempDir
	static Path store;

	@BeforeAll
	public static void configure() throws Exception {
		System.setProperty("lconn.config.dir", new File(HelpersTest.class.getResource("/lcconfig").toURI()).getPath());
		// events-config.xml names the files store as ${events.test.store}/
		System.setProperty("events.test.store", store.toString());
	}

	@Test
	public void sourcesComeFromTheConfiguration() {
		// The name, URLs and HTTP/HTTPS flags all come from the FILES entry of the configuration.
		SourceHelper.Application files = SourceHelper.getApplication(EventConstants.Source.FILES);
		assertEquals("files", files.getName());
		assertEquals("http://localhost:9080/files", files.getHTTPURL());
		assertEquals("https://localhost:9443/files", files.getHTTPSURL());
		assertTrue(files.isHTTPEnabled());
		assertFalse(files.isHTTPSEnabled());
		assertEquals(store + "/", files.getFileStoreBaseLocation());
		// bookmarks are the "dogear" component; blogs are not installed
		assertTrue(SourceHelper.getApplication(EventConstants.Source.BOOKMARKS).isHTTPSEnabled());
		// An application without a configuration entry gives null rather than an object.
		assertNull(SourceHelper.getApplication(EventConstants.Source.BLOGS));
	}

	@Test
	public void attachmentOpensFromTheFileStore() throws Exception {
		// The attachment stores only the name "a1.bin"; opening it resolves that name against the
		// FILES store base, so the file has to be written there first.
		Files.write(store.resolve("a1.bin"), "hello".getBytes("UTF-8"));
		Event event = DefaultEventFactory.createEvent(EventConstants.Source.FILES, EventConstants.Type.CREATE,
				EventConstants.Scope.PUBLIC, "files.file.created");
		Attachment attachment = DefaultEventFactory.createAttachment("a.txt", "/files/a.txt");
		attachment.setFileSystemLocation("a1.bin");
		event.getAttachmentData().getAdded().add(attachment);

		com.ibm.connections.spi.events.object.Attachment seen = new SPIEventImpl(event).getAttachmentData().getAdded()
				.iterator().next();
		// try-with-resources closes the opened stream even if the assertion fails.
		try (InputStream in = seen.getInputStream()) {
			assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
		}
		// With null in place of the first argument, the helper fails with an IOException, not a
		// NullPointerException.
		assertThrows(IOException.class, () -> AttachmentHelper.getInputStream(null, "a1.bin"));
	}

	@Test
	public void notificationPropertiesAreCheckedAndCarried() {
		// A FILESIZE property rejects an Integer value; the same value as a Long is accepted
		// below.
		assertThrows(IllegalArgumentException.class,
				() -> new DefaultNotificationProperty("size", Integer.valueOf(5), NotificationProperty.Type.FILESIZE));
		Event35 event = DefaultEventFactory.createEvent(EventConstants.Source.FILES, EventConstants.Type.NOTIFY,
				EventConstants.Scope.PUBLIC, "files.file.shared");
		((NotificationData35) event.getNotificationData()).setNotificationProperties(Collections.<NotificationProperty> singleton(
				new DefaultNotificationProperty("size", Long.valueOf(5), NotificationProperty.Type.FILESIZE)));
		Event back = new DefaultEvent(((DefaultEvent) event).exportAsMap());
		// After export and rebuild the property is a template property holding its value as a
		// string, 5 becoming "5".
		assertEquals(Collections.singletonMap("size", "5"), back.getNotificationData().getTemplateProperties());
	}
}
