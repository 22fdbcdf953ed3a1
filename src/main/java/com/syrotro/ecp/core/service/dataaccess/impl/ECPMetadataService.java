/*
 * Answers mapping questions about entities (tables, columns, keys, property types and
 * associations) from the Hibernate persisters held by the session factory in
 * SessionFactoryManager. Each lookup by entity name first normalizes the name, then calls
 * refreshHBM on the injected ISessionFactory with the injected loader, then reads the persister
 * map by reflection and casts the entry to AbstractEntityPersister. Dynamic properties are the
 * members of a component property named "dynamicProperties"; they are checked before regular
 * properties, and their names serve as their column names. Both setters must be called before any
 * lookup by entity name. getRefFkMap pairs key columns across associations, taking foreign-key
 * columns from SessionFactoryUtil.
 */
package com.syrotro.ecp.core.service.dataaccess.impl;

import com.syrotro.ecp.core.service.dataaccess.dynamic.ISessionFactory;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmLoader;
import com.syrotro.ecp.core.service.dataaccess.util.SessionFactoryUtil;
import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.dataaccess.SessionFactoryManager;
import com.syrotro.ecp.service.dataaccess.exception.MetadataFetchException;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.entity.EntityMetadata;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.EmbeddedComponentType;
import org.hibernate.type.EntityType;
import org.hibernate.type.ForeignKeyDirection;
import org.hibernate.type.OneToOneType;
import org.hibernate.type.Type;

public class ECPMetadataService implements IEntityMetadataService{

    /**
     * Loader handed to refreshHBM on every lookup by entity name; it stays null until setHbmLoader
     * is called.
     */
    private IHbmLoader hbmLoader;

    /**
     * This is the ISessionFactory that refreshes mappings, not the Hibernate SessionFactory that
     * getEntityPersisters reads, which comes from SessionFactoryManager.
     */
    private ISessionFactory sessionFactory;

    /**
     * Name of the component property that groups dynamic properties; getRefEntityName also looks
     * for it inside collection role strings.
     */
    private static final String DYNAMIC_COMPONENT_NAME = "dynamicProperties";


    public void setHbmLoader(IHbmLoader hbmLoader) {
        this.hbmLoader = hbmLoader;
    }


    public void setSessionFactory(ISessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }




    /**
     * Adds the table of each persister that is an AbstractEntityPersister and skips the rest; a
     * set, so a table shared by several entities appears once. No refresh runs here, so only
     * entities already loaded are seen.
     */
    public Set<String> getAllDbTableName() {
        Set<String> resultList = new HashSet<String>();
        Map<String, EntityPersister> metaMap = getEntityPersisters();
        Collection<EntityPersister> collections = metaMap.values();
        for (Iterator<EntityPersister> it = collections.iterator(); it.hasNext();) {
            EntityPersister persister = it.next();
            if(persister instanceof AbstractEntityPersister) {
                resultList.add(((AbstractEntityPersister)persister).getTableName());
            }
        }
        return resultList;
    }


    public String getColumnByProperty(Class<?> objClass,String propertyName) {
        return getColumnByProperty(objClass.getName(), propertyName);
    }


    /**
     * A dynamic property is returned unchanged as its own column name. Otherwise only the first
     * column of the property is returned, so a multi-column property yields just one, and a
     * collection property yields null.
     */
    public String getColumnByProperty(String entityName,String propertyName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        Set<String> dynamicSet = getDynamicProperty(classMetadata).keySet();
        if(dynamicSet.contains(propertyName)) {
            return propertyName;
        }
        Type type = classMetadata.getClassMetadata().getPropertyType(propertyName);
        if(!type.isCollectionType()){
            return classMetadata.getPropertyColumnNames(propertyName)[0];
        }
        return null;
    }


    public List<String> getDbCellNames(Class<?> objClass) {
        return getDbCellNames(objClass.getName());
    }


    /**
     * Order of the result: identifier columns, then dynamic property names in HashSet order, then
     * the columns of each non-collection property in persister order. Collections are skipped
     * because their columns live in another table.
     */
    public List<String> getDbCellNames(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        List<String> resultList = new ArrayList<String>();
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        resultList.addAll(Arrays.asList(classMetadata.getIdentifierColumnNames()));
        resultList.addAll(getDynamicProperty(classMetadata).keySet());
        String[] propertyNames = classMetadata.getPropertyNames();
        for(String propertyName : propertyNames) {
            Type type = classMetadata.getClassMetadata().getPropertyType(propertyName);
            if(!type.isCollectionType()) {
                String[] propertyColumnNames = classMetadata.getPropertyColumnNames(propertyName);
                for(String columnName : propertyColumnNames) {
                    resultList.add(columnName);
                }
            }
        }
        return resultList;
    }


