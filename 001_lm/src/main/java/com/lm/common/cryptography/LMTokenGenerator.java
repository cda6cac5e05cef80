package com.lm.common.cryptography;

import java.nio.ByteBuffer;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Generates and decrypts QR tokens.
 * 
 * A QR token is the Base64 encoding of:
 * [4-byte IV length][IV][AES-GCM ciphertext of the payload]
 */
public class LMTokenGenerator {
    LMCrypto crypt = new LMCrypto();
    
	/**
	 * Round-trips one token and prints both the token and the recovered text.
	 */
	public static void main(String[] args) {
		LMTokenGenerator generator = new LMTokenGenerator();
		LMCrypto crypt = new LMCrypto();
		//generate AES keys from LMCrypto
		crypt.generateAESKey(crypt.DEFAULT_AES_KEY_SIZE);//128-bit AES key
		crypt.generateAESKey(crypt.DEFAULT_AES_KEY_SIZE);//128-bit AES key
		crypt.generateAESKey(crypt.AES_KEY_SIZE_256);//256-bit AES Key
		crypt.generateAESKey(crypt.AES_KEY_SIZE_256);//256-bit AES Key
		
		String json_packet = new StringBuilder().append("selfcheck-02=").append(System.currentTimeMillis()).toString();
		
		String qrToken = generator.generateQRToken(json_packet);
		System.out.println(qrToken);
		String plainText = generator.decryptQRToken(qrToken);
		System.out.println(plainText);
	}
	
	/**
	 * getBytes here and new String in decryptQRToken both use the platform default charset, so
	 * both ends must share it for non-ASCII text.
	 */
	public String generateQRToken(String JSONData) {
		String qrToken = null;
		
		//convert the base64 key string to a byte array
		String base64EncKey = "BASE64_AES_KEY_PLACEHOLDER";
		byte[] keyByteArray = new byte[16];
		// This must decode to 16, 24 or 32 bytes and match the key in decryptQRToken, or
		// decryption returns null.
		keyByteArray = javax.xml.bind.DatatypeConverter.parseBase64Binary(base64EncKey);
		
		//use the LMCrypto AES method to generate a 96bit IV
        byte[] ivByteArray = crypt.generateIV(crypt.AES_IV_SIZE_96);
        //encrypt the JSON packet with AES/GCM and add the IV to the front
		byte[] cipherJSONPacketByteArray = crypt.doAESEncryption(keyByteArray, ivByteArray, JSONData.getBytes());
		//Create a byte buffer to store the ciphertext
		ByteBuffer byteBuffer = ByteBuffer.allocate(4 + ivByteArray.length + cipherJSONPacketByteArray.length);
		// A 20-byte payload with a 12-byte IV gives 4 + 12 + 36 = 52 bytes, or 72 Base64
		// characters. If encryption returned null, the length read above throws
		// NullPointerException.
		byteBuffer.putInt(ivByteArray.length);
		byteBuffer.put(ivByteArray);
		byteBuffer.put(cipherJSONPacketByteArray);
		byte[] cipherMessage = byteBuffer.array();
		
		//encode the cipherMessage back into a Base64 String to insert into a QRCode
		qrToken = javax.xml.bind.DatatypeConverter.printBase64Binary(cipherMessage);
		
		return qrToken;
	}
	
	public String decryptQRToken(String authTag) {
		String plaintext = null;
		
		String base64DecKey = "BASE64_AES_KEY_PLACEHOLDER";
		//use the DatatypeConverter to convert the base64 string into a byte array
		byte[] keyByteArray = new byte[16];
		keyByteArray = javax.xml.bind.DatatypeConverter.parseBase64Binary(base64DecKey);
		
		//construct byte buffer to read in the token (similar to write)
		ByteBuffer readBuffer = ByteBuffer.wrap(DatatypeConverter.parseBase64Binary(authTag));
		byte[] readbyteArray = null;
		
		//grab the first four bytes, which is the IV length
		int ivLength = readBuffer.getInt();
		
		// Only IV lengths of 12 to 15 bytes pass; anything else is logged and yields null. A token
		// shorter than 4 bytes throws BufferUnderflowException before this check, as does one
		// holding fewer bytes than its stated IV length.
		if (ivLength < 12 || ivLength >= 16) { 
			// check input parameter
			Logger.getLogger(this.getClass()).error("Invalid IV length.", new IllegalArgumentException("invalid iv length"));
			return null;
		}
		//resize byte array to be the iv length
		readbyteArray = new byte[ivLength];
		//read ivLength out of the buffer and insert it into the readbyteArray
		readBuffer.get(readbyteArray);
		//resize the byte array to contain the cipherText (the rest of the buffer)
		byte[] cipherTextSize = new byte[readBuffer.remaining()];
		// Everything after the IV is ciphertext plus tag. Tampering or a wrong key makes
		// decryption return null, and this method then returns null too.
		readBuffer.get(cipherTextSize);
		//decrypt the ciphertext
		byte[] plaintext_json = crypt.doAESDecryption(keyByteArray,readbyteArray, cipherTextSize);
		
		if(plaintext_json != null)
			plaintext = new String(plaintext_json);
		
		return plaintext;
	}
	
	
	/**
	 * Returns a fresh random 32-byte key as 44 Base64 characters. Nothing here keeps it.
	 */
	public String generateMobilePtnPrivateToken(){
		String key_str = null;
		//use LMCrypto to generate a 256 bit key
		byte[] keyByteArray = crypt.generateAESKey(crypt.DEFAULT_HMAC_KEY_SIZE);
		//convert the keyByteArray into a base64 string
		key_str = crypt.convertKeyToBase64(keyByteArray);
		return key_str;
	}
}
