/*
 * Keeps RSA key pairs in the Android Keystore under string aliases and uses them to wrap and
 * unwrap small byte arrays such as keys. A pair must exist for an alias, made by
 * generateAndSaveKeyPairInKeystore, before either encrypt or decrypt is called with that alias.
 * Encryption uses the certificate's public key and decryption the private key, so bytes wrapped
 * under an alias can be unwrapped only while that alias keeps the same pair.
 */
package com.nortadex.britera.framework.core.api.storage.helpers;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public final class RSAHelper {

    private static final String AndroidKeyStore = "AndroidKeyStore";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * Cached keystore, created and loaded on first use by getKeyStore and reused by every later
     * call.
     */
    private KeyStore keyStore;

    private KeyStore getKeyStore() throws Exception {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(AndroidKeyStore);
            // The Android Keystore must be loaded before any lookup, and it takes no stream or
            // password.
            keyStore.load(null);
        }
        return keyStore;
    }

    public Boolean doesKeyPairExistInKeyStore(String keyName) throws Exception {
        return getKeyStore().containsAlias(keyName);
    }

    public void generateAndSaveKeyPairInKeystore(String keyName, Boolean isProtected, Context context) throws Exception {
        getKeyStore();
        // A pair is made when the alias is missing, and always when isProtected is true, which
        // replaces the stored pair so data wrapped under the old one can no longer be unwrapped.
        if (!getKeyStore().containsAlias(keyName) || isProtected) {

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid from now for 30 years.
            end.add(Calendar.YEAR, 30);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(keyName)
                    .setSubject(new X500Principal("CN=" + keyName))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator keyPairGenerator;
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyPairGenerator.initialize(spec);

            // Generating the pair also stores it in the keystore under the alias, so the returned
            // pair is not kept.
            keyPairGenerator.generateKeyPair();
        }
    }

    public byte[] encryptWithKeyFromKeyStore(String keyName, byte[] key) throws Exception {
        // The alias must already hold a key pair; otherwise no entry is found and the method
        // fails.
        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(keyName, null);

        Cipher cipher = getCipherForRSA();
        cipher.init(Cipher.ENCRYPT_MODE, keyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, cipher);
        cipherOutputStream.write(key);
        // Closing runs the final cipher step, so the output is complete only after close; with
        // PKCS#1 padding the input must be at least 11 bytes shorter than the key modulus, which a
        // 16-byte key meets.
        cipherOutputStream.close();

        return outputStream.toByteArray();
    }

    public byte[] decryptWithKeyFromKeyStore(String keyName, byte[] encryptedKey) throws Exception {
        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(keyName, null);

        Cipher cipher = getCipherForRSA();
        cipher.init(Cipher.DECRYPT_MODE, keyEntry.getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encryptedKey), cipher);
        // Bytes are read one at a time until the stream reports -1, then copied into an array of
        // the exact length.
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }
        return bytes;
    }

    private Cipher getCipherForRSA() throws Exception {
        Cipher cipher;
        // Below Android 6.0 (API 23) the OpenSSL provider handles this padding mode; from then on
        // the keystore's BC workaround provider does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");
        } else {
            cipher = Cipher.getInstance(RSA_MODE, "AndroidKeyStoreBCWorkaround");
        }

        return cipher;
    }
}
