/*
 * Derives a password from a key file, uses it through TokenReader to decrypt a properties file,
 * and returns that file's "lucene.key" entry. If either file is null, or the entry is absent, the
 * result is the string "0".
 */
package de.jallezo.lucene;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EncryptionUtil {
    @Autowired
    private TokenReader tokenReader;

    public String getLuceneKey(File conf, File key) throws IOException, GeneralSecurityException {
        String theKey = null;
        String storeKey = null;

        InputStream isKey = null;
        InputStream isConf = null;

        try {

            if (key != null && conf != null) {
                isKey = new FileInputStream(key);

                // The same 128-byte buffer is filled by three successive reads, and the read
                // counts are not kept. The password is therefore the Base64 text of whatever the
                // buffer holds after the third read, and bytes a short file doesn't reach keep
                // earlier content or zero.
                byte[] b = new byte[128];
                isKey.read(b);
                isKey.read(b);
                isKey.read(b);
                
                storeKey = new String(Base64.getEncoder().encode(b));

                isConf = new FileInputStream(conf);

                Properties token = tokenReader.getToken(isConf,storeKey);

                theKey = token.getProperty("lucene.key");

                if (isConf != null) {
                    isConf.close();
                }
            }

        } finally {
            // Both streams are closed even when reading or decryption throws, and exceptions from
            // close are swallowed so the original exception propagates.
            closeQuitly(isConf);
            closeQuitly(isKey);
        }

        return theKey != null ? theKey : "0";
    }

    private void closeQuitly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception exc) {
                // nop
            }
        }
    }
}
