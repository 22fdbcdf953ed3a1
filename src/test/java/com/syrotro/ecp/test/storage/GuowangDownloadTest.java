/*
 * Downloads a document through the program's GuowangUtil and AXIS2ClientUtil from a local
 * DocumentServiceStandIn SOAP server. startService picks a free port, starts that server holding
 * one document under D-1, and writes a YGFMISConfig.xml that points the webservice path and
 * credentials at it. It then sets ygfmis.config.path to that folder, and the tests use the
 * program's own client classes from there.
 */
package com.syrotro.ecp.test.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syrotro.ecp.component.unstructure.AXIS2ClientUtil;
import com.syrotro.ecp.component.unstructure.GuowangUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.stubs.ecm.DocumentServiceStandIn;
import com.syrotro.ecp.test.EcpTestApp;
import com.yirong.ecm.client.webservice.common.DownloadMessageInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The State Grid document download: GuowangUtil -> AXIS2ClientUtil (Axis2 SOAP "download" with the
 * AuthenticationToken header) -> the document service stand-in, configured by YGFMISConfig.xml (CrConfigUtil).
 */
public class GuowangDownloadTest {

	private static DocumentServiceStandIn service;

	private static final byte[] DOCUMENT = "the State Grid document".getBytes(StandardCharsets.UTF_8);

	@BeforeClass
	public static void startService() throws Exception {
		EcpTestApp.start();
		int port;
		// Binding port 0 lets the OS pick a free port, which is read and released so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		service = new DocumentServiceStandIn(port, "ecp", "secret").start();
		service.put("D-1", DOCUMENT);
		File dir = Files.createTempDirectory("ygfmis").toFile();
		// unitCode "*" with a webservicepath at the chosen port; the username and password match
		// the ones given to the server above.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><crsystem><cr><unitCode>*</unitCode>"
				+ "<webservicepath>http://127.0.0.1:" + port + "/uds/services/DocumentService</webservicepath>"
				+ "<username>ecp</username><password>secret</password><syscheckno>S1</syscheckno></cr></crsystem></config>";
		Files.write(new File(dir, "YGFMISConfig.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Set only after the program has started; the tests rely on the client finding this folder
		// when a download is made.
		System.setProperty("ygfmis.config.path", dir.getAbsolutePath());
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Test
	public void downloadReturnsTheStandInsDocument() throws Exception {
		EntityAttachmentDetailVO vo = new EntityAttachmentDetailVO();
		vo.setId("R-1");
		// The external id is "ws~D-1" and only D-1 is stored, so the expected bytes show the
		// download is made for the part after "~".
		vo.setExternalId("ws~D-1");
		EntityAttachmentDetailVO detail = GuowangUtil.INSTANCE.getResConent(vo);
		assertEquals("R-1", detail.getId());
		assertEquals(DOCUMENT.length, detail.getLength());
		assertArrayEquals(DOCUMENT, StorageTestSupport.content(detail));
	}

	@Test
	public void unknownDocumentIsNotASuccess() {
		DownloadMessageInfo info = AXIS2ClientUtil.INSTANCE.download("D-none");
		// An unknown id comes back as a DownloadMessageInfo with success false and the server's
		// message, not as an exception.
		assertFalse(info.isSuccess());
		assertEquals("no such document", info.getMessage());
	}
}
