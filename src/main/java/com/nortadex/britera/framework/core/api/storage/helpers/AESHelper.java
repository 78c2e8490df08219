/*
 * Generates random 128-bit AES keys and converts UTF-8 text to Base64 ciphertext and back through
 * the Bouncy Castle provider; decrypt needs the same key bytes that encrypt used.
 */
package com.nortadex.britera.framework.core.api.storage.helpers;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.StringUtils;

public final class AESHelper {

    private static final String AES_MODE = "AES/ECB/PKCS7Padding";

    public byte[] generateKey() {
        SecureRandom secureRandom = new SecureRandom();

        byte[] outputBytes = new byte[16];
        secureRandom.nextBytes(outputBytes);

        return outputBytes;
    }

    public String encrypt(byte[] key, String plainText) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance(AES_MODE, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);


        // PKCS7 padding rounds the UTF-8 bytes up to whole 16-byte blocks: 5 bytes of text become
        // 16 bytes, and exactly 16 become 32.
        byte[] encVal = cipher.doFinal(StringUtils.getBytesUtf8(plainText));

        return Base64.encodeToString(encVal, Base64.DEFAULT);
    }

    public String decrypt(byte[] key, String toDecrypt) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance(AES_MODE, "BC");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        // A different key or altered text can make doFinal throw.
        byte[] decodedValue = Base64.decode(toDecrypt, Base64.DEFAULT);
        return StringUtils.newStringUtf8(cipher.doFinal(decodedValue));
    }
}
