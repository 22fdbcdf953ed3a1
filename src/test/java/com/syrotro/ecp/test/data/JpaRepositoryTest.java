/*
 * Builds a repository by hand through CommonRepositoryFactoryBean, saves three items, and checks
 * the audit fields on insert and on update. It then queries with an owner set and with none,
 * expecting the owner narrowing only in the first case. The factory must receive its entity
 * manager and bean factory before afterPropertiesSet, and getObject comes last.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syrotro.ecp.framework.jpa.CommonRepositoryFactoryBean;
import com.syrotro.ecp.framework.model.audit.AuditUserIdHolder;
import com.syrotro.ecp.framework.util.OwnerUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Arrays;

import javax.persistence.EntityManagerFactory;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A JPA repository through CommonRepositoryFactoryBean (CommonRepositoryDAO), SQLInterceptor's
 * OWNERID swap and AuditEntityListener's create/modify fields.
 */
public class JpaRepositoryTest {

	@Test
	public void repositoryOwnerSwapAndAudit() throws Exception {
		ApplicationContext context = EcpTestApp.start();
		CommonRepositoryFactoryBean<DataAuditRepository, DataAuditItem, String> factory = new CommonRepositoryFactoryBean<>(
				DataAuditRepository.class);
		// A shared entity manager joins whichever transaction the TransactionTemplate opens, so
		// saves inside tx.execute are committed with it.
		factory.setEntityManager(SharedEntityManagerCreator.createSharedEntityManager(context.getBean(EntityManagerFactory.class)));
		factory.setBeanFactory(context.getAutowireCapableBeanFactory());
		// getObject depends on this call having run after both setters.
		factory.afterPropertiesSet();
		DataAuditRepository repo = factory.getObject();
		TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

		// Two of the three items belong to tenantA, the owner used in the filtered query below.
		tx.execute(s -> repo.save(Arrays.asList(new DataAuditItem("a1", "alpha", "tenantA"),
				new DataAuditItem("b1", "beta", "tenantB"), new DataAuditItem("a2", "gamma", "tenantA"))));

		DataAuditItem item = repo.findOne("a1");
		// On insert, the create time equals the last-modified time, and the creator equals both
		// the modifier and the id held by AuditUserIdHolder.
		assertNotNull(item.getsCreateTime());
		assertEquals(item.getsCreateTime(), item.getsLastTime());
		assertEquals(AuditUserIdHolder.getId(), item.getsCreator());
		assertEquals(item.getsCreator(), item.getsModifier());

		// The 5 ms pause gives the clock time to move, so the update's last-modified time can be
		// strictly after the create time.
		Thread.sleep(5);
		tx.execute(s -> {
			DataAuditItem a1 = repo.findOne("a1");
			a1.setName("alpha2");
			return repo.save(a1);
		});
		DataAuditItem updated = repo.findOne("a1");
		assertEquals(item.getsCreateTime(), updated.getsCreateTime());
		// The update keeps the create time and moves only the last-modified time forward.
		assertEquals(true, updated.getsLastTime().after(item.getsCreateTime()));

		OwnerUtil.setOwnerId("tenantA");
		try {
			// Shows alpha2 rather than alpha because the update above has been committed.
			assertEquals(Arrays.asList("alpha2", "gamma"), repo.findOwnNames());
		} finally {
			OwnerUtil.removeOwnerId();
		}
		// without an owner the placeholder condition becomes 1 = 1
		assertEquals(Arrays.asList("alpha2", "beta", "gamma"), repo.findOwnNames());
	}
}
