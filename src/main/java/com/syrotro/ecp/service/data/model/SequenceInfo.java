/*
 * Maps one row of the sequence table as a JPA entity, each field bound to the column named in its
 * Column annotation, with plain getters and setters that do no checking.
 */
package com.syrotro.ecp.service.data.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of the sequence table XTMAXIID: the sequence name (key), its caption, the current value,
 * the upper and lower bound and the step.
 */
@Entity(name = "SequenceInfo")
@Table(name = "XTMAXIID")
public class SequenceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "IDENTNAME")
	private String sid;

	@Column(name = "BZ")
	private String caption;

	/**
	 * The field called id holds the current value column MAXID, not the key; the key is sid.
	 */
	@Column(name = "MAXID")
	private Long id;

	/**
	 * max reads FANIVALUE and min reads INITVALUE, so field names and column names do not line up.
	 */
	@Column(name = "FANIVALUE")
	private Long max;

	@Column(name = "INITVALUE")
	private Long min;

	/**
	 * The step field is stored in column CACHESIZE.
	 */
	@Column(name = "CACHESIZE")
	private Long step;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMax() {
		return max;
	}

	public void setMax(Long max) {
		this.max = max;
	}

	public Long getMin() {
		return min;
	}

	public void setMin(Long min) {
		this.min = min;
	}

	public Long getStep() {
		return step;
	}

	public void setStep(Long step) {
		this.step = step;
	}
}
