/*
 * Maps one row of T_SYSTEM_USER to a user entity that also carries Swagger descriptions for API
 * documentation. Each private field is paired with a plain getter and setter, and the @Column
 * mappings are placed on the getters, so column names, lengths and nullability are declared there
 * rather than on the fields. The flag and level fields are primitive ints, so a newly constructed
 * object holds 0 in each of them until a setter runs, while the String and date fields start as
 * null.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.necp.component.genentity.domain.model.GenObjectEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户信息BO
 */
@Entity
@Table(name = "T_SYSTEM_USER")
@ApiModel(description = "用户信息")
public class SystemUserBO extends GenObjectEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户类别  0-普通用户，1-管理用户(管理员)，2-审批用户，3-审计用户
	 */
	@ApiModelProperty(value = "用户类别",example="用户类别  0-普通用户、1-管理用户、2-审批用户、3-审计用户")
	private int usertype;

	/**
	 * 用户登录名称
	 */
	@ApiModelProperty(value = "用户登录名称",example="用户登录名称")
	private String username;

	/**
	 * 用户显示名称
	 */
	@ApiModelProperty(value = "用户显示名称",example="用户显示名称")
	private String displayname;
	/**
	 * 用户启用时间
	 */
	@ApiModelProperty(value = "用户启用时间",example="2018-07-03 10:24:29")
	private java.sql.Date		starttime;

	/**
	 * 用户审批标识
	 */	
	@ApiModelProperty(value = "用户审批标识",example="用户审批标识 : 0 未审批  1 已审批")
	private int spbz;

	/**
	 * 用户密码
	 */	
	@ApiModelProperty(value = "用户密码",example="用户密码")
	private String userpassword;

	/**
	 * 用户代码
	 */	
	@ApiModelProperty(value = "用户代码",example="用户代码")
	private String userid;
	/**
	 * 用户终止时间
	 */
	@ApiModelProperty(value = "用户终止时间",example="2018-07-03 10:24:29")
	private java.sql.Date	endtime;

	/**
	 * 用户停用标识
	 */
	@ApiModelProperty(value = "用户停用标识",example="用户停用标识 : 0 不停用 1停用")
	private int		tybz;
	/**
	 * 登入时间标识
	 */
	@ApiModelProperty(value = "登入时间标识",example="登入时间标志: 0：永久有效；1：开始时间和终止时间时间段里有效；2：永久无效")
	private int		sjbz;

	/**
	 * 数据隔离标识
	 */
	@ApiModelProperty(value = "数据隔离标识",example="数据隔离标识: -1 平台级 数据; 其他数据来源于SystemTenantBO的GID; ", hidden=true)
	private String	tycjid;

	/**
	 * 身份证信息
	 */
	@ApiModelProperty(value = "身份证信息",example="身份证信息")
	private String card;
	
	/**
	 * 单位ID
	 */
	@ApiModelProperty(value = "单位ID",example="单位ID")
	private String compid;
	
	/**
	 * 数据所属层级标识
	 */
	@ApiModelProperty(value = "数据所属层级标识",example="数据所属层级标识: 1 平台级;2 租户级;3 组织级;", hidden=true)
	private int tycj;
	
	/**
	 * 电话
	 */
	@ApiModelProperty(value = "电话",example="电话")
	private String phone;
	
	/**
	 * 邮箱
	 */
	@ApiModelProperty(value = "邮箱",example="邮箱")
	private String mail;
	
	/**
	 * 用户地址
	 */
	@ApiModelProperty(value = "用户地址",example="用户地址")
	private String address;
	/**
	 *组织标识
	 */
	@ApiModelProperty(value = "组织标识",example="当tycj等于3,数据来源于SystemOrgBO的GID", hidden=true)
	private String orgid;

	@Column(name = "compid",nullable = true,length = 64)
	public String getCompid() {
		return compid;
	}

	public void setCompid(String compid) {
		this.compid = compid;
	}

	@Column(name = "card",nullable = true,length = 50)
	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}
	
	@Column(name = "phone",nullable = true,length = 100)
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	@Column(name = "mail",nullable = true,length = 50)
	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
	
	@Column(name = "address",nullable = true,length = 500)
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Declared not-null with room for 64 characters, so give tycjid a value before saving;
	 * nullable=false marks the column NOT NULL in a generated schema.
	 */
	@Column(name = "tycjid", nullable = false,length = 64)
	public String getTycjid() {
		return tycjid;
	}

	public void setTycjid(String tycjid) {
		this.tycjid = tycjid;
	}
	
	/**
	 * JPA applies length only to string columns, so the 2 here does not bound this int; nothing in
	 * this class limits tycj to the levels listed on the field.
	 */
	@Column(name = "tycj",nullable = false,length = 2)
	public int getTycj() {
		return tycj;
	}

	public void setTycj(int tycj) {
		this.tycj = tycj;
	}

	/**
	 * A new object reports usertype 0 until set, because the field is a primitive int and is never
	 * initialised otherwise.
	 */
	@Column(name = "usertype", nullable = false,length = 2)
	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	@Column(name = "username", nullable = false,length = 100)
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "displayname", nullable = false,length = 100)
	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	/**
	 * starttime and endtime are java.sql.Date values in nullable columns; java.sql.Date
	 * corresponds to an SQL DATE, which holds no time of day.
	 */
	@Column(name = "starttime", nullable = true)
	public java.sql.Date getStarttime() {
		return starttime;
	}

	public void setStarttime(java.sql.Date starttime) {
		this.starttime = starttime;
	}

	/**
	 * Starts at 0, which the field's API note gives as not yet approved.
	 */
	@Column(name = "spbz", nullable = false,length = 2)
	public int getSpbz() {
		return spbz;
	}

	public void setSpbz(int spbz) {
		this.spbz = spbz;
	}

	/**
	 * Not-null and at most 128 characters, so a longer value cannot fit the column.
	 */
	@Column(name = "userpassword", nullable = false,length = 128)
	public String getUserpassword() {
		return userpassword;
	}

	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}

	/**
	 * Unlike username and displayname, userid may be left null.
	 */
	@Column(name = "userid", nullable = true,length = 64)
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Column(name = "endtime", nullable = true)
	public java.sql.Date getEndtime() {
		return endtime;
	}

	public void setEndtime(java.sql.Date endtime) {
		this.endtime = endtime;
	}

	/**
	 * Defaults to 0, which the field's note lists as not disabled, so a new object counts as
	 * active until set otherwise.
	 */
	@Column(name = "tybz", nullable = false,length = 2)
	public int getTybz() {
		return tybz;
	}

	public void setTybz(int tybz) {
		this.tybz = tybz;
	}

	/**
	 * Defaults to 0; value 1 is the only one whose note refers to starttime and endtime, and
	 * nothing here requires those dates to be set in that case.
	 */
	@Column(name = "sjbz", nullable = false,length = 2)
	public int getSjbz() {
		return sjbz;
	}

	public void setSjbz(int sjbz) {
		this.sjbz = sjbz;
	}

	/**
	 * Nullable; the field note ties orgid to tycj value 3, and this class does not enforce that
	 * pairing.
	 */
	@Column(name = "orgid", nullable = true,length = 64)
	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
}
