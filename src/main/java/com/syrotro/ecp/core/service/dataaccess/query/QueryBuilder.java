/*
 * Turns compact "key:value,key:value" strings into Spring Data Pageable objects and value objects.
 * Each public method parses its text with parseQuery into a map and hands the map to a private
 * builder. The page builders read pageNo and pageSize, defaulting to 0 and 20, and turn asc and
 * desc entries into sort orders. buildVO instantiates the first generic type argument of a given
 * class and copies each map entry onto it by attribute name. One shared instance is exposed
 * through INSTANCE, and no state is kept between calls.
 */
package com.syrotro.ecp.core.service.dataaccess.query;

import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.domain.Sort.Order;

public class QueryBuilder {

	/**
	 * The only instance, since the constructor is private.
	 */
	public final static QueryBuilder INSTANCE = new QueryBuilder();
	/**
	 * Returned by buildVO when the query yields no pairs, in place of a new value object; every
	 * such call gets this same instance.
	 */
	public final IValueObject NULL_OBJECT = new IValueObject() {
		private static final long serialVersionUID = 2506441551528584020L;
	};

	/**
	 * Both are already in parseQuery format, so they can be passed straight to buildPage(String).
	 */
	public final static String PAGE_NO_0_SIZE_1000 = "pageNo:0,pageSize:1000";
	public final static String PAGE_NO_0_SIZE_2000 = "pageNo:0,pageSize:2000";

	public static final String KEY_FILTER = "filter";
	public static final String KEY_PAGE = "page";
	public static final String KEY_PAGENO = "pageNo";
	public static final String KEY_PAGESIZE = "pageSize";
	public static final String KEY_SORT = "sort";
	public static final String KEY_ASC = "asc";
	public static final String KEY_DESC = "desc";
	public static final String KEY_FIELDS = "fields";
	private static final Set<String> KEY_SET = new HashSet<String>();

	static {
		KEY_SET.add(KEY_FILTER);
		KEY_SET.add(KEY_PAGE);
		KEY_SET.add(KEY_PAGENO);
		KEY_SET.add(KEY_PAGESIZE);
		KEY_SET.add(KEY_SORT);
		KEY_SET.add(KEY_FIELDS);
	}

	private QueryBuilder() {

	}

	/**
	 * Same as buildPage(null, orders): page 0 and size 20 with the sort built from orders, so
	 * "desc:id" gives one descending order on id.
	 */
	public final Pageable buildOrder(String orders) {
		return buildPage(null, orders);
	}

	public final Pageable buildPage(String pages, String orders) {
		Map<String, String> params = parseQuery(pages);
		Map<String, String> sorts = parseQuery(orders);
		return buildPage(params, sorts);
	}

	public final Pageable buildPage(String page) {
		Map<String, String> params = parseQuery(page);
		return buildPage(params);
	}

	/**
	 * A pageSize that fails to parse leaves the try block before pageNo is read, so
	 * "pageSize:abc,pageNo:3" gives page 0 and size 20. A bad pageNo alone keeps the parsed size
	 * and leaves page at 0. A negative page or a size below 1 reaches the PageRequest constructor,
	 * which throws IllegalArgumentException.
	 */
	public final Pageable buildPage(String pages, Sort sort) {
		Pageable pageable = null;
		Map<String, String> params = parseQuery(pages);
		int page = 0;
		int size = 20;
		if (params.isEmpty()) {
			pageable = new PageRequest(page, size, sort);
			return pageable;
		}
		try {
			if (params.containsKey(KEY_PAGESIZE)) {
				size = Integer.parseInt(params.get(KEY_PAGESIZE));
			}
			if (params.containsKey(KEY_PAGENO)) {
				page = Integer.parseInt(params.get(KEY_PAGENO));
			}
		} catch (Exception e) {

		}
		pageable = new PageRequest(page, size, sort);
		return pageable;
	}

	public final <VO extends IValueObject> VO buildVO(Class<?> cls, String query, String fields) {
		Map<String, String> params = parseQuery(query);
		return buildVO(cls, params, fields);
	}

