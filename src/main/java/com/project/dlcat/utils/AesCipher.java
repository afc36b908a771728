/*
 * AES helpers that turn text into Base64 ciphertext and back, using the bytes of the key string as
 * the raw key and the provider's default AES transformation.
 */
package com.project.dlcat.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/***
 *  AES加密/解密工具
 */
public class AesCipher {

    /**
     * 加密成字符串
     */
    public static String encrypt(String key, String plainText) {
        byte[] encrypted = null;
        try {
            // The key string's bytes become the AES key, so their count must be a valid AES key
            // length (16, 24 or 32) or init fails.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output and ends it with a newline, so the returned text may
        // contain line breaks.
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }

    /**
     * 解密字符串
     */
    public static String decrypt(String key, String cipherText) throws UnsupportedEncodingException {
        byte[] clearText = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            clearText = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            // Any failure, such as a wrong key, bad Base64 or bad padding, is printed and produces
            // null instead of an exception.
            return new String(clearText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
