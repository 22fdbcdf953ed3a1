/*
 * Holds the error codes that cache exceptions carry. Each code is built by appending a four-digit
 * number to the shared EX_ECP_CACHE prefix, so the not-found code is "ecp.cache." plus "0001",
 * giving "ecp.cache.0001". The codes are grouped by the operation they report: framework failures,
 * single and batch key access, statistics and transaction calls, configuration getters and
 * setters, key and value listing, type conversion and unsupported requests. The numbers run from
 * 0000 to 0068 with no gaps. These strings fit the errorCode parameter of CacheRuntimeException
 * and its subclasses.
 */
package com.syrotro.ecp.service.cache.exception;

/**
 * The class is final and holds only static String constants, so it serves purely as a namespace.
 * Each value is a compile-time constant made from EX_ECP_CACHE plus a literal, so Java inlines it
 * into every class that refers to it. Changing a code or the prefix therefore takes effect
 * elsewhere only after those classes are recompiled. Codes stay unique only if each new constant
 * takes an unused number, which would be 0069 next.
 */
public final class CacheExResConst {
	//缓存异常错误码定义开始
	public static final String EX_ECP_CACHE = "ecp.cache.";
	/**
	 * 缓存框架异常
	 */
	public static final String EX_CACHE_FX_FAILED = EX_ECP_CACHE+"0000";
	/**
	 * 缓存对象不存在
	 */
	public static final String EX_CACHE_NOT_FOUND = EX_ECP_CACHE+"0001";
	
	//ICache Methods Exception
	
	/**
	 * 缓存对象存在性判断异常
	 */
	public static final String EX_CACHE_CONTAINS_KEY = EX_ECP_CACHE+"0002";
	/**
	 * 缓存读取异常
	 */
	public static final String EX_CACHE_GET_KEY = EX_ECP_CACHE+"0003";
	/**
	 * 缓存批量读取异常
	 */
	public static final String EX_CACHE_GET_KEYS = EX_ECP_CACHE+"0004";
	/**
	 * 缓存写入异常
	 */
	public static final String EX_CACHE_PUT_KEY = EX_ECP_CACHE+"0005";
	/**
	 * 缓存批量写入异常
	 */
	public static final String EX_CACHE_PUT_KEYS = EX_ECP_CACHE+"0006";
	/**
	 * 缓存删除异常
	 */
	public static final String EX_CACHE_REMOVE_KEY = EX_ECP_CACHE+"0007";
	/**
	 * 缓存批量删除异常
	 */
	public static final String EX_CACHE_REMOVE_KEYS = EX_ECP_CACHE+"0008";
	/**
	 * 批量获取值
	 */
	public static final String EX_CACHE_GET_ALLVAUES = EX_ECP_CACHE+"0009";
	/**
	 * 清空缓存异常
	 */
	public static final String EX_CACHE_CLEAR = EX_ECP_CACHE+"0010";
	
	/**
	 * 查询语句查询异常
	 */
	public static final String EX_CACHE_QUERY = EX_ECP_CACHE + "0011";
	/**
	 * 获取是否存在可查询的方法异常
	 */
	public static final String EX_CACHE_IS_SEARCHABLE = EX_ECP_CACHE + "0012";
	/**
	 * 获取是否有Searchable属性异常
	 */
	public static final String EX_CACHE_IS_SEARCHABLE_ATTRIBUTE = EX_ECP_CACHE + "0013";
	
	//ICacheManager Methods Exception
	
