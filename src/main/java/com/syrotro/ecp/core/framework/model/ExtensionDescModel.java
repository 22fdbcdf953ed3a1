package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.annotations.Topic;

/**
 * 插件注册model
 */
@Topic(classId="ecp.tableentity", typeId="governance.extendion")
public class ExtensionDescModel extends DynamicEntityValueObject<String>{

    /**
     * Fixed serial version. Every field is a plain String with no validation and stays null until
     * set.
     */
    private static final long serialVersionUID = 4615471718475642106L;
    
    /**
     * 扩展点名称
     */
    private String extensionPoint;
    /**
     * 所在业务域
     */
    private String businessDomain;
    /**
     * 用于标识使用本插件的topic
     */
    private String extensionKey;
    /**
     * 本插件名称
     */
    private String caption;
    /**
     * 扩展文件描述
     */
    private String description;
    /**
     * 扩展点类型,ExtensionType：0-扩展点，1-扩展点内容
     */
    private String extensionPointType;
    /**
     * 源文件目录
     */
    private String source;
    /**
     * 所在jar路径
     */
    private String jarPath;
    /**
     * 开发版本号
     */
    private String devVersion;
    /**
     * 创建人
     * 
     */
    private String createUser;
    /**
     * 审查人
     */
    private String reviewer;
    /**
     *审查日期
     */
    private String reviewDate;
    
    
    
    /**
	 * @return the createUser
	 */
	public String getCreateUser() {
	    return createUser;
	}
	/**
	 * @param newcreateUser the createUser to set
	 */
	public void setCreateUser(String newcreateUser) {
	    // Stored as given. Nothing here fills createUser, reviewer or reviewDate automatically.
	    this.createUser = newcreateUser;
	}
    /**
     * 获取source
     * 
     * @return 源文件目录
     */
    public String getSource() {
        return source;
    }
    /**
     * 设置source
     * 
     * @param newsource
     *            源文件目录
     */
    public void setSource(String newsource) {
        this.source = newsource;
    }
    
    /**
     * 获取extensionPointType
     * 
     * @return 扩展点类型,ExtensionType：0-扩展点，1-扩展点内容
     */
    public String getExtensionPointType() {
        return extensionPointType;
    }
    /**
     * 设置extensionType
     * 
     * @param newextensionType
     *            扩展点类型,ExtensionType：0-扩展点，1-扩展点内容
     */
    public void setExtensionPointType(String newextensionType) {
        // Stored as text, not parsed. The field comment lists "0" and "1", but any string is
        // accepted.
        this.extensionPointType = newextensionType;
    }
    /**
     * 获取jarPath
     * 
     * @return 所在路径
     */
    public String getJarPath() {
        return jarPath;
    }
    /**
     * 设置jarPath
     * 
     * @param newjarPath
     *            所在路径
     */
    public void setJarPath(String newjarPath) {
        this.jarPath = newjarPath;
    }
    /**
     * 获取description
     * 
     * @return 描述
     */
    public String getDescription() {
        return description;
    }
    /**
     * 设置description
     * 
     * @param newdescription
     *            描述
     */
    public void setDescription(String newdescription) {
        this.description = newdescription;
    }
    /**
     * 获取caption
     * 
     * @return 名称
     */
    public String getCaption() {
        return caption;
    }
    /**
     * 设置caption
     * 
     * @param newcaption
     *            名称
     */
    public void setCaption(String newcaption) {
        this.caption = newcaption;
    }
    /**
     * 获取version
     * 
     * @return 版本号
     */
    public String getDevVersion() {
        return devVersion;
    }
    /**
     * 设置version
     * 
     * @param newversion
     *            版本号
     */
    public void setDevVersion(String newversion) {
        this.devVersion = newversion;
    }
    /**
     * 获取extensionKey
     * 
     * @return 用于标识使用本插件的topic
     */
    public String getExtensionKey() {
        return extensionKey;
    }
    /**
     * 设置extensionKey
     * 
     * @param newextensionKey
     *            用于标识使用本插件的topic
     */
    public void setExtensionKey(String newextensionKey) {
        this.extensionKey = newextensionKey;
    }
    /**
     * 获取businessDomain
     * 
     * @return 所在业务域
     */
    public String getBusinessDomain() {
        return businessDomain;
    }
    /**
     * 设置businessDomain
     * 
     * @param newbusinessDomain
     *            所在业务域
     */
    public void setBusinessDomain(String newbusinessDomain) {
        this.businessDomain = newbusinessDomain;
    }
    /**
     * 获取extensionPoint
     * 
     * @return 扩展点名称
     */
    public String getExtensionPoint() {
        return extensionPoint;
    }
    /**
     * 设置extensionPoint
     * 
     * @param newextensionPoint
     *            扩展点名称
     */
    public void setExtensionPoint(String newextensionPoint) {
        this.extensionPoint = newextensionPoint;
    }
    /**
     * @return the reviewer
     */
    public String getReviewer() {
        return reviewer;
    }
    /**
     * @param newreviewer the reviewer to set
     */
    public void setReviewer(String newreviewer) {
        this.reviewer = newreviewer;
    }
    /**
     * 获取helpUrl
     * @return 帮助文档地址
     */
    public String getHelpUrl() {
        return helpUrl;
    }
    /**
     * 设置helpUrl
     * @param newhelpUrl 帮助文档地址
     */
    public void setHelpUrl(String newhelpUrl) {
        // helpUrl and extensionId are declared below their accessors. In Java that placement
        // changes nothing, since fields are resolved by name.
        this.helpUrl = newhelpUrl;
    }
    /**
     * 帮助文档地址
     */
    private String helpUrl;
    /**
     * The parameter shadows the field, so the this. prefix is what makes the assignment reach
     * extensionId.
     */
    public void setExtensionId(String extensionId) {
        this.extensionId = extensionId;
    }
    public String getExtensionId() {
        return extensionId;
    }

    /**
     *扩展指向id
     */
    private String extensionId;
    
    /**
     * 获取审批发布日期
     * @return the reviewDate
     */
    public String getReviewDate() {
        return reviewDate;
    }
    /**
     * 
     * @param newReviewDate the reviewDate to set
     */
    public void setReviewDate(String newReviewDate) {
        // Held as a String rather than a Date, so its format is whatever the caller supplies.
        this.reviewDate = newReviewDate;
    }
}
