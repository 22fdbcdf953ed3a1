/*
 * Extends Druid's pool so that its JNDI Reference records pool sizes, eviction timing, validation
 * and abandonment settings alongside the connection details. Values are stored in StringRefAddr,
 * IntRefAddr and BooleanRefAddr holders.
 */
package com.syrotro.ecp.core.boot.datasource;

import com.alibaba.druid.pool.DruidDataSource;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * 自定义DruidDataSource，重写其getReference方法，在返回的Reference中增加更多DruidDataSource的配置属性。
 * 
 */
public class EcpDruidDataSource extends DruidDataSource{
	private static final long serialVersionUID = -5249036180173033118L;
	
	/**
	 * 增加其它配置信息。
	 * 
	 * @throws NamingException 命名异常
	 * @return Reference
	 */
	public Reference getReference() throws NamingException {
		final String className = this.getClass().getName();
        // The factory name is derived from the runtime class. For example, EcpDruidDataSource
        // yields EcpDruidDataSourceFactory, and a subclass would name its own factory.
        final String factoryName = className + "Factory"; 
        Reference ref = new Reference(className, factoryName, null);
        ref.add(new StringRefAddr("instanceKey", instanceKey));
        ref.add(new StringRefAddr("url", getUrl()));
        ref.add(new StringRefAddr("username", getUsername()));
        ref.add(new StringRefAddr("password", getPassword()));
        ref.add(new IntRefAddr("maxActive", getMaxActive()));
        ref.add(new IntRefAddr("initialSize",getInitialSize()));
        // Druid keeps this duration and the two eviction timings below as long values; the casts
        // narrow them to int for IntRefAddr.
        ref.add(new IntRefAddr("maxWait", (int)getMaxWait()));
        ref.add(new IntRefAddr("minIdle",getMinIdle()));
        ref.add(new IntRefAddr("maxIdle", getMaxIdle()));
        ref.add(new IntRefAddr("timeBeteenEvictionRunsMillis", (int)getTimeBetweenEvictionRunsMillis()));
        ref.add(new IntRefAddr("minEvictableIdelTimeMillis", (int)getMinEvictableIdleTimeMillis()));
        ref.add(new StringRefAddr("validationQuery", getValidationQuery()));
        // Boolean flags are read straight from the inherited fields and boxed into BooleanRefAddr.
        ref.add(new BooleanRefAddr("testWhileIdle", this.testWhileIdle));
        ref.add(new BooleanRefAddr("testOnBorrow", this.testOnBorrow));
        ref.add(new IntRefAddr("numTestsPerEvictionRun", getNumTestsPerEvictionRun()));
        ref.add(new BooleanRefAddr("removeAbandoned", this.removeAbandoned));
        ref.add(new BooleanRefAddr("logAbandoned", this.logAbandoned));
        ref.add(new IntRefAddr("removeAbandonedTimeout", getRemoveAbandonedTimeout()));
        return ref;
	}
}
