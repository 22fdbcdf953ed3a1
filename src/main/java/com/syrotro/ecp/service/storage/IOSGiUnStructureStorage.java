package com.syrotro.ecp.service.storage;

/**
 * Attachment storage of the OSGi deployment (tables ATTACHMENT_*, backend chosen by the XTCS parameters); same operations.
 */
public interface IOSGiUnStructureStorage extends IUnStructureStorage {
}
