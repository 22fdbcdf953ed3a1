/*
 * Checks the SQL wall through the DatabaseEvent and SQLEvent implementations listed for the SPI,
 * and an SM2 round trip. For each database type the wall test clears DataBaseWallUtil's provider
 * and calls DatabaseInitEvent. It then expects the tautology reported and a parameterised query
 * passed. The SM2 test makes a key pair on the curve held by SM2.getInstance() and encrypts with
 * SM2TextEncryptor. It decrypts the result both with the encryptor and with BouncyCastle's
 * SM2Engine in C1C2C3 mode.
 */
package com.syrotro.ecp.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.framework.jpa.DatabaseEvent;
import com.syrotro.ecp.framework.sql.SQLEvent;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.security.cipher.sm.SM2;
import com.syrotro.ecp.security.cipher.sm.SM2TextEncryptor;
import com.syrotro.ecp.security.event.DatabaseInitEvent;
import com.syrotro.ecp.security.event.SQLCheckEvent;
import com.syrotro.ecp.security.util.ByteConvertUtil;
import com.syrotro.ecp.security.util.DataBaseWallUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.jpa.vendor.Database;

/**
 * The SQL wall check found through the SQLEvent / DatabaseEvent SPI, and the SM2 cipher.
 */
public class SecurityCipherTest {

	/**
	 * An always-true condition that the wall check must report for each database type.
	 */
	private static final String TAUTOLOGY = "select * from users where name = 'x' or 1=1";

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void aTautologyIsReportedByTheWallCheckOnH2AndMySql() throws Exception {
		DatabaseEvent init = find(ClassUtil.findObjectByInterface(DatabaseEvent.class), DatabaseInitEvent.class);
		SQLEvent check = find(ClassUtil.findObjectByInterface(SQLEvent.class), SQLCheckEvent.class);
		for (Database db : new Database[] { Database.H2, Database.MYSQL }) {
			// Set to null before each handleEvent, so the provider from the previous database type
			// is not left in place.
			Field provider = DataBaseWallUtil.class.getDeclaredField("wallProvider");
			provider.setAccessible(true);
			provider.set(null, null);
			init.handleEvent(db, "jdbc:test");
			List<String> violations = DataBaseWallUtil.check(TAUTOLOGY);
			assertFalse(db + ": " + violations, violations.isEmpty());
			assertTrue(DataBaseWallUtil.check("select name from users where id = ?").isEmpty());
			// The SQL event only logs: the statement goes on unchanged.
			assertEquals(TAUTOLOGY, check.handleEvent(TAUTOLOGY));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(List<?> list, Class<?> type) {
		for (Object o : list) {
			if (type.isInstance(o)) {
				return (T) o;
			}
		}
		throw new AssertionError(type + " not listed in META-INF/services: " + list);
	}

	@Test
	public void sm2EncryptsAndDecryptsInTheStandardC1C2C3Layout() throws Exception {
		SM2 sm2 = SM2.getInstance();
		// A 255-bit random number plus one is never zero and stays below the SM2 group order, so d
		// is a valid private key.
		BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
		// Public point Q = d·G, normalized so getEncoded writes affine coordinates.
		ECPoint q = sm2.ecc_point_g.multiply(d).normalize();
		// Uncompressed encoding gives 65 bytes; the private key is padded to exactly 32 bytes.
		String pub = ByteConvertUtil.getHexString(q.getEncoded(false), false);
		String priv = ByteConvertUtil.getHexString(BigIntegers.asUnsignedByteArray(32, d), false);
		SM2TextEncryptor encryptor = new SM2TextEncryptor(priv, pub);
		String text = "国密 SM2 round trip, longer than one 32-byte key block of the KDF";
		String cipher = encryptor.encrypt(text);
		// Twice the byte count in hex: a 65-byte C1 point, C2 as long as the UTF-8 text, and a
		// 32-byte SM3 C3.
		assertEquals(2 * (65 + text.getBytes(StandardCharsets.UTF_8).length + 32), cipher.length());
		// SM2 takes a fresh random ephemeral key on each encryption, so the same text must give
		// different cipher text.
		assertNotEquals(cipher, encryptor.encrypt(text));
		assertEquals(text, encryptor.decrypt(cipher));
		// BouncyCastle's own SM2 engine reads the same cipher text.
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
		// Decryption mode with the curve, base point and order the SM2 instance holds.
		engine.init(false, new ECPrivateKeyParameters(d, new ECDomainParameters(sm2.ecc_curve, sm2.ecc_point_g, sm2.ecc_n)));
		byte[] c = Hex.decode(cipher);
		assertEquals(text, new String(engine.processBlock(c, 0, c.length), StandardCharsets.UTF_8));
		// A changed C2 fails the C3 check.
		char flip = cipher.charAt(140) == '0' ? '1' : '0';
		try {
			encryptor.decrypt(cipher.substring(0, 140) + flip + cipher.substring(141));
			throw new AssertionError("tampered cipher text decrypted");
		} catch (RuntimeException e) {
			// The decrypt failure must surface as a RuntimeException carrying this message code.
			assertEquals("F0225.0002", e.getMessage());
		}
	}
}
