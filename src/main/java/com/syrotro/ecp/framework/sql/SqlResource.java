/*
 * Loads SQL text from XML files under META-INF/ecp-sql on the classpath, keyed by the root
 * element's id and each sql element's id, and serves it through getSql with placeholder
 * substitution. handleEvent must run first: it picks the database type name used to choose code
 * variants and sets loadStatus, while getSql parks until that status reaches loaded. With preload,
 * a background thread scans every file once; otherwise each class is scanned on its first request.
 * Results land in the shared static sqlmap through putClassMap, and debug mode clears that map
 * after each lookup so the next call scans again.
 */
package com.syrotro.ecp.framework.sql;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.exception.DataSoureException;
import com.syrotro.ecp.framework.jpa.DatabaseEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultCDATA;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.jpa.vendor.Database;
import org.xml.sax.InputSource;

/**
 * 根据sql id配置全部或分类加载sql语句的资源文件，使外部配置中的sql内容代换现有硬编码的sql语句
 */
public class SqlResource implements DatabaseEvent {

	private static final Log LOG = LogFactory.getLog(SqlResource.class);

	/**
	 * 根属性id，类级记录及sql的标识id
	 */
	private static final String ID_ATTR = "id";

	private static final String CLASS_NODE = "clazz";// 类级资源信息的节点标识

	private static final String SQL_NODE = "sql";// sql级资源信息的节点标识

	private static final String CODE_NODE = "code";// sql code的节点标识

	private static final String DBTYPE_ATTR = "dbtype";// 数据库类型的属性标识

	private static final String DBTYPE_COMMON = "common";

	// 引用sql的标识，格式为{@sqlid}，比如{@sale}
	private static final String SQL_ID_HOLDER = "{@";

	// 装载状态，未开始-1，装载中0，已加载完毕1
	private static final byte STATUS_UNLOAD = -1;
	private static final byte STATUS_LOADING = 0;
	private static final byte STATUS_LOADED = 1;

	// 全部容器的标识
	private static final String ALL_CLASS = "**";

	// 是否只在启动时预先加载
	public static final String PRELOAD_PROP = "necp.sqlres.preload";

	// 是否调试模式，调试模式不缓存sql
	public static final String DEBUG_PROP = "necp.sqlres.debug";

	/**
	 * Read once when the class loads; after that only resetForUnitTest changes these flags.
	 */
	private static boolean preload = Boolean.parseBoolean(ServerProps.getProperty(PRELOAD_PROP,
			"false"));
	private static boolean debug = Boolean.parseBoolean(ServerProps.getProperty(DEBUG_PROP,
			"false"));

	/**
	 * Volatile so a status written by handleEvent or the loader thread is seen by threads parked
	 * in getSql.
	 */
	private volatile static byte loadStatus = STATUS_UNLOAD;

	private final static int DEFAULT_CLASS_SIZE = 100;
	private final static int DEFAULT_SQL_SIZE = 3;

	/**
	 * Nanoseconds, as passed to LockSupport.parkNanos.
	 */
	private final static int WAIT_TIME = 10000000;// 10ms

	// 当前数据库类型，默认为通用类型
	private static String dbTypeName = DBTYPE_COMMON;

	// 保存所有Sql资源的容器
	private static Map<String, Map<String, String>> sqlmap = new ConcurrentHashMap<>(
			DEFAULT_CLASS_SIZE);

	/**
	 * 重置缓存，只供JUnit调用
	 * 
	 * @param preloadSql
	 * @param debugmode
	 */
	static void resetForUnitTest(boolean preloadSql, boolean debugmode) {
		preload = preloadSql;
		debug = debugmode;
		// Setting the status back to unloaded lets the next handleEvent call run its setup again.
		loadStatus = STATUS_UNLOAD;
		sqlmap.clear();

		if (LOG.isWarnEnabled()) {
			LOG.warn("sql\u8d44\u6e90\u5df2\u91cd\u7f6e");
		}
	}

	static Map<String, Map<String, String>> getSqlMapForUnitTest() {
		return sqlmap;
	}

