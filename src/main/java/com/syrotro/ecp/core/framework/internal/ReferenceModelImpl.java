/*
 * Maps a class id and type id to the reference model they point to, as a string array read from
 * the ECP_EF_TYPE row in the shared schema. The cache and SQL template are looked up lazily and
 * kept in instance fields. Lookups with no usable result are cached as a one-element NAN marker,
 * so such a pair is queried only once while the cache holds it.
 */
package com.syrotro.ecp.core.framework.internal;

import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.DBUitl;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参考模型
 */
public class ReferenceModelImpl {
	/**
	 * 打印日志
	 */
	private static IEcpLog LOG = EcpLogFactory.getLog(ReferenceModelImpl.class);
	/**
	 * classId
	 */
	private static final String CLASSID = "classId";
	/**
	 * typeId
	 */
	private static final String TYPEID = "typeId";
	/**
	 * 下划线
	 */
	private static final String UNDERLINE = "_";
	/**
	 * 缓存的name
	 */
	private static final String CACHE_KEY_ClASSID = "referencemodel";
	/**
	 * 缓存key
	 */
	private static final String CACHE_KEY_TYPEID = "cache";
	/**
	 * 缓存对象
	 */
	private ICache<String, String[]> referenceModelCache;

	/**
	 * 得到缓存对象
	 * 
	 * @return 缓存对象
	 */
	private ICache<String, String[]> getCache() {
		if (referenceModelCache == null) {
			referenceModelCache = EcpService
					.getCacheService(StringUtil.genCacheName(CACHE_KEY_ClASSID,
							CACHE_KEY_TYPEID));
		}
		return referenceModelCache;
	}

	private ISQLTemplate sqlTemplateService;

	private ISQLTemplate getSqlTemplate() {
		if (sqlTemplateService == null) {
			sqlTemplateService = OSGiUtil
					.getService(ISQLTemplate.class);
		}
		return sqlTemplateService;
	}

	/**
	 * 查询语句
	 */
	private static final String SQL_REF = "SELECT UPPERGID,UPPERTYPEID, REF_MODEL_VER AS REFVER  FROM {0}.ECP_EF_TYPE  WHERE CLASSID=:classId AND TYPEID=:typeId ";
	/**
	 * 缓存标记，表示未查询到参考模型数据
	 */
	private static final String NAN = "NAN";

	/**
	 * 返回值的长度
	 */
	private static final Integer LEN = 3;

	/**
	 * 生成 key
	 * 
	 * @param classId
	 * @param typeId
	 * @return key
	 */
	private String getKey(String classId, String typeId) {
		// For example, classId "C1" and typeId "T1" give the key "C1_T1".
		return classId + UNDERLINE + typeId;
	}

	/**
	 * 根据类别标识和类型标识，返回参考模型的classId和typeId。
	 * 
	 * @param classId
	 *            类别标识
	 * @param typeId
	 *            类型标识
	 * @return array[0] classId; array[1] typeId; array[2] refver版本号
	 */
	public String[] getReferenceClassIdAndTypeId(String classId, String typeId) {
		String key = getKey(classId, typeId);
		String[] ids = getCache().get(key);
		if (ids != null && ids.length > 0) {
			// A cached single "NAN" means an earlier lookup found nothing usable, so null is
			// returned without querying; a cached empty array does not count as a hit and leads to
			// a fresh query.
			if (ids.length == 1 && ids[0].equalsIgnoreCase(NAN)) {
				return null;
			} else {
				return ids;
			}
		}
		String sql = MessageFormat.format(SQL_REF, DBUitl.getShareSchema());
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put(CLASSID, classId);
		keyMap.put(TYPEID, typeId);
		List<RefModelEntityType> refModelList = null;
		// A failed query is wrapped and rethrown without caching anything, so the next call tries
		// the database again.
		try {
			refModelList = getSqlTemplate().findBySQLWithoutRowNumLimit(sql,
					keyMap, RefModelEntityType.class);
		} catch (Exception e) {
			throw new RuntimeException("获取系统实体类型表失败", e);
		}
		if (refModelList != null && refModelList.size() > 0) {
			// Only the first row is used; with both an upper type id and a version, the caller's
			// own classId is kept, e.g. upper type "T0" and version 2 give {"C1","T0","2"}.
			if (refModelList.get(0).getUpperTypeid() != null
					&& refModelList.get(0).getRefVer() != null) {
				String[] refKeys = new String[LEN];
				refKeys[0] = classId;
				refKeys[1] = refModelList.get(0).getUpperTypeid();
				refKeys[2] = refModelList.get(0).getRefVer().toString();
				getCache().put(getKey(classId, typeId), refKeys);
				return refKeys;
			} else if (refModelList.get(0).getUpperTypeid() == null
					&& refModelList.get(0).getUpperGid() != null) {
				// Without an upper type id, the upper GID is split on underscores, e.g. "C0_T0_3"
				// gives {"C0","T0","3"}; fewer than three parts throws and caches nothing, while
				// extra parts are cached and returned as they are.
				String[] refKeys = refModelList.get(0).getUpperGid()
						.split(UNDERLINE);
				if (refKeys.length < LEN) {
					if (LOG.isErrorEnabled()) {
						LOG.error("参考模型数据不正确，UpperGid字段数据格式错误: "
								+ refModelList.get(0).getUpperGid());
					}
					throw new EcpRuntimeException("getReferenceClassIdAndTypeId",
							"参考模型字段数据格式不正确。");
				}
				getCache().put(getKey(classId, typeId), refKeys);
				return refKeys;
			} else {
				// 参考模型必须包含VER信息
				getCache().put(getKey(classId, typeId), new String[] { NAN });
			}
		} else {
			getCache().put(getKey(classId, typeId), new String[] { NAN });
		}
		// Reached when there is no row, or the first row has an upper type id but no version, or
		// has neither upper id; each case cached NAN first, so later calls return null from the
		// cache.
		return null;
	}
}
