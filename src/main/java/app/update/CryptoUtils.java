/*
 * AES encryption and decryption, HMAC-SHA256 request signing and Base64 output for the update
 * client. sign joins the sorted parameters with the body bytes, HMACs them with the key and
 * Base64-encodes the digest. encryptAes and decryptAes are a pair. For modes other than ECB,
 * encryption prepends the cipher's IV to the ciphertext, and decryption splits off the first 16
 * bytes as that IV.
 */
package app.update;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static String concatSortedParams(Map<String, String> kvs) {
        // Sorting the keys makes the result independent of map iteration order. For example, {b=2,
        // a=1} gives "a1b2", with no separators between keys and values.
        List<String> keys = new ArrayList<>(kvs.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(kvs.get(key));
        }
        return sb.toString();
    }

    public static byte[] encryptAes(byte[] data, String key, String cipherMode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(cipherMode);
        // The key string's bytes are the raw AES key, so their length must be 16, 24 or 32 or init
        // throws InvalidKeyException.
        SecretKeySpec secKey = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        byte[] cs = cipher.doFinal(data);
        if ("AES/ECB/PKCS5Padding".equals(cipherMode)) {
            return cs;
        } else {
            // In a mode that uses an IV, the cipher picks one during init. Placing it in front
            // lets decryptAes recover it; for example, a 16-byte IV and 32 bytes of ciphertext
            // give a 48-byte result.
            byte[] iv = cipher.getIV();
            byte[] result = new byte[iv.length + cs.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cs, 0, result, iv.length, cs.length);

            return result;
        }
    }

    public static byte[] decryptAes(byte[] data, String key, String cipherMode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(cipherMode);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        if ("AES/ECB/PKCS5Padding".equals(cipherMode)) {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } else {
            // Data shorter than 16 bytes cannot even hold the IV prefix that encryptAes writes.
            if (data.length < 16) {
                throw new IllegalBlockSizeException("crypted data size error");
            }
            // 16 is the AES block size, which is also the IV length encryptAes prepends for CBC.
            byte[] ivData = new byte[16];
            System.arraycopy(data, 0, ivData, 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivData));

            byte[] cipherText = new byte[data.length - 16];
            System.arraycopy(data, 16, cipherText, 0, data.length - 16);
            return cipher.doFinal(cipherText);
        }
    }

    public static byte[] hmacSha256(byte[] data, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(keySpec);
        return sha256_HMAC.doFinal(data);
    }

    public static String sign(Map<String, String> params, String signKey, byte[] data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] paramBytes = concatSortedParams(params).getBytes("UTF-8");
        // A null or empty body signs the parameter string alone.
        if(data != null && data.length > 0) {
            byte[] tmp = new byte[paramBytes.length + data.length];
            System.arraycopy(paramBytes, 0, tmp, 0, paramBytes.length);
            System.arraycopy(data, 0, tmp, paramBytes.length, data.length);
            paramBytes = tmp;
        }
        byte[] signatureBuffer = hmacSha256(paramBytes, signKey);
        return toBase64(signatureBuffer);
    }

    public static String toBase64(byte[] data) {
        // NO_WRAP keeps the signature on one line, so it can go into a URL query parameter.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
