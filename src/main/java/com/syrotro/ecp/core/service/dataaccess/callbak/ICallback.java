package com.syrotro.ecp.core.service.dataaccess.callbak;

import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 回调函数
 */
public interface ICallback {
	/**
	 * 回调函数执行
	 * @param template 执行的模板方法
	 * @return 返回结果
	 */
	Object execute(HibernateTemplate template);
}
