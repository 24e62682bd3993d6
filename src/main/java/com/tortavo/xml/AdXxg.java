/*
 * Reads an ad configuration document and groups its ad elements into three maps keyed by ad id,
 * one each for the first headquarter, agent and oem element found. The constructor fills the maps
 * at once through a cacheable XmlUtils load. The static DefaultAdXxg is built this way from the
 * classpath resource "/ad_xxg.xml" when the class is first initialized. putAdTypesAndSizes reads
 * the agent and headquarter maps of that default instance and turns them into lists for a view
 * model.
 */
package com.tortavo.xml;

import com.tortavo.util.NullCheck;
import com.tortavo.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ad_xxg.xml文件解析
 */
public class AdXxg {
	/**
	 * Field initializers run before the constructor body, so these maps already exist when
	 * initilize fills them.
	 */
	private HeadQuarter headquarter = new HeadQuarter();
	private Agent agent = new Agent();
	private Oem oem = new Oem();

	/**
	 * Holds the id, name, sizes and typename attributes of one ad element.
	 */
	public static class Ad {
		private String id;
		private String name;
		private String[] sizes;
		private String typename;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String[] getSizes() {
			return sizes;
		}

		public void setSizes(String[] sizes) {
			this.sizes = sizes;
		}

		public String getTypename() {
			return typename;
		}

		public void setTypename(String typename) {
			this.typename = typename;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	/**
	 * Maps ad id to ad; Agent, Oem and HeadQuarter add nothing and only give each section its own
	 * type.
	 */
	static class AdList {
		HashMap<String, Ad> ads = new HashMap<String, Ad>(10);

		public HashMap<String, Ad> getAds() {
			return ads;
		}

		public void setAds(HashMap<String, Ad> ads) {
			this.ads = ads;
		}
	}

	public static class Agent extends AdList {
	}

	public static class Oem extends AdList {
	}

	public static class HeadQuarter extends AdList {
	}

	public AdXxg(String xmlFile) {
		initilize(xmlFile);
	}

	/**
	 * Returns the trimmed text of an attribute node, or an empty string when the attribute is
	 * missing.
	 */
	private String getValue(Node node) {
		String ret = "";
		if (node != null && node.getTextContent() != null)
			ret = node.getTextContent().trim();
		return ret;
	}

	/**
	 * A missing attribute becomes an empty string. A missing sizes attribute becomes a one-element
	 * array holding an empty string, since "".split(",") returns [""]. An element with no
	 * attributes at all keeps every field null.
	 */
	private Ad initAd(Node ad) {
		Ad result = new Ad();
		if (ad.hasAttributes()) {
			result.id = getValue(ad.getAttributes()
					.getNamedItem("id"));
			result.name = getValue(ad.getAttributes()
					.getNamedItem("name"));
			result.sizes = getValue(ad.getAttributes().getNamedItem(
					"sizes")).split(",");
			result.typename = getValue(ad.getAttributes()
					.getNamedItem("typename"));
		}
		return result;
	}

	/**
	 * Built during class initialization. Because the load is cacheable, other cacheable loads of
	 * the same path within the refresh interval get the same Document object.
	 */
	public final static AdXxg DefaultAdXxg = new AdXxg("/ad_xxg.xml");

	/**
	 * Only the first matching section element is used, and getElementsByTagName finds ad elements
	 * at any depth below it. An ad sharing an id with an earlier one in the same section replaces
	 * it. SAXException and IOException can only come from loadDocument, so on failure they are
	 * printed and all three maps stay empty.
	 */
	private void initilize(String xmlFile) {
		try {
			Document doc = XmlUtils.getInstance(AdXxg.class).loadDocument(
					xmlFile, true);
			NodeList hqs = doc.getElementsByTagName("headquarter");
			if (hqs != null && hqs.getLength() >= 1) {
				Element hq = (Element) hqs.item(0);
				NodeList ads = hq.getElementsByTagName("ad");
				for (int index = 0; ads != null && index < ads.getLength(); index++) {
					Ad ad = initAd(ads.item(index));
					headquarter.ads.put(ad.id, ad);
				}
			}

			NodeList agents = doc.getElementsByTagName("agent");
			if (agents != null && agents.getLength() >= 1) {
				Element ag = (Element) agents.item(0);
				NodeList ads = ag.getElementsByTagName("ad");
				for (int index = 0; ads != null && index < ads.getLength(); index++) {
					Ad ad = initAd(ads.item(index));
					agent.ads.put(ad.id, ad);
				}
			}

			NodeList oems = doc.getElementsByTagName("oem");
			if (oems != null && oems.getLength() >= 1) {
				Element oe = (Element) oems.item(0);
				NodeList ads = oe.getElementsByTagName("ad");
				for (int index = 0; ads != null && index < ads.getLength(); index++) {
					Ad ad = initAd(ads.item(index));
					oem.ads.put(ad.id, ad);
				}
			}

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public HeadQuarter getHeadquarter() {
		return headquarter;
	}

	public void setHeadquarter(HeadQuarter headquarter) {
		this.headquarter = headquarter;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public Oem getOem() {
		return oem;
	}

	public void setOem(Oem oem) {
		this.oem = oem;
	}

	/**
	 * Ids are visited in ascending string order through the TreeMap. types gets each typename the
	 * first time it appears, and recommendSizes gets that ad's sizes at the same index; sizes
	 * collects every distinct size. For example, a1 (banner, 300x250,728x90) and a2 (banner,
	 * 160x600) give types [banner], recommendSizes [[300x250,728x90]] and sizes [300x250, 728x90,
	 * 160x600].
	 */
	public static void putAdTypesAndSizes(Map<String, Object> model) {
		// A copy of the agent's map, so the agent keeps its own ads; headquarter ads win on equal
		// ids. Oem ads are not included.
		HashMap<String, Ad> ads = new HashMap<String, Ad>(DefaultAdXxg.getAgent().getAds());
		ads.putAll(DefaultAdXxg.getHeadquarter().getAds());

		List<String> types = new ArrayList<String>(10);
		List<String[]> recommendSizes = new ArrayList<String[]>(10);
		List<String> sizes = new ArrayList<String>(10);
		if (ads != null) {
			Map<String, Ad> ss = new TreeMap<String, Ad>(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return o1.compareTo(o2);
				}
			});
			ss.putAll(ads);
			for (String key : ss.keySet()) {
				Ad ad = ads.get(key);
				if (!NullCheck.isNull(ad.getTypename())
						&& !types.contains(ad.getTypename())) {
					types.add(ad.getTypename());
					recommendSizes.add(ad.getSizes());
				}

				for (int i = 0; ad.getSizes() != null
						&& i < ad.getSizes().length; i++) {
					if (!NullCheck.isNull(ad.getSizes()[i])
							&& !sizes.contains(ad.getSizes()[i])) {
						sizes.add(ad.getSizes()[i]);
					}
				}
			}
		}
		// The three lists go under fixed keys, replacing any earlier values in the model.
		model.put("adtypelist", types);
		model.put("adtyperecommendsizelist", recommendSizes);
		model.put("adsizelist", sizes);
	}

	/**
	 * Prints the type names that putAdTypesAndSizes produces from DefaultAdXxg.
	 */
	public static void main(String[] args) {
		Map<String, Object> model = new HashMap<String, Object>();
		putAdTypesAndSizes(model);
		List<String> list = (List<String>) model.get("adtypelist");
		for(String str : list) {
			System.out.println(str);
		}
	}
}
