/*
 * Extracts entity names from an HQL string by scanning tokens. The string is split on whitespace,
 * parentheses and commas, with the delimiters kept as tokens. A token is taken as an entity name
 * when it starts like a Java identifier, follows "from", "delete", "update", a comma or "class",
 * is not followed by "in", "from" or ")", and is neither one of those keywords nor a listed
 * function. Select-clause tokens are ignored until "from" appears, and the scan stops at the first
 * "order by" or "group by". The names are returned without duplicates and in no fixed order.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.hql.internal.classic.ParserHelper;
import org.hibernate.internal.util.StringHelper;

/**
 * <pre>实体名称解析器
 * </pre>
 */
public final class EntityNameParser {

	private static final Set<String> BEFORE_CLASS_TOKENS  = new HashSet<String>();
	private static final Set<String> NOT_AFTER_CLASS_TOKENS = new HashSet<String>();
	private static final Set<String> FUNCTION_CLASS_TOKENS  = new HashSet<String>();
	private static final Set<String> SQL_PROPARED_CHECK_TOKENS = new HashSet<String>();

	private EntityNameParser() {
	}

	/*静态列表初始化*/
	static {
		BEFORE_CLASS_TOKENS.add("from");
		BEFORE_CLASS_TOKENS.add("delete");
		BEFORE_CLASS_TOKENS.add("update");
		BEFORE_CLASS_TOKENS.add(",");

		FUNCTION_CLASS_TOKENS.add("max");
		FUNCTION_CLASS_TOKENS.add("min");
		FUNCTION_CLASS_TOKENS.add("lower");
		FUNCTION_CLASS_TOKENS.add("upper");
		FUNCTION_CLASS_TOKENS.add("count");
		FUNCTION_CLASS_TOKENS.add("concat");
		FUNCTION_CLASS_TOKENS.add("mod");
		FUNCTION_CLASS_TOKENS.add("abs");
		FUNCTION_CLASS_TOKENS.add("sqrt");
		FUNCTION_CLASS_TOKENS.add("size");
		FUNCTION_CLASS_TOKENS.add("second");
		FUNCTION_CLASS_TOKENS.add("minute");
		FUNCTION_CLASS_TOKENS.add("hour");
		FUNCTION_CLASS_TOKENS.add("day");
		FUNCTION_CLASS_TOKENS.add("month");
		FUNCTION_CLASS_TOKENS.add("year");
		FUNCTION_CLASS_TOKENS.add("trim");
		FUNCTION_CLASS_TOKENS.add("substring");
		FUNCTION_CLASS_TOKENS.add("cast");
		FUNCTION_CLASS_TOKENS.add("to_string");
		FUNCTION_CLASS_TOKENS.add("to_char");

		NOT_AFTER_CLASS_TOKENS.add("in");
		NOT_AFTER_CLASS_TOKENS.add("from");
		NOT_AFTER_CLASS_TOKENS.add(")");
		
		SQL_PROPARED_CHECK_TOKENS.add("=");
		SQL_PROPARED_CHECK_TOKENS.add("like");
		SQL_PROPARED_CHECK_TOKENS.add("in");
		SQL_PROPARED_CHECK_TOKENS.add(">");
		SQL_PROPARED_CHECK_TOKENS.add("<");
	}

