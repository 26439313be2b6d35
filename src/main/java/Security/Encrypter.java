/*
 * Encrypter holds one symmetric key as two ciphers, one set up to encrypt and one to decrypt,
 * built together in the private constructor and reused by each encrypt and decrypt call. Instances
 * come only from getDesEncrypter or getAesEncrypter. Strings go through UTF-8 bytes and MIME
 * Base64, streams through CipherOutputStream and CipherInputStream, and objects through
 * SealedObject. Static helpers list the Cipher names of installed providers and make random keys.
 */
package Security;

import FileUtilities.FileOperations;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

/**
 * Utility class to simplify encryption tasks, particularly with streams.
 */
public class Encrypter {

    public static final String DES = "DES";

    public static final String AES = "AES";

    private static final String UTF8 = "UTF8"; //$NON-NLS-1$

    private static final String CIPHER = "Cipher"; //$NON-NLS-1$

    private String mAlgorithmName;

    private Cipher mEncipher;

    private Cipher mDecipher;

    /**
     * A Cipher is initialised for one mode, so separate instances let encrypt and decrypt calls
     * interleave; doFinal resets each one to its initialised state, so every call starts fresh.
     */
    private Encrypter(final SecretKeySpec key)
    throws NoSuchAlgorithmException, NoSuchPaddingException,
    InvalidKeyException {
        mAlgorithmName = key.getAlgorithm();
        mEncipher = Cipher.getInstance(mAlgorithmName);
        mDecipher = Cipher.getInstance(mAlgorithmName);
        mEncipher.init(Cipher.ENCRYPT_MODE, key);
        mDecipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * DES uses an 8 byte key. A longer key is cut to its first 8 bytes, a
     * shorter one is padded with zero bytes.
     */
    public static Encrypter getDesEncrypter(final byte[] theKey)
    throws GeneralSecurityException {
        byte[] key = new byte[8];  // A long key's first 8 bytes.
        // A null key throws NullPointerException here, before any cipher is made.
        System.arraycopy(theKey, 0, key, 0, Math.min(theKey.length, key.length));
        return new Encrypter(new SecretKeySpec(key, DES));
    }

    public static Encrypter getAesEncrypter(final byte[] key)
    throws GeneralSecurityException {
        // The key length must be one AES accepts, such as 16, 24 or 32 bytes, or init in the
        // constructor throws InvalidKeyException.
        return new Encrypter(new SecretKeySpec(key, AES));
    }

    public String getAlgorithmName() {
        return mAlgorithmName;
    }

    public String encrypt(final String s) throws GeneralSecurityException, IOException {
        byte[] theData = encrypt(s.getBytes(UTF8));
        // The MIME encoder breaks lines every 76 characters; the MIME decoder in decrypt skips
        // them, so the two must stay paired.
        return Base64.getMimeEncoder().encodeToString(theData);
    }

    public byte[] encrypt(final byte[] v) throws GeneralSecurityException {
        return mEncipher.doFinal(v);
    }

    public String decrypt(final String v) throws GeneralSecurityException, IOException {
        byte[] theData = decrypt(Base64.getMimeDecoder().decode(v));
        return new String(theData, UTF8);
    }

    public byte[] decrypt(final byte[] v) throws GeneralSecurityException {
        return mDecipher.doFinal(v);
    }

    /** Encrypt the input stream on to the output stream */
    public void encrypt(final InputStream is, final OutputStream os) throws IOException {
        // This wrapper's close only flushes, so out.close() below still emits the final padded
        // block through doFinal but leaves the caller's stream open; dropping out.close() would
        // lose those trailing bytes.
        FilterOutputStream fos = new FilterOutputStream(os) {
            public void close() throws IOException {
                try {
                    flush();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        };
        OutputStream out = new CipherOutputStream(fos, mEncipher);
        FileOperations.copy(is, out);
        out.close();
    }

    /** Decrypt the input stream on to the output stream */
    public void decrypt(final InputStream is, final OutputStream os) throws IOException {
        // Neither stream is closed here; CipherInputStream applies doFinal when the input reaches
        // its end.
        FileOperations.copy(new CipherInputStream(is, mDecipher), os);
    }

    public SealedObject encrypt(final Object v) throws GeneralSecurityException, IOException {
        // An object that is not Serializable fails this cast with ClassCastException.
        return new SealedObject((Serializable) v, mEncipher);
    }

    public Object decrypt(final SealedObject o)
    throws GeneralSecurityException, IOException, ClassNotFoundException {
        return o.getObject(mDecipher);
    }

    /**
     * Get the names of all available Cipher implementations.
     */
    public static String[] getCryptoImpls() {
        Set result = new HashSet();
        // All providers
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            // Get services provided by each provider
            Set keys = providers[i].keySet();
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                // Provider keys may carry an attribute after a space, as in "Cipher.AES
                // SupportedModes", so only the part before it is kept; the HashSet drops names
                // found in several providers.
                String key = ((String) it.next()).split(" ")[0]; //$NON-NLS-1$

                if (key.startsWith(CIPHER + ".")) { //$NON-NLS-1$
                    result.add(key.substring(CIPHER.length() + 1));
                } else if (key.startsWith("Alg.Alias." + CIPHER + ".")) { //$NON-NLS-1$ //$NON-NLS-2$
                    // 6 + 11 = 17, the length of "Alg.Alias.Cipher.", so only the alias name
                    // remains.
                    result.add(key.substring(CIPHER.length() + 11));
                }
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public static SecretKey getRandomKey(String algorithm)
    throws GeneralSecurityException {
        return getRandomKey(algorithm, 0);
    }

    public static SecretKey getRandomKey(String algorithm, int size)
    throws GeneralSecurityException {
        KeyGenerator kg = KeyGenerator.getInstance(algorithm);
        // A size of zero or less skips init, leaving the generator at its default key size.
        if (size > 0) kg.init(size);
        return kg.generateKey();
    }

    public static void main(String[] args) {
        String[] providers = getCryptoImpls();
        for (int i = 0; i < providers.length; i++) {
            System.out.println(providers[i]);
        }
    }
}
