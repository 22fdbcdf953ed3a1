package com.syrotro.ecp.framework.rest.error;

import org.springframework.core.convert.converter.Converter;

/**   
 * @Description: error转换接口
 * @param <T> 转换error的类型   
 *
 */
public interface RestErrorConverter<T> extends Converter<RestError, T>{
	
	
	/**
	 * @Description: 最终将error转换成某种封装类型返回
	 * @param restError
	 * @return T  
	 */
	public T convert(RestError restError);
}