	/**
	 * 获取缓存内hit次数统计异常
	 */
	public static final String EX_CACHE_GET_IN_MEMORY_HIT_COUNT = EX_ECP_CACHE+"0014";
	/**
	 * 获取缓存命中统计数异常
	 */
	public static final String EX_CACHE_GET_CACHE_HITS = EX_ECP_CACHE+"0015";
	/**
	 * 获取缓存在内存命中miss统计异常
	 */
	public static final String EX_CACHE_GET_IN_MEMORY_MISS_COUNT = EX_ECP_CACHE+"0016";
	/**
	 * 获取缓存miss统计数异常
	 */
	public static final String EX_CACHE_GET_CACHE_MISSES = EX_ECP_CACHE+"0017";
	/**
	 * 获取mem+disk缓存命中统计数异常
	 */
	public static final String EX_CACHE_GET_ON_DISK_HITS = EX_ECP_CACHE+"0018";
	/**
	 * 获取mem+disk缓存miss统计异常
	 */
	public static final String EX_CACHE_GET_ON_DISK_MISSES = EX_ECP_CACHE+"0019";
	/**
	 * 获取缓存对象放入统计异常
	 */
	public static final String EX_CACHE_GET_PUT_COUNT = EX_ECP_CACHE+"0020";
	/**
	 * 获取缓存对象删除统计异常
	 */
	public static final String EX_CACHE_GET_REMOVED_COUNT = EX_ECP_CACHE+"0021";
	/**
	 * 获取缓存对象更新统计异常
	 */
	public static final String EX_CACHE_GET_UPDATE_COUNT = EX_ECP_CACHE+"0022";
	/**
	 * 获取缓存对象事务管理器异常
	 */
	public static final String EX_CACHE_GET_TRANSACTION_MANAGER = EX_ECP_CACHE+"0023";
	/**
	 * 事务提交异常
	 */
	public static final String EX_CACHE_TRANSACTION_COMMIT = EX_ECP_CACHE+"0024";
	/**
	 * 自动事务提交异常
	 */
	public static final String EX_CACHE_TRANSACTION_COMMIT_AUTO = EX_ECP_CACHE+"0025";
	/**
	 * 事务开始异常
	 */
	public static final String EX_CACHE_TRANSACTION_BEGIN_TRANS = EX_ECP_CACHE+"0026";
	/**
	 * 事务开始运行异常
	 */
	public static final String EX_CACHE_TRANSACTION_BEGIN_TRANS_TIME = EX_ECP_CACHE+"0027";
	/**
	 * 事务回滚异常
	 */
	public static final String EX_CACHE_TRANSACTION_ROLLBACK = EX_ECP_CACHE+"0028";
	/**
	 * 获取缓存对象平均执行时间异常
	 */
	public static final String EX_CACHE_GET_AVERAGEGETTIME = EX_ECP_CACHE+"0029";
	/**
	 * 设置缓存状态统计参数异常
	 */
	public static final String EX_CACHE_SET_STATICTICS_ENABLED = EX_ECP_CACHE+"0030";
	/**
	 * 清空缓存统计异常
	 */
	public static final String EX_CACHE_CLEAR_STATICTICS = EX_ECP_CACHE+"0031";
	/**
	 * 获取缓存统计状态异常
	 */
	public static final String EX_CACHE_IS_STATICTICS_ENABLED = EX_ECP_CACHE+"0032";
	/**
	 * 获取缓存的堆外命中数异常
	 */
	public static final String EX_CACHE_GET_OFFHEAP_HITS = EX_ECP_CACHE+"0033";
	/**
	 * 获取缓存的堆外未命中数异常
	 */
	public static final String EX_CACHE_GET_OFFHEAP_MISSES = EX_ECP_CACHE+"0034";
	/**
	 * 计算保存在内存中的对象大小异常
	 */
	public static final String EX_CACHE_CALCULATE_INMEMORY_SIZE = EX_ECP_CACHE+"0035";
	/**
	 * 计算保存在堆外缓存中的对象大小异常
	 */
	public static final String EX_CACHE_CALCULATE_OFFHEAP_SIZE = EX_ECP_CACHE+"0036";
	/**
	 * 计算保存在磁盘上的对象大小异常
	 */
	public static final String EX_CACHE_CALCULATE_ONDISK_SIZE = EX_ECP_CACHE+"0037";
	/**
	 * 获取缓存的对象数量异常
	 */
	public static final String EX_CACHE_GET_OBJECT_COUNT = EX_ECP_CACHE+"0038";
	/**
	 * 获取保存在内存的缓存对象数量异常
	 */
	public static final String EX_CACHE_GET_MEMORYSTORE_OBJECT_COUNT = EX_ECP_CACHE+"0039";
	/**
	 * 获取保存在磁盘上的缓存对象数量异常
	 */
	public static final String EX_CACHE_GET_DISKSTOREOBJECT_COUNT = EX_ECP_CACHE+"0040";
	/**
	 * 获取保存在堆外内存中的缓存对象数量异常
	 */
	public static final String EX_CACHE_GET_OFFHEAPSTOREOBJECT_COUNT = EX_ECP_CACHE+"0041";
	/**
	 * 获取缓存对象在磁盘上所占尺寸异常
	 */
	public static final String EX_CACHE_GET_DISK_STORE_SIZE = EX_ECP_CACHE+"0042";
	/**
	 * 获取缓存对象在内存中所占尺寸异常
	 */
	public static final String EX_CACHE_GET_MEMORY_STORE_SIZE = EX_ECP_CACHE+"0043";
	/**
	 * 获取获取缓存所占尺寸异常
	 */
	public static final String EX_CACHE_GET_SIZE = EX_ECP_CACHE+"0044";
	
