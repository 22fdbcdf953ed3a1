/*
 * Declares lookups over entity mapping metadata. Most come in pairs, keyed either by the mapped
 * Java class or by entity name. A few exist only by entity name or by table name, such as the
 * reference lookups, the dynamic-property test and the table-existence check.
 */
package com.syrotro.ecp.service.dataaccess;

import com.syrotro.ecp.service.entity.EntityMetadata;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mapping metadata of entities (by class or entity name): tables, columns, keys, property types,
 * references and dynamic properties.
 */
public interface IEntityMetadataService {

	/**
	 * getAllDbTableName and isExistTableName work with database table names rather than entity
	 * names.
	 */
	Set<String> getAllDbTableName();

	String getColumnByProperty(Class<?> objClass, String propertyName);

	String getColumnByProperty(String entityName, String propertyName);

	List<String> getDbCellNames(Class<?> objClass);

	List<String> getDbCellNames(String entityName);

	String getDbTableName(Class<?> objClass);

	String getDbTableName(String entityName);

	EntityMetadata getEntityMetadata(String entityName);

	/**
	 * Returns an array, so a composite key can yield several columns.
	 */
	String[] getPrimaryKeyColumn(Class<?> objClass);

	String[] getPrimaryKeyColumn(String entityName);

	String getPrimaryKeyProperty(Class<?> objClass);

	String getPrimaryKeyProperty(String entityName);

	/**
	 * Array counterpart of getPrimaryKeyProperty, which returns one String.
	 */
	String[] getPrimaryKeyPropertys(Class<?> objClass);

	String[] getPrimaryKeyPropertys(String entityName);

	/**
	 * Exists only in an entity-name form, as do getRefEntityName, getRefFkMap and
	 * isDynamicProperty.
	 */
	Class<?> getPropertyKeyTypeByEntityName(String entityName);

	String getPropertyByColumn(Class<?> objClass, String columnName);

	String getPropertyByColumn(String entityName, String columnName);

	Class<?> getPropertyTypeByColumn(Class<?> objClass, String columnName);

	Class<?> getPropertyTypeByColumn(String entityName, String columnName);

	Class<?> getPropertyTypeByPropertyName(Class<?> objClass, String propertyName);

	Class<?> getPropertyTypeByPropertyName(String entityName, String propertyName);

	String getRefEntityName(String entityName, String refPropertyName);

	Map<String, String> getRefFkMap(String entityName, String refPropertyName);

	boolean isExistTableName(String tableName);

	boolean isDynamicProperty(String entityName, String propertyName);
}
