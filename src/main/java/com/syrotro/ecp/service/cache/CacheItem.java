/*
 * A plain holder for one cache's settings, with a getter and a setter per field and no checks.
 * Only maxElementsInMemory and maxElementsOnDisk are ints. Byte limits, times, flags, the policy
 * and the replication options stay as strings and are not parsed or validated here.
 */
package com.syrotro.ecp.service.cache;

public class CacheItem {
	private String classId;
	private String typeId;
	/**
	 * 缓存配置类名
	 */
	private String jcls;
	/**
	 * 内存最大缓存记录数
	 */
	private int maxElementsInMemory;
	/**
	 * Kept as text, unlike the int count above, so a sized value in the "20M" form from
	 * CacheConstants can be stored unparsed.
	 */
	private String maxBytesInMemory;
	
	/**
	 * A flag stored as text: nothing here limits it to "true" or "false", and null means it was
	 * never set.
	 */
	private String eternal;
	private String cacheType;
	/**
	 * Any string is accepted; it is not checked against the FIFO, LRU and LFU names of
	 * CacheEvictionPolicyEnum.
	 */
	private String evcitionPolicy;
	
	/**
	 * An int field starts at 0, so an unset limit cannot be told apart from an explicit 0. The
	 * string fields differ: they stay null until set.
	 */
	private int maxElementsOnDisk;
	private String maxBytesOnDisk;
	/**
	 * Both time fields are strings, so they hold whatever text the setter receives, including
	 * non-numeric values.
	 */
	private String timeToIdleSeconds;
	private String timeToLiveSeconds;
	private String overflowToDisk;
	
	private String transactionalMode;
	
	/**
	 * Four independent replication options, each a text value with no default here.
	 */
	private String replicatePut;
	private String replicateUpdate;
	private String replicateRemove;
	private String replicateAsyn;
	
	public String getClassId() {
		return classId;
	}
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}
	/**
	 * 获取缓存配置类名
	 * @return 缓存配置类名
	 */
	public String getJcls() {
		return jcls;
	}
	/**
	 * 设置缓存配置类名
	 * @param jcls 缓存配置类名
	 */
	public void setJcls(String jcls) {
		this.jcls = jcls;
	}
	public int getMaxElementsInMemory() {
		return maxElementsInMemory;
	}
	/**
	 * No range check is made, so zero or negative counts are stored as given.
	 */
	public void setMaxElementsInMemory(int newmaxElementsInMemory) {
		this.maxElementsInMemory = newmaxElementsInMemory;
	}
	
	public String getEternal() {
		return eternal;
	}
	public void setEternal(String neweternal) {
		this.eternal = neweternal;
	}
	public String getCacheType() {
		return cacheType;
	}
	public void setCacheType(String newcacheType) {
		this.cacheType = newcacheType;
	}
	public int getMaxElementsOnDisk() {
		return maxElementsOnDisk;
	}
	public void setMaxElementsOnDisk(int newmaxElementsOnDisk) {
		this.maxElementsOnDisk = newmaxElementsOnDisk;
	}
	public String getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}
	public void setTimeToIdleSeconds(String newtimeToIdleSeconds) {
		this.timeToIdleSeconds = newtimeToIdleSeconds;
	}
	public String getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}
	public void setTimeToLiveSeconds(String newtimeToLiveSeconds) {
		this.timeToLiveSeconds = newtimeToLiveSeconds;
	}
	public String getOverflowToDisk() {
		return overflowToDisk;
	}
	public void setOverflowToDisk(String newoverflowToDisk) {
		this.overflowToDisk = newoverflowToDisk;
	}
	public String getTransactionalMode() {
		return transactionalMode;
	}
	public void setTransactionalMode(String newtransactionalMode) {
		this.transactionalMode = newtransactionalMode;
	}
	public String getReplicatePut() {
		return replicatePut;
	}
	public void setReplicatePut(String newreplicatePut) {
		this.replicatePut = newreplicatePut;
	}
	public String getReplicateUpdate() {
		return replicateUpdate;
	}
	public void setReplicateUpdate(String newreplicateUpdate) {
		this.replicateUpdate = newreplicateUpdate;
	}
	public String getReplicateRemove() {
		return replicateRemove;
	}
	public void setReplicateRemove(String newreplicateRemove) {
		this.replicateRemove = newreplicateRemove;
	}
	public String getReplicateAsyn() {
		return replicateAsyn;
	}
	public void setReplicateAsyn(String newreplicateAsyn) {
		this.replicateAsyn = newreplicateAsyn;
	}
	public String getMaxBytesInMemory() {
		return maxBytesInMemory;
	}
	public void setMaxBytesInMemory(String newmaxBytesInMemory) {
		this.maxBytesInMemory = newmaxBytesInMemory;
	}
	public String getEvcitionPolicy() {
		return evcitionPolicy;
	}
	public void setEvcitionPolicy(String newevcitionPolicy) {
		this.evcitionPolicy = newevcitionPolicy;
	}
	public String getMaxBytesOnDisk() {
		return maxBytesOnDisk;
	}
	public void setMaxBytesOnDisk(String newmaxBytesOnDisk) {
		this.maxBytesOnDisk = newmaxBytesOnDisk;
	}

}
