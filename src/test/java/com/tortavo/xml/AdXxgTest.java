/*
 * Checks AdXxg parsing an ads file into headquarter, agent and oem sections of ads keyed by id,
 * its empty sections for a missing file, and the type and size lists its static helper puts into a
 * model map.
 */
package com.tortavo.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortavo.Mains;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdXxgTest {

	/**
	 * Relative, since XmlUtils reads a path that starts with "/" from the classpath.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	@Test
	public void parsesEachSectionKeyedById() throws Exception {
		File file = folder.newFile("ads.xml");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE ads [<!ELEMENT ads (headquarter, agent, oem)><!ELEMENT headquarter (ad*)>"
				+ "<!ELEMENT agent (ad*)><!ELEMENT oem (ad*)><!ELEMENT ad EMPTY>"
				+ "<!ATTLIST ad id CDATA #REQUIRED name CDATA #IMPLIED sizes CDATA #IMPLIED typename CDATA #IMPLIED>]>\n"
				+ "<ads><headquarter><ad id=\"1\" name=\"Top\" sizes=\"760x90,468x60\" typename=\"banner\"/></headquarter>\n"
				+ "<agent><ad id=\"2\" name=\"Side\"/><ad id=\"2\" name=\"Side again\" sizes=\"88x31\"/></agent>\n"
				+ "<oem><ad id=\"3\" name=\"Oem\" sizes=\"120x60\" typename=\"button\"/></oem></ads>\n";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		AdXxg ads = new AdXxg(file.getPath());

		AdXxg.Ad top = ads.getHeadquarter().getAds().get("1");
		assertEquals("Top", top.getName());
		// sizes is split on commas, order kept.
		assertArrayEquals(new String[] { "760x90", "468x60" }, top.getSizes());
		assertEquals("banner", top.getTypename());
		// Both agent ads have id 2; the later one replaces the earlier, leaving one entry named
		// Side again.
		assertEquals(1, ads.getAgent().getAds().size());
		AdXxg.Ad side = ads.getAgent().getAds().get("2");
		assertEquals("Side again", side.getName());
		// An absent typename reads as an empty string, not null.
		assertEquals("", side.getTypename());
		assertEquals("button", ads.getOem().getAds().get("3").getTypename());

		// A missing file gives empty, non-null sections rather than an exception.
		AdXxg missing = new AdXxg(new File(folder.getRoot(), "none.xml").getPath());
		assertTrue(missing.getHeadquarter().getAds().isEmpty());
		assertTrue(missing.getAgent().getAds().isEmpty());
		assertTrue(missing.getOem().getAds().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void putsTypesAndSizesOfAgentAndHeadquarterAds() throws Exception {
		// main prints the four ad type names, one per line.
		assertEquals("banner\nbutton\npopup\ntextlink\n", Mains.printed(AdXxg.class));
		Map<String, Object> model = new HashMap<String, Object>();
		AdXxg.putAdTypesAndSizes(model);
		// The helper fills two model keys: one String array of recommended sizes per type, and one
		// flat size list.
		List<String[]> recommended = (List<String[]>) model.get("adtyperecommendsizelist");
		assertEquals(4, recommended.size());
		assertArrayEquals(new String[] { "760x90", "468x60" }, recommended.get(0));
		assertArrayEquals(new String[] { "300x250" }, recommended.get(2));
		// Both lists are compared in order, so reordering types or sizes breaks this check.
		assertEquals(Arrays.asList("760x90", "468x60", "120x60", "300x250", "250x250"), model.get("adsizelist"));
	}
}
