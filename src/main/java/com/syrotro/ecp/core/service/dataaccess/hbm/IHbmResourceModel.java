/*
 * Read-only view of one loaded mapping resource, as held in the loader result maps.
 */
package com.syrotro.ecp.core.service.dataaccess.hbm;

import com.syrotro.ecp.service.entity.DynamicEntityMetaData;

import java.io.InputStream;
import java.net.URL;

/**
 * 主要用于hbm刷新、注册
 */

public interface IHbmResourceModel {

	URL getURL();

	String getEntityName();

	InputStream getInputStream();

	DynamicEntityMetaData getHbmEntity();

	long getLastModified();

}
