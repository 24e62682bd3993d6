/*
 * Covers XmlUtils loading from the classpath or the file system, its cache of loaded documents,
 * and storing at once or deferred until a later call writes.
 */
package com.tortavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortavo.Mains;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XmlUtilsTest {

	/**
	 * The inline DTD gives note element-only content, so the whitespace around to can be dropped
	 * and the tests read to as note's first child.
	 */
	private static final String NOTE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE note [<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>"
			+ "<!ATTLIST to state CDATA #IMPLIED>]>\n<note>\n\t<to>Ann</to>\n</note>\n";

	/**
	 * Relative, since XmlUtils reads a path that starts with "/" from the classpath.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	@Test
	public void mainPrintsTheMessagesTree() throws Exception {
		String printed = Mains.printed(XmlUtils.class);
		// Only the start and end are pinned, so messages in between may change.
		assertTrue(printed.startsWith("<messages>\n<message key=\"welcome\">\nWelcome\n</message>\n"));
		assertTrue(printed.endsWith("</messages>\n"));
	}

	@Test
	public void loadsFromClasspathAndFileAndCachesCacheableLoads() throws Exception {
		XmlUtils utils = XmlUtils.getInstance();
		Document messages = utils.loadDocument("/net/gsu/commons/test/messages.xml", false);
		// The classpath resource's root must have exactly two child nodes.
		assertEquals(2, messages.getDocumentElement().getChildNodes().getLength());

		File file = folder.newFile("note.xml");
		Files.write(file.toPath(), NOTE.getBytes(StandardCharsets.UTF_8));
		Document cached = utils.loadDocument(file.getPath(), true);
		assertEquals("Ann", cached.getDocumentElement().getFirstChild().getTextContent());
		// A cacheable load of the same path returns the cached object; a non-cacheable one parses
		// again.
		assertSame(cached, utils.loadDocument(file.getPath(), true));
		assertNotSame(cached, utils.loadDocument(file.getPath(), false));
	}

	@Test
	public void storesAtOnceOrOnTheHundredAndSecondDeferredCall() throws Exception {
		XmlUtils utils = XmlUtils.getInstance();
		File file = folder.newFile("store.xml");
		Files.write(file.toPath(), NOTE.getBytes(StandardCharsets.UTF_8));
		Document doc = utils.loadDocument(file.getPath(), false);
		doc.getDocumentElement().getFirstChild().setTextContent("Bob");
		// true writes straight away.
		utils.storeDocument(file.getPath(), doc, true);
		assertTrue(read(file).contains("<to>Bob</to>"));

		doc.getDocumentElement().getFirstChild().setTextContent("Cid");
		// 101 deferred calls leave the file untouched; the 102nd call, further down, writes it.
		for (int call = 1; call <= 101; call++) {
			utils.storeDocument(file.getPath(), doc, false);
		}
		assertFalse(read(file).contains("Cid"));
		Thread.sleep(2);
		// Deferred stores put the document in the cache, so a cacheable load returns the very
		// object being stored.
		assertSame(doc, utils.loadDocument(file.getPath(), true));
		utils.storeDocument(file.getPath(), doc, false);
		assertTrue(read(file).contains("<to>Cid</to>"));

		File created = new File(folder.getRoot(), "created.xml");
		// An immediate store also creates a file that did not exist.
		utils.storeDocument(created.getPath(), doc, true);
		assertTrue(read(created).contains("<to>Cid</to>"));
	}

	/**
	 * Reads the file back as UTF-8 to check what was stored.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
