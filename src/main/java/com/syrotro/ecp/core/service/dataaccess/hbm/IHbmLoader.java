/*
 * Returns resource models keyed by entity name, for an entity and related entities.
 */
package com.syrotro.ecp.core.service.dataaccess.hbm;

import java.util.Map;

/**
 * 主要用于动态加载hbm文件
 */
public interface IHbmLoader {
	Map<String, IHbmResourceModel> loadResources(String entityName);
}
