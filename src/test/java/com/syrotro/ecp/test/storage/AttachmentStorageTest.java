/*
 * Runs the shared StorageTestSupport attachment jobs on every storage backend of the running
 * program: the unstructureStorage facade, and the named sources f1 (FILE), s1 (SFTP), h1 (HDFS),
 * a1 (ATM) and d1 (DB), which UnstructureStorageFactory builds from
 * ecp.unstructure.storage.<name>.<key> system properties. sources sets all of these properties
 * before EcpTestApp.start, and the tests later call start() only to reach beans of the started
 * context. For each backend the test then looks where the bytes landed (a folder, the SFTP server,
 * or a row in T_SYS_ATTACHMENT_DETAIL) and expects the first saved attachment to be there and the
 * second not.
 */
package com.syrotro.ecp.test.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jcraft.jsch.JSchException;
import com.syrotro.ecp.component.unstructure.atm.ATMContext;
import com.syrotro.ecp.component.unstructure.ext.ExtendedUnstructureStorage;
import com.syrotro.ecp.component.unstructure.ext.UnstructureStorageFactory;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.service.storage.IUnStructureStorage;
import com.syrotro.ecp.service.tool.sftp.SFTPUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The attachment jobs (save Temp then Formal, read by ywkey and resId, copy through a reference, delete) on the
 * storage of the running program: the UnstructureStorage facade and each backend of UnstructureStorageFactory's
 * named sources (ecp.unstructure.storage.&lt;n&gt;.*).
 */
public class AttachmentStorageTest {

	@ClassRule
	public static final SftpServerRule SFTP = new SftpServerRule();

	/**
	 * Made fresh in sources and given to h1 as its dir, so the HDFS checks resolve attachment
	 * paths against it.
	 */
	private static File hdfsDir;

	/**
	 * Fixed folder where the ATM checks look, one subfolder per job type code; a1 uses JOB1.
	 */
	private static File atmDir = new File("/tmp/ecp-atm");

	@BeforeClass
	public static void sources() throws Exception {
		hdfsDir = Files.createTempDirectory("hdfs").toFile();
		set("f1", "type", "FILE");
		set("f1", "storageaddress", new File("target/unstructure/f1").getAbsolutePath());
		set("s1", "type", "SFTP");
		set("s1", "storageaddress", "/att");
		set("s1", "host", "127.0.0.1");
		set("s1", "port", String.valueOf(SFTP.port()));
		set("s1", "username", "ecp");
		set("s1", "password", "secret");
		set("h1", "type", "HDFS");
		set("h1", "uri", "file:///");
		set("h1", "dir", hdfsDir.getAbsolutePath());
		set("a1", "type", "ATM");
		set("a1", "jobTypeCode", "JOB1");
		set("a1", "defaultCreatorId", "u1");
		set("a1", "defaultCreatorName", "User One");
		set("d1", "type", "DB");
		// Started only after every source property is set, so the factory built by the context can
		// see all of them.
		EcpTestApp.start();
	}

	/**
	 * For example set("s1", "port", "2222") sets ecp.unstructure.storage.s1.port to 2222.
	 */
	private static void set(String source, String key, String value) {
		System.setProperty("ecp.unstructure.storage." + source + "." + key, value);
	}

	private static UnstructureStorageFactory factory() {
		return EcpTestApp.start().getBean(UnstructureStorageFactory.class);
	}

	/**
	 * A source whose storage is not an ExtendedUnstructureStorage makes the calling test fail with
	 * ClassCastException.
	 */
	private static ExtendedUnstructureStorage named(String source) {
		return (ExtendedUnstructureStorage) factory().getUnstructureStorage(source);
	}

