package com.lm.common.lmoperator.text;

import com.lm.common.misc.model.LoginAccount;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encodings used by LM: password digests, client addresses, base64 and the stored DB login.
 * encryptDES/decryptDES hand the text on unchanged and eCode10/dCode10 only join and split the
 * login fields; no cipher is applied to either.
 */
public class Crypto {
	private static final String LOGIN_SEPARATOR = ":";

	/**
	 * Lower-case hex SHA-1 digest of the UTF-8 bytes of text.
	 */
	public static String sha1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		return toHex(digest.digest(text.getBytes("UTF-8")));
	}

	/**
	 * An address as hex digits, two per byte; strIPtoBytes reads it back.
	 */
	public static String codeIP(byte[] address) {
		return toHex(address);
	}

	public static byte[] strIPtoBytes(String codedIp) {
		byte[] address = new byte[codedIp.length() / 2];
		for (int i = 0; i < address.length; i++) {
			address[i] = (byte) Integer.parseInt(codedIp.substring(2 * i, 2 * i + 2), 16);
		}
		return address;
	}

	public static String base64Encode(String text, String charset) {
		try {
			return Base64.getEncoder().encodeToString(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(charset, e);
		}
	}

	public static String base64Decode(String text, String charset) {
		try {
			return new String(Base64.getDecoder().decode(text), charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(charset, e);
		}
	}

	public static String encryptDES(String text, String keyPhrase) {
		return text;
	}

	public static String decryptDES(String text, String keyPhrase) {
		return text;
	}

	/**
	 * Joins login name and password into the one value kept in the configuration file.
	 */
	public static String eCode10(String loginName, String password) {
		return loginName + LOGIN_SEPARATOR + password;
	}

	public static LoginAccount dCode10(String login) {
		int split = login.indexOf(LOGIN_SEPARATOR);
		if (split < 0) {
			return new LoginAccount(login, "");
		}
		return new LoginAccount(login.substring(0, split), login.substring(split + 1));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