    public String getDbTableName(Class<?> objClass) {
        return getDbTableName(objClass.getName());
    }


    /**
     * The name is normalized before the map lookup because the persister map is keyed by entity
     * name.
     */
    public String getDbTableName(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return classMetadata.getTableName();
    }


    /**
     * Keys map the identifier property name to its columns. Each dynamic or regular property goes
     * either to fks and refs when it is an association, or to fields when it is not; a plain
     * dynamic field maps to its own name, a plain regular one to its first column.
     */
    public EntityMetadata getEntityMetadata(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        EntityMetadata entityMetadata = new EntityMetadata();
        Map<String, EntityPersister> pmap = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)pmap.get(name);
        entityMetadata.setTableName(classMetadata.getTableName());
        String[] pks = classMetadata.getIdentifierColumnNames();
        entityMetadata.getKeys().put(classMetadata.getIdentifierPropertyName(), pks);
        Map<String, Type> dynamicMap = getDynamicProperty(classMetadata);
        Set<String> dynamicSet = dynamicMap.keySet();
        for(Iterator<String> it = dynamicSet.iterator(); it.hasNext(); ) {
            String dynamicProperty = it.next();
            Type dynamicType = dynamicMap.get(dynamicProperty);
            // Association types cover both collections and entity references, so both are resolved
            // through getRefFkMap and getRefEntityName.
            if(dynamicType.isAssociationType()) {
                entityMetadata.getFks().put(dynamicProperty, getRefFkMap(classMetadata, dynamicProperty));
                entityMetadata.getRefs().put(dynamicProperty, getRefEntityName(dynamicType));
            }else {
                entityMetadata.getFields().put(dynamicProperty, dynamicProperty);
            }
        }
        String[] propertyNames = classMetadata.getPropertyNames();
        for(String propertyName : propertyNames) {
            Type type = classMetadata.getPropertyType(propertyName);
            if(type.isAssociationType()) {
                String refEntityName = getRefEntityName(type);
                Map<String, String> map = getRefFkMap(classMetadata, propertyName);
                entityMetadata.getFks().put(propertyName, map);
                entityMetadata.getRefs().put(propertyName, refEntityName);
            }else {
                entityMetadata.getFields().put(propertyName, classMetadata.getPropertyColumnNames(propertyName)[0]);
            }
        }
        return entityMetadata;
    }

    public String[] getPrimaryKeyColumn(Class<?> objClass) {
        return getPrimaryKeyColumn(objClass.getName());
    }


    /**
     * Composite identifiers give several columns; getRefFkMap pairs them with other columns by
     * position, so this order matters.
     */
    public String[] getPrimaryKeyColumn(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return classMetadata.getIdentifierColumnNames();
    }


    @Deprecated
    public String getPrimaryKeyProperty(Class<?> objClass) {
        return getPrimaryKeyProperty(objClass.getName());
    }

    /**
     * Returns the identifier property name, or the fully qualified mapped class name when the
     * persister has no identifier property.
     */
    @Deprecated
    public String getPrimaryKeyProperty(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        String idProperty = classMetadata.getIdentifierPropertyName();
        if(idProperty == null) {
            return classMetadata.getMappedClass().getName();
        }
        return idProperty;
    }

    public String[] getPrimaryKeyPropertys(Class<?> objClass) {
        return getPrimaryKeyPropertys(objClass.getName());
    }


    /**
     * An embedded composite id yields the names of its component properties; any other id yields a
     * one-element array holding the identifier property name, which can be null as
     * getPrimaryKeyProperty shows.
     */
    public String[] getPrimaryKeyPropertys(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        Type identifierType = classMetadata.getIdentifierType();
        if(identifierType instanceof EmbeddedComponentType) {
            return ((EmbeddedComponentType)identifierType).getPropertyNames();
        }
        return new String[] {classMetadata.getIdentifierPropertyName()};
    }


    /**
     * Returns the Java class that the identifier type maps to, which for an embedded composite id
     * is the component class.
     */
    public Class<?> getPropertyKeyTypeByEntityName(String entityName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        Type identifierType = classMetadata.getIdentifierType();
        if(identifierType instanceof EmbeddedComponentType) {
            return ((EmbeddedComponentType)identifierType).getReturnedClass();
        }
        return identifierType.getReturnedClass();
    }


    public String getPropertyByColumn(Class<?> objClass,String columnName) {
        return getPropertyByColumn(objClass.getName(),columnName);
    }


    /**
     * A dynamic name matches itself. Otherwise non-collection properties and their columns are
     * scanned in persister order with exact, case-sensitive equals, and the first match wins; null
     * means no property maps to the column.
     */
    public String getPropertyByColumn(String entityName,String columnName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        Set<String> dynamicSet = getDynamicProperty(classMetadata).keySet();
        if(dynamicSet.contains(columnName)) {
            return columnName;
        }
        String[] propertyNames = classMetadata.getPropertyNames();
        for(String propertyName : propertyNames) {
            boolean isCollection = (classMetadata.getClassMetadata().getPropertyType(propertyName)).isCollectionType();
            if(!isCollection) {
                String[] propertyColumnNames = classMetadata.getPropertyColumnNames(propertyName);
                for(String tempColumnName : propertyColumnNames) {
                    if(columnName.equals(tempColumnName)) {
                        return propertyName;
                    }
                }
            }
        }
        return null;
    }


    public Class<?> getPropertyTypeByColumn(Class<?> objClass, String columnName) {
        return getPropertyTypeByColumn(objClass.getName(), columnName);
    }
    /**
     * 通过列名得到属性最终类型,如果为指向的java类型,返回最终指向的java类型
     */

    public Class<?> getPropertyTypeByColumn(String entityName, String columnName) {
        // The column is turned into a property by getPropertyByColumn, which normalizes and
        // refreshes again; lowercasing twice gives the same name. getType then looks among dynamic
        // properties first.
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        String propertyName = getPropertyByColumn(name,columnName);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return getType(classMetadata,propertyName).getReturnedClass();
    }


    public Class<?> getPropertyTypeByPropertyName(Class<?> objClass, String propertyName) {
        return getPropertyTypeByPropertyName(objClass.getName(), propertyName);
    }

    /**
     * 通过属性名称取其属性类型对应的java类型,动态属性取其动态属性类型
     * @param entityName
     * @param propertyName
     * @return
     */

    public Class<?> getPropertyTypeByPropertyName(String entityName, String propertyName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return getType(classMetadata,propertyName).getReturnedClass();
    }


    /**
     * Non-association properties give null; associations are resolved by the private
     * getRefEntityName(Type).
     */
    public String getRefEntityName(String entityName, String refPropertyName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        Type type = getType(classMetadata,refPropertyName);
        if(type.isAssociationType()) {
            return getRefEntityName(type);
        }
        return null;
    }


    public Map<String, String> getRefFkMap(String entityName, String refPropertyName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return getRefFkMap(classMetadata,refPropertyName);
    }

    /**
     * Result is empty for non-associations. Collection: owner key column i maps to foreign-key
     * column i. Reference with FROM_PARENT direction: foreign-key column maps to the target key
     * column, with the owner key reused when SessionFactoryUtil returns no columns. One-to-one
     * without a unique-key property, or other entity types: owner key maps to target key.
     * One-to-one with one: owner key maps to that property's columns on the target. Loops run over
     * the owner key count. Example: owner key ID with collection column OWNER_ID gives
     * {ID=OWNER_ID}.
     */
    private Map<String, String> getRefFkMap(AbstractEntityPersister classMetadata, String refPropertyName){
        Map<String, String> result = new HashMap<String, String>();
        Type type = getType(classMetadata,refPropertyName);
        String[] pks = classMetadata.getIdentifierColumnNames();
        if(type.isAssociationType()) {
            boolean isDynamic = isDynamicProperty(classMetadata,refPropertyName);
            if(type.isCollectionType()) {
                List<String> fkList = getFkList(classMetadata, refPropertyName,isDynamic);
                for(int i =0;i<pks.length;i++){
                    result.put(pks[i], fkList.get(i));
                }
            }else if(type instanceof EntityType){
                ForeignKeyDirection directon = ((EntityType)type).getForeignKeyDirection();
                if(ForeignKeyDirection.FROM_PARENT == directon) {
                    List<String> fkList = getFkList(classMetadata, refPropertyName,isDynamic);
                    // Resolving the target's key columns through the public method also refreshes
                    // the target entity's mapping.
                    String refpks[] = getPrimaryKeyColumn(getRefEntityName(type));
                    boolean fkListEmpty = fkList.isEmpty();
                    for(int i =0;i<pks.length;i++){
                        // When the foreign key shares the owner's key columns, SessionFactoryUtil
                        // gives no columns, so the owner key column stands in for it.
                        String fk = fkListEmpty ? pks[i] : fkList.get(i);
                        result.put(fk, refpks[i]);
                    }
                }else if(type instanceof OneToOneType) {
                    // A null unique-key property means the one-to-one joins on primary keys,
                    // handled in the branch below.
                    String refProperty = ((OneToOneType)type).getRHSUniqueKeyPropertyName();
                    if(refProperty == null) {
                        String fks[] = getPrimaryKeyColumn(getRefEntityName(type));
                        for(int i =0;i<pks.length;i++){
                            result.put(pks[i], fks[i]);
                        }
                    }else {
                        String associatedEntityName = ((OneToOneType)type).getAssociatedEntityName();
                        Map<String, EntityPersister> map = getEntityPersisters();
                        AbstractEntityPersister metadata = (AbstractEntityPersister)map.get(associatedEntityName);
                        // The owner's isDynamic flag is passed unchanged while the column list is
                        // read from the associated entity's persister.
                        List<String> fkList = getFkList(metadata, refProperty,isDynamic);
                        for(int i =0;i<pks.length;i++){
                            result.put(pks[i], fkList.get(i));
                        }
                    }
                }else {
                    String fks[] = getPrimaryKeyColumn(getRefEntityName(type));
                    for(int i =0;i<pks.length;i++){
                        result.put(pks[i], fks[i]);
                    }

                }
            }
        }
        return result;
    }

    /**
     * Delegates by entity name; isDynamic tells SessionFactoryUtil whether the property sits
     * inside the dynamic component.
     */
    private List<String> getFkList(AbstractEntityPersister classMetadata, String refPropertyName,boolean isDynamic){
        return SessionFactoryUtil.getFkList(classMetadata.getEntityName(),refPropertyName,isDynamic);
    }

    /**
     * Reads the persister map through ClassUtil reflection: from the "entityPersisterMap" of the
     * "metamodel" attribute when the factory has one, otherwise from its "entityPersisters"
     * attribute. Keys are entity names, so callers must pass the normalized name.
     */
    private Map<String, EntityPersister> getEntityPersisters(){
        Map<String, EntityPersister> persisters = null;
        SessionFactory sessionFactory = SessionFactoryManager.INSTANCE.getFactory();
        if(ClassUtil.isAttributeExists(sessionFactory, "metamodel")){
            Object meatamodel = ClassUtil.getAttribute(sessionFactory, "metamodel");
            persisters = (Map<String, EntityPersister>)ClassUtil.getAttribute(meatamodel, "entityPersisterMap");
        }else{
            persisters = (Map<String, EntityPersister>)ClassUtil.getAttribute(sessionFactory, "entityPersisters");
        }
        return persisters;
    }

    /**
     * Linear scan with exact, case-sensitive equals; tableName must be non-null since equals is
     * called on it. Returns false when no table matches.
     */
    public boolean isExistTableName(String tableName) {
        Set<String> allTableNameList = getAllDbTableName();
        for(String tempTableName : allTableNameList) {
            if(tableName.equals(tempTableName)) {

                return true;
            }
        }
        return false;
    }


    public boolean isDynamicProperty(String entityName, String propertyName) {
        String name = getEntityName(entityName);
        proloadEntityByName(name);
        Map<String, EntityPersister> map = getEntityPersisters();
        AbstractEntityPersister classMetadata = (AbstractEntityPersister)map.get(name);
        return isDynamicProperty(classMetadata, propertyName);
    }

    /**
     * 根据属性名称找到属性的类型,如果属性为动态属性,获取其的动态属性类型
     */
    private Type getType(AbstractEntityPersister classMetadata,
            String propertyName) {
        // Dynamic properties are not direct properties of the persister, so they are looked up in
        // the component first; only when absent is the persister asked.
        Map<String, Type> dynamicMap = getDynamicProperty(classMetadata);
        Type type = dynamicMap.get(propertyName);
        if(type == null) {
            type = classMetadata.getPropertyType(propertyName);
        }
        return type;
    }


    private String getRefEntityName(Type type) {
        // A collection's role has the form owner name, dot, property name. A role containing the
        // dynamic component name has ".dynamicProperties" removed, so
        // "a.Order.dynamicProperties.items" gives "a.Order.items".
        if(type.isCollectionType()) {
            Object ref = null;
            String role = ((CollectionType)type).getRole();
            if(role.indexOf(DYNAMIC_COMPONENT_NAME) >= 0) {
                return role.replaceAll("\\."+DYNAMIC_COMPONENT_NAME, "");
            }
            // Otherwise the role is split at its last dot into class and field, and the field's
            // generic type gives the element class: a Collection field uses argument 0 (List<Item>
            // gives Item), any other field, such as a Map, uses argument 1 (Map<String,Item> gives
            // Item).
            String clsName = role.substring(0, role.lastIndexOf("."));
            String fieldName = role.substring(role.lastIndexOf(".") + 1);
            try {
                // The owner class is loaded through the class loader of Hibernate's Type class, so
                // it must be visible to that loader.
                Field field = Type.class
                        .getClassLoader()
                        .loadClass(clsName)
                        .getDeclaredField(fieldName);
                java.lang.reflect.Type refType = field.getGenericType();
                int index = Collection.class.isAssignableFrom(field.getType()) ? 0
                        : 1;
                if (refType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) refType;
                    Class<?> genericClazz = (Class<?>) pt
                            .getActualTypeArguments()[index];
                    // A DynamicEntity element is instantiated, so it needs a public no-arg
                    // constructor, and reports its own entity name; any other element reports its
                    // class name.
                    if (!DynamicEntity.class.isAssignableFrom(genericClazz)) {
                        return genericClazz.getName();
                    }
                    ref = genericClazz.newInstance();
                }

                // getEntityName is looked up with getDeclaredMethod on the runtime class, so it
                // must be declared in that class itself, not only inherited.
                if (ref instanceof DynamicEntity) {
                    Method method = ref.getClass().getDeclaredMethod(
                            "getEntityName");
                    method.setAccessible(true);
                    return method.invoke(ref).toString();
                }
                return ref.getClass().getName();
            } catch (Exception e) {
                // Reflection failures, such as an unknown class or field or a failed
                // instantiation, all surface as MetadataFetchException.
                throw new MetadataFetchException(e);
            }
        }else if(type instanceof EntityType) {
            // Many-to-one and one-to-one references give the entity name they are mapped to.
            return ((EntityType)type).getAssociatedEntityName();
        }
        return null;
    }

    /**
     * 实体名称中含有下划线时,转为小写
     * @param entityName
     * @return
     */
    private String getEntityName(String entityName) {
        // Example: "Sys_User" becomes "sys_user", while "SysUser" and null pass through unchanged.
        if(entityName!=null&&entityName.indexOf("_")>=0) {
            return entityName.toLowerCase();
        }
        return entityName;
    }

    /**
     * 加载一个实体下所有的动态属性到实体下
     * @param entityName
     */
    private void proloadEntityByName(String entityName) {
        // Every lookup by entity name calls this before reading persisters, because
        // getDynamicProperty reads the component from the persister and only sees what the refresh
        // has loaded.
        sessionFactory.refreshHBM(hbmLoader, entityName);
    }


    /**
     * 是否为动态属性
     * @param classMetadata
     * @param propertyName
     * @return
     */
    private boolean isDynamicProperty(AbstractEntityPersister classMetadata,String propertyName) {
        try{
            // An entity without the dynamic component makes getPropertyType throw
            // HibernateException, which the catch below turns into false.
            Type type = classMetadata.getClassMetadata().getPropertyType(DYNAMIC_COMPONENT_NAME);
            if(type instanceof ComponentType) {
                String[] dynamicProperties = ((ComponentType)type).getPropertyNames();
                for(String property : dynamicProperties) {
                    if(property.equals(propertyName)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }catch(HibernateException e){
            //如果有异常,需要绕过去,并且表明不是动态属性
            return false;
        }
    }
    /**
     * 找到实体下所有的动态属性
     * @param classMetadata
     * @return
     */
    private Map<String,Type> getDynamicProperty(AbstractEntityPersister classMetadata) {
        // The property list is checked for the component name first, so entities without it return
        // an empty map without going through an exception.
        Map<String,Type> dynamicMap = new HashMap<String, Type>();
        boolean hasDynamicComponent = false;
        String[] properties = classMetadata.getPropertyNames();
        for(String prop : properties) {
            if(DYNAMIC_COMPONENT_NAME.equals(prop)) {
                hasDynamicComponent = true;
            }
        }
        if(hasDynamicComponent) {
            Type type = classMetadata.getClassMetadata().getPropertyType(DYNAMIC_COMPONENT_NAME);
            if(type instanceof ComponentType ) {
                String[] dynamicProperties = ((ComponentType)type).getPropertyNames();
                // Names and subtypes are parallel arrays, so index i pairs each dynamic property
                // with its type.
                Type[] types = ((ComponentType)type).getSubtypes();
                for(int i=0;i<types.length;i++) {
                   dynamicMap.put(dynamicProperties[i], types[i]);
                }
            }
        }
        return dynamicMap;
    }

}
