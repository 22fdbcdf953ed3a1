/*
 * Exercises the data-model helpers and the query builders on small local fixtures. It covers
 * dynamic-property casting and name case, state-masked change lists, dotted attribute paths and
 * tree building from id/pid. It also covers GID uniqueness, page requests, and the HQL text and
 * parameter maps that QueryUtil and ExplainConditionUtil produce. The tests share no state: each
 * builds its own Node, BillPO or CodedValue objects, and item(...) builds conditions from a field,
 * an operator code and a value.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.syrotro.ecp.core.framework.collections.DataArrayList;
import com.syrotro.ecp.core.framework.model.AbstractDynamicValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.DataModelVisitor;
import com.syrotro.ecp.core.framework.model.DynamicEntityVO;
import com.syrotro.ecp.core.framework.model.DynamicValueObject;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.core.framework.tool.ExplainConditionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.core.service.dataaccess.query.QueryBuilder;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.necp.core.service.tool.GidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;

/**
 * The data-model visitors (DataModelVisitor / DataModelUtil) and the query helpers
 * (QueryUtil.genHql, ExplainConditionUtil).
 */
public class ModelQueryTest {

	/** A value object with a child and a list of children, as the DCI contexts carry. */
	public static class Node extends AbstractValueObject {
		private String id;
		private String pid;
		/**
		 * A single nested Node, giving one-level paths such as child.id.
		 */
		private Node child;
		/**
		 * A list of Nodes, giving list-valued paths such as children.id; castToParentChild fills
		 * it by name.
		 */
		private List<Node> children;

		public Node() {
		}

		/**
		 * state is a DataModelState value; some tests pass the literal 1.
		 */
		Node(String id, String pid, int state) {
			this.id = id;
			this.pid = pid;
			setModelState(state);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public Node getChild() {
			return child;
		}

		public void setChild(Node child) {
			this.child = child;
		}

		public List<Node> getChildren() {
			return children;
		}

		public void setChildren(List<Node> children) {
			this.children = children;
		}
	}

	/** A persistent example for transExample. */
	public static class BillPO extends AbstractEntity {
		private static final long serialVersionUID = 1L;
		private String code;
		/**
		 * amount and closed have no accessors and stay at their defaults; the transExample
		 * assertions expect only code in the HQL.
		 */
		private int amount;
		private boolean closed;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/** A dynamic value object with a declared code property. */
	public static class CodedValue extends DynamicValueObject {
		private static final long serialVersionUID = 1L;
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	@Test
	public void castToTypeKeepsAPropertyTheTargetDoesNotDeclare() {
		CodedValue src = new CodedValue();
		src.setCode("B1");
		// The target type does not declare code, so the value survives only as a dynamic entry
		// read with get("code").
		AbstractDynamicValueObject target = DataModelVisitor.Util.castToType(src, AbstractDynamicValueObject.class);
		assertEquals("B1", target.get("code"));
	}

	@Test
	public void queryPairsWithoutAValueAreSkipped() {
		// "pageSize:" has no value and is skipped, so the default size 20 stays with page 2.
		assertEquals(new PageRequest(2, 20), QueryBuilder.INSTANCE.buildPage("pageNo:2,pageSize:"));
		// "x" has no colon and "asc:" has no value; only desc:b becomes the sort.
		assertEquals(new PageRequest(0, 20, new Sort(Direction.DESC, "b")),
				QueryBuilder.INSTANCE.buildPage("x,pageNo:0", "asc:,desc:b"));
	}

	@Test
	public void dynamicValuesAreKeptUnderUpperCaseNames() {
		DynamicValueObject dv = new DynamicValueObject();
		// The name is stored as CODE, so get("CODE") and getAttribute(..., "Code") both find it,
		// and the dynamic map holds exactly that key.
		dv.set("code", 1);
		assertEquals(Integer.valueOf(1), dv.<Integer>get("CODE"));
		assertEquals(1, DataModelUtil.getAttribute(dv, "Code"));
		assertEquals(Collections.singleton("CODE"), DataModelUtil.getDynamicValues(dv).keySet());
		// An empty anonymous subclass is enough to instantiate it; get with the lower-case name
		// must return the stored value.
		DynamicEntityVO entity = new DynamicEntityVO() {
		};
		entity.set("code", 1);
		assertEquals(1, entity.get("code"));
	}

	@Test
	public void gidsOfABatchAreDistinct() {
		// Asks for 20000 ids in one call; the set must end up the same size, so no id repeats.
		long[] gids = GidUtil.newGids("0001", "org", "topic", 20000);
		Set<Long> distinct = new HashSet<Long>();
		for (long gid : gids) {
			distinct.add(gid);
		}
		assertEquals(gids.length, distinct.size());
	}

	@Test
	public void changeListPicksStatesAndPutsDeletedItemsFirst() {
		Node added = new Node("a", null, DataModelState.NEW);
		Node modified = new Node("m", null, DataModelState.MODIFY);
		Node plain = new Node("p", null, DataModelState.DEFAULT);
		List<Node> list = Arrays.asList(added, modified, plain);
		// Mask 12 picks the NEW and MODIFY nodes and leaves the DEFAULT one out, keeping list
		// order.
		assertEquals(Arrays.asList(added, modified), DataModelUtil.getChangeList(list, 12));

		DataArrayList<Node> data = new DataArrayList<Node>();
		data.addAll(list);
		Node removed = new Node("r", null, DataModelState.DEFAULT);
		// The deleted node itself still has DEFAULT state; the DELETE bit in the mask is what
		// pulls it in.
		data.setDeletedList(new ArrayList<Node>(Collections.singletonList(removed)));
		// MODIFY is not in this mask, so the modified node is left out.
		List<Node> changes = DataModelUtil.getChangeList(data, DataModelState.DELETE | DataModelState.NEW);
		// Deleted items come before the live ones, and getChangeList marks the removed node DELETE
		// as a side effect.
		assertEquals(Arrays.asList(removed, added), changes);
		assertEquals(DataModelState.DELETE, removed.getModelState());
	}

