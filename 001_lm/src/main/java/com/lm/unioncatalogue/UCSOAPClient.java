/*
 * Talks to a SOAP service through four operations: logOn, logOff, saveMarc and delMarc. Each
 * public method builds a request message, sends it with sendRequest, parses the reply into a DOM
 * with constructDocument, then turns one level of child elements into a list of UCResponseRecord
 * key/value pairs. The endpoint, namespace, credentials and save record type are held in static
 * fields that the constructor loads from LmConfig, so all instances share them. ucLogOff,
 * ucSaveMarc and ucDelMarc read the session and location from the list that ucLogOn returned, so
 * logOn must run first.
 */
package com.lm.unioncatalogue;

import com.lm.common.config.LmConfig;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UCSOAPClient {

	/**
	 * SERVER_URL is the endpoint passed to SOAPConnection.call. SERVER_URI is both the namespace
	 * bound to the "soap" prefix in every request and the start of every SOAPAction header.
	 */
	private static String SERVER_URL;
	private static String SERVER_URI;
	
	/**
	 * The user name and password are sent as text elements in the logOn body. The save record type
	 * is sent as recType in every saveMarc request.
	 */
	private static String UC_CONFIG_USERNAME;
	private static String UC_CONFIG_PASSWORD;
	private static String UC_CONFIG_SAVE_RECTYPE;
	
	/**
	 * Writes static fields, so each new instance reloads the settings for all instances, and the
	 * static builders use whatever was loaded last.
	 */
	public UCSOAPClient() {
		SERVER_URL = LmConfig.getValue(26);
		SERVER_URI = LmConfig.getValue(27);
		
		UC_CONFIG_USERNAME = LmConfig.getValue(28);
		UC_CONFIG_PASSWORD = LmConfig.getValue(29);
		UC_CONFIG_SAVE_RECTYPE = LmConfig.getValue(30);
	}
	
	
	/* Create SOAP Message for logOn request */
	private static SOAPMessage createLogOnMessage() throws SOAPException {

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		// Declares the namespace on the envelope, so every body element added with the "soap"
		// prefix below belongs to SERVER_URI.
		envelope.addNamespaceDeclaration("soap", SERVER_URI);

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement("logOn", "soap");
		SOAPElement userElem = soapBodyElem.addChildElement("user", "soap");
		userElem.addTextNode(UC_CONFIG_USERNAME);
		SOAPElement pwdElem = soapBodyElem.addChildElement("pwd", "soap");
		pwdElem.addTextNode(UC_CONFIG_PASSWORD);

		MimeHeaders headers = soapMessage.getMimeHeaders();
		// The action is the namespace URI followed directly by the operation name, with no
		// separator added; the other three builders follow the same pattern.
		headers.addHeader("SOAPAction", SERVER_URI + "logOn");

		// Commits the body and header edits into the message before it is sent; each builder ends
		// this way.
		soapMessage.saveChanges();

		return soapMessage;

	}
	
	
	private static SOAPMessage sendRequest(SOAPMessage soapRequest) {
		SOAPMessage soapResponse = null;
		SOAPConnection soapConnection = null;
		
		try {
			// Create SOAP Connection
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			soapConnection = soapConnectionFactory.createConnection();
			// Blocks until the reply arrives. Any failure is logged and leaves soapResponse null,
			// which later gives the caller an empty list.
			soapResponse = soapConnection.call(soapRequest, SERVER_URL);
		} catch (Exception e) {
			Logger.getLogger(UCSOAPClient.class).error("Error occurred while sending SOAP Request to Server", e);
			e.printStackTrace();
		} finally {
			// Closing runs whether or not the call succeeded. A close failure is only logged and
			// does not replace a response already received.
			if (soapConnection != null) {
				try {
					soapConnection.close();
				} catch (SOAPException e) {
					Logger.getLogger(UCSOAPClient.class).error("Error occurred while closing SOAP Connection", e);
				}
			}
		}
		
		return soapResponse;
	}
	
	
	/**
	 * Serialises the whole reply to a string and parses it again with a DOM parser, so the reply
	 * can be read with plain Node navigation. A null message makes writeTo throw, which is caught,
	 * and null is returned.
	 */
	private static Document constructDocument(SOAPMessage soapResponse) {
		Document document = null;

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			soapResponse.writeTo(byteArrayOutputStream);
			String byteArrayOutputString = byteArrayOutputStream.toString();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// SOAP responses carry no DTD; refuse one so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(byteArrayOutputString)));

			// Error Handling
			NodeList errNodes = document.getElementsByTagName("error");
			// If any element named "error" is present, the text of its first errorMessage child is
			// printed, but the document is still returned and parsed by the caller as usual.
			if(errNodes.getLength() > 0) {
				Element err = (Element)errNodes.item(0);
				System.out.println(err.getElementsByTagName("errorMessage").item(0).getTextContent());
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		
		return document;
	}
	
	private static ArrayList<UCResponseRecord> constructLogOnResponseList(Document document) {
		// Moves by position, not by tag name: the envelope's first child must be the Body, and the
		// Body's first child must be the response element. Whitespace text nodes between elements
		// would be picked up here instead of the elements.
		Node bodyNode = document.getDocumentElement().getFirstChild();
		Node logOnResponse = bodyNode.getFirstChild();
		// Only logOn has this extra result wrapper; its children, such as SessionID and
		// LocationID, become the records.
		Node logOnResult = logOnResponse.getFirstChild();
		NodeList logOnResultChildList = logOnResult.getChildNodes();
		ArrayList<UCResponseRecord> ucResponseRecordList = createUCResponseRecordListFromNodeList(logOnResultChildList);
		return ucResponseRecordList;
	}
	
	
	/* Create SOAP Message for logOff request */
	private static SOAPMessage createLogOffMessage(String sessionId) throws SOAPException {
		
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();
		
		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("soap", SERVER_URI);
		
		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement("logOff", "soap");
		SOAPElement sessionIdElem = soapBodyElem.addChildElement("sessionid", "soap");
		sessionIdElem.addTextNode(sessionId);

		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.addHeader("SOAPAction", SERVER_URI + "logOff");

		soapMessage.saveChanges();

		return soapMessage;

	}
	
	
	private static ArrayList<UCResponseRecord> constructLogOffResponseList(Document document) {
		// Two levels down, one fewer than logOn: the children of the logOff response element, such
		// as logOffResult, become the records directly.
		Node bodyNode = document.getDocumentElement().getFirstChild();
		Node logOffNode = bodyNode.getFirstChild();
		NodeList logOffChildList = logOffNode.getChildNodes();
		ArrayList<UCResponseRecord> ucLogOffResponseRecordList = createUCResponseRecordListFromNodeList(logOffChildList);
		return ucLogOffResponseRecordList;
	}
	
	
	/* Create SOAP Message for saveMarc request */
	private static SOAPMessage createSaveMarcMessage(String sessionId, String locationId, String base64BinaryMarc) throws SOAPException {

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("soap", SERVER_URI);

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement("saveMarc", "soap");
		SOAPElement sessionIdElem = soapBodyElem.addChildElement("sessionid", "soap");
		sessionIdElem.addTextNode(sessionId);
		SOAPElement locationIdElem = soapBodyElem.addChildElement("locationid", "soap");
		locationIdElem.addTextNode(locationId);
		SOAPElement marcRecordElem = soapBodyElem.addChildElement("marcRecord", "soap");
		marcRecordElem.addTextNode(base64BinaryMarc);
		SOAPElement recTypeElem = soapBodyElem.addChildElement("recType", "soap");
		// The record type comes from configuration, not from the caller, so every saveMarc sends
		// the same value.
		recTypeElem.addTextNode(UC_CONFIG_SAVE_RECTYPE);

		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.addHeader("SOAPAction", SERVER_URI + "saveMarc");

		soapMessage.saveChanges();

		return soapMessage;

	}
	
	
	private static ArrayList<UCResponseRecord> constructSaveMarcResponseList(Document document) {
		// Same layout as logOff: the children of the saveMarc response element, such as
		// saveMarcResult, recType, err and repeat, become records.
		Node bodyNode = document.getDocumentElement().getFirstChild();
		Node saveMarcResponse = bodyNode.getFirstChild();
		NodeList saveMarcChildList = saveMarcResponse.getChildNodes();
		ArrayList<UCResponseRecord> ucResponseRecordList = createUCResponseRecordListFromNodeList(saveMarcChildList);
		return ucResponseRecordList;
	}
	
	
	/* Create SOAP Message for delMarc request */
	private static SOAPMessage createDelMarcMessage(String sessionId, String locationId, int bibId) throws SOAPException {

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("soap", SERVER_URI);

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement("delMarc", "soap");
		
		SOAPElement sessionIdElem = soapBodyElem.addChildElement("sessionid", "soap");
		sessionIdElem.addTextNode(sessionId);
		
		SOAPElement locationIdElem = soapBodyElem.addChildElement("locationid", "soap");
		locationIdElem.addTextNode(locationId);
		
		SOAPElement bibIdElem = soapBodyElem.addChildElement("localbibid", "soap");
		// The bib id is sent as decimal text; for example, 1234 becomes "1234".
		bibIdElem.addTextNode(Integer.toString(bibId));
		
		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.addHeader("SOAPAction", SERVER_URI + "delMarc");

		soapMessage.saveChanges();

		return soapMessage;

	}	
	
	
	private static ArrayList<UCResponseRecord> constructDelMarcResponseList(Document document) {
		// Same layout as saveMarc: delMarcResult and err are expected among the children.
		Node bodyNode = document.getDocumentElement().getFirstChild();
		Node delMarcResponse = bodyNode.getFirstChild();
		NodeList delMarcChildList = delMarcResponse.getChildNodes();
		ArrayList<UCResponseRecord> ucResponseRecordList = createUCResponseRecordListFromNodeList(delMarcChildList);
		return ucResponseRecordList;
	}
	
	
	/**
	 * Maps each child node to a key/value pair. For example, <SessionID>abc</SessionID> gives key
	 * "SessionID" and value "abc". The key is the name as written, prefix included, because the
	 * parser factory is not namespace-aware, so the RESPONSE_KEY_NAME constants only match
	 * unprefixed elements.
	 */
	private static ArrayList<UCResponseRecord> createUCResponseRecordListFromNodeList(NodeList nodeList) {
		ArrayList<UCResponseRecord> ucResponseRecordList = new ArrayList<UCResponseRecord>();
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			String nodeValue = null;
			// An empty element gives null. If the first child is an element rather than text,
			// getNodeValue also returns null.
			if (node.getFirstChild() != null)	nodeValue = node.getFirstChild().getNodeValue();
			UCResponseRecord ucResponseRecord = new UCResponseRecord();
			ucResponseRecord.setResponseKey(nodeName);
			ucResponseRecord.setResponseValue(nodeValue);
			ucResponseRecordList.add(ucResponseRecord);
		}
		
		return ucResponseRecordList;
	}
	
	
	/* Everything are set, now send request and get back response for logOn */
	public ArrayList<UCResponseRecord> ucLogOn() {
		SOAPMessage soapLogOnRequest;
		SOAPMessage soapLogOnResponse;
		Document logOnResponseDocument;
		// Pre-filled so that a failure returns an empty list. For example, if the send fails,
		// sendRequest returns null and constructDocument returns null, then the list builder
		// throws on the null document and the catch below leaves this list unchanged.
		ArrayList<UCResponseRecord> ucLogOnResponseRecordList = new ArrayList<UCResponseRecord>();
		
	    try {
	    	soapLogOnRequest = createLogOnMessage();
	    	soapLogOnResponse = sendRequest(soapLogOnRequest);
	    	logOnResponseDocument = constructDocument(soapLogOnResponse);
	    	ucLogOnResponseRecordList = constructLogOnResponseList(logOnResponseDocument);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return ucLogOnResponseRecordList;
	}
	
	
	/* Everything are set, now send request and get back response for logOff */
	public ArrayList<UCResponseRecord> ucLogOff(ArrayList<UCResponseRecord> ucLogOnResponseRecordList) {
		SOAPMessage soapLogOffRequest;
		SOAPMessage soapLogOffResponse;
		Document logOffResponseDocument;
		ArrayList<UCResponseRecord> ucLogOffResponseRecordList = new ArrayList<UCResponseRecord>();
		// The session lookup runs before the try block, so anything it throws is not caught here.
		String sessionId = UCSyncWorkflow.getValueFromUCResponseRecorsList(ucLogOnResponseRecordList, UCResponseRecord.RESPONSE_KEY_NAME_SESSION_ID);
		
	    try {
	    	soapLogOffRequest = createLogOffMessage(sessionId);
	    	soapLogOffResponse = sendRequest(soapLogOffRequest);
	    	logOffResponseDocument = constructDocument(soapLogOffResponse);
	    	ucLogOffResponseRecordList = constructLogOffResponseList(logOffResponseDocument);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return ucLogOffResponseRecordList;
	}
	
	
	/* Everything are set, now send request and get back response for saveMarc */
	public ArrayList<UCResponseRecord> ucSaveMarc(ArrayList<UCResponseRecord> ucLogOnResponseRecordList, String base64BinaryMarc) {
		SOAPMessage soapSaveMarcRequest;
		SOAPMessage soapSaveMarcResponse;
		Document saveMarcResponseDocument;
		ArrayList<UCResponseRecord> ucSaveMarcResponseRecordList = new ArrayList<UCResponseRecord>();
		String sessionId = UCSyncWorkflow.getValueFromUCResponseRecorsList(ucLogOnResponseRecordList, UCResponseRecord.RESPONSE_KEY_NAME_SESSION_ID);
		// The location comes from the same logOn list, so both values must describe the same
		// session.
		String locationId = UCSyncWorkflow.getValueFromUCResponseRecorsList(ucLogOnResponseRecordList, UCResponseRecord.RESPONSE_KEY_NAME_LOCATION_ID);
		
	    try {
	    	soapSaveMarcRequest = createSaveMarcMessage(sessionId, locationId, base64BinaryMarc);
	    	soapSaveMarcResponse = sendRequest(soapSaveMarcRequest);
	    	saveMarcResponseDocument = constructDocument(soapSaveMarcResponse);
	    	ucSaveMarcResponseRecordList = constructSaveMarcResponseList(saveMarcResponseDocument);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return ucSaveMarcResponseRecordList;
	}
	
	
	/* Everything are set, now send request and get back response for delMarc */
	public ArrayList<UCResponseRecord> ucDelMarc(ArrayList<UCResponseRecord> ucLogOnResponseRecordList, int bibId) {
		SOAPMessage soapDelMarcRequest;
		SOAPMessage soapDelMarcResponse;
		Document delMarcResponseDocument;
		ArrayList<UCResponseRecord> ucDelMarcResponseRecordList = new ArrayList<UCResponseRecord>();
		String sessionId = UCSyncWorkflow.getValueFromUCResponseRecorsList(ucLogOnResponseRecordList, UCResponseRecord.RESPONSE_KEY_NAME_SESSION_ID);
		String locationId = UCSyncWorkflow.getValueFromUCResponseRecorsList(ucLogOnResponseRecordList, UCResponseRecord.RESPONSE_KEY_NAME_LOCATION_ID);
		
	    try {
	    	// Follows the same pipeline and failure path as ucLogOn: any error along the way
	    	// leaves the empty list as the result.
	    	soapDelMarcRequest = createDelMarcMessage(sessionId, locationId, bibId);
	    	soapDelMarcResponse = sendRequest(soapDelMarcRequest);
	    	delMarcResponseDocument = constructDocument(soapDelMarcResponse);
	    	ucDelMarcResponseRecordList = constructDelMarcResponseList(delMarcResponseDocument);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return ucDelMarcResponseRecordList;
	}
}
