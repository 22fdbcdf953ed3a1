package com.syrotro.ecp.service.cache;

import java.io.Serializable;
import java.util.Collection;

/**
 * <pre>
 * 缓存服务管理接口
 * 		定义缓存服务管理接口，包括缓存主键、缓存值的获取，内存中的存储空间、磁盘的存储空间配置，缓存的存活时间、空闲时间、缓存事务
 * </pre>
 */
public interface ICacheManager {
	/**
	 * 获取缓存总数据量
	 * @return 缓存总数据量
	 */
	public int getSize();
	
	/**
	 * 获取内存已使用大小。
	 * @return 内存已使用大小。
	 */
	public long getMemoryStoreSize();

	/**
	 * 获取最大写入内存容量。
	 * @return 最大写入内存容量。
	 */
	public long getMaxElementsInMemory();

	/**
	 * 设置缓存信息堆内存存储最大值
	 * @param maxEntriesLocalHeap	缓存信息堆内存存储最大值
	 */
	public void setMaxElementsInMemory(long maxEntriesLocalHeap);

	/**
	 * 获取最大堆空间存储。
	 * @return 最大堆空间存储。
	 */
	public long getMaxBytesInMemory();

	/**
	 * 设置缓存信息堆内存存储空间
	 * @param maxBytesLocalHeap	缓存信息堆内存存储空间
	 */
	public void setMaxBytesInMemory(long maxBytesLocalHeap);

	/**
	 * 获取磁盘已使用大小。
	 * @return 磁盘已使用大小。
	 */
	public long getDiskStoreSize();

	/**
	 * 获取最大写入磁盘容量。
	 * @return 最大写入磁盘容量。
	 */
	public long getMaxElementsOnDisk();

	/**
	 * 设置缓存信息磁盘存储最大值
	 * @param maxEntriesLocalDisk	缓存信息磁盘存储最大值
	 */
	public void setMaxElementsOnDisk(long maxEntriesLocalDisk);

	/**
	 * 获取最大磁盘空间存储。
	 * @return 最大磁盘空间存储。
	 */
	public long getMaxBytesInDisk();

	/**
	 * 设置缓存信息磁盘存储空间
	 * @param maxBytesLocalDisk	缓存信息磁盘存储空间
	 */
	public void setMaxBytesInDisk(long maxBytesLocalDisk);

	/**
	 * 获取缓存存在存活时间
	 * @return 缓存存在存活时间
	 */
	public long getTimeToLiveSeconds();

	/**
	 * 设置缓存信息存活时间
	 * @param timeToLive	缓存信息存活时间
	 */
	public void setTimeToLiveSeconds(long timeToLive);

	/**
	 * 获取缓存信息空闲时间
	 * @return 缓存信息空闲时间
	 */
	public long getTimeToIdleSeconds();

	/**
	 * 设置缓存信息空闲时间
	 * @param timeToIdle	缓存信息空闲时间
	 */
	public void setTimeToIdleSeconds(long timeToIdle);

	/**
	 * 设置缓存信息内存不够时的淘汰算法
	 * @param memoryStoreEvictionPolicy	缓存信息内存不够时的淘汰算法
	 */
	public void setMemoryEvictionPolicy(String memoryStoreEvictionPolicy);

	/**
	 * 获取缓存信息内存不够时的淘汰算法
	 * @return 缓存信息内存不够时的淘汰算法
	 */
	public String getMemoryEvictionPolicy();

	/**
	 * 设置缓存信息永久化存储
	 * @param eternal	缓存信息永久化存储
	 */
	public void setEternal(boolean eternal);

	/**
	 * 获取缓存信息永久化存储
	 * @return 缓存信息永久化存储
	 */
	public boolean getEternal();

	/**
	 * 获取当前缓存采用的事务模式。
	 * @return 事务模式。
	 */
	public String getTransactionalMode();

	/**
	 * 获取当前缓存是否启用磁盘，当磁盘大小大于0同时启用才有效果
	 * @return 是否启用磁盘，当磁盘大小大于0同时启用才有效果
	 */
	public boolean isOverflowToDisk();

	/**
	 * 获取当前所有的主键信息
	 * @return 当前所有的主键信息
	 */
	public Collection<Serializable> getAllKeys();

	/**
	 * 获取当前所有的值信息
	 * @return 当前所有的值信息
	 */
	public Collection<Serializable> getAllValues();
}
