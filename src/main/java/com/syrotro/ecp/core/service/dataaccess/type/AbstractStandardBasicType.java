/*
 * Wraps a Hibernate single-column standard type built from the two descriptors and hands reading,
 * binding, copying, hashing, comparing and caching to it. Every equality-based check goes through
 * this class's own isEqual instead: isSame, the factory-aware isEqual, isDirty and isModified all
 * end there, so one override changes sameness and dirty checking together. Hashing still uses the
 * delegate, so values an override treats as equal are hashed by the delegate's rules. getName is
 * left to subclasses, and the delegate calls back into it.
 */
package com.syrotro.ecp.core.service.dataaccess.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.jdbc.Size;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.type.BasicType;
import org.hibernate.type.ForeignKeyDirection;
import org.hibernate.type.StringRepresentableType;
import org.hibernate.type.Type;
import org.hibernate.type.descriptor.java.JavaTypeDescriptor;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;

/**
 * Hibernate's AbstractStandardBasicType with an overridable isEqual (Hibernate 5.0 makes it final):
 * reading, binding and copying go to a Hibernate standard type over the same descriptors, while
 * sameness, dirtiness and hashing follow this type's isEqual.
 */
public abstract class AbstractStandardBasicType<T> implements BasicType, StringRepresentableType<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The delegate is built once in the constructor and never replaced.
	 */
	private final org.hibernate.type.AbstractStandardBasicType<T> standard;

	public AbstractStandardBasicType(SqlTypeDescriptor sqlTypeDescriptor, JavaTypeDescriptor<T> javaTypeDescriptor) {
		// An anonymous subclass is needed because AbstractSingleColumnStandardBasicType is
		// abstract over getName; returning the outer name gives both objects the same name.
		this.standard = new org.hibernate.type.AbstractSingleColumnStandardBasicType<T>(sqlTypeDescriptor, javaTypeDescriptor) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getName() {
				return AbstractStandardBasicType.this.getName();
			}
		};
	}

	public final SqlTypeDescriptor getSqlTypeDescriptor() {
		return standard.getSqlTypeDescriptor();
	}

	public final JavaTypeDescriptor<T> getJavaTypeDescriptor() {
		return standard.getJavaTypeDescriptor();
	}

	/** Whether the type is also registered under the name of its Java class. */
	protected boolean registerUnderJavaType() {
		return false;
	}

	@Override
	public String[] getRegistrationKeys() {
		// For example, a subclass returning true for a java.util.Date descriptor yields the keys
		// {getName(), "java.util.Date"}.
		return registerUnderJavaType()
				? new String[] { getName(), getJavaTypeDescriptor().getJavaTypeClass().getName() }
				: new String[] { getName() };
	}

	@Override
	public String toString(T value) throws HibernateException {
		return standard.toString(value);
	}

	@Override
	public T fromStringValue(String xml) throws HibernateException {
		return standard.fromStringValue(xml);
	}

	public T fromString(String string) {
		return standard.fromString(string);
	}

	@Override
	public boolean isAssociationType() {
		return false;
	}

	@Override
	public boolean isCollectionType() {
		return false;
	}

	@Override
	public boolean isEntityType() {
		return false;
	}

	@Override
	public boolean isAnyType() {
		return false;
	}

	@Override
	public boolean isComponentType() {
		return false;
	}

	@Override
	public int getColumnSpan(Mapping mapping) throws MappingException {
		// Always one column, matching the single-column delegate.
		return 1;
	}

	@Override
	public int[] sqlTypes(Mapping mapping) throws MappingException {
		return standard.sqlTypes(mapping);
	}

	@Override
	public Size[] dictatedSizes(Mapping mapping) throws MappingException {
		return standard.dictatedSizes(mapping);
	}

	@Override
	public Size[] defaultSizes(Mapping mapping) throws MappingException {
		return standard.defaultSizes(mapping);
	}

	@Override
	public Class getReturnedClass() {
		return standard.getReturnedClass();
	}

	@Override
	public boolean isSame(Object x, Object y) throws HibernateException {
		// Goes to this class's isEqual rather than the delegate's isSame, so a subclass override
		// of isEqual also decides sameness.
		return isEqual(x, y);
	}

	@Override
	public boolean isEqual(Object x, Object y) throws HibernateException {
		return standard.isEqual(x, y);
	}

	@Override
	public boolean isEqual(Object x, Object y, SessionFactoryImplementor factory) throws HibernateException {
		// The factory is ignored, so both isEqual overloads give the same answer.
		return isEqual(x, y);
	}

	@Override
	public int getHashCode(Object x) throws HibernateException {
		return standard.getHashCode(x);
	}

	@Override
	public int getHashCode(Object x, SessionFactoryImplementor factory) throws HibernateException {
		// The factory is ignored, and hashing stays with the delegate even when isEqual is
		// overridden.
		return getHashCode(x);
	}

	@Override
	public int compare(Object x, Object y) {
		return standard.compare(x, y);
	}

	@Override
	public boolean isDirty(Object old, Object current, SessionImplementor session) throws HibernateException {
		// Dirty exactly when the two values are not the same under isEqual.
		return !isSame(old, current);
	}

	@Override
	public boolean isDirty(Object old, Object current, boolean[] checkable, SessionImplementor session) throws HibernateException {
		// Only checkable[0] is read because the type spans one column; when it is false the value
		// is never dirty. The array must hold at least one element.
		return checkable[0] && isDirty(old, current, session);
	}

	@Override
	public boolean isModified(Object oldHydratedState, Object currentState, boolean[] checkable, SessionImplementor session)
			throws HibernateException {
		// The hydrated state can be compared directly because hydrate already returns the final
		// value and resolve returns it unchanged.
		return isDirty(oldHydratedState, currentState, checkable, session);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		return standard.nullSafeGet(rs, names, session, owner);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String name, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		return standard.nullSafeGet(rs, name, session, owner);
	}

	/**
	 * Typed read that is not part of the Type interface; it passes straight to the delegate.
	 */
	public T nullSafeGet(ResultSet rs, String name, SessionImplementor session) throws HibernateException, SQLException {
		return standard.nullSafeGet(rs, name, session);
	}

	public Object get(ResultSet rs, String name, SessionImplementor session) throws HibernateException, SQLException {
		return standard.get(rs, name, session);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
			throws HibernateException, SQLException {
		standard.nullSafeSet(st, value, index, session);
	}

	public void set(PreparedStatement st, T value, int index, SessionImplementor session) throws HibernateException, SQLException {
		standard.set(st, value, index, session);
	}

	@Override
	public String toLoggableString(Object value, SessionFactoryImplementor factory) throws HibernateException {
		return standard.toLoggableString(value, factory);
	}

	@Override
	public Object deepCopy(Object value, SessionFactoryImplementor factory) throws HibernateException {
		return standard.deepCopy(value, factory);
	}

	@Override
	public boolean isMutable() {
		return standard.isMutable();
	}

	@Override
	public Serializable disassemble(Object value, SessionImplementor session, Object owner) throws HibernateException {
		return standard.disassemble(value, session, owner);
	}

	@Override
	public Object assemble(Serializable cached, SessionImplementor session, Object owner) throws HibernateException {
		return standard.assemble(cached, session, owner);
	}

	/**
	 * Nothing needs preparing before assemble for a single-column basic value.
	 */
	@Override
	public void beforeAssemble(Serializable cached, SessionImplementor session) {
	}

	@Override
	public Object hydrate(ResultSet rs, String[] names, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		// Hydration reads the final value at once, which is why resolve and semiResolve below
		// return their input as it is.
		return nullSafeGet(rs, names, session, owner);
	}

	@Override
	public Object resolve(Object value, SessionImplementor session, Object owner) throws HibernateException {
		return value;
	}

	@Override
	public Object semiResolve(Object value, SessionImplementor session, Object owner) throws HibernateException {
		return value;
	}

	@Override
	public Type getSemiResolvedType(SessionFactoryImplementor factory) {
		// The type is its own semi-resolved type, since semiResolve leaves values unchanged.
		return this;
	}

	@Override
	public Object replace(Object original, Object target, SessionImplementor session, Object owner, Map copyCache)
			throws HibernateException {
		// Merge copying follows the delegate's replace rules.
		return standard.replace(original, target, session, owner, copyCache);
	}

	@Override
	public Object replace(Object original, Object target, SessionImplementor session, Object owner, Map copyCache,
			ForeignKeyDirection foreignKeyDirection) throws HibernateException {
		return standard.replace(original, target, session, owner, copyCache, foreignKeyDirection);
	}

	@Override
	public boolean[] toColumnNullness(Object value, Mapping mapping) {
		// Returns the delegate's nullness flag for the single column.
		return standard.toColumnNullness(value, mapping);
	}
}
