/*
 * Builds a Hibernate query-by-example restriction from an IPersistObject. create pairs the entity
 * with a selector that drops nulls, zero integer values, non-true booleans and four audit fields.
 * toSqlString walks the identifier first (an embedded composite id or a single-column id) and then
 * the mapped properties. For each selected property it appends SQL through the inherited Example
 * helpers and stores the bound values in typedValues, which getTypedValues returns. Because those
 * values are collected only during toSqlString, toSqlString must run before getTypedValues.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.model.IPersistObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Example;
import org.hibernate.engine.spi.TypedValue;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.BooleanType;
import org.hibernate.type.CompositeType;
import org.hibernate.type.EmbeddedComponentType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.ShortType;
import org.hibernate.type.Type;

public class ECPExample extends Example {
	private static final long serialVersionUID = -6652880001701980076L;

	private static final Example.PropertySelector NOT_NULL = new Example.PropertySelector(){
		private static final long serialVersionUID = -6248875156535938923L;

		// Zero short, integer and long values and non-true booleans count as unset, so primitive
		// defaults add no condition; for example, a Long 0 becomes "0" and is excluded while 5 is
		// kept, and a Boolean false is excluded, which means a query cannot filter on false.
		// Values of every other type pass.
		private boolean checkNubmerZero(Object object,Type type){
				if (type instanceof ShortType 
				||	type instanceof IntegerType 
				|| 	type instanceof LongType) {
					return !"0".equals(String.valueOf(object));
				}else if(type instanceof BooleanType){
					return "true".equals(String.valueOf(object));
				}else{
					return true;
				}
		}
		
		/**
		 * <pre>判断属性是否参与原型查询
		 *	过滤掉审计属性
		 * </pre>
		 * @param object
		 * @param propertyName
		 * @param type
		 * @return
		 * @see org.hibernate.criterion.Example.PropertySelector#include(java.lang.Object, java.lang.String, org.hibernate.type.Type)
		 */
		public boolean include(Object object, String propertyName, Type type) {
				// The four audit properties of AuditHbmComponent are excluded whatever their
				// value; every other property needs a non-null value that also passes
				// checkNubmerZero.
				if(null!=propertyName && (
						propertyName.equals("AuditHbmComponent.sCreateTime") ||
						propertyName.equals("AuditHbmComponent.sLastTime") ||
						propertyName.equals("AuditHbmComponent.sCreator") ||
						propertyName.equals("AuditHbmComponent.sModifier")
						)){
					return false;
				}else{
					return null!=object && checkNubmerZero(object,type);
				}
		}

		// Returning the shared constant makes deserialization resolve to the same selector
		// instance instead of creating a copy.
		private Object readResolve() {
			return NOT_NULL;
		}
	};
	
	private IPersistObject entity;

	private List<TypedValue> typedValues = new ArrayList<TypedValue>();
	
	protected ECPExample(Object newentity, Example.PropertySelector newselector) {
		super(newentity, newselector);
		this.entity = (IPersistObject)newentity;
	}
	
	public static ECPExample create(IPersistObject entity) {
		if (entity==null) throw new NullPointerException("null example");
		return new ECPExample(entity, NOT_NULL);
	}
	
	/**
	 * The zero-length array only supplies toArray with its runtime element type, so the cast to
	 * TypedValue[] succeeds.
	 */
	private static final Object[] TYPED_VALUES = new TypedValue[0];

	public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) {
		return (TypedValue[]) typedValues.toArray(TYPED_VALUES);
	}
	
	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
		StringBuilder buf = new StringBuilder().append('(');
		// The persister for the criteria's entity provides the identifier and property metadata
		// that both passes below read.
		EntityPersister meta = criteriaQuery.getFactory().getEntityPersister( criteriaQuery.getEntityName(criteria) );
		processCompositeId(criteria, criteriaQuery, buf, meta);
		processProperties(criteria, criteriaQuery, buf, meta);
		// If no condition was appended, buf still holds only "(", so "1=1" is added and the result
		// becomes "(1=1)", which keeps the SQL valid and matches every row.
		if ( buf.length()==1 ) buf.append("1=1");
		return buf.append(')').toString();
	}
	
	/**
	 * 将主键属性加入查询条件
	 * @param criteria
	 * @param criteriaQuery
	 * @param buf
	 * @param meta
	 */
	private void processCompositeId(Criteria criteria, CriteriaQuery criteriaQuery, StringBuilder buf, EntityPersister meta) {
		Type identifierType = meta.getIdentifierType();
		Type[] propertyTypes = null;
		String[] propertyNames = null;
		Object[] propertyValues = null;
		// An embedded composite id has its subproperties read from the entity in POJO mode and
		// filtered like ordinary properties; a single-column basic id becomes a one-element list;
		// any other identifier type adds nothing.
		if (identifierType instanceof EmbeddedComponentType) {
			EmbeddedComponentType embeddedComponentType = (EmbeddedComponentType)identifierType;
			propertyTypes = embeddedComponentType.getSubtypes();
			propertyNames = embeddedComponentType.getPropertyNames();
			propertyValues = embeddedComponentType.getPropertyValues(entity, EntityMode.POJO);
			loopProperties(criteria, criteriaQuery, buf, meta, propertyNames, propertyTypes, propertyValues);
		}else if(identifierType instanceof AbstractSingleColumnStandardBasicType){
			propertyTypes = new Type[]{identifierType};
			propertyNames = new String[]{meta.getIdentifierPropertyName()};
			propertyValues = new Object[]{meta.getIdentifier(entity)};
			loopProperties(criteria, criteriaQuery, buf, meta, propertyNames, propertyTypes, propertyValues);
		}
	}
	
	protected void processProperties(Criteria criteria, CriteriaQuery criteriaQuery, StringBuilder buf, EntityPersister meta){
		String[] propertyNames = meta.getPropertyNames();
		Type[] propertyTypes = meta.getPropertyTypes();
		Object[] propertyValues = meta.getPropertyValues( entity );
		loopProperties(criteria, criteriaQuery, buf, meta, propertyNames, propertyTypes, propertyValues);
	}

	protected void loopProperties(Criteria criteria, CriteriaQuery criteriaQuery, StringBuilder buf, EntityPersister meta, 
			String[] propertyNames, Type[] propertyTypes, Object[] propertyValues) {
		for ( int i=0; i<propertyNames.length; i++ ) {
			Object propertyValue = propertyValues[i];
			String propertyName = propertyNames[i];
			// The version property is always skipped; every other property is judged by the
			// inherited isPropertyIncluded, reached through reflection.
			boolean isPropertyIncluded = i!=meta.getVersionProperty() &&
					callSuperIsPropertyIncludedMethodByReflect( propertyValue, propertyName, propertyTypes[i] );
			if ( isPropertyIncluded ) {
				// Component and simple properties both add their SQL and then their bound values
				// in the same loop order, so the values in typedValues follow the order of the
				// placeholders in the SQL.
				if ( propertyTypes[i].isComponentType() ) {
					appendComponentCondition(propertyName, propertyValue, (CompositeType)propertyTypes[i], criteria, criteriaQuery, buf);
					addComponentTypedValues(propertyName, propertyValue, (CompositeType)propertyTypes[i], typedValues, criteria, criteriaQuery);
				}else{
					appendPropertyCondition(propertyName, propertyValue, criteria, criteriaQuery, buf);
					addPropertyTypedValue(propertyValue, propertyTypes[i], typedValues);
				}
			}
		}
	}

	/**
	 * 调用父类isPropertyIncluded方法
	 * @param value
	 * @param name
	 * @param type
	 * @return
	 */
	protected boolean callSuperIsPropertyIncludedMethodByReflect(Object value,String name,Type type){
		try {
			// The lookup works only while the runtime class is ECPExample itself, whose superclass
			// is Example; a subclass would find ECPExample here, the lookup would fail, and the
			// failure would surface as a DataaccessException. setAccessible allows the method to
			// be invoked even though it is not visible from this class.
			Method isPropertyIncluded = ( getClass() ).getSuperclass().getDeclaredMethod("isPropertyIncluded",new Class[]{Object.class,String.class,Type.class});
			isPropertyIncluded.setAccessible(true);
			return (Boolean) isPropertyIncluded.invoke(ECPExample.this,new Object[]{value,name,type} );
		}catch (Exception e) {
			throw new DataaccessException(e);
		}
	}
}
