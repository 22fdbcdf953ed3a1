package com.syrotro.ecp.service.tool;

/**
 * Marker of the platform's tool classes.
 */
public interface IEcpToolLogic {
}
