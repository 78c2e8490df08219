/*
 * Stand-in for the Android Keystore of a device: the JCA providers "AndroidKeyStore" (KeyStore and
 * the RSA KeyPairGenerator taking a KeyPairGeneratorSpec) and "AndroidKeyStoreBCWorkaround" (the
 * RSA/ECB/PKCS1Padding Cipher for keystore keys), which a device's system keystore service backs
 * and a host JVM (Robolectric) lacks. Only what the framework's RSAHelper calls. Keys are plain
 * RSA keys kept in memory for the life of the provider (a "device" lasts as long as the host keeps
 * it registered); the cipher work is done by the JDK's SunJCE. The host registers it with
 * install() before the app starts.
 */
package standin.keystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;

public final class AndroidKeyStoreStandIn extends Provider {

    private static final long serialVersionUID = 1L;

    /** Key pairs by alias, shared by the KeyStore and the KeyPairGenerator of this provider. */
    private final transient Map<String, KeyPair> keys = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Android Keystore stand-in (keys in memory)");
        final AndroidKeyStoreStandIn provider = this;
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(final Object constructorParameter) {
                return new Store(provider.keys);
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(final Object constructorParameter) {
                return new Generator(provider.keys);
            }
        });
    }

    /**
     * Registers a fresh keystore (no keys), replacing one registered before: "AndroidKeyStore" and
     * "AndroidKeyStoreBCWorkaround".
     */
    public static synchronized void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStoreBCWorkaround");
        Security.addProvider(new AndroidKeyStoreStandIn());
        Security.addProvider(new CipherProvider());
    }

    /** "AndroidKeyStoreBCWorkaround": the cipher applied to keystore keys. */
    private static final class CipherProvider extends Provider {
        private static final long serialVersionUID = 1L;

        CipherProvider() {
            super("AndroidKeyStoreBCWorkaround", "1.0", "Android Keystore cipher stand-in");
            putService(new Service(this, "Cipher", "RSA/ECB/PKCS1Padding", RsaCipher.class.getName(), null, null) {
                @Override
                public Object newInstance(final Object constructorParameter) {
                    return new RsaCipher();
                }
            });
        }
    }

    /** The certificate of a key entry: only its public key is used. */
    private static final class KeyCertificate extends Certificate {
        private static final long serialVersionUID = 1L;
        private final PublicKey publicKey;

        KeyCertificate(final PublicKey publicKey) {
            // The type is given as X.509, but this is not an X509Certificate and getEncoded
            // returns the public key's own encoding rather than a certificate's DER; on a device
            // the entry holds a self-signed X509Certificate, so a cast to X509Certificate that
            // works there fails here.
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        /**
         * Both verify methods check nothing and accept any key, where a real certificate checks
         * its signature and throws on a mismatch.
         */
        @Override
        public void verify(final PublicKey key) {
        }

        @Override
        public void verify(final PublicKey key, final String sigProvider) {
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + publicKey.getAlgorithm() + "]";
        }
    }

    public static final class Store extends KeyStoreSpi {
        private final Map<String, KeyPair> keys;

        Store(final Map<String, KeyPair> keys) {
            this.keys = keys;
        }

        @Override
        public void engineLoad(final InputStream stream, final char[] password) {
        }

        @Override
        public void engineStore(final OutputStream stream, final char[] password) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineContainsAlias(final String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(final String alias, final KeyStore.ProtectionParameter protParam) {
            final KeyPair pair = keys.get(alias);
            return pair == null ? null
                    : new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{new KeyCertificate(pair.getPublic())});
        }

        @Override
        public Key engineGetKey(final String alias, final char[] password) {
            // The private key is a plain SunRsaSign key whose encoding can be read and which works
            // with any provider, while a device keystore's private key cannot be exported
            // (getEncoded gives null) and is usable only through keystore-backed services.
            final KeyPair pair = keys.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(final String alias) {
            final Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(final String alias) {
            final KeyPair pair = keys.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(final String alias) {
            // Always null here; the device keystore reports when the entry was made.
            return null;
        }

        /**
         * Both setKeyEntry forms and setCertificateEntry are refused in this stub, while the
         * device keystore accepts a private key with its certificate chain and also
         * certificate-only entries.
         */
        @Override
        public void engineSetKeyEntry(final String alias, final Key key, final char[] password, final Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(final String alias, final Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(final String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(final String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(final String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(final Certificate cert) {
            return null;
        }
    }

    /** Makes an RSA pair (2048 bits unless the spec says otherwise) and keeps it under the spec's alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private final Map<String, KeyPair> keys;
        private KeyPairGeneratorSpec spec;

        Generator(final Map<String, KeyPair> keys) {
            this.keys = keys;
        }

        @Override
        public void initialize(final int keysize, final SecureRandom random) {
            throw new UnsupportedOperationException("initialize with a KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("KeyPairGeneratorSpec expected: " + params);
            }
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                final KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                final KeyPair pair = rsa.generateKeyPair();
                keys.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** RSA/ECB/PKCS1Padding done by SunJCE. */
    public static final class RsaCipher extends CipherSpi {
        private final Cipher cipher;

        RsaCipher() {
            try {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineSetMode(final String mode) {
        }

        @Override
        protected void engineSetPadding(final String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(final int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(final int opmode, final Key key, final SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params, final SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(final int opmode, final Key key, final AlgorithmParameters params, final SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(final byte[] input, final int inputOffset, final int inputLen) {
            return cipher.update(input == null ? new byte[0] : input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(input == null ? new byte[0] : input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(final byte[] input, final int inputOffset, final int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(final byte[] input, final int inputOffset, final int inputLen, final byte[] output, final int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
