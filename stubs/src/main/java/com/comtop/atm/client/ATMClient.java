package com.comtop.atm.client;

import com.comtop.atm.model.AttachmentDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the Comtop ATM SDK's client (the object ATMClientFactory.getClient() returns): instead of sending the
 * files to an ATM server it keeps them as files in a folder, &lt;atm.stub.dir&gt;/&lt;jobTypeCode&gt;/&lt;attachmentId&gt;,
 * where atm.stub.dir comes from atmClient.properties (default: java.io.tmpdir/atm-stub).
 */
public class ATMClient {

	private final File root;

	ATMClient() {
		Properties props = new Properties();
		InputStream in = ATMClient.class.getClassLoader().getResourceAsStream("atmClient.properties");
		if (in != null) {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				props.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		root = new File(props.getProperty("atm.stub.dir", new File(System.getProperty("java.io.tmpdir"), "atm-stub").getPath()));
	}

	private File fileOf(String attachmentId, String jobTypeCode) {
		return new File(new File(root, String.valueOf(jobTypeCode)), attachmentId);
	}

	/**
	 * Stores the stream and returns the new attachment id.
	 */
	public String uploadAttachmentFile(AttachmentDTO attachment, InputStream in) {
		String id = UUID.randomUUID().toString().replace("-", "");
		File file = fileOf(id, attachment.getJobTypeCode());
		try {
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return id;
	}

	public InputStream downloadAttachment(String attachmentId, String jobTypeCode) throws IOException {
		return new FileInputStream(fileOf(attachmentId, jobTypeCode));
	}

	public boolean deleteAttachmentById(AttachmentDTO attachment) {
		return fileOf(attachment.getAttachmentId(), attachment.getJobTypeCode()).delete();
	}
}
