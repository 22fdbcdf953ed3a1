/*
 * Persists one token per user in T_SYS_TOKEN. The @Id sits on getUsergid, so usergid is the
 * primary key and JPA reads and writes every column through the getters. Because of that key there
 * can be at most one row per usergid, and gid is an ordinary column rather than the identity.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.necp.core.service.model.GeneralModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "T_SYS_TOKEN")
@ApiModel(description="用户令牌关系模型")
public class TokenMappingBO extends GeneralModel implements IPersistObject{

	private String gid;
	private static final long serialVersionUID = 1L;

	private Date createtime;

	private Date lastupdatetime;
	
	@ApiModelProperty(value="数据隔离标识",example="数据隔离标识: -1 平台级 数据; 其他数据来源于SystemUserBO的GID; ")
	private String usergid;

	private String token;

	/**
	 * Required column with no generator attached, so the caller must assign gid before saving.
	 */
	@Column(name = "gid",nullable = false,length = 64)
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	@Column(name = "createtime",nullable = true)
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	@Column(name = "lastupdatetime",nullable = true)
	public Date getLastupdatetime() {
		return lastupdatetime;
	}

	public void setLastupdatetime(Date lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	@Id
	@Column(name = "usergid", nullable = true,length = 64)
	public String getUsergid() {
		return usergid;
	}

	public void setUsergid(String usergid) {
		this.usergid = usergid;
	}

	/**
	 * Token text of up to 4000 characters.
	 */
	@Column(name = "token", nullable = true,length = 4000)
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
