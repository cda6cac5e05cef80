/*
 * Reads personal data from a Thai national ID smartcard through javax.smartcardio. The constructor
 * connects to the first card terminal, selects the card applet and keeps the basic channel, which
 * every getter then uses to send one fixed read command and decode the reply into text. Dates come
 * back as day/month/year strings, names and the address are split on '#', and the photo is built
 * from twenty reads joined together. Callers must construct the reader first and call
 * cardDisconnect last, because after the card is reset the channel can no longer be used.
 */
package com.lm.common.io;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.apache.log4j.Logger;

public class SmartcardReader {

	/**
	 * Set once by the constructor; every getter sends its command through it, so none of them
	 * works until construction succeeds.
	 */
	private CardChannel     channel;
	/**
	 * Kept so that cardDisconnect and the constructor's failure path can release the connection.
	 */
	private Card card;

	
	/**
	 * Hex digits are not zero-padded and a negative byte prints as its unsigned value, so {0x0A,
	 * 0x1F} gives "A1F" and {(byte) 0xFF} gives "FF".
	 */
	public String toString(byte[] bytes){
		StringBuilder sbTmp = new StringBuilder();
		for (byte b : bytes){
			sbTmp.append(String.format("%X", b));
		}
		return sbTmp.toString();
	}
	
	/**
	 * Static and public, so the assignment in the encoding constructor changes the charset for
	 * every instance, including ones already built; the Thai name and address decoders both read
	 * it.
	 */
	public static String DEFAULT_TH_ENCODING = "TIS620";
	
	public SmartcardReader() throws javax.smartcardio.CardException {
		this(DEFAULT_TH_ENCODING ); 
	}
	/**
	 * The encoding must name a charset the JVM supports, or the Thai name and address getters log
	 * an error and then fail on a null array.
	 */
	public SmartcardReader(String encoding) throws javax.smartcardio.CardException {
		this.DEFAULT_TH_ENCODING = encoding;
		try {
			TerminalFactory         factory;
			factory = TerminalFactory.getDefault();
			List<CardTerminal> terminals = factory.terminals().list();
			Logger.getLogger(SmartcardReader.class).debug("Terminals count: " + terminals.size());
			Logger.getLogger(SmartcardReader.class).debug("Terminals: " + terminals);
			// An empty terminal list throws IndexOutOfBoundsException here, which the catch below
			// does not handle.
			CardTerminal terminals_acr = terminals.get(0);
			// The "*" argument lets the terminal choose any available protocol.
			card = terminals_acr.connect("*");
			Logger.getLogger(SmartcardReader.class).debug("Card: " + card);
			// The ATR bytes are fetched and discarded.
			card.getATR().getBytes();

			channel = card.getBasicChannel();

			// Select the Thai ID card applet
			byte baCommandAPDU[] = new byte[]{ 0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
					(byte) 0xA0, 0x00, 0x00, 0x00, 0x54, 0x48, 0x00, 0x01 };
			// The select must happen before any read command, and its response status is not
			// checked.
			channel.transmit(new CommandAPDU(baCommandAPDU));

		} catch (CardException ex) {
			Logger.getLogger(SmartcardReader.class).error("Not possible to initiate card connection");
			if (card != null) {
				try {
					// Passing true resets the card while disconnecting; the original CardException
					// is still rethrown afterwards.
					card.disconnect(true);
				} catch (CardException e) {
					Logger.getLogger(SmartcardReader.class).error("Not possible to release card connection", e);
				}
			}
			throw ex;
		}
	}
	
	/**
	 * Resets the card on disconnect, after which the stored channel cannot be used again.
	 */
	public void cardDisconnect() throws CardException {
            card.disconnect(true);
    }

	/**
	 * Only checks that a card can be opened and released; no field is read.
	 */
	public static void main(String[] args) {
                try {
                    SmartcardReader sc = new SmartcardReader();
                    sc.cardDisconnect();
            } catch (CardException ex) {
            	Logger.getLogger(SmartcardReader.class).error("Initialize smartcard : fail",ex);
            }
	}
	
