package com.syrotro.ecp.service.unstructure;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

import java.io.File;
import java.sql.Blob;

/**
 * Attachment detail: the content (data as a Blob, or a local file) with its id (= the summary's resId).
 */
public class EntityAttachmentDetailVO extends AbstractValueObject {

	private static final long serialVersionUID = 1L;

	private String id;

	private Blob data;

	private File file;

	private String externalId;

	private long lastModified;

	private long length;

	/** Where a backend keeps the content (for example the remote path of an SFTP download). */
	private String storeAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Blob getData() {
		return data;
	}

	public void setData(Blob data) {
		this.data = data;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
}
