/*
 * A runtime error for a missing entity that carries a fixed message code and localized text naming
 * the entity class and key.
 */
package com.syrotro.necp.core.service.dataaccess.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

import java.io.Serializable;

public class EntityNotFoundException extends EcpRuntimeException {

    private static final String ENTITY_NOT_FOUND = "entity.not.found";

    public EntityNotFoundException(Class<?> entityClass, Serializable key) {
        // The Chinese text is passed as the template, {0} is the class name (empty for a null
        // class) and {1} is the key.
        super(ENTITY_NOT_FOUND, EcpI18nUtil.localizedString(ENTITY_NOT_FOUND, "实体没有找到，类：{0},键值：{1}", new Object[]{entityClass == null ? "" : entityClass.getName(), key}));
    }
}
