/*
 * Describes one node in a tree of data sources: a global id, a target, pool attributes, and a
 * directory flag marking nodes that only group children. Children are held in a concurrent map
 * keyed by id, and each child holds a link back to its parent.
 */
package com.syrotro.ecp.framework.jpa.extds;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述一个数据源
 *
 */
public abstract class ExtDataSourceInfo {
	
	private String globalId;
	private String target;
	private ExtDataSourceInfo parent; //双向关联
	private boolean directory; //是否为组织目录（包含children源），否则描述一个实际数据源
	public boolean isDirectory() {
		return directory;
	}
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	public ExtDataSourceInfo getParent() {
		return parent;
	}
	public void setParent(ExtDataSourceInfo parent) {
		this.parent = parent;
	}

	private Map<String, ExtDataSourceInfo> childDataSource = new ConcurrentHashMap<String, ExtDataSourceInfo>();
	private Properties attributes; //数据源属性
	public Map<String, ExtDataSourceInfo> getChildDataSources() {
		return childDataSource;
	}

	public String getGlobalId() {
		return globalId;
	}
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public Properties getAttributes() {
		return attributes;
	}
	public void setAttributes(Properties attributes) {
		this.attributes = attributes;
	}
	/**
	 * Parent links are not set when children are put into the map; this points every current child
	 * back at this node, so it must run again after children are added.
	 */
	public void setParentOfChild(){
		Iterator<Map.Entry<String, ExtDataSourceInfo>> iterator = childDataSource.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, ExtDataSourceInfo> entry = iterator.next();
			entry.getValue().setParent(this);
		}
	}
	@Override
	public String toString(){
		// Prints only id and target, so attributes stay out of logs.
		return "globalId="+globalId+", target="+target;
	}

}
