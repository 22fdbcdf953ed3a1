package com.syrotro.ecp.test.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.component.unstructure.OSGiUnstructureStorage;
import com.syrotro.ecp.component.unstructure.osgi.context.spi.AbstractAttachmentContext;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.UUID;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * OSGiUnstructureStorage with its XTCS settings (UNSTRUCTURE_DEFAULT_STORAGE = FILE, UNSTRUCTURE_FILE_STORAGEADDRESS):
 * the attachment jobs on the ATTACHMENT_* tables and a folder, and an update of the stored content; and the SFTP
 * context on an in-process SFTP server.
 */
public class OsgiStorageTest {

	@ClassRule
	public static final SftpServerRule SFTP = new SftpServerRule();

	private static File root;

	@BeforeClass
	public static void xtcs() throws Exception {
		EcpTestApp.start();
		root = Files.createTempDirectory("osgi-att").toFile();
		try (Connection c = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection()) {
			try (Statement s = c.createStatement()) {
				s.execute("create table if not exists XTCS (gid varchar(64) primary key, csmc varchar(40), cslx varchar(1), csz varchar(4000), note varchar(256))");
				s.execute("delete from XTCS where csmc like 'UNSTRUCTURE_%'");
			}
			try (PreparedStatement p = c.prepareStatement("insert into XTCS (gid, csmc, csz) values (?, ?, ?)")) {
				String[][] rows = { { "UNSTRUCTURE_DEFAULT_STORAGE", "FILE" }, { "UNSTRUCTURE_FILE_STORAGEADDRESS", root.getAbsolutePath() } };
				for (String[] row : rows) {
					p.setString(1, row[0] + "_TEST");
					p.setString(2, row[0]);
					p.setString(3, row[1]);
					p.executeUpdate();
				}
			}
		}
	}

	@Test
	public void fileStorageChosenByXtcs() throws Exception {
		OSGiUnstructureStorage storage = EcpTestApp.start().getBean(OSGiUnstructureStorage.class);
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), "FILE");
		File stored = new File(root, StorageTestSupport.pathOf(saved[0], "FILE"));
		assertTrue(stored.getPath(), stored.isFile());
		assertFalse(new File(root, StorageTestSupport.pathOf(saved[1], "FILE")).exists());

		// an update replaces the content and keeps one FILE entry in the address (of an attachment no reference holds)
		String resId = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("u.txt", "Y-update",
				"first".getBytes(StandardCharsets.UTF_8)));
		EntityAttachmentSummaryVO summary = storage.getSummaryAndDetailByResId(resId);
		byte[] changed = "changed".getBytes(StandardCharsets.UTF_8);
		summary.setModelState(DataModelState.MODIFY);
		summary.getAttachmentDetailVO().setFile(null);
		summary.getAttachmentDetailVO().setData(new SerialBlob(changed));
		storage.saveSummaryAndDetail(summary);
		String address = storage.getSummaryByResId(resId).getStorageAddress();
		assertEquals(address, address.indexOf('|') + 1, address.length());
		assertTrue(address, address.endsWith("_u.txt|"));
		assertArrayEquals(changed, StorageTestSupport.read(storage.getDetailDataByResId(resId)));

		// a copy is written to a file of its own, so deleting it leaves the source readable
		String copyId = ((AbstractAttachmentContext) storage.getDefaultService()).copySummaryAndDetail(storage.getSummaryByResId(resId));
		assertArrayEquals(changed, StorageTestSupport.read(storage.getDetailDataByResId(copyId)));
		storage.deleteSummaryAndDetailByResId(copyId);
		assertArrayEquals(changed, StorageTestSupport.read(storage.getDetailDataByResId(resId)));
	}

	/** Moving a key that refers to an attachment moves its reference rows to the new key. */
	@Test
	public void ywkeyMoveMovesReferences() throws Exception {
		OSGiUnstructureStorage storage = EcpTestApp.start().getBean(OSGiUnstructureStorage.class);
		String ywkey = "Y-" + UUID.randomUUID();
		String resId = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("m.txt", ywkey, "m".getBytes(StandardCharsets.UTF_8)));
		storage.getDefaultService().copyByResId(resId, ywkey + "-ref");
		storage.getDefaultService().updateSummaryYwkeyByOldkey(ywkey + "-moved", ywkey + "-ref");
		assertTrue(storage.getSummariesByYwkey(ywkey + "-ref").isEmpty());
		assertEquals(resId, storage.getSummariesByYwkey(ywkey + "-moved").get(0).getResId());
	}

	/** An SFTP copy is uploaded to a file of its own, so deleting the copy leaves the source's file. */
	@Test
	public void sftpCopyHasItsOwnFile() throws Exception {
		System.setProperty("ecp.sftp.host", "127.0.0.1");
		System.setProperty("ecp.sftp.port", String.valueOf(SFTP.port()));
		System.setProperty("ecp.sftp.username", "ecp");
		System.setProperty("ecp.sftp.password", "secret");
		AbstractAttachmentContext sftp = EcpTestApp.start().getBean("osgiSftpAttachmentContext", AbstractAttachmentContext.class);
		byte[] bytes = "sftp".getBytes(StandardCharsets.UTF_8);
		String resId = sftp.saveSummaryAndDetail(StorageTestSupport.newSummary("s.txt", "Y-" + UUID.randomUUID(), bytes));
		String copyId = sftp.copySummaryAndDetail(sftp.getSummaryByResId(resId));
		String source = StorageTestSupport.pathOf(sftp.getSummaryByResId(resId), "SFTP");
		String copy = StorageTestSupport.pathOf(sftp.getSummaryByResId(copyId), "SFTP");
		assertNotEquals(source, copy);
		assertArrayEquals(bytes, Files.readAllBytes(SFTP.file("UNSTRUCTURE_FILE_STORAGEADDRESS" + copy).toPath()));
		sftp.deleteSummaryAndDetailByResId(copyId);
		assertArrayEquals(bytes, Files.readAllBytes(SFTP.file("UNSTRUCTURE_FILE_STORAGEADDRESS" + source).toPath()));
	}
}
