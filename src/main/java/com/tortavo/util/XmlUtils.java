package com.tortavo.util;

import com.tortavo.cache.MemoryCacheHelper;
import com.tortavo.properties.PropertiesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
	private static XmlUtils inst = null;
	private static final int defaultRefreshInterval = 60;// second
	private static final Log logger = LogFactory.getLog(XmlUtils.class);
	/**
	 * Defaults to PropertiesUtils.class; getInstance(Class) overwrites it on the single shared
	 * instance, so it holds the class passed by the most recent caller.
	 */
	private Class referenceClass = PropertiesUtils.class;

	public static final XmlUtils getInstance(Class referenceClass) {
		XmlUtils utils = getInstance();
		utils.setReferenceClass(referenceClass);
		return utils;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static final XmlUtils getInstance() {
		if (inst == null)
			inst = new XmlUtils();
		return inst;
	}

	/**
	 * Prints a node and its subtree to standard output. A text node prints its content on its own
	 * line. Any other node prints an opening tag with its attributes, then each child recursively,
	 * then a closing tag.
	 */
	private static void printElement(Node ele) {
		if (ele instanceof Text) {
			System.out.println(ele.getTextContent());
		} else {
			System.out.print("<" + ele.getNodeName());
			for (int index = 0; ele.hasAttributes()
					&& index < ele.getAttributes().getLength(); index++) {
				Node node = ele.getAttributes().item(index);
				System.out.print(" " + node.getNodeName() + "=\""
						+ node.getTextContent() + "\"");
			}
			System.out.println(">");
			for (int index = 0; ele.hasChildNodes()
					&& index < ele.getChildNodes().getLength(); index++) {
				printElement(ele.getChildNodes().item(index));
			}
			System.out.println("</" + ele.getNodeName() + ">");
		}
	}

	public static void main(String[] args) throws Exception {
		Document doc = XmlUtils.getInstance().loadDocument(
				"/net/gsu/commons/test/messages.xml", false);
		printElement(doc.getDocumentElement());
	}

	private XmlUtils() {

	}

	/**
	 * A path starting with "/" is read as a classpath resource, first through this class and then
	 * through the system class loader; any other path is read from the file system. Returns null
	 * when neither finds the file, so callers must expect a null stream.
	 */
	private InputStream openInputStream(String file) {
		if (file.startsWith("/")) {
			InputStream is = getClass().getResourceAsStream(file);

			if (NullCheck.isNull(is)) {
				is = ClassLoader.getSystemClassLoader()
						.getResourceAsStream(file);
			}
			if (is != null)
				return is;
		} else {
			File f = new File(file);
			if (f.exists()) {
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					logger.error("not found file:" + file, e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Truncates an existing file or creates a new one. Returns null when the file cannot be opened.
	 */
	private OutputStream openOutputStream(String file) {
		File f = new File(file);
		try {
			return new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			logger.error("not found file:" + file, e);
			return null;
		}
	}

	/**
	 * Parses with whitespace-only element content dropped, CDATA merged into adjacent text and
	 * comments left out. The finally block closes the stream whether parsing returns or throws.
	 */
	private Document getDocument(String file, String encoding)
			throws SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setValidating(true);
		dbf.setCoalescing(true);
		dbf.setIgnoringComments(true);
		InputStream input = null;
		try {
			// refuse external entities to prevent XXE
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			input = openInputStream(file);
			InputSource is = new InputSource(input);
			// The given encoding is used instead of one the parser would detect from the bytes.
			is.setEncoding(encoding);
			return db.parse(is);
		} catch (ParserConfigurationException e) {
			// Both setFeature and newDocumentBuilder report an unsupported configuration this way;
			// rethrowing it as an Error means callers neither declare nor catch it.
			throw new Error(e);
		} finally {
			if (input != null)
				input.close();
		}
	}

	public Document loadDocument(String file, boolean cacheable)
			throws SAXException, IOException {
		return loadDocument(file, "UTF-8", cacheable);
	}

	/**
	 * With cacheable false, the file is parsed on every call and the cache is neither read nor
	 * updated. Otherwise the cached copy is served until its timeout is strictly earlier than now.
	 * A file loaded at 1000 ms gets timeout 61000, so a call at 61000 still gets the cached copy
	 * and one at 61001 re-parses.
	 */
	public Document loadDocument(String file, String encoding, boolean cacheable)
			throws SAXException, IOException {
		long time = System.currentTimeMillis();
		String cachekey = "file:///" + file;
		if (!cacheable)
			return getDocument(file, encoding);
		Document doc = (Document) MemoryCacheHelper.getInstance().getValue(
				cachekey);
		Long timeout = (Long) MemoryCacheHelper.getInstance()
				.getValue(cachekey + "/timeout");
		// A cached document with no timeout entry never expires.
		if (NullCheck.isNull(doc) || (timeout != null && timeout < time)) {
			doc = getDocument(file, encoding);
			if (!NullCheck.isNull(doc)) {
				// A file loaded at time T is served from cache until T + 60 seconds.
				MemoryCacheHelper.getInstance().setValue(cachekey, doc);
				MemoryCacheHelper.getInstance().setValue(cachekey + "/timeout",
						time + defaultRefreshInterval * 1000);
			}
		}
		return doc;
	}

	/**
	 * Writes the document when immediately is true or when the static commit counter exceeds
	 * commitsize; otherwise only the cache is updated and the counter goes up. Starting from 0,
	 * 101 deferred calls raise it to 101, so the 102nd call in a row writes and resets it to 0.
	 * The counter is shared by every file, so deferred calls for one file count toward the write
	 * of another.
	 */
	public void storeDocument(String file, Document doc, boolean immediately)
			throws TransformerException {
		long time = System.currentTimeMillis();
		String cachekey = "file:///" + file;
		if (immediately || commit > commitsize) {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			DOMSource doms = new DOMSource(doc);
			OutputStream output = openOutputStream(file);
			StreamResult sr = new StreamResult(output);
			try {
				t.transform(doms, sr);
			} finally {
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					// A failed close is only logged, so it cannot replace an exception already
					// thrown by transform.
					logger.error("", e);
				}
			}
			commit = 0;
		} else {
			commit++;
		}
		MemoryCacheHelper.getInstance().setValue(cachekey, doc);
		// A written document expires now, so the next cacheable load in a later millisecond
		// re-parses the file. A deferred one is newer than the file and does not expire.
		MemoryCacheHelper.getInstance().setValue(cachekey + "/timeout", commit == 0 ? time : Long.MAX_VALUE);
	}

	/**
	 * Counts deferred storeDocument calls since the last write, across all files.
	 */
	private static int commit = 0;
	private static final int commitsize = 100;

	public Class getReferenceClass() {
		return referenceClass;
	}

	public void setReferenceClass(Class referenceClass) {
		this.referenceClass = referenceClass;
	}

}
