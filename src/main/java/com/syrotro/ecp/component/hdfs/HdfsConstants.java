/*
 * Reads the Hadoop user, namenode URI and base directory from JVM system properties, with built-in
 * defaults, and on class load copies the user into the client user-name properties.
 */
package com.syrotro.ecp.component.hdfs;

public class HdfsConstants {
	private HdfsConstants() {
	}
	
	public final static String HADOOP_USER = System.getProperty("hadoop.user", "root");
	/**
	 * Falls back to a fixed namenode URI when hadoop.uri is unset.
	 */
	public final static String HADOOP_URI = 
			null == System.getProperty("hadoop.uri") ? "hdfs://192.168.56.221:9000" : System.getProperty("hadoop.uri").toString();
	public final static String HADOOP_DIR = 
			null == System.getProperty("hadoop.dir") ? "/ecp" : System.getProperty("hadoop.dir").toString();
	
	// Default the Hadoop client user to HADOOP_USER unless already configured
	static {
		// The block follows the field initializers, so HADOOP_USER is already assigned here.
		if(System.getProperty("hadoop.username") == null){
			System.setProperty("hadoop.username", HADOOP_USER);
		}
		if(System.getProperty("HADOOP_USER_NAME") == null){
			System.setProperty("HADOOP_USER_NAME", HADOOP_USER);
		}
	}
	
}