	/**
	 * Same defaulting and parse handling as buildPage(String, Sort), but with no sort.
	 */
	private final Pageable buildPage(Map<String, String> pages) {
		Pageable pageable = null;
		int page = 0;
		int size = 20;
		if (pages.isEmpty()) {
			pageable = new PageRequest(page, size);
			return pageable;
		}
		try {
			if (pages.containsKey(KEY_PAGESIZE)) {
				size = Integer.parseInt(pages.get(KEY_PAGESIZE));
			}
			if (pages.containsKey(KEY_PAGENO)) {
				page = Integer.parseInt(pages.get(KEY_PAGENO));
			}
		} catch (Exception e) {

		}
		pageable = new PageRequest(page, size);
		return pageable;
	}

	private final Pageable buildPage(Map<String, String> pages, Map<String, String> sorts) {
		Pageable pageable = null;
		int page = 0;
		int size = 20;
		if (pages.isEmpty() && sorts.isEmpty()) {
			pageable = new PageRequest(page, size);
			return pageable;
		}
		try {
			if (pages.containsKey(KEY_PAGESIZE)) {
				size = Integer.parseInt(pages.get(KEY_PAGESIZE));
			}
			if (pages.containsKey(KEY_PAGENO)) {
				page = Integer.parseInt(pages.get(KEY_PAGENO));
			}
		} catch (Exception e) {

		}
		// Page values with no sort strings yield an unsorted request.
		if (sorts.isEmpty()) {
			pageable = new PageRequest(page, size);
			return pageable;
		}
		List<Order> orders = new ArrayList<Order>();
		// Entries come out in HashMap order, so whether the asc group comes before the desc group
		// does not follow the input text. Within one key the fields keep their ';' order, so
		// "asc:name;age" gives name ascending, then age ascending. Keys other than asc and desc
		// add no orders.
		Iterator<Entry<String, String>> it = sorts.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			Order o = null;
			String values = entry.getValue();
			if (KEY_ASC.equals(entry.getKey())) {
				String[] ss = values.split(";");
				for (String s : ss) {
					o = new Order(Direction.ASC, s);
					orders.add(o);
				}
			} else if (KEY_DESC.equals(entry.getKey())) {
				String[] ss = values.split(";");
				for (String s : ss) {
					o = new Order(Direction.DESC, s);
					orders.add(o);
				}
			}
		}
		Sort sort = new Sort(orders);
		pageable = new PageRequest(page, size, sort);
		return pageable;
	}

	/**
	 * The target class is the first entry returned by ClassUtil.getActualGenericTypes(cls). If
	 * there is none, null is returned rather than a value object.
	 */
	private final <VO extends IValueObject> VO buildVO(Class<?> cls, Map<String, String> params, String fields) {
		if (params == null || params.isEmpty()) {
			return (VO) NULL_OBJECT;
		}
		Class<?> voClazz = null;
		Class<?>[] clazz = ClassUtil.getActualGenericTypes(cls);
		if (clazz != null && clazz.length > 0) {
			voClazz = clazz[0];
		}
		VO vo = null;
		if (voClazz != null) {
			vo = (VO) ClassUtil.createObject(voClazz);

			// fields is applied before the query pairs, so a pair also keyed "fields" is copied
			// later and wins. Blank fields text is not applied.
			if(fields != null && fields.trim().length() > 0) {
				ClassUtil.setAttribute(vo, KEY_FIELDS, fields);
			}

			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				// Every key is used as an attribute name on the value object, including pageNo or
				// pageSize if present, and each value is passed as a String.
				ClassUtil.setAttribute(vo, entry.getKey(), entry.getValue());
			}
		}
		return vo;
	}

	/**
	 * Splits on ',' and then on ':'. For example, "pageNo:2,pageSize:50" gives {pageNo=2,
	 * pageSize=50}. Only the text between the first and second ':' becomes the value. A pair with
	 * no value is skipped, a repeated key keeps its last value, and null or empty input gives an
	 * empty map.
	 */
	private final Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.length() <= 0) {
			return map;
		}
		// Format: key1:value1,key2:value2
		String[] params = query.split(",");
		// Keys and values are not trimmed, so "pageNo:1, pageSize:5" stores the key " pageSize",
		// which no KEY_ constant matches.
		for (String param : params) {
			String[] s = param.split(":");
			if (s.length > 1) {
				map.put(s[0], s[1]);
			}
		}
		return map;
	}

}
