package com.syrotro.ecp.core.boot.datasource;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The JNDI object factory that EcpDruidDataSource.getReference names: a lookup of a bound pool gives
 * an EcpDruidDataSource set up from the attributes of its Reference.
 */
public class EcpDruidDataSourceFactory implements ObjectFactory {

	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
		Properties properties = new Properties();
		Enumeration<RefAddr> addrs = ((Reference) obj).getAll();
		while (addrs.hasMoreElements()) {
			RefAddr addr = addrs.nextElement();
			if (addr.getContent() != null) {
				properties.setProperty(addr.getType(), addr.getContent().toString());
			}
		}
		// the two eviction settings under the names getReference gives them
		properties.setProperty("timeBetweenEvictionRunsMillis", properties.getProperty("timeBeteenEvictionRunsMillis"));
		properties.setProperty("minEvictableIdleTimeMillis", properties.getProperty("minEvictableIdelTimeMillis"));
		EcpDruidDataSource dataSource = new EcpDruidDataSource();
		DruidDataSourceFactory.config(dataSource, properties);
		return dataSource;
	}
}
