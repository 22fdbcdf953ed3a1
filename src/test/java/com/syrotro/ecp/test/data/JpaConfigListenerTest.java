/*
 * Checks that the program's start left the H2 jdbc.* settings in system properties, then places an
 * SM4CBC ciphertext and afterwards a Blowfish ciphertext in jdbc.password and runs the listener
 * again, expecting the plaintext each time. The jdbc.password.encodeSM flag picks the cipher the
 * listener decodes with. The finally block puts back the start's password and clears the flag for
 * other tests.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.framework.cons.JdbcConst;
import com.syrotro.ecp.framework.jpa.JpaConfigListener;
import com.syrotro.ecp.framework.security.Blowfish;
import com.syrotro.ecp.framework.util.SM4CBCUtil;
import com.syrotro.ecp.test.EcpTestApp;

import org.junit.Test;

/**
 * JpaConfigListener (run by the program's start) loaded the jdbc.* settings; run again, it
 * decrypts an SM4CBC-encoded and a Blowfish-encoded password in place.
 */
public class JpaConfigListenerTest {

	@Test
	public void settingsLoadedAndPasswordsDecoded() {
		EcpTestApp.start();
		assertEquals("org.h2.Driver", System.getProperty("jdbc.driver"));
		assertTrue(System.getProperty("jdbc.url").startsWith("jdbc:h2:"));

		String password = System.getProperty("jdbc.password");
		try {
			// Encodes with the same key constant the listener decodes with, so the round trip
			// should yield s3cret.
			String sm4 = SM4CBCUtil.encodeStr(JdbcConst.JDBC_PASSWD_ENCODE_KEY, "s3cret");
			assertTrue(sm4.startsWith("sm4cbc"));
			System.setProperty("jdbc.password.encodeSM", "true");
			System.setProperty("jdbc.password", sm4);
			new JpaConfigListener().contextInitialized(null);
			assertEquals("s3cret", System.getProperty("jdbc.password"));

			// With the flag false the listener takes the Blowfish path for the next password.
			System.setProperty("jdbc.password.encodeSM", "false");
			System.setProperty("jdbc.password", new Blowfish().encryptString("bl0wfish"));
			new JpaConfigListener().contextInitialized(null);
			assertEquals("bl0wfish", System.getProperty("jdbc.password"));
		} finally {
			// The listener overwrote jdbc.password with plaintext, so the saved start value is
			// restored here.
			System.setProperty("jdbc.password", password);
			System.clearProperty("jdbc.password.encodeSM");
		}
	}
}
