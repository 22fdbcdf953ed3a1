package com.syrotro.ecp.service.model;

/**
 * Marker for business objects, which are both value and persistent objects.
 */
public interface IBusinessObject extends IValueObject, IPersistObject {
}
