package com.syrotro.ecp.service.entity;

/**
 * Entity name helpers.
 */
public final class EntityHelper {

	private EntityHelper() {
	}

	/**
	 * The entity name of a dynamic model: classId and typeId joined by "_", lower-cased (names
	 * with "_" are mapped in lower case), e.g. ("Gldx", "T1") gives "gldx_t1".
	 */
	public static String generateEntityName(String classId, String typeId) {
		return (classId + "_" + typeId).toLowerCase();
	}

	/**
	 * The name an entity is mapped under: a DynamicEntity's own entity name when set, otherwise
	 * its class name.
	 */
	public static String getEntityName(Object entity) {
		if (entity instanceof DynamicEntity) {
			String entityName = ((DynamicEntity) entity).getEntityName();
			if (entityName != null && entityName.length() > 0) {
				return entityName;
			}
		}
		return entity.getClass().getName();
	}
}
