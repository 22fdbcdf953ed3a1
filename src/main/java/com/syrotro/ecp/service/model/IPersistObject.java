package com.syrotro.ecp.service.model;

import java.io.Serializable;

/**
 * Marker for persistent objects handled by the data access layer.
 */
public interface IPersistObject extends Serializable {
}
