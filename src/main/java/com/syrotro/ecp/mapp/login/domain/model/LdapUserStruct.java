/*
 * JPA entity mapped to table T_LDAP_USER, one row per directory user. It holds a String gid key,
 * the distinguished name, a dn used for LDAP authentication, account and display names, contact
 * details, employee, company, department and title data, the owning domain and a department
 * number. ILoginLdapUserDao finds rows by exact domain or by a substring of the distinguished or
 * display name. Accessors read and write fields directly with no checks.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.necp.core.service.model.GeneralModel;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "T_LDAP_USER")
@ApiModel(description = "用户信息")
public class LdapUserStruct extends GeneralModel implements IPersistObject{

    private static final long serialVersionUID = 1L;
    /**
     * The caller assigns this key, since there is no generator annotation; it is non-null, at most
     * 64 characters, and its String type matches the id parameter of ILoginLdapUserDao.
     */
    @Id
    @Column(name = "gid", nullable = false, length = 64)
    private String gid;// 唯一标示
    /**
     * This is the only non-null column besides gid. findlistByDistinguishedNameLike matches
     * substrings of it, so passing "OU=Sales" returns every row whose value contains that text.
     */
    @Column(name = "distinguishedName", nullable = false, length = 200)
    private String distinguishedName;// 定义名称
    /**
     * May be null and holds up to 500 characters, against 200 for distinguishedName.
     */
    @Column(name = "dn", nullable = true, length = 500)
    private String dn;//用于ldap系统认证
    @Column(name = "userName", nullable = true, length = 100)
    private String userName;//用户名信息
    /**
     * findlistByDisplayNameLike searches this with a contains match; a null column never satisfies
     * LIKE, so users without a display name are never returned by that query.
     */
    @Column(name = "displayName", nullable = true, length = 100)
    private String displayName;
    @Column(name = "phone", nullable = true, length = 50)
    private String phone;
    @Column(name = "mobile", nullable = true, length = 50)
    private String mobile;
    @Column(name = "postCode", nullable = true, length = 100)
    private String postCode;
    @Column(name = "postAddress", nullable = true, length = 100)
    private String postAddress;
    @Column(name = "email", nullable = true, length = 100)
    private String email;
    @Column(name = "employeeID", nullable = true, length = 500)
    private String employeeID;
    @Column(name = "company", nullable = true, length = 500)
    private String company;
    @Column(name = "department", nullable = true, length = 500)
    private String department;
    @Column(name = "title", nullable = true, length = 50)
    private String title;
    /**
     * findByDomainInfo matches this by equality, unlike the two LIKE queries in the repository.
     */
    @Column(name = "domainInfo", nullable = true, length = 100)
    private String domainInfo;//所属域
    @Column(name = "departmentNumber", nullable = true, length = 100)
    private String departmentNumber;
    
    /**
     * Not mapped and not serialized: a list set here is null on every entity the repository loads
     * until it is set again.
     */
    @Transient
    private transient List<String> departIdlist;
    
    public String getGid() {
        return gid;
    }
    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getDistinguishedName() {
        return distinguishedName;
    }
    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }
    public String getDn() {
        return dn;
    }
    public void setDn(String dn) {
        this.dn = dn;
    }
    public String getDomainInfo() {
        return domainInfo;
    }
    public void setDomainInfo(String domainInfo) {
        this.domainInfo = domainInfo;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getDepartment() {
        return department;
    }
    public void setDepartment(String department) {
        this.department = department;
    }
    public String getEmployeeID() {
        return employeeID;
    }
    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }
    /**
     * @param value the userName to set
     */
    public void setUserName(String value) {
        this.userName = value;
    }
    /**
     * @return the userName
     */
    public String getUserName() {
        return this.userName;
    }
    /**
     * @param value the displayName to set
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }
    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return this.displayName;
    }
    /**
     * @param value the phone to set
     */
    public void setPhone(String value) {
        this.phone = value;
    }
    /**
     * @return the phone
     */
    public String getPhone() {
        return this.phone;
    }
    /**
     * @param value the postCode to set
     */
    public void setPostCode(String value) {
        this.postCode = value;
    }
    /**
     * @return the postCode
     */
    public String getPostCode() {
        return this.postCode;
    }
    /**
     * @param value the postAddress to set
     */
    public void setPostAddress(String value) {
        this.postAddress = value;
    }
    /**
     * @return the postAddress
     */
    public String getPostAddress() {
        return this.postAddress;
    }
    /**
     * @param value the email to set
     */
    public void setEmail(String value) {
        this.email = value;
    }
    /**
     * @return the email
     */
    public String getEmail() {
        return this.email;
    }
    public String getDepartmentNumber() {
        return departmentNumber;
    }
    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }
    /**
     * Returns the stored list itself, so a caller that changes it changes this entity's list.
     */
    public List<String> getDepartIdlist() {
        return departIdlist;
    }
    public void setDepartIdlist(List<String> departIdlist) {
        this.departIdlist = departIdlist;
    }
}
