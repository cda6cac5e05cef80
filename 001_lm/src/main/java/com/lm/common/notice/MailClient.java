/*
 * Sends email through JavaMail using settings read from LmConfig. Each public method maps a module
 * number to the config id of the sender address, sets the shared contentType under the class lock
 * and calls the private SendText. SendText builds a MimeMessage, takes the SMTP server from config
 * 3 and sends the message, using authentication, STARTTLS and an explicitly connected transport
 * when that setting has four parts. Messaging and encoding failures are logged and reported as
 * false, and a debug line with the server and recipients is logged in every case.
 */
package com.lm.common.notice;

import com.lm.common.config.LmConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * Client for sending out emails
 *
 */
public class MailClient {
	
	private static final String CHAR_CONFIG_SPLITTER = ";";
	
	private static final String CONTENTTYPE_TEXT = "text/plain";
	
	private static final String CONTENTTYPE_HTML = "text/html";
	
	/**
	 * Shared by every call; it is only set and read inside a block synchronized on
	 * MailClient.class, so one caller's type does not reach another caller's message.
	 */
	private static String contentType = CONTENTTYPE_TEXT;
	
	/**
	 * Splits the comma-separated recipient string into To addresses and sends as HTML with no CC
	 * or BCC.
	 */
	public static boolean SendTextHTML(String subject, int senderModule, String toEmailAddress, String body) {
		
		ArrayList<String> toEmailAddresses = processEmailAddresses(toEmailAddress);
		
		return SendTextHTML(senderModule, toEmailAddresses, null, null, subject, body);
		
	}
	
	public static boolean SendTextHTML(int senderModule, ArrayList<String> toEmailAddresses, ArrayList<String> ccEmailAddresses, ArrayList<String> bccEmailAddresses, String subject, String body) {
		
		// config id of the sender address, chosen by the sending module
		int lmConfigId = 6;
		
		// Example: module 5 reads the sender from config 18, while module 3 and every other value
		// read config 6.
		switch (senderModule) {
		case 3:
			lmConfigId = 6;
			break;
		case 5:
			lmConfigId = 18;
			break;
		default:
			lmConfigId = 6;
			break;
		}
		
		ArrayList<String> fromEmailAddresses = new ArrayList<String>();
		fromEmailAddresses.add(LmConfig.getValue(lmConfigId));
		
		// The lock covers both the assignment and the send, so the private SendText always sees
		// this call's content type.
		synchronized (MailClient.class) {
			contentType = CONTENTTYPE_HTML;
			
			return SendText(fromEmailAddresses, toEmailAddresses, ccEmailAddresses, bccEmailAddresses, subject, body);
		}
		
	}
	
	public static boolean SendText(String subject, int senderModule, String toEmailAddress, String body) {
		
		ArrayList<String> toEmailAddresses = processEmailAddresses(toEmailAddress);
		
		return SendText(senderModule, toEmailAddresses, null, null, subject, body);
		
	}
	
	public static boolean SendText(int senderModule, ArrayList<String> toEmailAddresses, ArrayList<String> ccEmailAddresses, ArrayList<String> bccEmailAddresses, String subject, String body) {
		
		// config id of the sender address, chosen by the sending module
		int lmConfigId = 6;
		
		switch (senderModule) {
		case 3:
			lmConfigId = 6;
			break;
		case 5:
			lmConfigId = 18;
			break;
		default:
			lmConfigId = 6;
			break;
		}
		
		ArrayList<String> fromEmailAddresses = new ArrayList<String>();
		fromEmailAddresses.add(LmConfig.getValue(lmConfigId));
		
		synchronized (MailClient.class) {
			contentType = CONTENTTYPE_TEXT;
			
			return SendText(fromEmailAddresses, toEmailAddresses, ccEmailAddresses, bccEmailAddresses, subject, body);
		}
		
	}

