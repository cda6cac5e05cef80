/*
 * Loads the general search configuration from an XML resource on the classpath into a ConfigData
 * object. parse builds a DOM and hands it to parseData, which writes ConfigData's protected fields
 * directly; this works because both classes share a package. Record types are stored lowercased
 * and strategies uppercased, both for the available lists and for the StartUp defaults. Parser and
 * I/O errors are printed, and null is returned.
 */
package com.lm.common.generalsearch.data;

import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is to parse the configuration of the general search data stored in 
 * other XML file.
 * Usage to parse :
 * 		ConfigData data = ParseGeneralSearchConfig.parse("gsconfig.xml");
 *
 */
public class ParseGeneralSearchConfig {
	
	/**
	 * Parse the configuration data file
	 * @param filePath The file path of the configuration data
	 */
	public static ConfigData parse(String filePath) {
		// Stays null when a parser configuration, SAX or I/O exception is caught, so callers get
		// null rather than an exception.
		ConfigData cfgData = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With general and parameter external entities both off, the parser does not fetch
			// outside content that the file references.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The path is resolved through the class loader, so it is a classpath resource name
			// such as "gsconfig.xml", not a file system path.
			InputSource xmlIn = new InputSource(ParseGeneralSearchConfig.class.getClassLoader().getResourceAsStream(filePath));
			Document dom = db.parse(xmlIn);
			cfgData = parseData(dom);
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

		return cfgData;
	}
	
	/**
	 * Parse the document object (dom) 
	 * @param dom The document object
	 */
	private static ConfigData parseData(Document dom) {
		ConfigData cfgData = new ConfigData();
		
		Element rootEl = dom.getDocumentElement();
		
		// get RecordTypeAvailable node
		Element recTypeAvailable = (Element)rootEl.getElementsByTagName("RecordTypeAvailable").item(0);
		
		// The file must contain a RecordTypeAvailable element, since item(0) is used here without
		// a null check.
		NodeList recType_NodeList = recTypeAvailable.getElementsByTagName("RecordType");
		// With no RecordType children, the list is left null rather than empty, so
		// getRecordTypeAvailable callers must handle null.
		if (recType_NodeList.getLength() > 0) {
			cfgData.recordTypeAvailable = new LinkedList();
		} else {
			cfgData.recordTypeAvailable = null;
		}
		
		for (int i=0; i<recType_NodeList.getLength(); i++) {
			Element recTypeEl = (Element)recType_NodeList.item(i);
			// Only the first character of the trimmed, lowercased text is kept, so " Book" becomes
			// 'b'.
			char recTypeChar = recTypeEl.getFirstChild().getNodeValue().trim().toLowerCase().charAt(0);
			cfgData.recordTypeAvailable.add(new Character(recTypeChar));
		}
		
		// get StrategyAvailable node
		Element strategyAvailable = (Element)rootEl.getElementsByTagName("StrategyAvailable").item(0);
		
		NodeList strategy_NodeList = strategyAvailable.getElementsByTagName("Strategy");
		if (strategy_NodeList.getLength() > 0) {
			cfgData.StrategyAvailable = new LinkedList();
		} else {
			cfgData.StrategyAvailable = null;
		}
		
		for (int i=0; i<strategy_NodeList.getLength(); i++) {
			Element strategyEl = (Element)strategy_NodeList.item(i);
			// Strategies are trimmed and uppercased, so " keyword" becomes "KEYWORD".
			String strategyString = strategyEl.getFirstChild().getNodeValue().trim().toUpperCase();
			cfgData.StrategyAvailable.add(strategyString);
		}

		// get SearchButton node
		Element searchButtonEl = (Element)rootEl.getElementsByTagName("SearchButton").item(0);
		// A missing element leaves the flag at its default of false; Boolean.valueOf also yields
		// false for any attribute value other than "true" in any letter case.
		if (searchButtonEl != null) {
			cfgData.enableSearchButton = Boolean.valueOf(searchButtonEl.getAttribute("enable")).booleanValue();
		}

		// get AdvancedButton node
		Element advancedButtonEl = (Element)rootEl.getElementsByTagName("AdvancedButton").item(0);
		if (advancedButtonEl != null) {
			cfgData.enableAdvancedButton = Boolean.valueOf(advancedButtonEl.getAttribute("enable")).booleanValue();
		}
		
		// get SplashScreen node
		Element splashEl = (Element)rootEl.getElementsByTagName("ShowSplashScreen").item(0);
		if (splashEl != null) {
			cfgData.enableShowSplashScreen = Boolean.valueOf(splashEl.getAttribute("enable")).booleanValue();
		}		
		
		// get StartUp node
		Element startUpEl = (Element)rootEl.getElementsByTagName("StartUp").item(0);
		if (startUpEl != null) {
			// The first character is lowercased to match the RecordTypeAvailable entries, and the
			// strategy is uppercased to match StrategyAvailable, so the defaults compare directly
			// against those lists.
			cfgData.defaultRecordType = startUpEl.getAttribute("RecordType").trim().toLowerCase().charAt(0);
			cfgData.defaultStrategy = startUpEl.getAttribute("Strategy").trim().toUpperCase();
			cfgData.defaultIndexType = startUpEl.getAttribute("IndexType").trim().toUpperCase();
			cfgData.defaultStartUpAdvancedViewMode = Boolean.valueOf(startUpEl.getAttribute("StartUpAdvancedViewMode")).booleanValue();
		}

		return cfgData;
	}
	

}
