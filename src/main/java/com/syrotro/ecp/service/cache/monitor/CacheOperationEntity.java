package com.syrotro.ecp.service.cache.monitor;

/**
 * 缓存监视实体
 */
public class CacheOperationEntity {


	/**
	 * 缓存操作类型
	 */
	private CacheOperationEnum operationEnum;
	
	/**
	 * 缓存Key
	 */
	private String key;
	/**
	 * 获得缓存操作操作类型
	 * @return the operationEnum
	 */
	public CacheOperationEnum getOperationEnum() {
		// Observers branch on this value. If it was never set it is null, and CacheMonitorObserver
		// ignores the entity.
		return operationEnum;
	}

	/**
	 * 设置缓存操作操作类型
	 * @param newOperationEnum 缓存操作类型
	 */
	public void setOperationEnum(CacheOperationEnum newOperationEnum) {
		this.operationEnum = newOperationEnum;
	}

	/**
	 * 获得缓存项Key
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 设置Key
	 * @param newKey 缓存项key
	 */
	public void setKey(String newKey) {
		this.key = newKey;
	}

	/**
	 * 获得耗时，毫秒单位
	 * @return the payTime
	 */
	public long getPayTime() {
		return payTime;
	}

	/**
	 * 设置耗时，毫秒单位
	 * @param newPayTime 毫秒成本
	 */
	public void setPayTime(long newPayTime) {
		this.payTime = newPayTime;
	}
	/**
	 * 耗时，毫秒单位
	 */
	private long payTime;
	

}
