package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.example.ecpapp.LedgerAppTransfer;
import com.syrotro.ecp.core.framework.annotations.TopicRole;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.internal.context.BusinessContext;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContext;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.test.EcpTestApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * OSGiServiceBeanPostProcessor registers the @Topic context beans in TopicRole and the
 * @Transfer classes in TransferAccess; the context found by classId/typeId saves through the transfer
 * that its role finds for the VO; @Transfer classes are found in the application's package too (basePackage).
 */
public class TopicTransferTest {

	private static ApplicationContext app;

	@BeforeClass
	public static void start() {
		app = EcpTestApp.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void topicContextFoundByItsClassIdSavesThroughTheRegisteredTransfer() {
		Object context = TopicRole.getManagerContext("dmnorbit", "t1");
		assertSame(app.getBean("orbitNoteTopicContext"), context);
		assertNull(TopicRole.getManagerContext("dmnone", "t1"));

		BusinessContext biz = new BusinessContext();
		biz.setUserId("u7");
		EcpDataContext data = new EcpDataContext();
		data.setBusinessContext(biz);
		((IOrbitNoteContext) context).save(data, new OrbitNoteVO("N7", "seven", 4));
		OrbitNotePO po = (OrbitNotePO) app.getBean(IHibernateTemplate.class).find(OrbitNoteTransfer.ENTITY, "N7");
		assertEquals("seven", po.getTitle());
		assertEquals("u7", po.getCreator());
	}

	@Test
	public void aTransferInTheApplicationsPackageIsFound() {
		assertEquals(LedgerAppTransfer.class, TransferAccess.getTransferByEntity(new LedgerVO()).getClass());
	}
}
