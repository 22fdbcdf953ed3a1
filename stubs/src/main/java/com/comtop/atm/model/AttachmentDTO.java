package com.comtop.atm.model;

/**
 * Stand-in for the Comtop ATM SDK's attachment description (com.comtop.atm.model.AttachmentDTO); only the members
 * that the attachment storage calls, plus the getters the stand-in client reads.
 */
public class AttachmentDTO {

	private String attachmentId;

	private String creatorId;

	private String creatorName;

	private String fileName;

	private String fileType;

	private String jobTypeCode;

	private String objectId;

	private long fileSize;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getJobTypeCode() {
		return jobTypeCode;
	}

	public void setJobTypeCode(String jobTypeCode) {
		this.jobTypeCode = jobTypeCode;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
