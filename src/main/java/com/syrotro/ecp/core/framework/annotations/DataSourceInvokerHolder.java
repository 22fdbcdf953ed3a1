/*
 * Shared singleton that collects caller names as clazzName.methodName strings in a HashSet, so
 * repeated adds of the same pair keep one entry.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.util.HashSet;
import java.util.Set;

public final class DataSourceInvokerHolder {

	public static final DataSourceInvokerHolder INSTANCE = new DataSourceInvokerHolder();

	/**
	 * The get method hands out this same set rather than a copy, so later adds show through to
	 * anyone holding it.
	 */
	private final Set<String> invokerList = new HashSet<String>();
	
	class Invoker{
		public Invoker(String clazzName, String methodName) {
			super();
			this.clazzName = clazzName;
			this.methodName = methodName;
		}

		String clazzName;
		String methodName;
		
		public String getClazzName() {
			return clazzName;
		}

		public void setClazzName(String clazzName) {
			this.clazzName = clazzName;
		}

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}
	}

	/**
	 * 添加一个调用者，以clazzName.methodName形式保存
	 */
	public void add(String clazzName, String methodName){
		// Null arguments are concatenated as the text null, e.g. add(null, "run") stores null.run.
		this.invokerList.add(clazzName+"."+methodName);
	}
	
	/**
	 * 获取调用者信息的clazzName.methodName
	 */
	public Set<String> get(){
		return invokerList;
	}
}