	private static boolean SendText(ArrayList<String> fromEmailAddresses, ArrayList<String> toEmailAddresses, ArrayList<String> ccEmailAddresses, ArrayList<String> bccEmailAddresses, String subject, String body) {
			
		try {			
			
			// Create a properties object
			Properties props = System.getProperties();
			
			// Get the host and port of the mail server
			String[] SMTPIpWithPort = LmConfig.getValue(3).split(CHAR_CONFIG_SPLITTER);
			
			// Config 3 is split on semicolons: 'host;port' gives plain SMTP, and
			// 'host;port;user;password' also turns on auth.
			props.put("mail.smtp.host", SMTPIpWithPort[0]);
			
			props.put("mail.smtp.port", SMTPIpWithPort[1]);
			
			if (SMTPIpWithPort.length == 4) {
				
				props.put("mail.smtp.auth", "true");
				
				props.put("mail.smtp.starttls.enable","true");
				
			}
			
			// Get a session object with the given properties
			Session session = Session.getDefaultInstance(props, null);
			
			// Create a Message object
			Message msg = new MimeMessage(session);
			
			// Store the 'from' address
			addFromAddresses(msg, fromEmailAddresses);
			
			// Add the recipient addresses
			addRecipientAddresses(msg, Message.RecipientType.TO, toEmailAddresses);
			addRecipientAddresses(msg, Message.RecipientType.CC, ccEmailAddresses);
			addRecipientAddresses(msg, Message.RecipientType.BCC, bccEmailAddresses);
			
			// Set the subject line
			msg.setSubject(MimeUtility.encodeText(subject, "UTF-8", "B"));
    		
			// Set the text in the body of the message
			msg.setContent(body,  contentType + ";charset=UTF-8");
			
			// Set the timestamp on the message
			msg.setSentDate(new Date());
			
			if (SMTPIpWithPort.length == 4)
			{
				
				Transport transport = session.getTransport("smtp");
				
				try {
				// Connects with the user and password from parts 2 and 3; the finally closes the
				// transport even when connect or send throws.
				transport.connect(SMTPIpWithPort[0], SMTPIpWithPort[2], SMTPIpWithPort[3]);
				
			    transport.sendMessage(msg, msg.getAllRecipients());
				} finally {
					transport.close();
				}
			    
			} else {
				
				// Without credentials, the static send uses the session's host and port.
				Transport.send(msg);
				
			}
			
		} catch (UnsupportedEncodingException e) {
			
    		Logger.getLogger(MailClient.class).error("UnsupportedException @MailClient", e);
			
			return false;
			
		} catch (AddressException e) {

    		// AddressException extends MessagingException, so it has to be caught before the
    		// broader catch below.
    		Logger.getLogger(MailClient.class).error("AddressException @MailClient", e);
			
			return false;

		} catch (MessagingException e) {

    		Logger.getLogger(MailClient.class).error("MessagingException @MailClient", e);

    		return false;
    		         
		} finally {
    		
    		// Runs after success and failure alike; reads config 3 again because the array parsed
    		// in the try is out of scope here.
    		String serverConfig = LmConfig.getValue(3);
    		if (serverConfig != null) {
    			String[] serverParts = serverConfig.split(CHAR_CONFIG_SPLITTER);
    			if (serverParts.length == 4) {
    				// leave the SMTP credentials out of the log
    				serverConfig = serverParts[0] + CHAR_CONFIG_SPLITTER + serverParts[1];
    			}
    		}
    		
    		Logger.getLogger(MailClient.class).debug("Information" + "\n" + "Server : " +  serverConfig + "\n"
    				+ "Recipient To: " + toEmailAddresses + "\n"
    				+ "Recipient CC: " + ccEmailAddresses + "\n"
    				+ "Recipient BCC: " + bccEmailAddresses);
    		
		}

		// Reached only when no exception was caught; the logging in finally does not change the
		// result.
		return true;
			
	}
	
	/**
	 * A null list adds no sender; each string is parsed into an InternetAddress, which throws
	 * AddressException on malformed input.
	 */
	private static void addFromAddresses(Message msg, ArrayList<String> emailAddresses) throws AddressException, MessagingException {

		if (emailAddresses == null) {
            return;
        }
        
        InternetAddress[] addresses = new InternetAddress[emailAddresses.size()];
        
        for (int i = 0; i < emailAddresses.size(); i++) {
            addresses[i] = new InternetAddress(emailAddresses.get(i));
        }
        
        msg.addFrom(addresses);

	}
	
	private static void addRecipientAddresses(Message msg, Message.RecipientType addressType, ArrayList<String> emailAddresses) throws AddressException, MessagingException {
		
		if (emailAddresses == null) {
            return;
        }
		for (int i = 0; i < emailAddresses.size(); i++) {
            msg.addRecipient(addressType,
            		new InternetAddress(emailAddresses.get(i)));
        }
		
	}
	
	private static ArrayList<String> processEmailAddresses(String addressString) {
		
		ArrayList<String> addresses = new ArrayList<String>();
		
		for (String addr : addressString.split(",")) {
            if(addr.trim().length()>0)
                addresses.add(addr);
        }
        
        return addresses;
		
	}

}