	/**
	 * 将新读取的类级sql记录存放到存储结构中，包含同步控制
	 * 
	 * @param clazz
	 *            类id
	 * @param newClassMap
	 *            新的sql资源记录
	 * @return 最终保存到存储结构中的类级sql记录
	 */
	private static Map<String, String> putClassMap(String clazz, Map<String, String> newClassMap) {

		// The get and the put are separate steps, so two threads can both see null; the later put
		// then replaces the earlier map in sqlmap and returns it, and that replaced map is what
		// this method hands back.
		Map<String, String> oriClassMap = sqlmap.get(clazz);
		if (oriClassMap == null) {
			Map<String, String> oriMap = sqlmap.put(clazz, newClassMap);
			// 发生并发初始化
			if (oriMap != null) {
				if (LOG.isInfoEnabled()) {
					LOG.info("\u53d1\u751f\u5e76\u53d1\u521d\u59cb\u5316\u7c7b\u7ea7SQL\u8d44\u6e90\u7684\u60c5\u51b5:" + clazz);
				}
				return oriMap;
			} else {
				return newClassMap;
			}
		} else {
			if (LOG.isInfoEnabled()) {
				LOG.info("\u68c0\u6d4b\u5230\u5df2\u5b58\u5728\u7684\u7c7b\u7ea7SQL\u8d44\u6e90\uff0c\u5df2\u5408\u5e76:" + clazz);
			}
			// Merging locks on the existing inner map, so merges into the same class map run one
			// at a time; keys in newClassMap overwrite equal keys already there.
			synchronized (oriClassMap) {
				oriClassMap.putAll(newClassMap);
			}
			return oriClassMap;
		}
	}

