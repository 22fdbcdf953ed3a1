/*
 * Runs a method, found by name and by the runtime classes of its arguments, as a Hystrix command
 * so each call goes through Hystrix thread isolation and fallback. The two execute overloads take
 * an instance or a class; both build an anonymous HystrixCommand whose run invokes the reflected
 * method, and execute() blocks until it finishes. All commands share one thread pool key, while
 * group and command keys come from the target class name and the method name. The Setter for each
 * pair is cached and reused by later calls.
 */
package com.syrotro.ecp.core.mapp.hystrix;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;

public class HystrixExecutor{
    private static final Logger LOG = LoggerFactory.getLogger(HystrixExecutor.class);

    /**
     * Keyed by the group name directly followed by the command name, with no separator.
     */
    private static final Map<String, HystrixCommand.Setter> CACHE = new ConcurrentHashMap<String, HystrixCommand.Setter>();

    /**
     * One pool key for every command, so all calls made here share a single pool sized from the
     * system properties read below.
     */
    private static final String ThreadPoolName = "HystrixExecutor";
    private static int defaultThreadPoolSize = 20;
    private static int defaultThreadKeepAliveTimeMinutes = 1;

    static {
        // Defaults are 20 threads and 1 minute; if the core size is not numeric both fields keep
        // their defaults, and if only the keep-alive value fails the parsed core size is kept.
        String coreSize = System.getProperty("hrstrix.core.size", "20");
        String timeMinutes = System.getProperty("hrstrix.keepalive.timeminutes", "1");
        try {
            defaultThreadPoolSize = Integer.parseInt(coreSize);
            defaultThreadKeepAliveTimeMinutes = Integer.parseInt(timeMinutes);
        } catch (Throwable e) {
        }
    }

    /**
     * 直接调用本地服务
     */
    public static Object execute(Object obj, String methodName, Object[] args){
        // The caller blocks until the command completes on a pool thread; where Hystrix falls
        // back, the result is getFallback's null rather than the method's value.
        return executeWithHystrix(obj, methodName, args).execute();
    }

    public static Object execute(Class<?> cls, String methodName, Object[] args){
        // The method is invoked with a null target, so it has to be a static method of cls.
        return executeWithHystrix(cls, methodName, args).execute();
    }

    private static HystrixCommand<Object> executeWithHystrix(Class<?> cls, final String methodName, final Object[] args){
        final String groupName = cls.getName();
        final String commandName = methodName;
        Class<?>[] paramTypes = null;
        // Null or empty args select a method with no parameters; otherwise ClassUtil maps each
        // argument to its class to find the overload.
        if (args != null && args.length > 0){
            paramTypes = ClassUtil.getClass(args);
        }else{
            paramTypes = new Class[0];
        }
        final Method method = ClassUtil.getMethod(cls, methodName, paramTypes);
        return new HystrixCommand<Object>(setter(groupName, commandName)){
            @Override
            protected Object run() throws Exception{
                try{
                    // Method.invoke wraps anything the target method throws in an
                    // InvocationTargetException, and that wrapper is what this catch receives.
                    return method.invoke(null, args);
                }catch (Throwable throwable){
                    throw (Exception) throwable;
                }
            }

            @Override
            protected Object getFallback(){
                if (LOG.isWarnEnabled()){
                    LOG.warn("call class [" + groupName + "] method [" + methodName + "] hystrix abort");
                }
                return null;
            }
        };
    }

    private static HystrixCommand<Object> executeWithHystrix(final Object obj, final String methodName, final Object[] args){
        Class<?> target = null;
        // A Spring AOP proxy is unwrapped only to name the group after the real target class; the
        // method is still looked up on obj and invoked on obj itself.
        if (AopUtils.isAopProxy(obj)){
            target = AopUtils.getTargetClass(obj);
        }else{
            target = obj.getClass();
        }

        final String groupName = target.getName();
        final String commandName = methodName;
        Class<?>[] paramTypes = null;
        if (args != null && args.length > 0){
            paramTypes = ClassUtil.getClass(args);
        }else{
            paramTypes = new Class[0];
        }
        final Method method = ClassUtil.getMethod(obj, methodName, paramTypes);
        return new HystrixCommand<Object>(setter(groupName, commandName)){
            @Override
            protected Object run() throws Exception{
                try{
                    return method.invoke(obj, args);
                }catch (Throwable throwable){
                    throw (Exception) throwable;
                }
            }

            @Override
            protected Object getFallback(){
                if (LOG.isWarnEnabled()){
                    LOG.warn("call class [" + groupName + "] method [" + methodName + "] hystrix abort");
                }
                return null;
            }
        };
    }
    /**
     * Returns the cached Setter for this pair or builds one with THREAD isolation and the shared
     * pool settings; two threads that both miss the cache build equal Setters and the later put
     * replaces the earlier.
     */
    private static HystrixCommand.Setter setter(final String groupName, final String commandName){
		String key = groupName + commandName;
		if(CACHE.containsKey(key)){
			return CACHE.get(key);
		}
		HystrixCommand.Setter setter =  HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(groupName))
				.andCommandKey(HystrixCommandKey.Factory.asKey(commandName))
				.andThreadPoolKey(HystrixThreadPoolKey.Factory.asKey(ThreadPoolName))
				.andCommandPropertiesDefaults(HystrixCommandProperties.Setter()
					.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD))
				.andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter()
					.withCoreSize(defaultThreadPoolSize) // size of thread pool
					.withKeepAliveTimeMinutes(defaultThreadKeepAliveTimeMinutes)); // minutes to keep a thread alive
		CACHE.put(key, setter);
		return setter;
    }
}
