/*
 * Hibernate single-table persister that, for entity classes assignable to OwnerModel, puts a fixed
 * OWNERID equality restriction into the root mapping's where clause and then rebuilds the
 * persister's own where strings from it. The order of steps matters. The superclass is built first
 * from the unchanged mapping. The where text is then set on the root class, and
 * renderEntityWhereString writes the rendered SQL and its template into the superclass fields
 * named by the two constants. Entity classes outside OwnerModel keep whatever the superclass
 * derived.
 */
package com.syrotro.ecp.core.service.dataaccess.persister;

import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.necp.core.service.model.OwnerModel;

import org.hibernate.HibernateException;
import org.hibernate.cache.spi.access.EntityRegionAccessStrategy;
import org.hibernate.cache.spi.access.NaturalIdRegionAccessStrategy;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.persister.spi.PersisterCreationContext;
import org.hibernate.sql.Template;

public class EcpSingleTableEntityPersister extends SingleTableEntityPersister {

	/**
	 * Both constants must match the superclass field names exactly, because ClassUtil.setAttribute
	 * looks the fields up by these names.
	 */
	private static final String FIELE_SQLWHERESTRING = "sqlWhereString";
	private static final String FIELE_SQLWHERESTRINGTEMPLATE = "sqlWhereStringTemplate";

	public EcpSingleTableEntityPersister(final PersistentClass persistentClass, final EntityRegionAccessStrategy cacheAccessStrategy, final NaturalIdRegionAccessStrategy naturalIdRegionAccessStrategy, final PersisterCreationContext creationContext) throws HibernateException {
		super(persistentClass, cacheAccessStrategy, naturalIdRegionAccessStrategy, creationContext);
		String className = persistentClass.getClassName();
		Class<?> singleClass = null;
		try {
			singleClass = ClassUtil.getClass(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(OwnerModel.class.isAssignableFrom(singleClass)){
			// Set on the root class, replacing any where text already mapped there.
			persistentClass.getRootClass().setWhere("OWNERID = '" + "ownerId_b605fbcdeccd478f977d5d0a40ca0a18" + "'");
			renderEntityWhereString(persistentClass, creationContext);
		}
	}

	protected void renderEntityWhereString(PersistentClass persistentClass, PersisterCreationContext creationContext) {
		final SessionFactoryImplementor factory = creationContext.getSessionFactory();
		// A non-empty where is wrapped in parentheses with a trailing space, so "OWNERID = 'x'"
		// becomes "( OWNERID = 'x') ". Null or empty text gives null, nothing is written below,
		// and the superclass values stay as they were.
		String sqlWhereString = StringHelper.isNotEmpty(persistentClass.getWhere()) ? "( " + persistentClass.getWhere() + ") " : null;
		// The template form is rendered with the session factory's dialect and SQL function
		// registry, both taken from the creation context.
		String sqlWhereStringTemplate = sqlWhereString ==null ? null: Template.renderWhereStringTemplate(sqlWhereString, factory.getDialect(), factory.getSqlFunctionRegistry());
		if(sqlWhereString!=null){
			// The superclass keeps these in private fields, so they are overwritten reflectively
			ClassUtil.setAttribute(this, FIELE_SQLWHERESTRING, sqlWhereString);
			ClassUtil.setAttribute(this, FIELE_SQLWHERESTRINGTEMPLATE, sqlWhereStringTemplate);
		}
	}

	@Override
	protected void doPostInstantiate() {
		super.doPostInstantiate();
	}

}