	/**
	 * 处理sql中引用别的sql的标识
	 * 
	 * @param classMap
	 *            类级sql记录
	 */
	private static void handleSqlRef(Map<String, String> classMap) {
		// Each entry's {@id} placeholders that name another sql in the same map are replaced by
		// that sql's current text. For example, with a = "select * from t" and b = "{@a} where
		// x=1", b becomes "select * from t where x=1". Entries are handled in map order, so a
		// referenced entry is already expanded only if it came earlier.
		Iterator<Map.Entry<String, String>> iterator = classMap.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();

			StringBuilder newSql = new StringBuilder(entry.getValue());

			int start = 0;
			int pos = newSql.indexOf(SQL_ID_HOLDER, start);

			int count = 0;// 原始sql中声明的引用替换的数量

			while (pos >= 0) {
				int end = newSql.indexOf("}", pos);
				if (end < 0) {
					break;
				}

				// holderId为引用的sql id
				String holderId = newSql.substring(pos + SQL_ID_HOLDER.length(), end);
				// Only a direct self-reference is rejected with an exception.
				if (holderId.equals(entry.getKey())) {
					throw new DataSoureException("\u5904\u7406xml\u4e2d\u7684sql\u5f15\u7528\u5931\u8d25\uff1a\u5b58\u5728\u5f15\u7528\u81ea\u8eab\u7684\u60c5\u51b5. sqlid=" + holderId);
				}
				String holderValue = classMap.get(holderId);
				if (holderValue != null) {
					newSql.replace(pos, end + 1, holderValue);
					// Searching resumes after the inserted text, so placeholders inside the
					// inserted SQL are not expanded again for this entry.
					pos = newSql.indexOf(SQL_ID_HOLDER, pos + holderValue.length());
					count++;
				} else {
					// An id not in the map stays in the SQL as written, leaving it for a value
					// supplied through getSql params.
					pos = newSql.indexOf(SQL_ID_HOLDER, end);
				}
			}
			// Only changed entries are written back; replacing the value of an existing key is not
			// a structural change, so the running iterator of the LinkedHashMap callers pass is
			// not disturbed.
			if (count > 0) {
				classMap.put(entry.getKey(), newSql.toString());
			}
		}
	}

	/**
	 * 根据数据库类型加载sql的code代码段，并放入调用方的classMap中
	 * 
	 * @param classMap
	 * @param sqlId
	 * @param sql
	 */
	@SuppressWarnings("unchecked")
	private static void loadSqlCode(Map<String, String> classMap, String sqlId, Element sql) {
		// Picks one code text per sql id. A code whose dbtype equals dbTypeName is always taken,
		// while a "common" code is taken only until a database-specific one has been stored for
		// this element. With dbTypeName "mysql", the order common then mysql stores common and
		// then overwrites it; the order mysql then common keeps mysql and skips common.
		Iterator<Element> codeIterator = sql.elementIterator();
		boolean dbSpecific = false;
		while (codeIterator.hasNext()) {
			Element code = codeIterator.next();

			if (!code.getName().equals(CODE_NODE)) {
				continue;
			}

			String dbTypeAttr = code.attributeValue(DBTYPE_ATTR);
			if (dbTypeAttr == null) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("\u626b\u63cf\u5230\u672a\u5b9a\u4e49SQLID\u7684\u8d44\u6e90, sql id = " + sqlId);
				}
			} else if ((DBTYPE_COMMON.equals(dbTypeAttr) && !dbSpecific) || dbTypeName.equals(dbTypeAttr)) {
				// Only the first CDATA node is used; a code element without CDATA is skipped and
				// leaves dbSpecific unchanged.
				Iterator<Node> cdDataIterator = code.nodeIterator();
				String sqlCode = null;
				while (cdDataIterator.hasNext()) {
					Node cddataNode = cdDataIterator.next();
					if (cddataNode instanceof DefaultCDATA) {
						sqlCode = ((DefaultCDATA) cddataNode).getText();
						break;
					}
				}

				if (sqlCode == null) {
					continue;
				}
				if (!DBTYPE_COMMON.equals(dbTypeAttr)) {
					dbSpecific = true;
				}
				// The same sql id appearing again, in this or a later file loaded into the same
				// map, replaces the earlier text; a differing value is logged.
				String oldSqlCode = classMap.put(sqlId, sqlCode);
				if (oldSqlCode != null && !sqlCode.equals(oldSqlCode) && LOG.isWarnEnabled()) {
					LOG.warn("\u626b\u63cf\u5230\u91cd\u590d\u7684SQL\u8d44\u6e90,\u5df2\u88ab\u8986\u76d6. sqlid = " + sqlId + ", \u539fSQL:" + oldSqlCode + ", \u65b0SQL\uff1a"
							+ sqlCode);
				}
			}
		}
	}

	/**
	 * 根据类级记录的id，加载所有sql资源到Map中
	 * 
	 * @param expectClass
	 *            期望加载的类级记录的id，如果输入ALL_CLASS，则加载所有资源
	 * @param clazz
	 *            类级记录的document
	 * @param classMap
	 *            加载的sql资源都放在该容器中
	 * @return 类级记录的id，如果与期望值不同，返回null
	 */
	@SuppressWarnings("unchecked")
	private static String loadClassSql(String expectClass, Element clazz,
			Map<String, String> classMap) {
		String classId = clazz.attributeValue(ID_ATTR);
		// expectClass is compared with ALL_CLASS by identity, so only the constant itself, as
		// passed by startSqlLoader, selects every class; any other value must equal the root id or
		// null is returned.
		if (expectClass != ALL_CLASS && !expectClass.equals(classId)) {
			return null;
		}

		Iterator<Element> sqlIterator = clazz.elementIterator();

		while (sqlIterator.hasNext()) {
			Element sql = sqlIterator.next();
			if (!SQL_NODE.equals(sql.getName())) {
				continue;
			}

			String sqlId = sql.attributeValue(ID_ATTR);
			if (sqlId == null) {
				continue;
			}

			loadSqlCode(classMap, sqlId, sql);
		}
		// References are resolved after every sql of the file has been loaded, so a reference may
		// point to an id defined later in the file.
		if (classMap.size() > 0) {
			handleSqlRef(classMap);

		}
		return classId;

	}

	/**
	 * 从指定文件中读取需要的类级sql记录到classSqlMap中
	 * 
	 * @param resource
	 *            要扫描的sql文件，单文件必须只对应一个类级sql记录
	 * @param expectClass
	 *            期望的类级sql id，如果为{@value #ALL_CLASS}，则所有类级记录的sql都加载
	 * @param classSqlMap
	 *            用于存放加载的sql资源的容器
	 * @return 最终加载的类级sql的id
	 * @throws DocumentException
	 *             sql文件解析失败
	 * @throws IOException
	 *             读取sql文件失败
	 */
	private static String loadSqlResource(Resource resource, String expectClass,
			Map<String, String> classSqlMap) throws DocumentException, IOException {
		SAXReader saxReader = new SAXReader();
		// 不解析外部实体
		saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Document doc;
		try (InputStream in = resource.getInputStream()) {
			doc = saxReader.read(new InputSource(in));
		}
		Element clazzElement = doc.getRootElement();
		// A file whose root element is not clazz contributes nothing and yields null.
		if (clazzElement == null || !CLASS_NODE.equals(clazzElement.getName())) {
			return null;
		}
		String classId = loadClassSql(expectClass, clazzElement, classSqlMap);
		if (classId == null && LOG.isWarnEnabled()) {
			LOG.warn("\u5f53\u524d\u6587\u4ef6\u540d\u79f0" + classId + "\u4e0e\u671f\u671b\u7684\u7c7b\u540d" + expectClass + "\u4e0d\u7b26\uff0c\u5df2\u8df3\u8fc7.");
		}
		return classId;
	}

	/**
	 * 从所有sql文件中搜索需要的sql资源记录
	 * 
	 * @param clazz
	 *            需要的sql的类级名称标识，如果是{@value #ALL_CLASS}，则搜索全部
	 * @return 指定类名称对应的sql资源容器
	 */
	private static Map<String, String> loadSqlResources(String clazz) {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

		// With "**" the pattern matches every XML file in that directory across all classpath
		// roots; otherwise only files named after the class, possibly several from different jars.
		String sqlResourePath = "classpath*:/META-INF/ecp-sql/" + clazz + ".xml";

		Resource[] resources = null;
		try {
			resources = resolver.getResources(sqlResourePath);
		} catch (IOException ioException) {
			if (LOG.isErrorEnabled()) {
				LOG.error("\u52a0\u8f7d\u6240\u6709sql\u8d44\u6e90\u65f6\u51fa\u9519:" + sqlResourePath, ioException);
			}
		}
		// When the resolver fails, null is returned and getSql answers null for this class.
		if (resources == null) {
			return null;
		}

		Map<String, String> classMap = new LinkedHashMap<>(DEFAULT_SQL_SIZE);

		for (Resource resource : resources) {
			try {
				if (LOG.isInfoEnabled()) {
					LOG.info("\u626b\u63cfsql\u8d44\u6e90\u6587\u4ef6:" + resource.getURL());
				}
				// For the full scan each file gets its own map because files may belong to
				// different classes; for a single class one map gathers all matching files, so
				// later duplicates overwrite earlier ones.
				if (clazz == ALL_CLASS) {
					classMap = new LinkedHashMap<>(DEFAULT_SQL_SIZE);
				}
				String classInXml = loadSqlResource(resource, clazz, classMap);
				if (classInXml != null) {
					putClassMap(classInXml, classMap);
				}
			} catch (Exception e) {
				// A failure in one file is logged and scanning continues with the next.
				if (LOG.isErrorEnabled()) {
					LOG.error("\u52a0\u8f7dsql\u8d44\u6e90\u65f6\u51fa\u9519:" + resource, e);
				}
			}
		}
		if (LOG.isInfoEnabled()) {
			LOG.info("\u5b8c\u6210sql\u8d44\u6e90\u6587\u4ef6\u626b\u63cf:" + resources.length);
		}
		// For the full scan this is only the last file's map; startSqlLoader ignores it because
		// every class was already stored through putClassMap.
		return classMap;
	}

	/**
	 * 查询指定类id、sql id对应的sql内容，并将动态参数代换占位符组成完整SQL返回
	 * 
	 * @param className
	 *            类id，一般为xml中的文件名
	 * @param sqlId
	 *            sql id，对应xml中sql元素的id属性值
	 * @param params
	 *            动态参数，每个参数值占2位，首个为该参数占位符的标签名，第二个为该占位符对应的值
	 * @return 动态参数代换完成后的SQL，如果类id或sql id非法，返回null
	 */
	public static String getSql(String className, String sqlId, String... params) {
		// Callers block in 10 ms parks until handleEvent or the loader thread sets the status to
		// loaded, so handleEvent must have run before SQL can be read.
		while (loadStatus < STATUS_LOADED) {
			LockSupport.parkNanos(WAIT_TIME);

		}
		Map<String, String> classSqls = sqlmap.get(className);

		if (classSqls == null) {
			// With preload (outside debug mode) a class not found at startup is never searched
			// again; otherwise it is scanned on first request and cached.
			if (preload && !debug) {
				return null;
			} else {
				Map<String, String> newClassMap = loadSqlResources(className);
				if (newClassMap != null) {
					newClassMap = putClassMap(className, newClassMap);
					classSqls = newClassMap;
				}
				if (classSqls == null) {
					return null;
				}

			}
		}

		String oriSql = classSqls.get(sqlId);

		if (debug) {
			// oriSql was read before the clear, so this call still returns it, while the next call
			// scans the XML again.
			sqlmap.clear();
		}

		// params must come as name/value pairs; none, null or an odd count returns the SQL without
		// substitution.
		if (oriSql == null || params == null || params.length <= 0 || 0 != params.length % 2) {
			return oriSql;
		}

		// 动态参数代换
		int group = params.length / 2;
		StringBuilder sqlBuilder = new StringBuilder(oriSql);
		// Pairs are processed from last to first, each replacing every occurrence of its {@name}.
		// For example, params ("id", "5") turn "a={@id} or b={@id}" into "a=5 or b=5".
		for (int i = group - 1;; i--) {
			if (i < 0) {
				break;
			}

			String holder = SQL_ID_HOLDER + params[i * 2] + "}";
			int pos = sqlBuilder.lastIndexOf(holder);
			String value = params[i * 2 + 1];
			// A null value leaves that placeholder in the SQL and logs an error, and the next pair
			// is processed.
			if (value == null) {
				if (LOG.isErrorEnabled()) {
					LOG.error("\u4ecexml[" + className + "]\u83b7\u53d6SQL[" + sqlId + "]\u5931\u8d25\uff0c\u53c2\u6570[" + params[i * 2]
							+ "]\u503c\u4e3anull");
				}
				continue;
			}
			while (pos >= 0) {
				int end = pos + holder.length();
				sqlBuilder.replace(pos, end, value);

				// The backward search starts just past the replaced span to find earlier
				// occurrences of the same placeholder.
				pos = sqlBuilder.lastIndexOf(holder, end + 1);
			}
		}

		return sqlBuilder.toString();
	}

	private void startSqlLoader() {
		// The finally block sets the status to loaded even when scanning throws, so parked getSql
		// callers are released.
		Thread asynLoadThread = new Thread() {
			@Override
			public void run() {
				try {
					loadSqlResources(ALL_CLASS);
				} finally {
					loadStatus = STATUS_LOADED;
				}
			}
		};
		asynLoadThread.setName("sqlresource asynLoader");
		asynLoadThread.start();
	}

	@Override
	public void handleEvent(Database type, String url) {
		// Only the first call performs setup; later calls return because the status is already
		// loading or loaded.
		if (loadStatus > STATUS_UNLOAD) {
			return;
		}
		loadStatus = STATUS_LOADING;

		Database dbType;
		// DM按ORACLE处理
		if ((url != null && url.indexOf(":dm:") > 0)) {
			dbType = Database.ORACLE;
		} else if (type == Database.ORACLE || type == Database.MYSQL) {
			dbType = type;
		} else {
			if (LOG.isWarnEnabled()) {
				LOG.warn("\u5f53\u524d\u6570\u636e\u5e93\u7c7b\u578b\u4e0d\u652f\u6301\u52a8\u6001\u5207\u6362SQL\u8bed\u53e5:type=" + type + ", url=" + url);
			}
			dbType = null;
		}

		SqlC.setDbType(dbType);
		if (dbType != null) {
			// For example, Database.MYSQL gives "mysql", which matches dbtype="mysql" in the XML.
			dbTypeName = dbType.name().toLowerCase();
		} else {
			dbTypeName = DBTYPE_COMMON;
		}

		// With preload the status stays at loading until the background scan finishes; otherwise
		// it becomes loaded at once and classes are scanned lazily in getSql.
		if (preload) {
			startSqlLoader();
		} else {
			loadStatus = STATUS_LOADED;
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("\u5df2\u542f\u7528\u52a8\u6001\u5207\u6362SQL\u7279\u6027:type=" + type);
		}
	}
}
