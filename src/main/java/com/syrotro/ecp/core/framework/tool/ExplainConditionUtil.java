/*
 * Turns a list of ItemCondition filters into HQL where-clause text. Each filter's operator string
 * is parsed as one of the integer codes above, and each recognised code adds one clause starting
 * with " and ", so a non-empty result begins with " and ". explainCondition writes values straight
 * into the text. explainConditionOption checks field names against an identifier pattern and binds
 * values as named parameters, returning the text and the parameter map together in a QueryOption.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.service.date.EcpDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * 提供一些公共的方法解析用户自定义条件
 * </p>
 */
public final class ExplainConditionUtil {

	/**
	 * =
	 */
	public static final int ZERO = 0;

	/**
	 * <>
	 */
	public static final int ONE = 1;

	/**
	 * >
	 */
	public static final int TWO = 2;

	/**
	 * <
	 */
	public static final int THREE = 3;

	/**
	 * >=
	 */
	public static final int FOUR = 4;

	/**
	 * <=
	 */
	public static final int FIVE = 5;

	/**
	 * like
	 */
	public static final int SIX = 6;

	/**
	 * in
	 */
	public static final int IN = 7;

	/**
	 * is null
	 */
	public static final int IS_NULL = 8;

	/**
	 * is not null
	 */
	public static final int IS_NOT_NULL = 9;
	
	/**
	 * not in
	 */
	public static final int NOT_IN = 10;
	
	
	/**
	 * not like
	 */
	public static final int NOT_INCLUDE = 11;

	private ExplainConditionUtil() {

	}

