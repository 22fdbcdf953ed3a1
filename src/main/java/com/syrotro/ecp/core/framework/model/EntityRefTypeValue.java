package com.syrotro.ecp.core.framework.model;

/**
 * 实体引用表类型引用值
 */
public class EntityRefTypeValue extends AbstractValueObject {
	/**
	 * Fixed serialVersionUID: changing it, or renaming or retyping fields, stops instances
	 * serialized with this value from deserializing.
	 */
	private static final long serialVersionUID = -2727898129618397143L;
	/**
	 * 数据表gid
	 */
	private String gid;
	/**
	 * 数据表classId
	 */
	private String classId;
	/**
	 * 数据表typeId
	 */
	private String typeId;
	/**
	 * 数据表类型表对应的物理表名,与classId和typeId互斥;
	 */
	private String tableName;
	/**
	 * 引用属性
	 */
	private String refProperty;

	/**
	 * Has no Javadoc of its own. The getter and setter comments call it the reference name;
	 * refCaptionExt is its extension-field counterpart.
	 */
	private String refCaption;
	/**
	 * 扩展属性标志
	 */
	private Object refPropertyExt;
	/**
	 * 源表的扩展属性名
	 */
	private Object sourcePropertyExt;

	/**
	 * 引用名称（扩展字段）
	 */
	private String refCaptionExt;

	/**
	 * 引用KEY
	 */
	private int multiKeyType; // 0:key不分离;1:key分离 select count(
								// distinct属性)形式;2:集合被链接;3:集合不被链接

	private String className;

	/**
	 * 是否设置了引用值
	 */
	private boolean refDefined;
	/**
	 * 获取gid
	 * 
	 * @return 数据表gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * 设置gid
	 * 
	 * @param newgid
	 *            数据表gid
	 */
	public void setGid(String newgid) {
		this.gid = newgid;
	}

	/**
	 * 获取classId
	 * 
	 * @return 数据表classId
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * 设置classId
	 * 
	 * @param newclassId
	 *            数据表classId
	 */
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}

	/**
	 * 获取typeId
	 * 
	 * @return 数据表typeId
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * 设置typeId
	 * 
	 * @param newtypeId
	 *            数据表typeId
	 */
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}

	/**
	 * 数据表类型表对应的物理表名与classId和typeId互斥;
	 * 
	 * @return 数据表类型表对应的物理表名与classId和typeId互斥
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 数据表类型表对应的物理表名,与classId和typeId互斥;
	 * 
	 * @param newtableName
	 *            数据表类型表对应的物理表名与classId和typeId互斥
	 */
	public void setTableName(String newtableName) {
		// This setter does not clear classId or typeId. Keeping tableName exclusive of them is
		// left to the caller.
		this.tableName = newtableName;
	}

	/**
	 * 获取refProperty
	 * 
	 * @return 引用属性
	 */
	public String getRefProperty() {
		return refProperty;
	}

	/**
	 * 设置refProperty
	 * 
	 * @param newrefProperty
	 *            引用属性
	 */
	public void setRefProperty(String newrefProperty) {
		this.refProperty = newrefProperty;
	}

	/**
	 * 获取refCaption
	 * 
	 * @return 引用名称
	 */
	public String getRefCaption() {
		return refCaption;
	}

	/**
	 * 设置refCaption
	 * 
	 * @param newrefCaption
	 *            引用名称
	 */
	public void setRefCaption(String newrefCaption) {
		this.refCaption = newrefCaption;
	}

	/**
	 * Typed as Object, like sourcePropertyExt, so callers must cast whatever they stored.
	 */
	public Object getRefPropertyExt() {
		return refPropertyExt;
	}

	public void setRefPropertyExt(Object newRefPropertyExt) {
		this.refPropertyExt = newRefPropertyExt;
	}

	public String getRefCaptionExt() {
		return refCaptionExt;
	}

	public void setRefCaptionExt(String newRefCaptionExt) {
		this.refCaptionExt = newRefCaptionExt;
	}

	public int getMultiKeyType() {
		return multiKeyType;
	}

	public void setSourcePropertyExt(Object newSourcePropertyExt) {
		this.sourcePropertyExt = newSourcePropertyExt;
	}

	public Object getSourcePropertyExt() {
		return this.sourcePropertyExt;
	}

	/**
	 * Stores any int without a range check, although the field comment lists only 0 to 3.
	 */
	public void setMultiKeyType(int newMultiKeyType) {
		this.multiKeyType = newMultiKeyType;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param newclassName
	 *            the className to set
	 */
	public void setClassName(String newclassName) {
		this.className = newclassName;
	}

	/**
	 * @return the refDefined
	 */
	public boolean isRefDefined() {
		return refDefined;
	}

	/**
	 * @param newrefDefined the refDefined to set
	 */
	public void setRefDefined(boolean newrefDefined) {
		// Set independently of the other fields: filling refProperty or gid does not turn this
		// flag on.
		this.refDefined = newrefDefined;
	}

}
