/*
 * Runs the StorageTestSupport attachment jobs on the COS, OSS and OBS named sources c1, o1 and b1,
 * all pointed at one local ObjectStoreStandIn, and reads the stored objects back from it by bucket
 * and path. The same server backs the OSS defaults used for presigned URLs, while a StsStandIn on
 * its own HTTPS port answers AssumeRole. Every endpoint and key is set as a system property before
 * EcpTestApp.start, and both servers are stopped after the class.
 */
package com.syrotro.ecp.test.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.component.unstructure.ext.ExtendedUnstructureStorage;
import com.aliyuncs.http.X509TrustAll;
import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;
import com.syrotro.ecp.component.unstructure.ext.UnstructureStorageFactory;
import com.syrotro.ecp.component.unstructure.oss.PresignedUrlOssClient;
import com.syrotro.ecp.component.unstructure.oss.StsServiceClient;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;
import com.syrotro.ecp.stubs.objectstore.ObjectStoreStandIn;
import com.syrotro.ecp.stubs.objectstore.StsStandIn;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attachment jobs on the object-store backends of UnstructureStorageFactory (COS over the S3 API, OSS, OBS)
 * against the object-store stand-in of stubs/, which keeps the objects it is given.
 */
public class ObjectStorageTest {

	static ObjectStoreStandIn store;

	/** The STS part of the stand-in, over HTTPS. */
	static StsStandIn sts;

	static String endpoint;

	@BeforeClass
	public static void startStore() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		store = new ObjectStoreStandIn(port).start();
		endpoint = "http://127.0.0.1:" + port;
		// COS takes host:port without a scheme under the key "endpoint", while OSS and OBS take
		// the full http URL under "endPoint"; each source gets its own bucket.
		source("c1", "COS", "endpoint", "127.0.0.1:" + port, "cosatt");
		source("o1", "OSS", "endPoint", endpoint, "ossatt");
		source("b1", "OBS", "endPoint", endpoint, "obsatt");
		// the OSS defaults (OSSUtil, PresignedUrlOssClient) and STS
		System.setProperty("ecp.unstructure.oss.endpoint", endpoint);
		System.setProperty("ecp.unstructure.oss.accessKeyId", "ak");
		System.setProperty("ecp.unstructure.oss.accessKeySecret", "sk");
		System.setProperty("ecp.unstructure.oss.bucketname", "ossatt");
		// startSts runs here, so the STS server is already up and its port known when the property
		// is set.
		System.setProperty("ecp.unstructure.oss.sts.endpoint", "127.0.0.1:" + startSts());
		System.setProperty("ecp.unstructure.oss.sts.regionId", "cn-ecp");
		System.setProperty("ecp.unstructure.oss.sts.accessKeyId", "ak");
		System.setProperty("ecp.unstructure.oss.sts.accessKeySecret", "sk");
		System.setProperty("ecp.unstructure.oss.sts.roleArn", "acs:ram::ecp:role/ecp");
		EcpTestApp.start();
	}

	private static int startSts() throws Exception {
		File keyStore = File.createTempFile("sts", ".jks");
		// keytool has to create the keystore file itself, so the empty temp file is removed and
		// only its unique path is kept.
		keyStore.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sts",
				"-keyalg", "RSA", "-keysize", "2048", "-storetype", "JKS", "-keystore", keyStore.getPath(), "-storepass",
				"changeit", "-keypass", "changeit", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		sts = new StsStandIn(port, keyStore, "changeit".toCharArray()).start();
		return port;
	}

	@AfterClass
	public static void stopStore() {
		store.stop();
		sts.stop();
	}

	/**
	 * For example source("b1", "OBS", "endPoint", endpoint, "obsatt") sets type=OBS, endPoint,
	 * accessKey, secretKey and bucketName=obsatt under ecp.unstructure.storage.b1.
	 */
	private static void source(String name, String type, String endpointKey, String endpointValue, String bucket) {
		String prefix = "ecp.unstructure.storage." + name + ".";
		System.setProperty(prefix + "type", type);
		System.setProperty(prefix + endpointKey, endpointValue);
		System.setProperty(prefix + "accessKey", "ak");
		System.setProperty(prefix + "secretKey", "sk");
		System.setProperty(prefix + "bucketName", bucket);
	}

	static ExtendedUnstructureStorage named(String source) {
		return (ExtendedUnstructureStorage) EcpTestApp.start().getBean(UnstructureStorageFactory.class).getUnstructureStorage(source);
	}

	private static void check(String source, String type, String bucket) throws Exception {
		ExtendedUnstructureStorage storage = named(source);
		EntityAttachmentSummaryVO[] saved = StorageTestSupport.jobs(storage, storage.getDefaultService(), type);
		// The object must be in the bucket under the path the summary records and match what the
		// storage reads back for that resId; the second saved attachment must leave no object.
		byte[] kept = store.object(bucket, StorageTestSupport.pathOf(saved[0], type));
		assertNotNull(saved[0].getStorageAddress(), kept);
		assertArrayEquals(StorageTestSupport.read(storage.getDetailDataByResId(saved[0].getResId())), kept);
		assertNull(store.object(bucket, StorageTestSupport.pathOf(saved[1], type)));
		StorageTestSupport.copyKeepsSource(storage, storage.getDefaultService(), type);
	}

	/** An STS token (AssumeRole) and a presigned URL made with it that fetches the stored object. */
	@Test
	public void stsTokenAndPresignedUrl() throws Exception {
		ExtendedUnstructureStorage storage = named("o1");
		byte[] bytes = "presigned".getBytes(StandardCharsets.UTF_8);
		String resId = storage.saveSummaryAndDetail(StorageTestSupport.newSummary("p.txt", "Y-presigned", bytes));

		AssumeRoleResponse.Credentials credentials;
		// The STS server uses the certificate keytool just made, which no trust store holds, so
		// certificate checking is relaxed only around the AssumeRole call and restored in finally.
		X509TrustAll.ignoreSSLCertificate();
		try {
			AssumeRoleResponse response = EcpTestApp.start().getBean(StsServiceClient.class).getAcsResponse("ecp-test");
			assertNotNull("no STS answer", response);
			credentials = response.getCredentials();
		} finally {
			X509TrustAll.restoreSSLCertificate();
		}
		assertTrue(credentials.getAccessKeyId().startsWith("STS."));
		assertNotNull(credentials.getSecurityToken());

		try (PresignedUrlOssClient client = new PresignedUrlOssClient(credentials.getAccessKeyId(), credentials.getAccessKeySecret(),
				credentials.getSecurityToken())) {
			URL url = client.generatePresignedUrl(storage.getSummaryByResId(resId));
			// The presigned URL must carry the STS security token in its query and, opened with no
			// other credentials, return the saved bytes.
			assertTrue(url.toString(), url.getQuery().contains("security-token=" + credentials.getSecurityToken()));
			assertArrayEquals(bytes, StorageTestSupport.read(url.openStream()));
		}
	}

	@Test
	public void cosSource() throws Exception {
		check("c1", "COS", "cosatt");
	}

	@Test
	public void ossSource() throws Exception {
		check("o1", "OSS", "ossatt");
	}

	@Test
	public void obsSource() throws Exception {
		check("b1", "OBS", "obsatt");
	}
}
