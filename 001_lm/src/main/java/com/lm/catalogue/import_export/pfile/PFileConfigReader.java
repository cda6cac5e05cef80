/*
 * Loads the column layout of one pfile record type from an XML resource on the classpath and turns
 * it into a PFileFieldInfo. getPFileInfo picks one of three resource paths by record type.
 * readConfigFile parses that resource into a DOM, and parseData copies attribute values from the
 * DOM into the info object's fields. Each call reads and parses the file again, since nothing is
 * cached. Parser and I/O failures are logged at debug level and give a null result.
 */
package com.lm.catalogue.import_export.pfile;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a static configuration file which details the offset of the pfile info fields
 */
public class PFileConfigReader {
	/**
	 * Absolute resource paths, resolved from the classpath root because they start with a slash.
	 */
	private static final String bibConfig = "/com/lm/catalogue/import_export/pfile/bib-pfileconfig.xml";
	private static final String itemConfig = "/com/lm/catalogue/import_export/pfile/item-pfileconfig.xml";
	private static final String ptnConfig = "/com/lm/catalogue/import_export/pfile/ptn-pfileconfig.xml";

	/**
	 * Returns the pfile layout for the given record type ('b', 'i' or 'p'), or null for any other type
	 */
	public static PFileFieldInfo getPFileInfo(char recType) {
		PFileFieldInfo pf = null;

		// Any type other than 'b', 'i' or 'p' matches no case, so pf stays null and no file is
		// read.
		switch (recType){
			case 'b':
				pf = readConfigFile(bibConfig);
				break;
			case 'i':
				pf = readConfigFile(itemConfig);
				break;
			case 'p':
				pf = readConfigFile(ptnConfig);
				break;
		}

		return pf;
	}

	/**
	 * Read specified configuration file which details the offset of the pfile info fields
	 */
	private static PFileFieldInfo readConfigFile(String file) {
		PFileFieldInfo pFileFieldInfo = null;


		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db         = dbf.newDocumentBuilder();
			InputSource xmlIn        = new InputSource(PFileFieldInfo.class.getResourceAsStream(file));
			Document dom               = db.parse(xmlIn);

			pFileFieldInfo = parseData(dom);

		} catch(ParserConfigurationException pce) {
			Logger.getLogger(PFileConfigReader.class).debug(pce.getMessage(), pce);
		}catch(SAXException se) {
			Logger.getLogger(PFileConfigReader.class).debug(se.getMessage(), se);
		}catch(IOException ioe) {
			Logger.getLogger(PFileConfigReader.class).debug(ioe.getMessage(),ioe);
		}

		return pFileFieldInfo;
	}

	/**
	 * Extract the pfile details from the specified DOM
	 */
	private static PFileFieldInfo parseData(Document dom) {
		PFileFieldInfo pFileFieldInfo = new PFileFieldInfo();
		Element e1;
		Element e2;
		NodeList nodeList;
		Element rootElmnt = dom.getDocumentElement();

		// FirstLinePos, IdCode, FixedFieldInfo and VarFieldInfo are used without a null check, so
		// these elements are required; only the first element of each name is read.
		e1 = (Element) rootElmnt.getElementsByTagName("FirstLinePos").item(0);
		pFileFieldInfo.idPos = Integer.valueOf(e1.getAttribute("Id"));
		pFileFieldInfo.idLen = Integer.valueOf(e1.getAttribute("IdLen"));
		pFileFieldInfo.lastUpdPos = Integer.valueOf(e1.getAttribute("LastUpd"));
		pFileFieldInfo.createdPos = Integer.valueOf(e1.getAttribute("Created"));
		pFileFieldInfo.revisionPos = Integer.valueOf(e1.getAttribute("Revision"));

		e1 = (Element) rootElmnt.getElementsByTagName("IdCode").item(0);
		pFileFieldInfo.idCode = e1.getAttribute("Char").charAt(0);

		e1 = (Element) rootElmnt.getElementsByTagName("FixedFieldInfo").item(0);
		pFileFieldInfo.numFFCols = Integer.valueOf(e1.getAttribute("NumCols"));
		// NumCols sets both the array size and the loop count: with NumCols="4", Start is read
		// from the first four Column elements under FixedFieldInfo in document order, and any
		// further Column is ignored.
		pFileFieldInfo.ffStart = new int[pFileFieldInfo.numFFCols];

		for (int i = 0; i < pFileFieldInfo.numFFCols; i++){
			e2 = (Element) e1.getElementsByTagName("Column").item(i);

			pFileFieldInfo.ffStart[i] = Integer.valueOf(e2.getAttribute("Start"));
		}

		// Labels are appended in document order, so a label's index in iiiFFields matches its
		// order in the file.
		nodeList = e1.getElementsByTagName("FixedField");
		for (int i = 0; i < nodeList.getLength(); i++){
			e2 = (Element) nodeList.item(i);

			pFileFieldInfo.iiiFFields.add(e2.getAttribute("Label"));
		}

		// the variable MARC field section is optional
		e1 = (Element) rootElmnt.getElementsByTagName("VarMARCFieldInfo").item(0);
		// When this section is absent, vMarcIndStart and vMarcStart keep their initial values from
		// PFileFieldInfo (5 and 8).
		if (e1 != null){
			pFileFieldInfo.vMarcIndStart = Integer.valueOf(e1.getAttribute("IndicatorStart"));
			pFileFieldInfo.vMarcStart = Integer.valueOf(e1.getAttribute("ColumnStart"));
		}

		e1 = (Element) rootElmnt.getElementsByTagName("VarFieldInfo").item(0);
		pFileFieldInfo.vfStart = Integer.valueOf(e1.getAttribute("ColumnStart"));

		nodeList = e1.getElementsByTagName("VarField");
		for (int i = 0; i < nodeList.getLength(); i++){
			e2 = (Element) nodeList.item(i);

			pFileFieldInfo.iiiVFields.add(e2.getAttribute("Label"));
		}

		return pFileFieldInfo;
	}
}
