package com.syrotro.ecp.service.dataaccess;

/**
 * Marker for data access objects.
 */
public interface IDao {
}
