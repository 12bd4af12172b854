/*
 * Encrypts and decrypts short strings with a JCE DES cipher and carries the ciphertext as text
 * through Base64Utils. encrypt and decrypt take the charset, transformation, key text and IV text
 * as arguments and throw on any failure. The Default variants fix these to UTF-8,
 * DES/CBC/PKCS5Padding and one literal used as both key and IV, and turn failures into a logged
 * null. A value from encrypt only decrypts when all five settings match.
 */
package com.rendara.util;

import com.rendara.util.wifi.Base64Utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESPasswordUtils {


	public static String decrypt(String password,String charSetCode,String transformation,String keyDecript,String keyInit)
			throws Exception {
		byte[] bytes = keyDecript.getBytes(charSetCode);
		// The key is the raw charset bytes of keyDecript. DES works on 8-byte blocks, so in CBC
		// mode an IV of any other length makes init throw.
		Key key = new SecretKeySpec(bytes, "DES");
		Cipher cipher = Cipher.getInstance(transformation);
		IvParameterSpec iv = new IvParameterSpec(keyInit.getBytes(charSetCode));
		// The IV is built in every case but is passed only when the transformation contains CBC. A
		// mode such as ECB takes no IV and is initialised with the key alone.
		if (transformation.contains("CBC")) {
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		// Decryption reverses encrypt step by step: Base64Utils.decode, then cipher, then the
		// bytes are read back with the same charset.
		byte[] source = Base64Utils.decode(password);
		byte[] decrypted = cipher.doFinal(source);
		String result = new String(decrypted, charSetCode);
		return result;
	}

	public static String encrypt(String password,String charset,String transformation,String keyDecript,String keyInit) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		byte[] bytes = keyDecript.getBytes(charset);
		Key key = new SecretKeySpec(bytes,"DES");
		IvParameterSpec iv = new IvParameterSpec(keyInit.getBytes(charset));
		if(transformation.contains("CBC")){
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		}else{
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}
		byte[] source = password.getBytes(charset);
		byte[] encrypted = cipher.doFinal(source);
		return Base64Utils.encode(encrypted);
	}

	public static String decryptDefault(String password)  {
		String decriptPassword = null;

		try {
			// Any exception from decoding, padding or key setup is caught, so callers get null
			// rather than an exception and must check for it.
			decriptPassword = decrypt(password,"utf-8","DES/CBC/PKCS5Padding","YOUR_KEY","YOUR_KEY");
		} catch (Exception e) {
			QLog.debug("解密失败："+e.toString());
			e.printStackTrace();
		}
		return decriptPassword;
	}

	public static String encryptDefault(String password) {
		String encriptPassword = null;
		try {
			encriptPassword = encrypt(password,"utf-8","DES/CBC/PKCS5Padding","YOUR_KEY","YOUR_KEY");
		} catch (Exception e) {
			QLog.debug("加密失败："+e.toString());
			e.printStackTrace();
		}
		return encriptPassword;

	}

	
	
}
