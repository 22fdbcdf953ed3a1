package com.syrotro.ecp.service.model;

import java.io.Serializable;

/**
 * Marker for value (transfer) objects.
 */
public interface IValueObject extends Serializable {
}
