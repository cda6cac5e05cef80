package com.lm.common.generalsearch.data;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is to parse the general search data 
 * stored in XML file.
 * Usage to parse :
 * 		Map recordTypes = ParseGeneralSearchData.parse("gsdata.xml");
 *
 */
public class ParseGeneralSearchData {
	/**
	 * The default filepath of the general search data. 
	 * By default it is "com/lm/common/generalsearch/data/gsdata.xml"
	 */
    public static final String GSDATA_FILEPATH = "com/lm/common/generalsearch/data/gsdata.xml";

	/**
	 * Parse the general search data file
	 * This method assumes the filepath of the file is "com/lm/common/generalsearch/data/gsdata.xml"
	 * @return The general search data is in Map (key is the record type, value is <code>RecordType</code> object)
	 */
    public static Map parse() {
        // Reads the default classpath resource.
        return parse(GSDATA_FILEPATH);
    }
	
	/**
	 * Parse the general search data file
	 * @param filePath The file path of the GS data
	 * @return The general search data is in Map (key is the record type, value is <code>RecordType</code> object)
	 */
	public static Map parse(String filePath) {
		// Null after a caught parse failure. An empty map comes only from parseData when there are
		// no RecordType elements.
		Map recordTypeMap = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource xmlIn = new InputSource(ParseGeneralSearchData.class.getClassLoader().getResourceAsStream(filePath));
			Document dom = db.parse(xmlIn);
			recordTypeMap = parseData(dom);
		} 
		catch (ParserConfigurationException pce) {
		    pce.printStackTrace();
		} 
		catch (SAXException se) {
		    se.printStackTrace();
		} 
		catch (IOException ioe) {
	        ioe.printStackTrace();		    
		}

		return recordTypeMap;
	}
	
	/**
	 * Parse the document object (dom) 
	 * @param dom The document object
	 */
	protected static Map parseData(Document dom) {
		Map recordTypeMap = new HashMap();
		
		Element rootEl = dom.getDocumentElement();
		// Matches RecordType elements at any depth under the root, not only direct children.
		NodeList recType_NodeList = rootEl.getElementsByTagName("RecordType");
		if (recType_NodeList == null || recType_NodeList.getLength() <= 0)
			return recordTypeMap;
		
		for (int i=0; i<recType_NodeList.getLength(); i++) {
			RecordType recordTypeObj = new RecordType();
			
			Element recTypeEl = (Element)recType_NodeList.item(i);
			// The symbol keeps its case, unlike the lower-cased record types in ConfigData. It is
			// the map key used below.
			recordTypeObj.symbol 			= recTypeEl.getElementsByTagName("Symbol").item(0).getFirstChild().getNodeValue().trim().charAt(0);
			// The name is stored untrimmed, exactly as in the file.
			recordTypeObj.name 				= recTypeEl.getElementsByTagName("Name").item(0).getFirstChild().getNodeValue();
			
			// get the all index which are available
			Element indexEl = (Element)recTypeEl.getElementsByTagName("Index").item(0);
			NodeList indexNodeList = indexEl.getElementsByTagName("IndexType");
			// indexType stays null when no IndexType element is present.
			if (indexNodeList.getLength() > 0) {
				recordTypeObj.indexType = new LinkedList();
			}
			for (int j=0; j<indexNodeList.getLength(); j++) {
				IndexType indexTypeObj = new IndexType();
				
				Element indexTypeEl = (Element)indexNodeList.item(j);
				indexTypeObj.name	= indexTypeEl.getAttribute("name");
				indexTypeObj.type	= indexTypeEl.getAttribute("type");
				// length must be a decimal integer. A missing attribute gives "", and the
				// NumberFormatException is not caught by parse.
				indexTypeObj.length	= Integer.parseInt(indexTypeEl.getAttribute("length"));
				indexTypeObj.searchMode = indexTypeEl.getAttribute("searchmode");
				// The caption is the first child's text, so every IndexType element needs text
				// content.
				indexTypeObj.caption	= indexTypeEl.getFirstChild().getNodeValue();

				recordTypeObj.indexType.add(indexTypeObj);
			}

			
			// get the associate record type
			Element asscRecTypeEl = (Element)recTypeEl.getElementsByTagName("AssociatedRecordType").item(0);
			NodeList asscRecTypeNodeList = asscRecTypeEl.getElementsByTagName("AsscRecordType");
			if (asscRecTypeNodeList.getLength() > 0) {
				recordTypeObj.associateRecordType = new LinkedList();
			}
			for (int k=0; k<asscRecTypeNodeList.getLength(); k++) {
				Element recordTypeEl = (Element)asscRecTypeNodeList.item(k);
				char asscRecType = recordTypeEl.getFirstChild().getNodeValue().trim().charAt(0);
				recordTypeObj.associateRecordType.add(new Character(asscRecType));
			}
			
			// get the Z3950
			Element enableZ3950El = (Element)recTypeEl.getElementsByTagName("EnableZ3950").item(0);
			recordTypeObj.enableZ3950	= Boolean.valueOf(enableZ3950El.getAttribute("enable")).booleanValue();
			
			// get the Z3950 index type
			Element z3950IndexEl = (Element)recTypeEl.getElementsByTagName("Z3950Indexes").item(0);
			if (z3950IndexEl != null) {
				NodeList z3950IndexNodeList = z3950IndexEl.getElementsByTagName("Z3950Index");
				if (z3950IndexNodeList.getLength() > 0) {
					recordTypeObj.z3950IndexType = new LinkedList();
				}
				for (int j=0; j<z3950IndexNodeList.getLength(); j++) {
					IndexType indexTypeObj = new IndexType();
					
					Element indexTypeEl = (Element)z3950IndexNodeList.item(j);
					indexTypeObj.name	= indexTypeEl.getAttribute("name");
					indexTypeObj.type	= indexTypeEl.getAttribute("type");
					indexTypeObj.length	= Integer.parseInt(indexTypeEl.getAttribute("length"));
					// Z39.50 indexes have no searchmode attribute read, so every one gets "ANY".
					indexTypeObj.searchMode = "ANY";
					indexTypeObj.caption	= indexTypeEl.getFirstChild().getNodeValue();
	
					recordTypeObj.z3950IndexType.add(indexTypeObj);
				}
			}
			
			// If two record types share a symbol, the later one replaces the earlier in the map.
			recordTypeMap.put(new Character(recordTypeObj.symbol), recordTypeObj);
		}
		
		return recordTypeMap;
	}
	

}
