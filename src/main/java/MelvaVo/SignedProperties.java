/*
 * Reads and writes a line-based key=value text format into a ViewState3, and signs or verifies
 * strings with DSA keys held as hex text. When loading, each value is turned back into an object
 * through Base64 and Java serialization where possible and otherwise kept as text, and the
 * SignCode line fills state.flags with one bit per key. Storing does the reverse and appends the
 * flag bits. The static KeyFactory and KeyPairGenerator set up when the class loads serve both key
 * generation and key decoding.
 */
package MelvaVo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SignedProperties
{
    private static KeyPairGenerator keyPairGenerator;
    private static KeyFactory keyFactory;

    /**
     * A failure here is only printed, and any field not yet assigned stays null.
     */
    static
    {
        try
        {
            keyFactory = KeyFactory.getInstance("DSA");
            keyPairGenerator = KeyPairGenerator.getInstance("DSA");
            SecureRandom random = new SecureRandom();
            byte seed[] = random.generateSeed(16);
            SecureRandom fixedRandom = new SecureRandom(seed);
            // Keys are 1024-bit DSA, drawn from a SecureRandom seeded with 16 bytes from a
            // separate SecureRandom.
            keyPairGenerator.initialize(1024, fixedRandom);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private SignedProperties()
    {
    }

    private static void writeKeyPairFile(String filePath)
    {
        try
        {
            FileWriter fw = new FileWriter(filePath);
            writeKeyPair(fw);
            fw.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes public=<hex> and private=<hex> on two lines with no trailing newline. The hex is of
     * the X.509 and PKCS#8 encodings that decodePublicKey and decodePrivateKey read back.
     */
    private static void writeKeyPair(Writer writer)
    {
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        byte[] publicKey = keyPair.getPublic().getEncoded();
        byte[] privateKey = keyPair.getPrivate().getEncoded();
        try
        {
            writer.write("public=" + HexCodec.encode(publicKey));
            writer.write("\nprivate=" + HexCodec.encode(privateKey));
            writer.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 holds the public key and index 1 the private key, each as hex of its encoded form.
     */
    private static String[] generateKeyStrings()
    {
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        byte[] publicKey = keyPair.getPublic().getEncoded();
        byte[] privateKey = keyPair.getPrivate().getEncoded();

        String[] keyStrings = new String[2];
        keyStrings[0] = HexCodec.encode(publicKey);
        keyStrings[1] = HexCodec.encode(privateKey);
        return keyStrings;
    }

    ////
    //// Signing and loading methods
    ////
    public static String sign(String value, String privateKeyStr) throws GeneralSecurityException
    {
        // getBytes uses the platform default charset, so the verifier must encode the same text
        // the same way for the signature to match.
        return sign(value.getBytes(), privateKeyStr);
    }

    private static String sign(byte[] body, String privateKeyStr) throws GeneralSecurityException
    {
        // The key string is hex of a PKCS#8 encoding, as produced by generateKeyStrings; the
        // result is the hex of the DSA signature bytes.
        byte[] privateKeySerial = HexCodec.decode(privateKeyStr);
        PrivateKey privateKey = decodePrivateKey(privateKeySerial);
        Signature instance = Signature.getInstance("DSA");
        instance.initSign(privateKey);
        instance.update(body);
        byte[] signature = instance.sign();
        String hexSignature = HexCodec.encode(signature);
        return hexSignature;
    }

    public static boolean verify(String body, String signature, String publicKeyStr)
            throws GeneralSecurityException
    {
        // A mismatched signature returns false; a key that cannot be decoded raises
        // InvalidKeySpecException.
        return verify(body.getBytes(), signature, publicKeyStr);
    }

    private static boolean verify(byte[] body, String signature, String publicKeyStr)
            throws GeneralSecurityException
    {
        byte[] signatureSerial = HexCodec.decode(signature);
        byte[] publicKeySerial = HexCodec.decode(publicKeyStr);
        PublicKey publicKey = SignedProperties.decodePublicKey(publicKeySerial);
        Signature instance = Signature.getInstance("DSA");
        instance.initVerify(publicKey);
        instance.update(body);
        return instance.verify(signatureSerial);
    }

    private static PublicKey decodePublicKey(byte encodedKey[]) throws InvalidKeySpecException
    {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        return keyFactory.generatePublic(keySpec);
    }

    private static PrivateKey decodePrivateKey(byte encodedKey[]) throws InvalidKeySpecException
    {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Falls back to toString when serialization fails, such as for an object that is not
     * Serializable, and to the empty string if toString throws too.
     */
    private static String serialize(Object obj)
    {
        try
        {
            Serializable ser = (Serializable) obj;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(ser);
            oout.close();
            return Base64Codec.encode(bout.toByteArray());
        }
        catch (Exception e)
        {
            try
            {
                return obj.toString();
            }
            catch (Exception ex)
            {
                return "";
            }
        }
    }

    private static Object deserialize(String value) throws Exception
    {
        // A length that is not a multiple of four cannot be whole Base64, so it is rejected before
        // decoding and load keeps the text as is; for example, abc (length 3) stays the string
        // abc.
        if ((value.length() % 4) != 0)
        {
            throw new java.lang.Exception();
        }
        else
        {
            byte[] bytes = Base64Codec.decode(value);
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            ObjectInputStream oin = new ObjectInputStream(bin);
            Object result = oin.readObject();
            oin.close();
            return result;
        }
    }

    public static ViewState3 load(InputStream instream) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(instream));
        ViewState3 state = new ViewState3();
        String line;
        String sig = null;
        int idx;
        while ((line = in.readLine()) != null)
        {
            if (line.trim().indexOf('#') == 0 || "".equals(line.trim()))
            {
                continue;
            }

            String key;
            String value;
            // Only an = after the first character splits the line. A line with no =, or one
            // starting with = such as =x, becomes a whole key with an empty value, which is how
            // store writes unflagged keys.
            if ((idx = line.indexOf('=')) > 0)
            {
                key = line.substring(0, idx).trim();
                value = line.substring(idx + 1).trim();
            }
            else
            {
                key = line.trim();
                value = "";
            }

            // Signature sets the state title; SignCode holds the hex flag bits, which are decoded
            // after every line has been read.
            if ("Signature".equals(key))
            {
                state.title = value;
            }
            else if ("SignCode".equals(key))
            {
                sig = value.trim();
            }
            else //regular property; kept as plain text if it does not deserialize
            {
                try
                {
                    state.put(key, deserialize(value));
                }
                catch (Exception e)
                {
                    state.put(key, value);
                }
            }
        }

        // Decoding waits until all properties are in the state because one bit is read per key;
        // input with no SignCode line is marked mode 1.
        if (sig != null)
        {
            decodeSignatureBits(state, sig);
        }
        else
        {
            state.mode = 1;
        }
        return state;
    }

    public static String store(ViewState3 state, boolean privateFlag, boolean stripSignCode)
            throws Exception
    {
        Iterator iter = state.getKeys().iterator();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Writer out = new OutputStreamWriter(bout);

        while (iter.hasNext())
        {
            String key = (String) iter.next();
            // Without privateFlag, unflagged keys are written bare and their values are dropped.
            if (!privateFlag && !state.isFlagged(key))
            {
                out.write(key);
            }
            else
            {
                Object obj = state.get(key);
                // String values stay plain text unless LicenseSigner is initialized; anything else
                // is serialized so that deserialize can restore it.
                if (!(obj instanceof String) || LicenseSigner.isInitialized())
                {
                    obj = serialize(obj);
                }
                String keyvalue = key + "=" + obj;
                out.write(keyvalue);
            }
            out.write('\n');
        } //while


        // SignCode is left out only when stripping is requested and the state is in mode 1, the
        // mode load gives to input without SignCode.
        if (!stripSignCode || state.mode != 1)
        {
            String sig = encodeSignatureBits(state);
            out.write("SignCode=" + sig);
            out.write('\n');
        }

        out.flush();
        out.close();

        return bout.toString();
    }

    private static String encodeSignatureBits(ViewState3 state)
    {
        List bits = state.flags;
        int totalBits = bits.size();
        // Rounds up to whole bytes: 10 flags give 10/8 = 1, plus 1 for the remainder, so 2 bytes.
        int totalBytes = totalBits / 8 + (totalBits % 8 > 0 ? 1 : 0);
        byte signatureBytes[] = new byte[totalBytes];
        int i;
        for (i = 0; i < signatureBytes.length; i++)
        {
            signatureBytes[i] = (byte) 0;
        }
        // Flag i sets bit i%8 of byte i/8, lowest bit first; with flags true at 0 and 9, byte 0
        // becomes 1 and byte 1 becomes 2.
        for (i = 0; i < totalBits; i++)
        {
            boolean flag = ((Boolean) bits.get(i)).booleanValue();
            if (flag)
            {
                int idx = i / 8;
                byte mask = (byte) (1 << (i % 8));
                signatureBytes[idx] |= mask;
            }
        }
        String hexSignatureBits = HexCodec.encode(signatureBytes);
        return hexSignatureBits;
    }

    private static void decodeSignatureBits(ViewState3 state, String str)
    {
        byte signatureBytes[] = HexCodec.decode(str);
        Vector flags = new Vector();
        // Bit i is paired with the i-th key, so the decoded bytes must cover the key count divided
        // by 8, rounded up.
        for (int i = 0; i < state.getKeys().size(); i++)
        {
            int idx = i / 8;
            byte mask = (byte) (1 << (i % 8));
            if ((signatureBytes[idx] & mask) != 0)
                flags.add(Boolean.TRUE);
            else
                flags.add(Boolean.FALSE);
        }
        state.flags = flags;
    }
}
