/*
 * A mutable bean with no logic. Every field has a plain getter and setter and no default beyond
 * Java's, so a new instance has null references, false flags and manyToOneLevel 0. Instances form
 * a tree through parent and the two child maps. Setting a child does not set its parent, so each
 * direction of the link has to be set separately.
 */
package com.syrotro.ecp.service.entity;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Description of a dynamic entity from which HbmEntityTransUtil writes its hbm mapping: names,
 * table, properties, children (one-to-many sets by name key, other associations by property
 * name), parent, cache, mapping, cascade and inverse settings; or a ready hbm stream to merge.
 */
public class DynamicEntityMetaData {

	/**
	 * When set, this stream holds a ready mapping; the bean only keeps the reference and never
	 * opens or closes it.
	 */
	private InputStream hbmInputStrem;

	/**
	 * entityName and className are held separately because several entity names may share one
	 * class, as with DynamicEntity.
	 */
	private String entityName;

	private String className;

	private String tableName;

	private List<PropertyMetaData> props;

	/**
	 * childs is keyed by DynamicMappingNameKey and child by property name; both are null until
	 * set.
	 */
	private Map<DynamicMappingNameKey, DynamicEntityMetaData> childs;

	private Map<String, DynamicEntityMetaData> child;

	private DynamicEntityMetaData parent;

	private DynamicEntityCacheEnum cacheEnum;

	/**
	 * The getter is isDynamic and the setter setDynamic, following the bean convention for a
	 * boolean field, and isAutoImport works the same way.
	 */
	private boolean isDynamic;

	private DynamicEntityMappingEnum mappingEnum;

	private DynamicEntityCascadeEnum cascadeEnum;

	/**
	 * mappingEnum, cascadeEnum and inverseEnum each stay null until set, with no fallback value
	 * here.
	 */
	private DynamicEntityInverseEnum inverseEnum;

	/**
	 * How many ancestors get a many-to-one: -1 all, 0 none.
	 */
	private int manyToOneLevel;

	private boolean isAutoImport;

	public InputStream getHbmInputStrem() {
		return this.hbmInputStrem;
	}

	public void setHbmInputStrem(InputStream newhbmInputStrem) {
		this.hbmInputStrem = newhbmInputStrem;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public void setEntityName(String newentityName) {
		this.entityName = newentityName;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String newclassName) {
		this.className = newclassName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String newtableName) {
		this.tableName = newtableName;
	}

	public List<PropertyMetaData> getProps() {
		return this.props;
	}

	public void setProps(List<PropertyMetaData> newprops) {
		this.props = newprops;
	}

	public Map<DynamicMappingNameKey, DynamicEntityMetaData> getChilds() {
		return this.childs;
	}

	public void setChilds(Map<DynamicMappingNameKey, DynamicEntityMetaData> newchilds) {
		this.childs = newchilds;
	}

	public Map<String, DynamicEntityMetaData> getChild() {
		return this.child;
	}

	public void setChild(Map<String, DynamicEntityMetaData> newchild) {
		this.child = newchild;
	}

	public DynamicEntityMetaData getParent() {
		return this.parent;
	}

	public void setParent(DynamicEntityMetaData newparent) {
		this.parent = newparent;
	}

	public DynamicEntityCacheEnum getCacheEnum() {
		return this.cacheEnum;
	}

	public void setCacheEnum(DynamicEntityCacheEnum newcacheEnum) {
		this.cacheEnum = newcacheEnum;
	}

	public boolean isDynamic() {
		return this.isDynamic;
	}

	public void setDynamic(boolean newisDynamic) {
		this.isDynamic = newisDynamic;
	}

	public DynamicEntityMappingEnum getMappingEnum() {
		return this.mappingEnum;
	}

	public void setMappingEnum(DynamicEntityMappingEnum newmappingEnum) {
		this.mappingEnum = newmappingEnum;
	}

	public DynamicEntityCascadeEnum getCascadeEnum() {
		return this.cascadeEnum;
	}

	public void setCascadeEnum(DynamicEntityCascadeEnum newcascadeEnum) {
		this.cascadeEnum = newcascadeEnum;
	}

	public DynamicEntityInverseEnum getInverseEnum() {
		return this.inverseEnum;
	}

	public void setInverseEnum(DynamicEntityInverseEnum newinverseEnum) {
		this.inverseEnum = newinverseEnum;
	}

	/**
	 * Unless set, the level is 0, which under the field's own comment means no ancestor gets a
	 * many-to-one.
	 */
	public int getManyToOneLevel() {
		return this.manyToOneLevel;
	}

	public void setManyToOneLevel(int newmanyToOneLevel) {
		this.manyToOneLevel = newmanyToOneLevel;
	}

	public boolean isAutoImport() {
		return this.isAutoImport;
	}

	public void setAutoImport(boolean newisAutoImport) {
		this.isAutoImport = newisAutoImport;
	}
}