    /**
     * parseFromHQL:从HQL查询语句中解析实体映射对象
     *
     * @param hql
     * @return
     */
	public static String[] parseFromHQL(String hql) {
		// 将查询语句按空格区分为单词
		String[] tokens = StringHelper.split(" \n\r\f\t(),", hql, true);
		// Input that splits into no tokens, such as an empty string, returns an empty array before
		// tokens[0] is read.
		if ( tokens.length==0 ) return new String[0];
		String last = null;
		int nextIndex = 0;
		String next = null;
		boolean isSelectClause = false;
		if("select".equals(tokens[0].toLowerCase())){
			isSelectClause = true;
		}
		// update语句：清空set子句中第一个逗号之后的内容，避免被误判为实体名
		if("update".equals(tokens[0].toLowerCase())){
			int len = tokens.length;
			int sIndex = 0;
			int eIndex = len;
			for(int i=0;i<len;i++){
				if("set".equals(tokens[i].toLowerCase())){
					sIndex = i+1;
				}
				if("where".equals(tokens[i].toLowerCase())){
					eIndex = i - 1;
				}
			}
			for(int i=sIndex;i<eIndex;i++){
				if(",".equals(tokens[i])){
					for(int j=i;j<eIndex;j++){
						tokens[j] = "";
					}
				}
			}
		}
		Set<String> entityNames = new HashSet<String>();
		
		// The scan starts at 1 because the first token is the statement keyword and serves only as
		// "last" for the second token.
		for (int i = 1; i < tokens.length; i++) {
			// last always holds the most recent non-whitespace token, lowercased, so keyword
			// checks ignore case while entity names keep their original case.
			if ( !ParserHelper.isWhitespace( tokens[i-1] ) ) {
				last = tokens[i-1].toLowerCase();
			}
			if ("from".equals(tokens[i].toLowerCase())){// 进入from子句后才开始解析实体名
				isSelectClause = false;
			}
			String token = tokens[i];
			if ( ParserHelper.isWhitespace(token) && last !=null ) {
				continue; // skip all whitespace tokens
			}
			// The lookahead is recomputed only once i reaches the previous next position, so one
			// scan for the next non-whitespace token is reused while whitespace is skipped; next
			// is lowercased.
			if( nextIndex<=i ) {
				for ( nextIndex=i+1; nextIndex<tokens.length; nextIndex++ ) {
					next = tokens[nextIndex].toLowerCase();
					if ( !ParserHelper.isWhitespace(next) ) break; // skip all whitespace tokens
				}
			}
			
			if ( isOrderby(token, next) || isGroupby(token, next) ) break;
			
			// 只解析from子句
			boolean process = !isSelectClause && isJavaIdentifier(token) && isPossiblyClassName(last, next);
			String s = token.toLowerCase();
			// In "delete from Foo f", "from" follows "delete" but is rejected here as a keyword,
			// "Foo" follows "from" and is kept, and "f" follows "foo" and is not a candidate.
			if ( process && !BEFORE_CLASS_TOKENS.contains(s) && !FUNCTION_CLASS_TOKENS.contains(s)) {
				entityNames.add(token);
			}
		}

		return entityNames.toArray(new String[0]);
	}
	
	/**
	 * 
	 * @param token
	 * @param next
	 * @return 是否是Order by子句
	 */
	private static boolean isOrderby(String token, String next){
		return ( "order".equals(token.toLowerCase()) && "by".equals(next.toLowerCase()) );
	}
	
	/**
	 * 
	 * @param token
	 * @param next
	 * @return 是否是Group by子句
	 */
	private static boolean isGroupby(String token, String next){
		return ( "group".equals(token.toLowerCase()) && "by".equals(next.toLowerCase()) );
	}
	  
	/**
	 * 
	 * @param last
	 * @param next
	 * @return 是否可能是类名
	 */
	private static boolean isPossiblyClassName(String last, String next) {
		// Because && binds tighter than ||, a token after "class" is always accepted, while any
		// other token needs a lead-in keyword or comma before it and must not be followed by "in",
		// "from" or ")".
		return "class".equals(last) ||
				BEFORE_CLASS_TOKENS.contains(last) && !NOT_AFTER_CLASS_TOKENS.contains(next);
	}

	/**
	 * 
	 * @param token
	 * @return 是否是Java标识符
	 */
	private static boolean isJavaIdentifier(String token) {
		// Only the first character is tested, so a token such as "a.b" qualifies as an identifier.
		return Character.isJavaIdentifierStart( token.charAt(0) );
	}

}