	/**
	 * 根据传递的List<ItemCondition>来拼接符合Hql的条件
	 * <p>
	 * 当List<ItemCondition>为空时，返回一个空的String
	 * 
	 * @param filters
	 * @return
	 */
	public static String explainCondition(List<ItemCondition> filters) {
		// Null gives an empty string, and so does an empty list, since the loop appends nothing.
		if (filters == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer("");
		for (ItemCondition vo : filters) {
			// A non-numeric operator throws NumberFormatException; an unrecognised code adds no
			// clause.
			int operator = Integer.parseInt(vo.getOperator());
			switch (operator) {
			// 等于
			case ZERO:
				sb.append(" and " + vo.getConditionField() + " = "
						+ vo.getValue());
				break;
			// 不等于
			case ONE:
				sb.append(" and " + vo.getConditionField() + " <> "
						+ vo.getValue());
				break;
			// 大于
			case TWO:
				sb.append(" and " + vo.getConditionField() + " > "
						+ vo.getValue());
				break;
			// 小于
			case THREE:
				sb.append(" and " + vo.getConditionField() + " < "
						+ vo.getValue());
				break;
			// 大于等于
			case FOUR:
				sb.append(" and " + vo.getConditionField() + " >= "
						+ vo.getValue());
				break;
			// 小于等于
			case FIVE:
				sb.append(" and " + vo.getConditionField() + " <= "
						+ vo.getValue());
				break;
			// like
			case SIX:
				// The value is wrapped for a contains match: value abc gives like '%abc%'.
				sb.append(" and " + vo.getConditionField() + " like '%"
						+ vo.getValue() + "%'");
				break;
			case IN:
				// The value text goes between the parentheses as given, so it must already be a
				// comma-separated list.
				sb.append(" and " + vo.getConditionField() + " in ("
						+ vo.getValue() + ")");
				break;

			case IS_NULL:
				// The value is not used for null checks.
				sb.append(" and " + vo.getConditionField() + " is null");
				break;
			case IS_NOT_NULL:
				sb.append(" and " + vo.getConditionField() + " is not null");
				break;
			case NOT_IN:
				sb.append(" and " + vo.getConditionField() + " not in ("
						+ vo.getValue() + ")");
				break;
			case NOT_INCLUDE:
				sb.append(" and " + vo.getConditionField() + " not like '%"
						+ vo.getValue() + "%'");
			default:
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * 根据传递的List<ItemCondition>来构造符合Hql的QueryOption
	 * <p>
	 * 当List<ItemCondition>为空时，返回一个空的QueryOption
	 * 
	 * @param filters
	 * @return
	 */
	public static QueryOption explainConditionOption(
			List<ItemCondition> filters) {
		QueryOption option = new QueryOption();
		Map<String, Object> param = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer("");
		// Null or empty filters give an empty hql and an empty, non-null parameter map.
		if (filters == null || filters.size() < 1) {
			option.setHql(sb.toString());
			option.setParam(param);
			return option;
		}
		for (int index = 0; index < filters.size(); index++) {
			ItemCondition vo = filters.get(index);
			// Field names are written into the HQL text rather than bound, so each must be an
			// identifier or a dotted path; anything else throws IllegalArgumentException.
			if (!vo.getConditionField().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				throw new IllegalArgumentException("Illegal condition field: " + vo.getConditionField());
			}
			int operator = Integer.parseInt(vo.getOperator());
			// The list index makes parameter names unique: field a.b at index 2 becomes a_b2, so
			// one field can appear in several filters.
			String paramName = vo.getConditionField().replaceAll("[.]", "_")
					+ index;
			// Every filter's value is stored first; the null checks below remove it again.
			param.put(paramName, vo.getValue());
			switch (operator) {
			case ZERO:
			  // Equality on a Date becomes a range from that moment up to the same moment one day
			  // later (via EcpDate), bound as p and p_EndDate, so a date at midnight matches the
			  // whole day.
			  if (vo.getValue() instanceof Date) {
                Date value = (Date) vo.getValue();
                EcpDate ecpDate = new EcpDate(value);
                ecpDate.addDay(1);
                param.put(paramName + "_EndDate", ecpDate.toDate());
                sb.append(" and " + vo.getConditionField() + " >= " + ":" + paramName);
                sb.append(" and " + vo.getConditionField() + " <"  + ":" + paramName + "_EndDate");     
              } else {
                sb.append(" and " + vo.getConditionField() + " = " + ":" + paramName);
              }
				break;
			case ONE:// 不等于
				sb.append(" and " + vo.getConditionField() + " <> " + ":"
						+ paramName);
				break;
			case TWO:// 大于
				sb.append(" and " + vo.getConditionField() + " > " + ":"
						+ paramName);
				break;
			case THREE:// 小于
				sb.append(" and " + vo.getConditionField() + " < " + ":"
						+ paramName);
				break;
			case FOUR:// 大于等于
				sb.append(" and " + vo.getConditionField() + " >= " + ":"
						+ paramName);
				break;
			case FIVE:// 小于等于
				sb.append(" and " + vo.getConditionField() + " <= " + ":"
						+ paramName);
				break;
			case SIX:// like
				// The stored value is replaced by the wrapped text: abc is bound as %abc%, and a
				// null value becomes %null%.
				String paramValue = "%" + param.get(paramName) + "%";
				sb.append(" and " + vo.getConditionField() + " like " + ":"
						+ paramName);
				param.put(paramName, paramValue);
				break;
			case IN:
				// The whole value is bound to the single parameter inside the parentheses.
				sb.append(" and " + vo.getConditionField() + " in (" + ":"
						+ paramName + ")");
				break;
			case IS_NULL:
				sb.append(" and " + vo.getConditionField() + " is null");
				// These clauses use no parameter, so the value stored above is removed from the
				// map.
				param.remove(paramName);
				break;
			case IS_NOT_NULL:
				sb.append(" and " + vo.getConditionField() + " is not null");
				param.remove(paramName);
				break;
			case NOT_IN:
				sb.append(" and " + vo.getConditionField() + " not in (" + ":"
						+ paramName + ")");
				break;
			case NOT_INCLUDE:
				// Same wrapping as like, used for not like.
				String paramValue1 = "%" + param.get(paramName) + "%";
				sb.append(" and " + vo.getConditionField() + " not like " + ":"
						+ paramName);
				param.put(paramName, paramValue1);
			default:
				break;
			}
		}
		// Every :name written into the text has an entry in the map; an unrecognised operator
		// leaves its value in the map with no clause.
		option.setHql(sb.toString());
		option.setParam(param);
		return option;
	}
}
