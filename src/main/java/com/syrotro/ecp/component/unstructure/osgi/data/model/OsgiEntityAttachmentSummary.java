/*
 * Persistent summary of one attachment in ATTACHMENT_SUMMARY: its resource id, title, size, sort
 * order, type, status, time added, storage address and owning user, plus the ywkey that groups it
 * under a business record. The DAO queries select and bulk-delete these rows by resId, ywkey and
 * status, and detail rows are matched to them through resId.
 */
package com.syrotro.ecp.component.unstructure.osgi.data.model;

import com.syrotro.ecp.service.model.IPersistObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name="ATTACHMENT_SUMMARY", uniqueConstraints = @UniqueConstraint (name="ATTACHMENT_SUMMARY_RESID",columnNames = { "RESID" }))
public class OsgiEntityAttachmentSummary implements IPersistObject{
	
	private static final long serialVersionUID = 8359202903782123117L;
	// RESID is both the primary key and under a unique constraint. Its 36-character limit matches
	// the resid column of the reference table.
	@Id
	@Column(name = "RESID",length = 36)
	private String resId;
	@Column(name = "TITLE")
	private String title;
	// Several summaries may share one ywkey, and the key-based queries return or delete all of
	// them together.
	@Column(name = "YWKEY")
	private String ywkey;
	@Column(name = "BSIZE")
	private Long bsize;
	@Column(name = "BSORT")
	private Integer bsort;
	@Column(name = "REMARK")
	private String remark;
	@Column(name = "BTYPE")
	private String btype;
	@Column(name = "CUSTOMPROPERTY")
	private String customProperty;
	// This field is boxed, so it may be null. Rows with a null status match none of the DAO
	// queries that compare status to an int.
	@Column(name = "STATUS")
	private Integer status;
	@Column(name = "ADDTIME")
	private Date addtime;
	@Column(name = "storageAddress")
	private String storageAddress;
	@Column(name = "USERID")
	private Long userid;
	
	public String getResId() {
		return resId;
	}
	public void setResId(String newresId) {
		resId = newresId;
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
	public void setStorageAddress(String newstorageAddress) {
		storageAddress = newstorageAddress;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long newuserid) {
		userid = newuserid;
	}
	
	
}
