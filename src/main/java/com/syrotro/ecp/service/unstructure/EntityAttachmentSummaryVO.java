/*
 * Plain holder of one attachment's summary fields. Its setters store values as given and its
 * getters return them, with no checks and no copies.
 */
package com.syrotro.ecp.service.unstructure;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

import java.util.Date;

/**
 * Attachment summary: title, business key (ywkey), size, type, status (0 temp, 1 formal) and where the content is
 * stored; optionally carries its detail.
 */
public class EntityAttachmentSummaryVO extends AbstractValueObject {

	/**
	 * A fixed value, so Java serialization does not compute one from the class layout and reject
	 * data written by an earlier build of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String resId;

	private String title;

	private String ywkey;

	/**
	 * Wrapper types, here and for bsort, status and userid, let null mean unset rather than zero.
	 */
	private Long bsize;

	private Integer bsort;

	private String remark;

	private String btype;

	private String customProperty;

	private Integer status;

	/**
	 * setAddtime keeps the caller's Date object, so changing that Date later also changes this
	 * summary.
	 */
	private Date addtime;

	private String storageAddress;

	private Long userid;

	/**
	 * Null when only the summary was loaded; when set, its id is meant to equal resId, as the
	 * detail class states.
	 */
	private EntityAttachmentDetailVO attachmentDetailVO;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYwkey() {
		return ywkey;
	}

	public void setYwkey(String ywkey) {
		this.ywkey = ywkey;
	}

	public Long getBsize() {
		return bsize;
	}

	public void setBsize(Long bsize) {
		this.bsize = bsize;
	}

	public Integer getBsort() {
		return bsort;
	}

	public void setBsort(Integer bsort) {
		this.bsort = bsort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBtype() {
		return btype;
	}

	public void setBtype(String btype) {
		this.btype = btype;
	}

	public String getCustomProperty() {
		return customProperty;
	}

	public void setCustomProperty(String customProperty) {
		this.customProperty = customProperty;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}

	public String getStorageAddress() {
		return storageAddress;
	}

	public void setStorageAddress(String storageAddress) {
		this.storageAddress = storageAddress;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public EntityAttachmentDetailVO getAttachmentDetailVO() {
		return attachmentDetailVO;
	}

	public void setAttachmentDetailVO(EntityAttachmentDetailVO attachmentDetailVO) {
		this.attachmentDetailVO = attachmentDetailVO;
	}
}
