/*
 * JPA entity mapped to table T_LDAP_ORG. Each row holds one organisation record: a String gid
 * primary key, a search key, the owning domain, a department id, a parent department id and a
 * department name. ILoginLdapOrgDao is its repository, keyed by gid. Access is through plain
 * getters and setters with no checks.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.necp.core.service.model.GeneralModel;

import io.swagger.annotations.ApiModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_LDAP_ORG")
@ApiModel(description = "组织信息")
public class LdapOrgStruct extends GeneralModel implements IPersistObject{

    private static final long serialVersionUID = 1L;
    /**
     * No generator annotation is present, so the caller assigns this key; the column is non-null
     * and at most 64 characters.
     */
    @Id
    @Column(name = "gid", nullable = false, length = 64)
    private String gid;// 唯一标示
    @Column(name = "searchId", nullable = true, length = 500)
    private String searchId;//关键字搜索
    @Column(name = "domainInfo", nullable = true, length = 100)
    private String domainInfo;//所属域
    @Column(name = "departid", nullable = true, length = 500)
    private String departid;
    @Column(name = "pdepartid", nullable = true, length = 500)
    private String pdepartid;//父类标识
    @Column(name = "departname", nullable = true, length = 500)
    private String departname;
    
    @Transient
    private transient LdapUserStruct userStruct;//用户结构
    
    public String getGid() {
        return gid;
    }
    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getDomainInfo() {
        return domainInfo;
    }
    public void setDomainInfo(String domainInfo) {
        this.domainInfo = domainInfo;
    }
    public String getSearchId() {
        return searchId;
    }
    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }
    public String getDepartid() {
        return departid;
    }
    public void setDepartid(String departid) {
        this.departid = departid;
    }
    public String getPdepartid() {
        return pdepartid;
    }
    public void setPdepartid(String pdepartid) {
        this.pdepartid = pdepartid;
    }
    public String getDepartname() {
        return departname;
    }
    public void setDepartname(String departname) {
        this.departname = departname;
    }
    public LdapUserStruct getUserStruct() {
        return userStruct;
    }
    public void setUserStruct(LdapUserStruct userStruct) {
        this.userStruct = userStruct;
    }
}
