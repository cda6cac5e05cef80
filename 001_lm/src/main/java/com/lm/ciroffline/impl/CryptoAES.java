/*
 * Encrypts and decrypts whole files with AES in CBC mode with PKCS5 padding, using a
 * caller-supplied key and IV. Both directions stream through copy in 1 KB chunks. Encryption
 * writes to a "buf"-prefixed file in the target folder first, then deletes the plain input and
 * renames the buffer onto the target. getByte and asHex convert between 32-character hex text and
 * 16-byte arrays for keys and IVs.
 */
package com.lm.ciroffline.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAES {
  
  private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
  
  public void encryptAES(File inputFile, File outputFile, byte[] aesKey, byte[] ivs) throws GeneralSecurityException, IOException {

    String temp = outputFile.getName();
    // Writing to a sibling buffer file means the target is only replaced once the whole ciphertext
    // has been written and the stream closed.
    File outputBuffer = new File(outputFile.getParentFile(), new StringBuilder().append("buf").append(temp).toString());
    Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    SecretKeySpec aeskeySpec = new SecretKeySpec(aesKey, "AES");
    IvParameterSpec iv = new IvParameterSpec(ivs);
    aesCipher.init(Cipher.ENCRYPT_MODE, aeskeySpec, iv);

    FileInputStream is = new FileInputStream(inputFile);
    try {
      CipherOutputStream os = new CipherOutputStream(new FileOutputStream(outputBuffer), aesCipher);
      try {
        copy(is,os);
      } finally {
        // Closing the CipherOutputStream flushes the final padded block; without it the last block
        // would be missing.
        os.close();
      }
    } finally {
      is.close();
    }
    // The plaintext input file is removed once encryption has finished.
    inputFile.delete();
    rename(outputBuffer,outputFile);
    // The rename result is checked by the files on disk: a leftover buffer or an absent target is
    // reported as an IOException.
    if (outputBuffer.exists() || !outputFile.exists()) {
      throw new IOException("Could not rename " + outputBuffer + " to " + outputFile);
    }
  }
  
  /**
   * The plaintext is written straight to outputFile, so a wrong key or IV can leave a partial file
   * behind when the padding check fails.
   */
  public void decryptAES(File inputFile, File outputFile, byte[] key, byte[] ivs) throws GeneralSecurityException, IOException {

    Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    SecretKeySpec aesKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec iv = new IvParameterSpec(ivs);
    aesCipher.init(Cipher.DECRYPT_MODE, aesKeySpec, iv);

    FileOutputStream os = new FileOutputStream(outputFile);
    try {
      CipherInputStream is = new CipherInputStream(new FileInputStream(inputFile), aesCipher);
      try {
        copy(is, os);
      } finally {
        is.close();
      }
    } finally {
      os.close();
    }
  }
  
  public static void copy(InputStream is, OutputStream os) throws IOException {
    int i;
    byte[] buffer=new byte[1024];
    while((i=is.read(buffer))!=-1) {
      os.write(buffer, 0, i);
    }
  }
  
  /**
   * Deletes the target first because renameTo may fail when the destination already exists.
   */
  public static void rename(File oldName, File newName) {
    File file=oldName;
    newName.delete();
    file.renameTo(newName); 
  }
  
  /**
   * Reads exactly 32 hex digits as 16 bytes, two digits per byte. Shorter text throws, and
   * characters past 32 are ignored.
   */
  public byte[] getByte(String text) {
    byte [] bt = new byte[16];
    for (int i = 0; i < bt.length; i++) {
      bt[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return bt;
  }
  
  public String asHex(byte buf[])
  {
    if(buf == null)return null;
    char[] chars = new char[2 * buf.length];
    for (int i = 0; i < buf.length; ++i)
    {
        // The high nibble comes first, so byte 0x3C becomes "3c"; masking with 0xF0 before the
        // shift keeps negative bytes in range.
        chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
        chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
    }
    return new String(chars);
  }
}
