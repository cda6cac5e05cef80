package com.lm.common.cryptography;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class supports AES-GCM encryption and decryption, random key and IV
 * generation, and Base64 encoding of keys.
 * 
 * This class registers the Bouncy Castle provider.
 */
public class LMCrypto {
	//Key size options in bits
	public static int AES_KEY_SIZE_128 = 128;
	public static int AES_KEY_SIZE_192 = 192;
	public static int AES_KEY_SIZE_256 = 256;
	public static int AES_IV_SIZE_96 = 96;
	
	public static int HMAC_256_KEY_SIZE = 256;
	
	//default key sizes
	public static int DEFAULT_AES_KEY_SIZE = AES_KEY_SIZE_128;
	public static int DEFAULT_HMAC_KEY_SIZE = HMAC_256_KEY_SIZE;
	
	/**
	 * default constructor- adds the BC provider for java
	 */
	public LMCrypto(){
		// Security.addProvider leaves the list unchanged when a provider with the same name is
		// already installed, so building several instances registers Bouncy Castle only once.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * This function implements AES GCM decryption and can be used to decrypt
	 * a cipher text.
	 * @param key byte version of the 128/192/256 bit AES key
	 * @param iv byte version of the 96 bit IV
	 * @param cipherText byte version of the cryptogram
	 * @return the byte version of the plaintext/original message, or null on failure
	 */
	public byte[] doAESDecryption(byte[] key, byte[] iv, byte[] cipherText){
		// Every caught failure is logged and turns into a null result. This includes a GCM tag
		// mismatch, which arrives as AEADBadTagException, a subclass of BadPaddingException. A
		// null or empty key throws IllegalArgumentException from SecretKeySpec, which is not
		// caught.
		byte[] plainText = null;
		
		
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			plainText = cipher.doFinal(cipherText);
		} catch (NoSuchAlgorithmException e) {
			Logger.getLogger(getClass()).error("No algorithm", e);
		} catch (NoSuchPaddingException e) {
			Logger.getLogger(getClass()).error("No Padding.", e);
		} catch (InvalidKeyException e) {
			Logger.getLogger(getClass()).error("Invalid key.", e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.getLogger(getClass()).error("Invalid algorithm param.", e);
		} catch (IllegalBlockSizeException e) {
			Logger.getLogger(getClass()).error("Illegal black size.", e);
		} catch (BadPaddingException e) {
			Logger.getLogger(getClass()).error("Bad padding.", e);
		}
		
		
		return plainText;
	}
	
	/**
	 * This function implements AES GCM encryption and can be used to encrypt
	 * a message.
	 * @param key byte version of the 128/192/256 bit AES key
	 * @param iv byte version of the 96 bit IV
	 * @param plainText byte version of the message to encrypt
	 * @return the byte version of the ciphertext (GCM mode
	 * appends the auth tag to the end of ciphertext), or null on failure.
	 */
	public byte[] doAESEncryption(byte[] key, byte[] iv, byte[] plainText){
		byte[] cipherText = null;
		// Built outside the try, so a null or empty key throws IllegalArgumentException to the
		// caller instead of returning null. A key length AES rejects, such as 10 bytes, fails in
		// init and yields null.
		SecretKey key_spec = new SecretKeySpec(key, "AES");
		
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			//initialize the cipher with the key, iv, and in mode
			cipher.init(Cipher.ENCRYPT_MODE, key_spec, ivSpec);
			// With the default 128-bit tag the result is the plaintext length plus 16 bytes: 20
			// bytes in, 36 out. GCM must never see the same IV twice under one key, so each call
			// needs a fresh IV from generateIV.
			cipherText = cipher.doFinal(plainText);
		} catch (NoSuchAlgorithmException e) {
			Logger.getLogger(getClass()).error("No algorithm", e);
		} catch (NoSuchPaddingException e) {
			Logger.getLogger(getClass()).error("No Padding.", e);
		} catch (InvalidKeyException e) {
			Logger.getLogger(getClass()).error("Invalid key.", e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.getLogger(getClass()).error("Invalid algorithm param.", e);
		} catch (IllegalBlockSizeException e) {
			Logger.getLogger(getClass()).error("Illegal black size.", e);
		} catch (BadPaddingException e) {
			Logger.getLogger(getClass()).error("Bad padding.", e);
		}

		return cipherText;
	}
	
	/**
	 * Generate a cryptographically secure random 128, 192, or 256-bit
	 * key for use in encryption or HMAC operations.
	 * @param bitSize integer, e.g., 128, 192, 256
	 * @return bitSize/8 random bytes from Java's secure random
	 */
	public byte[] generateAESKey(int bitSize){
		SecureRandom secureRandom = new SecureRandom();
		// The size in bytes is bitSize/8, rounded down: 128 gives 16 bytes, 256 gives 32 and 100
		// gives 12. A negative size throws NegativeArraySizeException.
		byte[] key = new byte[bitSize/8];
		secureRandom.nextBytes(key);
		return key;
	}
	
	/**
	 * Generate a cryptographically secure random of size bitSize for use
	 * as an IV/nonce in AEAD modes.
	 * @param bitSize
	 * @return bitSize/8 random bytes from Java's secure random
	 */
	public byte[] generateIV(int bitSize){
		// Sized the same way as generateAESKey, so AES_IV_SIZE_96 gives the 12 bytes GCM uses by
		// default.
		byte[] ivBytes = new byte[bitSize/8];
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(ivBytes);
		return ivBytes;
	}
	
	/**
	 * Encode a key byte[] as a base64-encoded string.
	 * @param key
	 * @return Base64 encoded key as a string
	 */
	public String convertKeyToBase64(byte[] key){
		String base64Key = null;
		// Base64 takes four characters per three bytes, padded, so a 16-byte key becomes 24
		// characters.
		base64Key = DatatypeConverter.printBase64Binary(key);
		return base64Key;
	}

}