	@Test
	public void genHqlExample() {
		Map<String, Object> filters = new LinkedHashMap<String, Object>();
		filters.put("a", 1);
		filters.put("b", null);
		StringBuilder hql = new StringBuilder();
		QueryUtil.INSTANCE.genHql(filters, hql);
		// A null value becomes "is null" and is removed from filters; a non-null value becomes the
		// named parameter :a and stays.
		assertEquals(" p.a = :a and p.b is null", hql.toString());
		assertEquals(Collections.singletonMap("a", (Object) 1), filters);
	}

	@Test
	public void explainConditionOptionExample() {
		ItemCondition like = new ItemCondition();
		like.setConditionField("a.b");
		// Operator code "6" yields like. The parameter name is the field with the dot turned into
		// an underscore plus the item index (a_b0), and the value is wrapped in %.
		like.setOperator("6");
		like.setValue("x");
		QueryOption option = ExplainConditionUtil.explainConditionOption(Collections.singletonList(like));
		assertEquals(" and a.b like :a_b0", option.getHql());
		assertEquals(Collections.singletonMap("a_b0", (Object) "%x%"), option.getParam());
	}

	// ---- rules the tests above rest on

	@Test
	public void dottedPathsReadAndWriteThroughChildrenAndLists() {
		Node root = new Node("r", null, DataModelState.DEFAULT);
		root.setChild(new Node("c", "r", DataModelState.DEFAULT));
		// State 1 is passed as a literal, as in the other fixtures.
		root.setChildren(new ArrayList<Node>(Arrays.asList(new Node("x", "r", 1), new Node("y", "r", 1))));
		assertEquals("c", DataModelUtil.getLevelAttribute(root, "child.id"));
		// A path through a list returns the values of every element, in list order.
		assertEquals(Arrays.asList("x", "y"), DataModelUtil.getLevelAttribute(root, "children.id"));
		// Setting through a list writes every element; the second one is checked.
		DataModelUtil.setLevelAttribute(root, "children.pid", "R");
		assertEquals("R", root.getChildren().get(1).getPid());
		// Setting through a null child neither throws nor creates the missing node.
		DataModelUtil.setLevelAttribute(root, "child.child.id", "none");
		assertNull(root.getChild().getChild());
	}

	@Test
	public void flatListBecomesATree() {
		Node a = new Node("a", null, 1);
		Node b = new Node("b", "a", 1);
		Node c = new Node("c", "b", 1);
		// "children" is the property to fill, "id" the key and "pid" the parent key. a has a null
		// pid and becomes the only root, b goes under a, and c goes under b.
		List<Node> roots = DataModelVisitor.Util.castToParentChild(Arrays.asList(a, b, c), "children", "id", "pid");
		assertEquals(Collections.singletonList(a), roots);
		assertEquals(Collections.singletonList(b), a.getChildren());
		assertEquals(Collections.singletonList(c), b.getChildren());
	}

	@Test
	public void conditionOperatorsAndTheOneDayRange() {
		Date day = new Date(0L);
		// Each suffix is the item's index (d0, n1, s2, t3). "0" on a Date gives a one-day range,
		// "8" gives is null with no parameter, "7" on a list gives in, and "11" gives not like.
		List<ItemCondition> items = Arrays.asList(item("d", "0", day), item("n", "8", "ignored"),
				item("s", "7", Arrays.asList(1, 2)), item("t", "11", "z"));
		QueryOption option = ExplainConditionUtil.explainConditionOption(items);
		assertEquals(" and d >= :d0 and d <:d0_EndDate and n is null and s in (:s2) and t not like :t3",
				option.getHql());
		// The range end is the start plus 24 × 3600 × 1000 = 86400000 ms.
		assertEquals(new Date(24L * 3600 * 1000), option.getParam().get("d0_EndDate"));
		assertFalse(option.getParam().containsKey("n1"));
		assertEquals("%z%", option.getParam().get("t3"));
		// A null list yields empty HQL rather than throwing.
		assertEquals("", ExplainConditionUtil.explainConditionOption(null).getHql());
		// explainCondition inlines the values: the number bare, and the like text quoted and
		// wrapped in %.
		assertEquals(" and a = 5 and b like '%q%'",
				ExplainConditionUtil.explainCondition(Arrays.asList(item("a", "0", 5), item("b", "6", "q"))));
		try {
			// The field contains spaces and "=", so it is no property path;
			// IllegalArgumentException is expected, and fail runs if none comes.
			ExplainConditionUtil.explainConditionOption(Collections.singletonList(item("a = 1 or b", "0", 1)));
			fail("a field that is not a property path must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void transExampleUsesTheSetFieldsOnly() {
		BillPO example = new BillPO();
		example.setCode("B1");
		QueryOption option = QueryUtil.INSTANCE.transExample(example);
		// Only code is set, so it alone enters the where clause (note the two spaces before
		// p.code) and the parameter map.
		assertEquals("from " + BillPO.class.getName() + " p where  p.code = :code", option.getHql());
		assertEquals(Collections.singletonMap("code", (Object) "B1"), option.getParam());
		// With nothing set, no where clause is appended.
		assertEquals("from " + BillPO.class.getName(), QueryUtil.INSTANCE.transExample(new BillPO()).getHql());
	}

	private static ItemCondition item(String field, String op, Object value) {
		ItemCondition item = new ItemCondition();
		item.setConditionField(field);
		item.setOperator(op);
		item.setValue(value);
		return item;
	}
}