	public String getCitizenID() throws javax.smartcardio.CardException {
		//Command to get Citizen ID
		byte[] command_idcard = new byte[] { (byte) 0x80, (byte) 0xB0, 0x00, 0x04, 0x02, 0x00, 0x0D };

		String CID = "";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_idcard));

		byte[] response =  response_command_idcard.getData();
		// Each byte is cast straight to a char, so this only gives readable text for ASCII digits;
		// a byte of 0x80 or above becomes a char in the range U+FF80 to U+FFFF.
		for(int i =0; i < response.length; i++) {
			CID += (char) response[i];
		}
		Logger.getLogger(SmartcardReader.class).debug("CID :: "+CID);
		return CID;
	}

	/**
	 * The fields are split on '#': index 0 is the title, 1 the first name and 3 the last name, and
	 * index 2 is skipped. This uses getData(), which excludes the two status bytes. Fewer than four
	 * fields throws ArrayIndexOutOfBoundsException.
	 */
	public String getCitizenTHName() throws javax.smartcardio.CardException {
		//Command to get Thai Name
		byte[] command_ENname = new byte[] { (byte) 0x80, (byte) 0xB0, 0x00, 0x11, 0x02, 0x00, 0x64 }; 

		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_ENname));
		String titleTHName ="";
		String lastTHName ="";
		String firstTHName ="";
		String fullTHName ="";
		String data[] = null;
		try {
			// If the charset is unsupported, data stays null and the indexing below throws
			// NullPointerException.
			data = new String(response_command_idcard.getData(), DEFAULT_TH_ENCODING).split("#");
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(SmartcardReader.class).error("Incorrect encoding TIS620", e);
		}		
		titleTHName = data[0];
		firstTHName = data[1];
		// Only the first space is removed, so "  Doe" becomes " Doe".
		lastTHName = data[3].replaceFirst(" ", "");
		
		fullTHName =titleTHName+" "+firstTHName+" "+lastTHName;
		Logger.getLogger(SmartcardReader.class).debug("TH_Name :: "+fullTHName);
		return fullTHName;
	}

	public String getCitizenENName() throws javax.smartcardio.CardException {
		//Command to get English Name
		byte[] command_ENname = new byte[] { (byte) 0x80, (byte) 0xB0, 0x00, 0x75, 0x02, 0x00, 0x64 }; 
		String enName ="";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_ENname));
		byte[] response =  response_command_idcard.getData();
		// A run of '#' bytes becomes one space and the '#' bytes themselves are dropped, so
		// "Mr.#John##Doe" becomes "Mr. John Doe", and a leading '#' gives a leading space.
		for( int i =0; i < response.length; i++){
			if ((char) response[i] == '#' && (i == 0 || (char) response[i-1] != '#')) 	{
				enName += " ";
			}
			if ((char) response[i] != '#') {
				enName += (char) response[i];
			}		 				
		}

		Logger.getLogger(SmartcardReader.class).debug("EN_Name :: "+enName);
		return enName;
	}	

	public String getCitizenBirth() throws javax.smartcardio.CardException {
		//Command to get BirthDay
		byte[] command_birth = new byte[] { (byte) 0x80, (byte) 0xB0, 0x00, (byte) 0xD9, 0x02, 0x00, 0x08 };

		String birth = "";
		String year  = "";
		String month = "";
		String day   = "";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_birth));

		byte[] response =  response_command_idcard.getData();
		// Characters 0 to 3 form the year, 4 and 5 the month, and the rest the day, so "20010203"
		// becomes "03/02/2001"; a shorter reply leaves the later parts empty.
		for( int i =0; i < response.length; i++) {
			if(i < 4) {
				year  += (char) response[i];
			} else if(i < 6) {
				month += (char) response[i];
			} else {
				day   += (char) response[i];
			}
		}

		birth = day +"/"+ month + "/" + year;
		Logger.getLogger(SmartcardReader.class).debug("Birthday :: "+birth);
		return birth;
	}
	public String getCitizenGender() throws javax.smartcardio.CardException {
		//Command to get Gender
		byte[] command_gender = new byte[] { (byte) 0x80, (byte) 0xB0, 0x00, (byte) 0xE1, 0x02, 0x00, 0x01 };

		String gender = "";
		String printGender = "";		
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_gender));

		byte[] response =  response_command_idcard.getData();
		for(int i =0; i < response.length; i++){
			gender += (char) response[i];
		}
		// Any value other than "1", including an empty reply, counts as "Female".
		if (gender.equals("1")) {
			printGender = "Male";
		} else {
			printGender = "Female";
		}
		Logger.getLogger(SmartcardReader.class).debug("Gender :: "+printGender);
		// The raw code is returned; the word chosen above is only logged.
		return gender;
	}
	/**
	 * Sends the same command bytes as getCitizenIssue, so both methods return the same date.
	 */
	public String getCitizenCardIssue() throws javax.smartcardio.CardException {
		//Command to get Card Issue Date
		byte[] command_cardissue = new byte[] { (byte) 0x80, (byte) 0xB0, 0x01, 0x67, 0x02, 0x00, 0x08 }; 
		String cardIssue = "";
		String year  = "";
		String month = "";
		String day   = "";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_cardissue));

		byte[] response =  response_command_idcard.getData();
		// Uses the same year, month and day split as getCitizenBirth.
		for( int i =0; i < response.length; i++) {
			if(i < 4) {
				year  += (char) response[i];
			} else if(i < 6) {
				month += (char) response[i];
			} else {
				day   += (char) response[i];
			}
		}

		cardIssue = day +"/"+ month + "/" + year;
		Logger.getLogger(SmartcardReader.class).debug("Card Issue :: " + cardIssue);
		return cardIssue;
	}
	/**
	 * Identical in command and decoding to getCitizenCardIssue, differing only in the log label.
	 */
	public String getCitizenIssue() throws javax.smartcardio.CardException {
		//Command to get Issue Date
		byte[] command_issue = new byte[] { (byte) 0x80, (byte) 0xB0, 0x01, 0x67, 0x02, 0x00, 0x08 };

		String issue = "";
		String year  = "";
		String month = "";
		String day   = "";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_issue));

		byte[] response =  response_command_idcard.getData();
		for( int i =0; i < response.length; i++) {
			if(i < 4) {
				year  += (char) response[i];
			} else if(i < 6) {
				month += (char) response[i];
			} else {
				day   += (char) response[i];
			}
		}

		issue = day +"/"+ month + "/" + year;
		Logger.getLogger(SmartcardReader.class).debug("Issue date :: " + issue);
		return issue;
	}
	/**
	 * Decodes its eight characters with the same year, month and day layout as the other date
	 * getters.
	 */
	public String getCitizenExpire() throws javax.smartcardio.CardException {
		// Command to get Expire Date
		byte[] command_expire = new byte[] { (byte) 0x80, (byte) 0xB0, 0x01, 0x6F, 0x02, 0x00, 0x08 };

		String expire = "";
		String year  = "";
		String month = "";
		String day   = "";
		ResponseAPDU response_command_idcard = channel.transmit(new CommandAPDU(command_expire));

		byte[] response =  response_command_idcard.getData();
		for( int i =0; i < response.length; i++) {
			if(i < 4) {
				year  += (char) response[i];
			} else if(i < 6) {
				month += (char) response[i];
			} else {
				day   += (char) response[i];
			}
		}

		expire = day +"/"+ month + "/" + year;
		Logger.getLogger(SmartcardReader.class).debug("Expire date :: "+expire);
		return expire;
	}


	public String getCitizenAddress() throws javax.smartcardio.CardException {
		// Command to get Address
		byte[] command_address = new byte[] { (byte) 0x80, (byte) 0xB0, 0x15, 0x79, 0x02, 0x00, 0x64 };
		String address = "";

		ResponseAPDU response_command_address= channel.transmit(new CommandAPDU(command_address));
		String[] dataAddress = null;
		try {
			// getBytes() includes the two status bytes, and with a single-byte charset they become
			// the last two characters, which the substring removes.
			String data = new String(response_command_address.getBytes(), DEFAULT_TH_ENCODING);
			dataAddress = data.substring(0, data.length()-2).split("#");
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(SmartcardReader.class).error("Incorrect encoding TIS620", e);
		}
		
		// The reply must split into at least eight fields, or ArrayIndexOutOfBoundsException is
		// thrown here.
		String HouseNo    = dataAddress[0].trim(); //House Name
		String Village    = dataAddress[1].trim(); //Village
		String Land       = dataAddress[2].trim(); //Land
		String Road       = dataAddress[3].trim(); //Road
		String Alley      = dataAddress[4].trim(); //Alley
		String Subdistrict= dataAddress[5].trim(); //Subdistrict
		String District   = dataAddress[6].trim(); //District
		String City       = dataAddress[7].trim(); //City

		// Every field is trimmed, and empty ones are skipped, so "12#  ##Main Rd" joins as "12
		// Main Rd" with single spaces.
		for (int i=0; i<dataAddress.length; i++){
			dataAddress[i] = dataAddress[i].trim();
			if (dataAddress[i].length()>0){
				if (address.length()>0) address += " ";
				address += dataAddress[i];
			}
		}
		
		// These log lines print Alley before Road, the reverse of their positions in the reply.
		Logger.getLogger(SmartcardReader.class).debug(HouseNo);
		Logger.getLogger(SmartcardReader.class).debug(Village);
		Logger.getLogger(SmartcardReader.class).debug(Land); 
		Logger.getLogger(SmartcardReader.class).debug(Alley);
		Logger.getLogger(SmartcardReader.class).debug(Road);
		Logger.getLogger(SmartcardReader.class).debug(Subdistrict);
		Logger.getLogger(SmartcardReader.class).debug(District);
		Logger.getLogger(SmartcardReader.class).debug(City);
		return address;
	}
	
	public byte[] getPhoto() throws javax.smartcardio.CardException {
		byte[] command_photo[] = {
				{ (byte) 0x80, (byte) 0xB0, 0x01, 0x7B, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x02, 0x7A, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x03, 0x79, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x04, 0x78, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x05, 0x77, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x06, 0x76, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x07, 0x75, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x08, 0x74, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x09, 0x73, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0A, 0x72, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0B, 0x71, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0C, 0x70, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0D, 0x6F, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0E, 0x6E, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x0F, 0x6D, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x10, 0x6C, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x11, 0x6B, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x12, 0x6A, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x13, 0x69, 0x02, 0x00, (byte) 0xFF },
				{ (byte) 0x80, (byte) 0xB0, 0x14, 0x68, 0x02, 0x00, (byte) 0xFF },
		};

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// All twenty commands run in order, and their chunks are appended in that order, so the
		// photo bytes only come out right if no read fails partway through.
		for(int c = 0; c <= 19; c++ ) {
	         ResponseAPDU response_cmd_photo = channel.transmit(new CommandAPDU(command_photo[c]));
	         byte[] bytes = response_cmd_photo.getBytes();
	         // Strip the two trailing status word bytes
	         baos.write(response_cmd_photo.getBytes(), 0, bytes.length-2);
		}

	    return baos.toByteArray();
	}

	/**
	 * Failures are logged rather than thrown, so a caller cannot tell whether the photo was
	 * written.
	 */
	public void writePhoto() {
		FileOutputStream fops = null;
		try {
            // The relative path resolves against the working directory, and any existing file
            // there is overwritten.
            fops = new FileOutputStream("image_001.jpg");
            fops.write(getPhoto());
            Logger.getLogger(SmartcardReader.class).debug("Read photo from smartcard : success");
		} catch (FileNotFoundException ex) {
			Logger.getLogger(SmartcardReader.class).error("Write photo from smartcard : fail",ex);
		} catch (IOException ex) {
			Logger.getLogger(SmartcardReader.class).error("Write photo from smartcard : fail",ex);
		} catch (CardException ex) {
			Logger.getLogger(SmartcardReader.class).error("Write photo from smartcard : fail",ex);
		} finally {
			// The stream is closed even when the card read fails after the file was opened, which
			// leaves an empty file behind.
			if (fops != null) {
				try {
					fops.close();
				} catch (IOException ex) {
					Logger.getLogger(SmartcardReader.class).error("Write photo from smartcard : fail",ex);
				}
			}
		}
      		
	}	
}
