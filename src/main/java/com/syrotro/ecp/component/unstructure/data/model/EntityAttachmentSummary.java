/*
 * JPA entity for T_SYS_ATTACHMENT_SUMMARY, one row of metadata per attachment, keyed by resId.
 * ywkey groups the attachments of one business record and is the filter most DAO queries use. The
 * same resId is matched against detail ids and reference resids in the DAO subqueries. status is
 * compared with int parameters in the status queries.
 */
package com.syrotro.ecp.component.unstructure.data.model;

import com.syrotro.ecp.service.model.IPersistObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * RESID is both the primary key and the sole column of the named unique constraint.
 */
@Entity
@Table(name = "T_SYS_ATTACHMENT_SUMMARY", uniqueConstraints = @UniqueConstraint(name = "ATTACHMENT_SUMMARY_RESID", columnNames = { "RESID" }))
public class EntityAttachmentSummary implements IPersistObject{
	private static final long serialVersionUID = 8359202903782123117L;

	/**
	 * id
	 */
	@Id
	@Column(name = "RESID", length=36)
	private String resId;

	/**
	 * title
	 */
	@Column(name = "TITLE")
	private String title;

	/**
	 * 附件Reference for data usage;
	 */
	@Column(name = "YWKEY")
	private String ywkey;

	/**
	 * 附件文件大小
	 */
	@Column(name = "BSIZE")
	private Long bsize;

	/**
	 * 排序
	 */
	@Column(name = "BSORT")
	private Integer bsort;

	/**
	 * 描述
	 */
	@Column(name = "REMARK")
	private String remark;

	/**
	 * 附件类型
	 */
	@Column(name = "BTYPE")
	private String btype;

	/**
	 * 自定义属性
	 */
	@Column(name = "CUSTOMPROPERTY")
	private String customProperty;

	/**
	 * 行状态
	 */
	@Column(name = "STATUS")
	private Integer status;

	/**
	 * 新增时间
	 */
	@Column(name = "ADDTIME")
	private Date addtime;
	
	// Holds where the attachment content is stored.
	@Column(name = "STORAGEADDRESS")
	private String storageAddress;
	/**
	 * 用户id
	 */
	@Column(name = "USERID")
	private Long userid;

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

	// Matched by the DAO ywkey queries and rewritten in bulk by updateSummaryYwkeyByOldkey.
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

	// Boxed, so an unset status stays null and matches no status-filtered query.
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
}
