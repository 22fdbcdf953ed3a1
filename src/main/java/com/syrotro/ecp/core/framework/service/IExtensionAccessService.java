/*
 * Queries for extension descriptions: all of them, by entity name and type, or by self dimension,
 * plus extension point display models and one extension's detail string by id.
 */
package com.syrotro.ecp.core.framework.service;

import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.ExtensionDescModel;

import java.util.List;

public interface IExtensionAccessService {

    public List<ExtensionDescModel> findAllExtension();

    public List<ExtensionDescModel> findExtensionByEntity(String entityName, String entityType);

    public List<ExtensionDescModel> findExtensionBySelfDimension(String selfDimension);

    public List<DisplayModel> findExtensionPointDisplay();

    public String findExtensionDetailById(String extensionId);

}
