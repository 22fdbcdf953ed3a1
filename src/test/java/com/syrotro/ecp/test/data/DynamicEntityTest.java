/*
 * Defines a dynamic entity from metadata, loads it into the running session factory through
 * refreshHBM, then persists three rows and queries them by a dynamic property. A second test maps
 * a class from an inline hbm that names EcpSingleTableEntityPersister and checks that query
 * results narrow to the owner set in OwnerUtil. In both tests refreshHBM must run before any
 * persist or query, because the entity name is unknown to Hibernate until then. The static loader
 * helper is also used by SecondLevelCacheTest.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecp.core.service.dataaccess.hbm.HbmResourceModel;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmLoader;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmResourceModel;
import com.syrotro.ecp.core.service.dataaccess.impl.ECPSessionFactory;
import com.syrotro.ecp.core.service.dataaccess.persister.EcpSingleTableEntityPersister;
import com.syrotro.ecp.framework.util.OwnerUtil;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.entity.DynamicEntityMetaData;
import com.syrotro.ecp.service.entity.PropertyDataTypeEnum;
import com.syrotro.ecp.service.entity.PropertyMetaData;
import com.syrotro.ecp.service.entity.PropertyTypeEnum;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A dynamic entity whose hbm HbmEntityTransUtil writes from DynamicEntityMetaData
 * (BigDecimalType and ShortType columns), loaded into the live session factory by
 * ECPSessionFactory.refreshHBM and queried; EcpSingleTableEntityPersister's OWNERID condition.
 */
public class DynamicEntityTest {

	/**
	 * Builds one property whose column name equals its property name; len and dec become the
	 * column's length and scale, so amount with 12 and 2 holds values such as 1.25.
	 */
	private static PropertyMetaData prop(String name, PropertyTypeEnum role, PropertyDataTypeEnum type, int len, int dec) {
		PropertyMetaData p = new PropertyMetaData();
		p.setPropName(name);
		p.setColumnName(name);
		p.setPropEnum(role);
		p.setPropTypeEnum(type);
		p.setPropTypeLen(len);
		p.setPropTypeDec(dec);
		return p;
	}

	/**
	 * With hbm null the model carries no stream and only the metadata, so the mapping is generated
	 * from it; with hbm given, the XML is served as the model's stream.
	 */
	static IHbmLoader loader(String entityName, DynamicEntityMetaData meta, String hbm) {
		HbmResourceModel model = new HbmResourceModel();
		model.setEntityName(entityName);
		model.setHbmEntity(meta);
		if (hbm != null) {
			model.setInputStream(new ByteArrayInputStream(hbm.getBytes(StandardCharsets.UTF_8)));
		}
		// The returned loader maps whatever name it is asked for to this one model, so the name
		// passed to refreshHBM need not match entityName for the lookup to succeed.
		return name -> Collections.<String, IHbmResourceModel>singletonMap(name, model);
	}

