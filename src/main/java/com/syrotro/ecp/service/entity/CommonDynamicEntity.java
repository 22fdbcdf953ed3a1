package com.syrotro.ecp.service.entity;

/**
 * Dynamic entity of the common (classId/typeId) dynamic model.
 */
public class CommonDynamicEntity extends DynamicEntity {

	private static final long serialVersionUID = 1L;
}
