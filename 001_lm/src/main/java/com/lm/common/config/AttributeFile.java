/*
 * Keeps a configuration map of strings in an XML file that may be DES-encrypted, and reads it back
 * into a map. initial reads the file, decrypts it, and flattens the root element's children into
 * the map; the subclass's loadValue then takes values from that map. When the file is missing, the
 * subclass fills the map through convertValue, and save writes it. save serializes the sorted map,
 * encrypts it and writes it, then calls initial again, so every successful save ends with a fresh
 * parse and loadValue.
 */
package com.lm.common.config;

import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.FileOperator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses set keyPhrase and may change rootName, and must implement loadValue and convertValue.
 */
public abstract class AttributeFile {
	protected File file = null;
	protected String keyPhrase = null;
	/**
	 * Holds two kinds of key: "element" maps to the element's first child value, and
	 * "element-attribute" maps to that attribute's value.
	 */
	protected HashMap<String, Object> mapping = null;
	protected String rootName = "LM";
	
	protected AttributeFile(String filepath) {
		this.file = new File(filepath);
		this.mapping = new HashMap<String, Object>();
	}
	
	protected boolean isExist() {
		return this.file.exists();
	}
	
	@Override
	public String toString() {
		// Each entry becomes "key,value", and entries are joined by newlines in HashMap iteration
		// order. For example, {Port=80} gives "Port,80". The cast to String throws if a subclass
		// stored any other kind of value.
		String result = "";
		String key = "";
		
		Iterator<String> iterator = this.mapping.keySet().iterator();
		
		if (this.mapping.size() > 0) {
			key = iterator.next();
			result += (key + "," + (String) this.mapping.get(key));
			
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				result += ("\n" + key + "," + (String) this.mapping.get(key));
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when loadValue succeeds after a parse, or when a new file is created and
	 * then reloaded. Read or parse failures are logged and give false.
	 */
	public boolean initial() {
		
		if (isExist()) {
			String input = "";
			
			input = read();
			
			if (input != null) {
				input = this.crypto(input, false);
				
				if (this.parseXml(input)) {
					return this.loadValue();
				} else {
					Logger.getLogger(getClass()).error("Cannot parsing XML file (" + this.file.getName() + ").");
				}
			} else {
				Logger.getLogger(getClass()).error("Cannot read " + this.file.getName() + ".");
			}
		} else {
			Logger.getLogger(getClass()).warn("File " + this.file.getName() + " does not exist.");
			// newFile leads to save, which calls initial again; by then the file exists, so this
			// recursion stops after one more pass unless the write fails.
			return this.newFile();
		}
		return false;
	}
	
	private boolean newFile() {
		// convertValue must fill the map before saving; if it returns false, nothing is written.
		if (this.convertValue()) {
			return this.save();
		}
		
		return false;
	}
	
	/**
	 * Writes the values of the mapping to the file and loads it again.
	 */
	protected boolean save() {
		// mapXml returns null only when building or serializing the XML throws.
		String output = this.mapXml();
		
		if (output != null) {
			output = this.crypto(output, true);
			
			if (this.write(output)) {
				// Reloading after the write lets the map and loadValue reflect exactly what is now
				// on disk.
				return this.initial();
			}
		} else {
			Logger.getLogger(getClass()).warn("XML config values is null.");
		}
		
		return false;
	}
	
	private String read() {
		return FileOperator.readFromFile(this.file);
	}
	
	
	private boolean write(String output) {
		return FileOperator.writeToFile(output, this.file, false);
	}
	
	/**
	 * With a null or empty keyPhrase the text passes through unchanged, so the file is stored as
	 * plain XML.
	 */
	private String crypto(String raw, boolean encrypt) {
		if (this.keyPhrase != null && this.keyPhrase.length() > 0) {
			if (encrypt) {
				return Crypto.encryptDES(raw, this.keyPhrase);
			} else {
				return Crypto.decryptDES(raw, this.keyPhrase);
			}
		} else {
			return raw;
		}
	}
	
	private boolean parseXml(String xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = null;
		
		try {
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// Uses the platform default charset, the same one mapXml relies on when it builds the
			// String.
			ByteArrayInputStream bytes = new ByteArrayInputStream(xml.getBytes());
			
			doc = db.parse(bytes);
			Element rootEl = doc.getDocumentElement();
			NodeList nl = rootEl.getChildNodes();
			Node n;
			for (int i = 0; i < nl.getLength(); i++) {
				n = nl.item(i);
				
				// For example, <Port unit="tcp">80</Port> gives "Port" -> "80" and "Port-unit" ->
				// "tcp". Whitespace text nodes between elements have no children and are skipped.
				// The map is not cleared first, so earlier keys stay in it unless they are
				// overwritten.
				if (n.getChildNodes().getLength() > 0) {
					this.mapping.put(n.getNodeName(), n.getChildNodes().item(0).getNodeValue());
				}
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attributes = n.getAttributes();
					for (int j = 0; j < attributes.getLength(); j++) {
						Node attribute = attributes.item(j);
						this.mapping.put(n.getNodeName() + "-" + attribute.getNodeName(), attribute.getNodeValue());
					}
				}
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			Logger.getLogger(getClass()).error("An error occurs on key/value setting while load " + this.file.getName() + ".", e);
		}
		return false;
	}
	
	
	/**
	 * Only logs node values and attributes at debug level; it does not change the map.
	 */
	protected void nodeRead(NodeList rootChildren) {
		Node n;
		for (int i = 0; i < rootChildren.getLength(); i++) {
			n = rootChildren.item(i);
			
			if (n.getChildNodes().getLength() > 0) {
				Logger.getLogger(getClass()).debug(n.getChildNodes().item(0).getNodeValue());
			}
			
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attributes = n.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					Logger.getLogger(getClass()).debug(n.getNodeName() + "-" + attribute.getNodeName() + ":" + attribute.getNodeValue());
				}	
			}
		}
	}
	