	@Test
	public void dynamicEntityLoadedAndQueried() {
		ApplicationContext context = EcpTestApp.start();
		IHibernateTemplate hibernate = context.getBean(IHibernateTemplate.class);
		DynamicEntityMetaData meta = new DynamicEntityMetaData();
		meta.setEntityName("DataDyn_item");
		meta.setClassName(DataDynItem.class.getName());
		meta.setTableName("T_DATA_DYN");
		// ID and FIXED properties map to plain fields of DataDynItem, while the DYNAMIC ones are
		// read and written through get/set by name and are queried under dynamicProperties in the
		// HQL below.
		meta.setProps(Arrays.asList(prop("id", PropertyTypeEnum.ID, PropertyDataTypeEnum.STRING, 36, 0),
				prop("name", PropertyTypeEnum.FIXED, PropertyDataTypeEnum.STRING, 40, 0),
				prop("amount", PropertyTypeEnum.DYNAMIC, PropertyDataTypeEnum.BIG_DECIMAL, 12, 2),
				prop("qty", PropertyTypeEnum.DYNAMIC, PropertyDataTypeEnum.Short, 4, 0)));
		// No hbm is passed, so the mapping is built from meta; the BIG_DECIMAL and Short
		// properties exercise the two column types under test.
		context.getBean(ECPSessionFactory.class).refreshHBM(loader("DataDyn_item", meta, null), "DataDyn_item");

		// Persisting inside a transaction commits the three rows before the session is cleared and
		// queried.
		new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(s -> {
			for (int i = 1; i <= 3; i++) {
				DataDynItem item = new DataDynItem();
				item.setEntityName("DataDyn_item");
				item.setId("d" + i);
				item.setName("item " + i);
				// For i = 2 this stores 2.25, the value checked after the query.
				item.set("amount", new BigDecimal(i + ".25"));
				// The cast stores a Short, which is the type the qty property was declared with.
				item.set("qty", (short) i);
				hibernate.persist(item);
			}
			return null;
		});
		// Clearing the session makes the query build new entities from the stored rows, so the
		// checks see the column types as read back rather than the objects just persisted.
		hibernate.clearSession();

		// Rows with qty 1, 2 and 3 give two matches for qty >= 2, and order by id puts d2 before
		// d3; the parameter is passed as a short to match the property type.
		List<DataDynItem> found = hibernate.findByHQL("from DataDyn_item d where d.dynamicProperties.qty >= :q order by d.id", "q",
				(short) 2, DataDynItem.class);
		assertEquals(2, found.size());
		assertEquals("item 2", found.get(0).getName());
		// compareTo ignores scale, so 2.25 read back as 2.250 would still pass, where equals would
		// not.
		assertEquals(0, new BigDecimal("2.25").compareTo((BigDecimal) found.get(0).get("amount")));
		assertEquals(Short.valueOf((short) 2), found.get(0).get("qty"));
	}

	@Test
	public void ownerIdConditionOfThePersister() {
		ApplicationContext context = EcpTestApp.start();
		IHibernateTemplate hibernate = context.getBean(IHibernateTemplate.class);
		String entity = DataOwnedItem.class.getName();
		// The class element names the persister, and the OWNERID column is the one its owner
		// condition filters on.
		String hbm = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" "
				+ "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\"><hibernate-mapping><class name=\"" + entity
				+ "\" table=\"T_DATA_OWNED\" persister=\"" + EcpSingleTableEntityPersister.class.getName() + "\">"
				+ "<id name=\"gid\" type=\"string\" column=\"GID\" length=\"36\"/><property name=\"ownerId\" type=\"string\" column=\"OWNERID\"/>"
				+ "<property name=\"name\" type=\"string\" column=\"NAME\"/></class></hibernate-mapping>";
		context.getBean(ECPSessionFactory.class).refreshHBM(loader(entity, null, hbm), entity);

		new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(s -> {
			// Two of the three rows belong to owner tA, so the filtered query expects w1 and w3.
			String[][] rows = { { "w1", "tA", "one" }, { "w2", "tB", "two" }, { "w3", "tA", "three" } };
			for (String[] row : rows) {
				DataOwnedItem item = new DataOwnedItem();
				item.setGid(row[0]);
				item.setOwnerId(row[1]);
				item.setName(row[2]);
				hibernate.persist(item);
			}
			return null;
		});

		String hql = "from " + entity + " o order by o.gid";
		// The owner is set only around the filtered query; removing it in finally keeps it from
		// narrowing the next query or later tests on this thread.
		OwnerUtil.setOwnerId("tA");
		try {
			assertEquals(Arrays.asList("w1", "w3"), gids(hibernate.findByHQL(hql, DataOwnedItem.class)));
		} finally {
			OwnerUtil.removeOwnerId();
		}
		// With no owner set, the persister adds no narrowing condition and all three rows come
		// back in gid order.
		assertEquals(Arrays.asList("w1", "w2", "w3"), gids(hibernate.findByHQL(hql, DataOwnedItem.class)));
	}

	/**
	 * Keeps the query's order, so the assertions compare ordered lists of gids.
	 */
	private static List<String> gids(List<DataOwnedItem> items) {
		List<String> gids = new ArrayList<>();
		for (DataOwnedItem item : items) {
			gids.add(item.getGid());
		}
		return gids;
	}
}