	@Test
	public void facadeKeepsAttachmentsInTheDefaultFolder() throws Exception {
		IUnStructureStorage storage = EcpTestApp.start().getBean("unstructureStorage", IUnStructureStorage.class);
		File root = new File("target/unstructure/file");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, factory().getDefaultStorageSource(), "FILE");
		String path = StorageTestSupport.pathOf(saved[0], "FILE");
		// The regex asks for a slash, six digits, a slash, the resId, "_dir", one literal
		// backslash (written \\\\ in Java) and a.txt, for example /123456/R1_dir\a.txt.
		assertTrue(path, path.matches("/\\d{6}/" + saved[0].getResId() + "_dir\\\\a.txt"));
		assertTrue(new File(root, path).isFile());
		assertFalse(new File(root, StorageTestSupport.pathOf(saved[1], "FILE")).exists());
	}

	/** A ywkey update by several resIds skips those another key refers to and updates the rest. */
	@Test
	public void ywkeyUpdateByResIdsSkipsOnlyTheReferencedOnes() throws Exception {
		IUnStructureStorage storage = EcpTestApp.start().getBean("unstructureStorage", IUnStructureStorage.class);
		String ywkey = "Y-" + UUID.randomUUID();
		byte[] bytes = "r".getBytes(StandardCharsets.UTF_8);
		String referenced = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("r.txt", ywkey, bytes));
		String plain = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("p.txt", ywkey, bytes));
		// The copy under ywkey-ref makes another key refer to the first attachment; the update
		// then names both resIds comma-separated, and only the unreferenced one moves to the -new
		// key.
		factory().getDefaultStorageSource().copyByResId(referenced, ywkey + "-ref");
		storage.updateSummaryYwkeyByResId(referenced + "," + plain, ywkey + "-new");
		assertEquals(ywkey, storage.getSummaryByResId(referenced).getYwkey());
		assertEquals(ywkey + "-new", storage.getSummaryByResId(plain).getYwkey());
	}

	/** Moving a key that refers to an attachment moves its reference rows to the new key. */
	@Test
	public void ywkeyMoveMovesReferences() throws Exception {
		IUnStructureStorage storage = EcpTestApp.start().getBean("unstructureStorage", IUnStructureStorage.class);
		String ywkey = "Y-" + UUID.randomUUID();
		String resId = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("m.txt", ywkey, "m".getBytes(StandardCharsets.UTF_8)));
		factory().getDefaultStorageSource().copyByResId(resId, ywkey + "-ref");
		// The new key comes first and the old key second: the -ref key made by copyByResId is
		// renamed to -moved. The summary found under -moved still carries the original resId, so
		// the copy was a reference, not a new attachment.
		factory().getDefaultStorageSource().updateSummaryYwkeyByOldkey(ywkey + "-moved", ywkey + "-ref");
		assertTrue(storage.getSummariesByYwkey(ywkey + "-ref").isEmpty());
		assertEquals(resId, storage.getSummariesByYwkey(ywkey + "-moved").get(0).getResId());
	}

	@Test
	public void namedFileSourceAndLookupByResId() throws Exception {
		// containsAll lets the factory report other sources besides these five.
		assertTrue(factory().getWorkableStorageSources().containsAll(java.util.Arrays.asList("f1", "s1", "h1", "a1", "d1")));
		ExtendedUnstructureStorage storage = named("f1");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "FILE");
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), "FILE");
		// The summary records the named source that saved it; the lookup by resId below must then
		// find a storage that returns the same bytes.
		assertEquals("storageSource=f1", saved[0].getCustomProperty());
		assertTrue(new File("target/unstructure/f1", StorageTestSupport.pathOf(saved[0], "FILE")).isFile());

		IUnStructureStorage found = factory().getUnstructureStorageByResId(saved[0].getResId());
		assertArrayEquals(("attachment of " + saved[0].getYwkey()).getBytes(StandardCharsets.UTF_8),
				StorageTestSupport.read(found.getDetailDataByResId(saved[0].getResId())));
	}

	/** A source without a type is the database; an unknown or empty resId gives no storage. */
	@Test
	public void factoryRules() throws Exception {
		UnstructureStorageFactory factory = factory();
		// "untyped" is set nowhere in this class, yet the factory still returns a storage for it,
		// and its service reports DB.
		assertEquals("DB", named("untyped").getDefaultService().getStorageAddressType());
		assertNull(factory.getUnstructureStorageByResId(""));
		assertNull(factory.getUnstructureStorageByResId("no-such-res-id"));
		assertTrue(factory.getSupportedStorageTypes().containsAll(java.util.Arrays.asList("ATM", "COS", "FILE", "HDFS", "OBS", "OSS", "SFTP", "DB")));
	}

	@Test
	public void sftpSource() throws Exception {
		ExtendedUnstructureStorage storage = named("s1");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "SFTP");
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), "SFTP");
		assertTrue(SFTP.file("/att" + StorageTestSupport.pathOf(saved[0], "SFTP")).isFile());
		assertFalse(SFTP.file("/att" + StorageTestSupport.pathOf(saved[1], "SFTP")).exists());
		// a server whose host key is not listed is refused
		String knownHosts = System.getProperty("ecp.sftp.knownHosts");
		System.setProperty("ecp.sftp.knownHosts", File.createTempFile("known_hosts", "").getPath());
		try {
			SFTPUtil.getChannel("127.0.0.1", SFTP.port(), "ecp", "secret").connect();
			fail("connected to an unknown host");
		} catch (JSchException e) {
			// refused
		} finally {
			System.setProperty("ecp.sftp.knownHosts", knownHosts);
		}
	}

	@Test
	public void hdfsSource() throws Exception {
		ExtendedUnstructureStorage storage = named("h1");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "HDFS");
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), "HDFS");
		assertTrue(new File(hdfsDir, StorageTestSupport.pathOf(saved[0], "HDFS")).isFile());
		assertFalse(new File(hdfsDir, StorageTestSupport.pathOf(saved[1], "HDFS")).exists());
	}

	@Test
	public void atmSource() throws Exception {
		ExtendedUnstructureStorage storage = named("a1");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "ATM");
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), "ATM");
		// ATM files sit under atmDir, then the job type code, then the attachment path.
		assertTrue(new File(atmDir, "JOB1/" + StorageTestSupport.pathOf(saved[0], "ATM")).isFile());
		assertFalse(new File(atmDir, "JOB1/" + StorageTestSupport.pathOf(saved[1], "ATM")).exists());
	}

	/** An upload's ATM creator is the logged-in user: its id and its name. */
	@Test
	public void atmCreatorIsTheLoggedInUser() {
		LoginContext user = new LoginContext();
		user.setUserId("G7");
		user.setUserName("u7");
		// G7 and u7 differ from a1's defaultCreatorId and defaultCreatorName, so a pass cannot
		// come from those defaults; the login context is cleared in finally so later tests do not
		// run as this user.
		LoginContextHolder.INSTANCE.setLoginContext(user);
		try {
			ATMContext atm = ATMContext.createContext("a.txt", "txt");
			assertEquals("G7", atm.getCreatorId());
			assertEquals("u7", atm.getCreatorName());
		} finally {
			LoginContextHolder.INSTANCE.clearLoginContext();
		}
	}

	@Test
	public void databaseSource() throws Exception {
		ExtendedUnstructureStorage storage = named("d1");
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "DB");
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), "DB");
		// Counts rows through the program's own dataSource bean: one detail row for the first
		// saved resId and none for the second.
		JdbcTemplate jdbc = new JdbcTemplate(EcpTestApp.start().getBean("dataSource", DataSource.class));
		String sql = "select count(*) from T_SYS_ATTACHMENT_DETAIL where ID = ?";
		assertEquals(1, jdbc.queryForObject(sql, Number.class, saved[0].getResId()).intValue());
		assertEquals(0, jdbc.queryForObject(sql, Number.class, saved[1].getResId()).intValue());
	}
}
