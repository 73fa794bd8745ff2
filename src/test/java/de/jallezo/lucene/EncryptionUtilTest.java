/*
 * Checks that EncryptionUtil, taken from a Spring context scanned over de.jallezo.lucene, reads
 * the Lucene key from a token file encrypted with a password-based AES cipher from the BC
 * provider. The test builds its own key file and token: the password is the Base64 text of the key
 * file's last 128 bytes, and the token holds a lucene.key property. It then expects the key back,
 * "0" when no files are given, and a GeneralSecurityException for a different key file.
 */
package de.jallezo.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class EncryptionUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void luceneKeyComesFromTheTokenThatTheKeyFileUnlocks() throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("de.jallezo.lucene")) {
			EncryptionUtil encryptionUtil = context.getBean(EncryptionUtil.class);

			byte[] key = new byte[384];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) (i * 31 + 5);
			}
			// Bytes 256 to 383 of the 384-byte key file, Base64-encoded, form the password, so
			// getLuceneKey has to reach the same password from the key file alone to open the
			// token.
			String password = Base64.getEncoder().encodeToString(Arrays.copyOfRange(key, 256, 384));
			String algorithm = "PBEWITHSHA1AND128BITAES-CBC-BC";
			Cipher cipher = Cipher.getInstance(algorithm, "BC");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm, "BC")
					.generateSecret(new PBEKeySpec(password.toCharArray(), new byte[20], 1)));
			File conf = write("conf", cipher.doFinal("lucene.key=4711".getBytes(StandardCharsets.ISO_8859_1)));

			assertEquals("4711", encryptionUtil.getLuceneKey(conf, write("key", key)));
			assertEquals("0", encryptionUtil.getLuceneKey(null, null));

			// A key file of all ones gives a different password, so decrypting the same token has
			// to fail.
			Arrays.fill(key, (byte) 1);
			try {
				encryptionUtil.getLuceneKey(conf, write("other", key));
				fail("token opened with another key file");
			} catch (GeneralSecurityException expected) {
				// wrong password
			}
		}
	}

	private File write(String name, byte[] content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}
}