	protected abstract boolean loadValue();
	protected abstract boolean convertValue();
	
	private String mapXml() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			
			Object[] keys = this.mapping.keySet().toArray();
			
			// Sorting places all "X" and "X-attr" keys next to each other, so each element name is
			// built only once in the loop below.
			Arrays.sort(keys);
			
			Element rootNode = doc.createElement(this.rootName);
			
			doc.appendChild(rootNode);
			
			// A fresh timestamp is written on every save. After a reload it also shows up in the
			// map as "ModifiedDate".
			Element modifiedDateElement = doc.createElement("ModifiedDate");
			
			Date modifiedDate = new Date(System.currentTimeMillis());
			modifiedDateElement.appendChild(doc.createTextNode(modifiedDate.toString()));
			
			Element lastElement = modifiedDateElement;
			String element = null;
			String attribute = null;
			String longKey = null;
			
			for (int i = 0; i < keys.length; i++) {
				longKey = keys[i].toString();
				attribute = null;
				
				// keys have the form "element" or "element-attribute"
				int dashIndex = longKey.indexOf("-");
				
				if (dashIndex > -1) {
					element = longKey.substring(0, dashIndex);
					attribute = longKey.substring(dashIndex + 1);
				} else {
					element = longKey;
				}
				
				// When the element name changes, the element built so far is attached to the root
				// and a new one is started. Sorted keys "A-x", "A-y", "B" yield <A x=".." y=".."/>
				// and then <B/>.
				if (lastElement == null || (! lastElement.getNodeName().equals(element))) {
					rootNode.appendChild(lastElement);
					lastElement = doc.createElement(element);
				}
				
				if (attribute != null) {
					lastElement.setAttribute(attribute, this.mapping.get(longKey).toString());
				}
			}
			// Attaches the element still open after the loop, which is ModifiedDate when the map
			// is empty.
			rootNode.appendChild(lastElement);
			
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			XMLSerializer serializer = new XMLSerializer(new DataOutputStream(bos), format);
			serializer.serialize(doc);
			
			// Decodes with the platform default charset, the same one parseXml uses to encode.
			return new String(bos.toByteArray());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.getLogger(getClass()).error("XML Parsing error " + this.file.getName() + ".");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.getLogger(getClass()).error("An error occurs on key/value setting while load " + this.file.getName() + ".");
		}
		
		return null;
	}
}
