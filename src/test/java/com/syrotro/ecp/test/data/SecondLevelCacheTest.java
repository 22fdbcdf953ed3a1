package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.CacheRegionDefinition;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cache.ehcache.EhCacheRegionFactory;
import org.hibernate.cache.spi.RegionFactory;
import org.hibernate.stat.Statistics;
import org.junit.Test;

import com.syrotro.ecp.framework.jpa.HibernateSecondCacheProxy;

/**
 * Issue 5 job 14: the second-level cache through HibernateSecondCacheProxy (hibernate.cache.region.factory_class),
 * which finds its delegate RegionFactory through META-INF/services. Shown on a session factory of its own (own H2
 * database), so the shared program keeps its cache off.
 */
public class SecondLevelCacheTest {

	@Test
	public void secondReadComesFromTheCacheWithoutSql() {
		StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
				.applySetting("hibernate.connection.driver_class", "org.h2.Driver")
				.applySetting("hibernate.connection.url", "jdbc:h2:mem:l2cache;DB_CLOSE_DELAY=-1")
				.applySetting("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.applySetting("hibernate.hbm2ddl.auto", "create-drop")
				.applySetting("hibernate.cache.use_second_level_cache", "true")
				.applySetting("hibernate.cache.region.factory_class", HibernateSecondCacheProxy.class.getName())
				.applySetting("net.sf.ehcache.configurationResourceName", "/com/syrotro/ecp/test/data/l2cache-ehcache.xml")
				.applySetting("hibernate.generate_statistics", "true")
				.build();
		SessionFactory sf = new MetadataSources(registry)
				.addResource("com/syrotro/ecp/test/data/DataOrder.hbm.xml")
				.getMetadataBuilder()
				.applyCacheRegionDefinition(new CacheRegionDefinition(CacheRegionDefinition.CacheRegionType.ENTITY,
						DataOrder.class.getName(), "read-write", null, true))
				.build().buildSessionFactory();
		try {
			// the proxy is the factory Hibernate uses, and it forwards to the SPI-listed Ehcache factory
			RegionFactory rf = registry.getService(RegionFactory.class);
			assertTrue(rf instanceof HibernateSecondCacheProxy);

			Session s = sf.openSession();
			s.beginTransaction();
			s.save(new DataOrder("l2-1", "cached", 7));
			s.getTransaction().commit();
			s.close();
			sf.getCache().evictEntityRegion(DataOrder.class);

			Statistics stats = sf.getStatistics();
			stats.clear();
			s = sf.openSession();
			assertEquals("cached", ((DataOrder) s.get(DataOrder.class, "l2-1")).getName());
			s.close();
			long sqlAfterFirst = stats.getPrepareStatementCount();

			s = sf.openSession();
			assertEquals(Integer.valueOf(7), ((DataOrder) s.get(DataOrder.class, "l2-1")).getAmount());
			s.close();

			assertEquals("second read runs no SQL", sqlAfterFirst, stats.getPrepareStatementCount());
			assertEquals(1, stats.getSecondLevelCacheHitCount());
			assertTrue(sf.getCache().containsEntity(DataOrder.class, "l2-1"));
			assertTrue(EhCacheRegionFactory.class.getName(), stats.getSecondLevelCacheRegionNames().length > 0);
		}
		finally {
			sf.close();
		}
	}
}
