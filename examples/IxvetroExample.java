/*
 * Runs one round trip through the Ixvetro provider: it registers the provider, encrypts the UTF-8
 * bytes of the first argument with a freshly generated AES key in CBC mode with PKCS5 padding,
 * decrypts them with a second cipher, and hashes the original bytes with SHA-1. The encrypting
 * cipher's parameters are carried over to the decrypting one, so decryption must come after
 * encryption. The results are printed as hex and text.
 */
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.ixvetro.jce.provider.Ixvetro;

/**
 * Encrypts the text given on the command line with AES/CBC from Ixvetro, decrypts it again and
 * prints its SHA-1 digest. Run after "mvn -B test" as
 * java -cp target/classes examples/IxvetroExample.java "some text"
 */
public class IxvetroExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java -cp target/classes examples/IxvetroExample.java \"some text\"");
            return;
        }
        // Registering the provider is what lets the getInstance calls below find it under the name
        // "Ixvetro"; without it they fail.
        Security.addProvider(new Ixvetro());
        byte[] text = args[0].getBytes(StandardCharsets.UTF_8);

        SecretKey key = KeyGenerator.getInstance("AES", "Ixvetro").generateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        // No IV is passed, so whatever IV the cipher uses must be read back from it after
        // encryption.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(text);
        // These parameters carry the IV that decryption must reuse; decrypting without them would
        // not give back the plaintext.
        AlgorithmParameters params = cipher.getParameters();

        // A fresh instance is used, so the encrypting cipher's state is not reused.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        byte[] decrypted = cipher.doFinal(encrypted);

        // The digest is taken over the original text, not the ciphertext.
        byte[] digest = MessageDigest.getInstance("SHA-1", "Ixvetro").digest(text);
        System.out.println("ciphertext: " + hex(encrypted));
        System.out.println("decrypted:  " + new String(decrypted, StandardCharsets.UTF_8));
        System.out.println("SHA-1:      " + hex(digest));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format("%02x", b & 0xff));
        return s.toString();
    }
}
