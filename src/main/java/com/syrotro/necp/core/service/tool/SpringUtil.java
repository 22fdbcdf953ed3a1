/*
 * Holds static helpers over a Spring application context: running callbacks in transactions, and
 * finding beans by name, by type, or by OSGiService properties. Every transaction helper reads the
 * shared static TransactionTemplate, so setTransactionTemplate must run before any of them. Bean
 * lookups go through the context held by SpringContextHolder.INSTANCE. invorkMethodInTransation
 * makes a reflective method call inside newTransactionThrowException, so the method's exceptions
 * reach the caller unwrapped.
 */
package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.core.framework.annotations.OSGiService;
import com.syrotro.ecp.framework.spring.SpringContextHolder;
import com.syrotro.ecp.service.tool.ExecutorUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public final class SpringUtil implements IEcpToolLogic {

	/**
	 * Its transaction manager is also what newTransaction and newTransactionThrowException use
	 * directly.
	 */
	private static TransactionTemplate transactionTemplate;

	private SpringUtil() {
	}

	public static TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	public static void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		SpringUtil.transactionTemplate = transactionTemplate;
	}



	/**
	 * Callback whose return value is passed back as the result of the transaction helpers.
	 */
	public interface ITransaction<M> {
		/**
		 * 在事务中执行的业务逻辑
		 * @return 业务执行结果
		 */
		public M execute();
	}

	/**
	 * 在Spring事务环境中执行业务逻辑
	 * @param closure 业务闭包
	 * @return 业务执行结果
	 */
	public static <M> M inTransaction(final ITransaction<M> closure) {
		// Uses the template's own propagation settings. Any throwable from the closure marks the
		// transaction rollback-only and is rethrown wrapped in a RuntimeException, so callers see
		// the original only as the cause.
		return transactionTemplate.execute(new TransactionCallback<M>() {			
			@Override
			public M doInTransaction(TransactionStatus status) {
				try{
					return closure.execute();
				}catch(Throwable e){
					status.setRollbackOnly();
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * 开启新事务执行业务
	 * @param closure 业务闭包
	 * @return 业务执行结果
	 */
	public static <M> M newTransaction(ITransaction<M> closure) {
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		// REQUIRES_NEW suspends any running transaction, so this commit or rollback is independent
		// of the outer one.
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);// 开启新事务

		PlatformTransactionManager transactionManager = transactionTemplate.getTransactionManager();// 从容器内获取事物管理器
		TransactionStatus status = transactionManager.getTransaction(def);// 开启事务
		M m = null;
		try{
			m = closure.execute();
			transactionManager.commit(status);
			return m;
		}catch(Throwable e){
			// A failed commit has already completed the status, and a second rollback on it would
			// fail in Spring. This check prevents that.
			if (!status.isCompleted()) {
				transactionManager.rollback(status);
			}
			// Unlike newTransactionThrowException, this wraps the error, including checked ones,
			// in a RuntimeException.
			throw new RuntimeException(e);
		}

	}

	/**
	 * <h3>取得Spring容器中的bean ID</h3>
	 * @param beanId bean ID
	 * @return 通过ID返回的Spring对应的bean
	 */
	public static Object getSpringBean(String beanId) {
		// A null or blank id returns null without touching the context, and any lookup exception
		// also ends in null.
		if (beanId != null && beanId.trim().length() > 0) {
			try {
				return SpringContextHolder.INSTANCE.getApplicationContext().getBean(beanId);
			} catch (Exception e) {
				// 找不到时返回null
			}
		}

		return null;
	}

	/**
	 * <h3>从Spring中获取对应Bean配置</h3>
	 * @param clazz bean类型
	 * @return 在SPRING中获取此服务对应的设置内容
	 */
	public static <T> T getSpringBean(Class<T> clazz) {
		T bean = null;
		String className = clazz.getSimpleName();
		String beanId;
		// The bean id comes from the simple name: interface IUserService gives "userService",
		// class OrderDao gives "orderDao", and interface Item gives "item" because 't' is
		// lowercase.
		if (clazz.isInterface() && className.charAt(0) == 'I' && Character.isUpperCase(className.charAt(1))) {
			// 当名字开头为I时，要去掉
			beanId = StringUtil.firstToLowerCase(className.substring(1));
		} else {
			beanId = StringUtil.firstToLowerCase(className);
		}

		try {
			// If no bean has that name and type, the fallback takes the first bean of the type in
			// map iteration order, or null if there is none.
			bean = SpringContextHolder.INSTANCE.getApplicationContext().getBean(beanId, clazz);
		} catch (BeansException e) {
			// 按名称找不到时，按类型取第一个bean
			Map<String, T> beans = SpringContextHolder.INSTANCE.getApplicationContext().getBeansOfType(clazz);
			if (!beans.isEmpty()) {
				bean = beans.values().iterator().next();
			}
		}

		return bean;
	}

	/**
	 * 按OSGiService注解的properties查找服务实现
	 * @param cls 服务类型
	 * @param filterStr OSGiService#properties，可带括号
	 * @return 匹配的服务实现，找不到时返回null
	 */
	public static <T> T getServiceByOSGiServiceFilter(Class<T> cls, String filterStr) {
		Map<String, T> impls = SpringContextHolder.INSTANCE.getApplicationContext().getBeansOfType(cls);
		// Surrounding parentheses are removed only when the first '(' is at index 0 and the first
		// ')' is the last character. So "(type=a)" becomes "type=a", while "(a)(b)" is kept as is.
		int filterStrLen = filterStr == null ? 0 : filterStr.length();
		if(StringUtil.isNotEmpty(filterStr)){
			if(filterStr.indexOf("(") == 0 && filterStr.indexOf(")") == (filterStrLen - 1)){
				filterStr = filterStr.substring(1, filterStrLen-1);
			}
		}
		if (impls != null) {
			T bean = null;
			// Beans whose class has no OSGiService annotation are skipped. With an empty filter
			// the first annotated bean wins; otherwise a bean needs a properties entry equal to
			// the filter, ignoring case.
			for (String key : impls.keySet()) {
				bean = impls.get(key);
				OSGiService serviceAnnotation = AnnotationUtils.findAnnotation(bean.getClass(),
						OSGiService.class);
				if(serviceAnnotation == null){
					continue;
				}
				if (StringUtil.isNotEmpty(filterStr)) {
					String[] properties = serviceAnnotation.properties();
					if(properties == null || properties.length<=0){
						continue;
					}
					for (String propertie : properties) {
						if (filterStr.equalsIgnoreCase(propertie)) {
							return bean;
						}
					}
				}else{
					return bean;
				}
			}

		}
		return null;
	}

	/**
	 * 在事务中执行业务
	 * @param obj 需要执行业务的类
	 * @param method 业务方法
	 * @param args 输入参数
	 * @return 业务执行结果
	 * @throws Throwable 业务执行中的异常
	 */
	public static Object invorkMethodInTransation(final Object obj, final Method method, final Object...args) throws Throwable{
		Object result = newTransactionThrowException(new ITransaction<Object>() {
			@Override
			public Object execute() {				
				return ExecutorUtil.synExecute(obj, method, args);
			}
		});
		return result;
	}

	/**
	 * 开启新事务执行业务，出错时回滚并抛出原异常
	 * @param closure 业务闭包
	 * @return 业务执行结果
	 * @throws Throwable 业务执行中的异常
	 */
	public static <M> M newTransactionThrowException(ITransaction<M> closure) throws Throwable{
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);// 开启新事务

		PlatformTransactionManager transactionManager = transactionTemplate.getTransactionManager();// 从容器内获取事物管理器
		TransactionStatus status = transactionManager.getTransaction(def);// 开启事务
		M m = null;
		try{
			m = closure.execute();
			transactionManager.commit(status);
			return m;
		}catch(Throwable e){
			if (!status.isCompleted()) {
				transactionManager.rollback(status);
			}
			// The original throwable is rethrown unwrapped, so callers can catch their own
			// exception types.
			throw e;
		}
	}
}
