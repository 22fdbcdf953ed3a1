package com.syrotro.ecp.service.entity;

/**
 * Cascade style of an association; the name lower-cased with "-" for "_" is the hbm cascade
 * value, except Save_Update_Persist, which is written "save-update,persist".
 */
public enum DynamicEntityCascadeEnum {
	Save_Update, Save_Update_Persist
}
