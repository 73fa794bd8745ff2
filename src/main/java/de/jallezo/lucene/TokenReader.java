/*
 * Decrypts a password-encrypted token with the Bouncy Castle provider and parses the plain text as
 * Java properties. The File overload opens the file and delegates to the stream overload, which
 * reads the whole stream into memory before decrypting it.
 */
package de.jallezo.lucene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.stereotype.Service;

@Service
public class TokenReader {

    static {
        // The provider is registered in the static initializer so that "BC" can be looked up by
        // name before any decrypt call runs.
        Security.addProvider(new BouncyCastleProvider());
    }

    private String algorithm = "PBEWITHSHA1AND128BITAES-CBC-BC";

    public Properties getToken(File token, String password) throws Exception {
        Properties retVal = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(token);

            retVal = getToken(inputStream,password);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exc) {
                    // nop
                }
            }
        }

        return retVal;
    }

    public Properties getToken(InputStream inputStream, String password) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];

        int c = 0;
        // Copying stops when read returns -1. The stream is read but not closed here, so the
        // caller still owns it.
        while ((c = inputStream.read(buffer)) > -1) {
            outputStream.write(buffer, 0, c);
        }

        outputStream.close();

        byte[] decrypt = decrypt(outputStream.toByteArray(), password);

        Properties properties = new Properties();

        properties.load(new ByteArrayInputStream(decrypt));

        return properties;
    }

    private byte[] decrypt(byte[] byteArray, String password) throws GeneralSecurityException {
        // Salt and iteration count are fixed, so the derived key depends only on the password. The
        // encrypting side must use the same 20-byte salt and an iteration count of 1.
        byte[] salt = new byte[20];

        SecretKeyFactory secretKeyFact = SecretKeyFactory.getInstance(algorithm, "BC");

        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, 1);

        Cipher cipher = Cipher.getInstance(algorithm, "BC");

        cipher.init(Cipher.DECRYPT_MODE, secretKeyFact.generateSecret(pbeKeySpec));

        // doFinal throws a GeneralSecurityException if the decrypted padding is invalid.
        return cipher.doFinal(byteArray);
    }
}
