/*
 * Links patrons to Thai national ID card data kept in the PATRON and THAINATCARD tables. Card ids
 * are AES-encrypted with the class's fixed key and IV and stored as Base64, so registerCard writes
 * the same encoded string that findPatronIdByCardId later searches for. The lookups return -1 when
 * no row matches or the query throws. The write methods commit on their own and report the outcome
 * as a boolean. main reads the citizen id and address from a card reader and prints them.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.cryptography.LMCrypto;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.io.SmartcardReader;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.smartcardio.CardException;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class ThaiIdCardConnector
{
	/**
	 * These are used by both findPatronIdByCardId and registerCard. Because they never change, the
	 * same card id always yields the same ciphertext, which is what lets a stored row be found
	 * with an equality test. Changing either value leaves the rows already stored unreachable.
	 */
	private static final byte[] key = DatatypeConverter.parseBase64Binary("U4t74kYTJNMPStlMRrg0uA==");
	private static final byte[] initialVector = DatatypeConverter.parseBase64Binary("JkIeXFn+k5BWhMdc");
	
	public static int findPatronIdByFullname(String fullname)
	{
		int ptnId = -1;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// The query matches the first and last names joined by one space, so "A B" matches FNAME
		// "A" and LNAME "B". Single quotes are doubled so the text stays one SQL literal, and a
		// null name becomes the text "null".
		String sql = new StringBuilder()
			.append("SELECT PTNID")
			.append(" FROM ").append(Config.getSchema()).append(".PATRON")
			.append(" WHERE FNAME||' '||LNAME = '").append(String.valueOf(fullname).replace("'", "''")).append("'")
			.toString();
		try 
		{
			rs = db.retrieveResultSet(sql);
			// Only the first row is read. With duplicate names, the result depends on the row
			// order the database returns; with no match, the -1 default is kept.
			if (rs.next())
			{
				ptnId = rs.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(ThaiIdCardConnector.class).error(new StringBuilder("sql:").append(sql).toString(), e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return ptnId;
	}
	
	public static int findPatronIdByCardId(String cardId)
	{
		int ptnId = -1;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		LMCrypto encoder = new LMCrypto();
		// getBytes uses the platform default charset, as registerCard does, so both must run with
		// the same charset for the ciphertexts to match. A null cardId throws
		// NullPointerException.
		byte[] cipherText = encoder.doAESEncryption(key, initialVector, cardId.getBytes());
		String sql = new StringBuilder()
			.append("SELECT PTNID")
			.append(" FROM ").append(Config.getSchema()).append(".THAINATCARD")
			.append(" WHERE CARDID = '").append(DatatypeConverter.printBase64Binary(cipherText)).append("'")
			.toString();
		try 
		{
			rs = db.retrieveResultSet(sql);
			if (rs.next())
			{
				ptnId = rs.getInt(1);
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(ThaiIdCardConnector.class).error(new StringBuilder("sql:").append(sql).toString(), e);
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return ptnId;
	}
	
	public static void main(String[] args) 
	{
		try 
		{
			SmartcardReader reader = new SmartcardReader();
			String patronCardId = reader.getCitizenID();
			String patronAddress = reader.getCitizenAddress();
			reader.cardDisconnect();
			System.out.println(new StringBuilder().append(patronCardId).append(" ").append(patronAddress).toString());
		} 
		catch (CardException e) 
		{
			e.printStackTrace();
		}
	}

	public static boolean registerCard(int patronId, String cardId)
	{
		LMCrypto encoder = new LMCrypto();
		byte[] cipherText = encoder.doAESEncryption(key, initialVector, cardId.getBytes());
		String encodedCardId = DatatypeConverter.printBase64Binary(cipherText);

		String sql = new StringBuilder()
			.append("INSERT INTO ").append(Config.getSchema()).append(".THAINATCARD")
			.append("(PTNID,REGISTER_DATE,CARDID)").append(" VALUES")
			.append("(").append(patronId).append(",CURRENT_TIMESTAMP")
			.append(",'").append(encodedCardId).append("')")
			.toString();
		DbParam db = DbConfig.getInstance();
		int updated = 0;
		try 
		{
			// updated holds the row count reported for the insert. It stays 0 when the statement
			// throws, and the method then returns false.
			updated = db.updateRecord(sql);
			db.commit();
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(ThaiIdCardConnector.class).error(new StringBuilder("sql:").append(sql).toString(), e);
		}
		if (updated > 0) return true;
		return false;
	}
	
	public static boolean registerUpdateAddress(int patronId, String address2)
	{
		DbParam db = DbConfig.getInstance();
		PatronRecord record = new PatronRecord();
		record.setPtnid(patronId);
		record.setAddress2(address2);
		// The record carries only the patron id and the new address. The commit runs only when
		// updatePatron reports success, and a commit that throws makes the method return false.
		if (ModelDbConnector.updatePatron(record, "ADDRESS2", db))
		{
			try 
			{
				db.commit();
			} 
			catch (SQLException e)
			{
				Logger.getLogger(ThaiIdCardConnector.class).error("Cannot update PATRON.ADDRESS2", e);
				return false;
			}
			return true;
		}
		return false;
	}
	
	private static void test(int patronId, String cardId)
	{
		try {
			testKey(LMCrypto.AES_KEY_SIZE_128, cardId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void testKey(int keySize, String cardId)
	{
		System.out.println(new StringBuilder("========================").append(keySize).append("========================").toString());
		LMCrypto crypt = new LMCrypto();

		byte[] key = new byte[16];
		key = crypt.generateAESKey(keySize);
		
		byte[] iv = crypt.generateIV(LMCrypto.AES_IV_SIZE_96);
		byte[] cipherText = crypt.doAESEncryption(key, iv, cardId.getBytes());
		System.out.println(DatatypeConverter.printBase64Binary(cardId.getBytes()));
		String message = DatatypeConverter.printBase64Binary(cipherText);
		System.out.println(new StringBuilder("---1---\nENCRYPTION\nkey:")
			.append(DatatypeConverter.printBase64Binary(key))
			.append("\niv:")
			.append(DatatypeConverter.printBase64Binary(iv))
			.append("\nENC:").append(message)
			.toString());
		
		byte[] ivx = DatatypeConverter.parseBase64Binary(DatatypeConverter.printBase64Binary(iv));
		System.out.println(DatatypeConverter.printBase64Binary(ivx));
		
		byte[] originText = crypt.doAESDecryption(key, iv, cipherText);
		System.out.println(new StringBuilder("DECRYPTION\nDEC:").append(new String(originText)).toString());
		
		iv = crypt.generateIV(LMCrypto.AES_IV_SIZE_96);
		System.out.println(new StringBuilder("---2---\n")
			.append(DatatypeConverter.printBase64Binary(crypt.doAESEncryption(key, iv, cardId.getBytes()))).toString());

		iv = crypt.generateIV(LMCrypto.AES_IV_SIZE_96);
		System.out.println(new StringBuilder("---3---\n")
			.append(DatatypeConverter.printBase64Binary(crypt.doAESEncryption(key, iv, cardId.getBytes()))).toString());

		System.out.println(new StringBuilder("---4---\n")
			.append(DatatypeConverter.printBase64Binary(crypt.doAESEncryption(DatatypeConverter.parseBase64Binary("gUaHqCcHULQ9L/OQfw5Zeg=="), DatatypeConverter.parseBase64Binary("EDFCObZtNUyb54Lu"), cardId.getBytes()))).toString());
	}
}