	// ICacheConfiguration-Read Methods Exception
	/**
	 * 获取缓存对象默认超时时间异常异常
	 */
	public static final String EX_CACHE_GET_TIMETOIDLE_SECONDS = EX_ECP_CACHE+"0045";
	/**
	 * 获取缓存对象保存的总时间异常
	 */
	public static final String EX_CACHE_GET_TIMETOLIVE_SECONDS = EX_ECP_CACHE+"0046";
	/**
	 * 获取内存中最大缓存对象数异常
	 */
	public static final String EX_CACHE_GET_MAXELEMENTS_INMEMORY = EX_ECP_CACHE+"0047";
	/**
	 * 设置内存中最大缓存对象数异常
	 */
	public static final String EX_CACHE_SET_MAXELEMENTS_INMEMORY = EX_ECP_CACHE+"0048";
	/**
	 * 获取磁盘上最大缓存对象数异常
	 */
	public static final String EX_CACHE_GET_MAXELEMENTS_ONDISK = EX_ECP_CACHE+"0049";
	/**
	 * 设置磁盘上最大缓存对象数异常
	 */
	public static final String EX_CACHE_SET_MAXELEMENTS_ONDISK = EX_ECP_CACHE+"0050";
	/**
	 * 设置缓存对象超时时间信息
	 */
	public static final String EX_CACHE_SET_TIMETOIDLE_SECONDS = EX_ECP_CACHE+"0051";
	/**
	 * 设置缓存对象最大存活时间
	 */
	public static final String EX_CACHE_SET_TIMETOLIVE_SECONDS = EX_ECP_CACHE+"0052";
	/**
	 * 获取缓存在内存中最大字节数异常
	 */
	public static final String EX_CACHE_GET_MAXBYTES_INMEMORY = EX_ECP_CACHE+"0053";
	/**
	 * 设置缓存在内存中最大字节数异常
	 */
	public static final String EX_CACHE_SET_MAXBYTES_INMEMORY = EX_ECP_CACHE+"0054";
	/**
	 * 获取缓存在磁盘上最大字节数异常
	 */
	public static final String EX_CACHE_GET_MAXBYTES_INDISK = EX_ECP_CACHE+"0055";
	/**
	 * 设置缓存在磁盘上最大字节数异常
	 */
	public static final String EX_CACHE_SET_MAXBYTES_INDISK = EX_ECP_CACHE+"0056";
	/**
	 * 获取缓存在内存中的退出策略
	 */
	public static final String EX_CACHE_GET_MEMORY_EVICTIONPOLICY = EX_ECP_CACHE+"0057";
	/**
	 * 设置缓存在内存中的退出策略
	 */
	public static final String EX_CACHE_SET_MEMORY_EVICTIONPOLICY = EX_ECP_CACHE+"0058";
	/**
	 * 获取缓存是否配置为永久
	 */
	public static final String EX_CACHE_GET_ETERNAL = EX_ECP_CACHE+"0059";
	/**
	 * 设置缓存配置为永久异常
	 */
	public static final String EX_CACHE_SET_ETERNAL = EX_ECP_CACHE+"0060";
	/**
	 * 获取缓存对象的事务运行模式
	 */
	public static final String EX_CACHE_GET_TRANSACTIONAL_MODE = EX_ECP_CACHE+"0061";
	/**
	 * 是否配置了缓存对象放缓存到磁盘异常
	 */
	public static final String EX_CACHE_ISOVERFLOWTODISK = EX_ECP_CACHE+"0062";
	
	// get Methods for Cache get all the key
	/**
	 * 获取缓存 所有key   异常
	 */
	public static final String EX_CACHE_GET_ALL_KEYS = EX_ECP_CACHE + "0063";
	
	// get Methods for Cache get all the value
	/**
	 * 获取缓存 所有value  异常
	 */
	public static final String EX_CACHE_GET_ALL_VALUES = EX_ECP_CACHE + "0064";
	
	// Cache data type conversion error
	/**
	 * 缓存数据类型转换异常
	 */
	public static final String EX_CACHE_TYPE_CONVERT_ERROR = EX_ECP_CACHE + "0065";
	
	/**
	 * 不支持此种类型的请求
	 */
	public static final String EX_CACHE_UNSUPPORTED_OPERATION = EX_ECP_CACHE + "0066";
	
	// Cache data not support cross slot at one request
	/**
	 * 不支持跨请求
	 */
	public static final String EX_CACHE_UNSUPPORT_CROSS_SLOT = EX_ECP_CACHE + "0067";
	
	// Cache data not command at one request
	/**
	 * 不支持命令
	 */
	public static final String EX_CACHE_UNSUPPORT_COMMAND = EX_ECP_CACHE + "0068";
}
