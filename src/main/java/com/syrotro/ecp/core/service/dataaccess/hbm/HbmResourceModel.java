/*
 * Mutable holder for one entity's mapping: name, an input stream over its XML, a last-modified
 * value, entity metadata and a URL. The loaders in this package set only the name and the stream,
 * so the other fields stay 0 or null unless a caller sets them.
 */
package com.syrotro.ecp.core.service.dataaccess.hbm;

import com.syrotro.ecp.service.entity.DynamicEntityMetaData;

import java.io.InputStream;
import java.net.URL;

/**
 * 主要用于hbm动态加载
 */

public class HbmResourceModel implements IHbmResourceModel {

	private String entityName;
	private InputStream inputStream;
	private long lastModified;
	private DynamicEntityMetaData hbmEntity;
	private URL url;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setURL(URL url){
		this.url = url;
	}

	public URL getURL() {
		return this.url;
	}

	public DynamicEntityMetaData getHbmEntity() {
		return hbmEntity;
	}

	public void setHbmEntity(DynamicEntityMetaData hbmEntity) {
		this.hbmEntity = hbmEntity;
	}
}
