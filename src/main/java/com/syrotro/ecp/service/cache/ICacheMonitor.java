package com.syrotro.ecp.service.cache;

/**
 * <pre>
 * 缓存服务监控接口
 * 		定义缓存服务监控接口，用于对缓存命中率、内存使用、磁盘使用等情况监控查看
 * 		继承缓存服务基本监控接口IBaseCacheMonitor
 * 		增加getInMemoryHit、getOnDiskHits、getOffHeapHits、getInMemoryMisses、getOnDiskMisses、getOffHeapMisses、calculateInMemorySize、calculateOffHeapSize、calculateOnDiskSize、getMemoryStoreObjectCount、getDiskStoreObjectCount、getOffHeapStoreObjectCount
 * </pre>
 */
public interface ICacheMonitor extends IBaseCacheMonitor{
	/**
	 * 获取内存命中次数信息
	 * @return 内存命中次数
	 */
	public long getInMemoryHit();

	/**
	 * 获取磁盘命中次数信息
	 * @return 磁盘命中次数
	 */
	public long getOnDiskHits();

	/**
	 * 获取堆外存储空间存储命中次数
	 * @return 堆外存储空间存储命中次数
	 */
	public long getOffHeapHits();

	/**
	 * 未命中内存缓存次数
	 * @return 未命中内存缓存次数
	 */
	public long getInMemoryMisses();

	/**
	 * 未命中磁盘缓存次数
	 * @return 未命中磁盘缓存次数
	 */
	public long getOnDiskMisses();

	/**
	 * 未命中堆外缓存次数
	 * @return 未命中堆外缓存次数
	 */
	public long getOffHeapMisses();

	/**
	 * 内存缓存内存使用大小
	 * @return 内存缓存内存使用大小
	 */
	public long calculateInMemorySize();

	/**
	 * 堆外缓存内存使用大小
	 * @return 堆外缓存内存使用大小
	 */
	public long calculateOffHeapSize();

	/**
	 * 磁盘缓存内存使用大小
	 * @return 磁盘缓存内存使用大小
	 */
	public long calculateOnDiskSize();
	
	/**
	 * 内存中对象总数量
	 * @return 内存中对象总数量
	 */
	public long getMemoryStoreObjectCount();
	
	/**
	 * 磁盘中对象总数量
	 * @return 磁盘中对象总数量
	 */
	public long getDiskStoreObjectCount();
	
	/**
	 * 堆外对象总数量
	 * @return 堆外对象总数量
	 */
	public long getOffHeapStoreObjectCount();
}
