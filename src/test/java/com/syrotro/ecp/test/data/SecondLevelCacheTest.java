package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.service.dataaccess.impl.ECPSessionFactory;
import com.syrotro.ecp.framework.jpa.HibernateSecondCacheProxy;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.cache.spi.RegionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.stat.Statistics;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The program's second-level cache (hibernate.cache.* in ecp-test.properties) through
 * HibernateSecondCacheProxy, which finds its delegate RegionFactory (Ehcache) through META-INF/services;
 * a cached entity (DataAuditItem, @Cache) is read from the cache without SQL, also after a later
 * lazy hbm load.
 */
public class SecondLevelCacheTest {

	private static final String PROBE_HBM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE hibernate-mapping PUBLIC "
			+ "\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">"
			+ "<hibernate-mapping><class entity-name=\"DataL2Probe\" table=\"T_DATA_L2PROBE\">"
			+ "<id name=\"id\" type=\"string\" column=\"ID\" length=\"36\"/></class></hibernate-mapping>";

	/** runs the work in a transaction of an EntityManager of its own */
	private static <T> T inEntityManager(EntityManagerFactory emf, Function<EntityManager, T> work) {
		EntityManager em = emf.createEntityManager();
		try {
			em.getTransaction().begin();
			T result = work.apply(em);
			em.getTransaction().commit();
			return result;
		} finally {
			em.close();
		}
	}

	private static String read(EntityManagerFactory emf) {
		return inEntityManager(emf, em -> em.find(DataAuditItem.class, "l2-1").getName());
	}

	@Test
	public void readFromTheCacheWithoutSqlAlsoAfterAnHbmLoad() {
		ApplicationContext context = EcpTestApp.start();
		SessionFactoryImplementor sf = context.getBean("sessionFactory", SessionFactoryImplementor.class);
		assertTrue(sf.getServiceRegistry().getService(RegionFactory.class) instanceof HibernateSecondCacheProxy);
		EntityManagerFactory emf = context.getBean(EntityManagerFactory.class);
		inEntityManager(emf, em -> {
			em.persist(new DataAuditItem("l2-1", "cached", "tenantL2"));
			return null;
		});
		try {
			assertEquals("cached", read(emf));
			// a later lazy hbm load merges a new session factory into the live one
			context.getBean(ECPSessionFactory.class).refreshHBM(DynamicEntityTest.loader("DataL2Probe", null, PROBE_HBM), "DataL2Probe");

			Statistics stats = sf.getStatistics();
			stats.setStatisticsEnabled(true);
			stats.clear();
			assertEquals("cached", read(emf));
			stats.setStatisticsEnabled(false);
			assertEquals(1, stats.getSecondLevelCacheHitCount());
			assertEquals("no SQL", 0, stats.getPrepareStatementCount());
		} finally {
			// JpaRepositoryTest lists the table
			inEntityManager(emf, em -> {
				em.remove(em.find(DataAuditItem.class, "l2-1"));
				return null;
			});
		}
	}
}
