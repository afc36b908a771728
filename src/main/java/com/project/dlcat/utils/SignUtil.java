/*
 * Protects API traffic. encrypt normalizes text, Base64-encodes it, AES-encrypts it with aesKey
 * and normalizes the result. sign and hashWithSalt wrap text in a salt on both sides and
 * hex-encode its digest. decrypt reverses the response path with decryptKey and restores escaped
 * characters, and verifySign compares a signature field with a salted hash of another field.
 */
package com.project.dlcat.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名相关算法
 */
public class SignUtil {
    private static String aesKey = "";
    private static String encryptSalt = "";
    private static String decryptKey = "";
    private static String signSalt = "";

    /**
     * 验证签名
     */
    public static boolean verifySign(JSONObject data) throws JSONException {
        // getString throws JSONException if either field is missing, and the comparison is exact
        // and case-sensitive against digestHex's lowercase hex.
        String sign = data.getString("");
        String verify = hashWithSalt(data.getString(""));
        return sign.equals(verify);
    }

    /**
     * 请求参数加密
     */
    public static String encrypt(String content) {
        // The inner normalize runs on the Base64 text; the outer one runs on the AES output, whose
        // DEFAULT Base64 may contain line breaks.
        String encryptContent = AesCipher.encrypt(aesKey, normalize(base64Encode(content)));
        return normalize(encryptContent);
    }

    /**
     * 请求参数签名
     */
    public static String sign(String content) {
        String sign = "";
        try {
            // The salt goes on both ends of the normalized content; any failure returns an empty
            // signature instead of throwing.
            content = encryptSalt + normalize(content) + encryptSalt;
            sign = digestHex(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 解密
     */
    public static String decrypt(String content) {
        try {
            // A null from AesCipher.decrypt throws on getBytes and is caught, so every failure
            // returns an empty string.
            return unescapeUnicode(new String(Base64.decode(
                    AesCipher.decrypt(decryptKey, content).getBytes(), Base64.NO_WRAP)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String hashWithSalt(String content) {
        String hash = null;
        try {
            // Same salting as sign, but with signSalt and no normalization; returns null on
            // failure.
            content = signSalt + content + signSalt;
            hash = digestHex(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * 计算摘要
     * @param plainText 明文
     * @return 16进制小写字符串
     */
    public static String digestHex(String plainText) {
        MessageDigest md = null;
        try {
            // If the algorithm is unavailable, the whole process exits with status -1.
            md = MessageDigest.getInstance("");
            md.reset();
            md.update(plainText.getBytes(""));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = md.digest();
        StringBuffer hexBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to the range 0..255 first, so byte -1 becomes ff, while byte 10
            // becomes a and takes the one-character branch.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                hexBuff.append("").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                hexBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return hexBuff.toString().toLowerCase();
    }

    /**
     * 将匹配到的十六进制编码还原为字符
     */
    public static String unescapeUnicode(String unicodeString) {
        String newUnicodeString = unicodeString;
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(unicodeString);
        while (matcher.find()) {
            // Group 2 is parsed as hex, so 41 gives 65, the character A. replace then swaps every
            // occurrence of group 1 in the result.
            String oldGroupString = matcher.group(1);
            String newGroupString = matcher.group(2);
            int decimal = Integer.parseInt(newGroupString, 16);
            char character = (char) decimal;
            newUnicodeString = newUnicodeString.replace(oldGroupString, character+ "");
        }
        return newUnicodeString;
    }

    /**
     * base64编码
     */
    private static String base64Encode(String src) {
        // NO_WRAP keeps the encoding on one line; the bytes come from the platform default
        // charset.
        return Base64.encodeToString(normalize(src).getBytes(), Base64.NO_WRAP);
    }

    /**
     * 将匹配到的内容替换为空格, null 返回空串
     */
    private static String normalize(String str) {
        if (str != null) {
            Pattern p = Pattern.compile("");
            Matcher m = p.matcher(str);
            String dest = m.replaceAll(" ");
            return dest;
        } else {
            return "";
        }
    }
}
