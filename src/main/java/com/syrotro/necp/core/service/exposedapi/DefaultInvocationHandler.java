/*
 * Implements client interfaces as JDK dynamic proxies. newInstance builds one handler per
 * interface and creates a MethodHandler up front for each public method, keyed by its signature
 * string. Each proxied call other than equals, hashCode and toString is looked up by that key and
 * forwarded with the stored base URL and the arguments.
 */
package com.syrotro.necp.core.service.exposedapi;

import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * Backs a client interface proxy, handing each interface method to a MethodHandler looked up by
 * the method's full signature.
 */
class DefaultInvocationHandler implements InvocationHandler {
    private String baseUrl;
    private Class<?> client;
    private Map<String, MethodHandler> methodHandlerMap;

    static <T> T newInstance(String baseUrl, Class<T> client) {
        // Order matters: client must be set before initMethodHandlerMap, which reads it. Any
        // annotation error in the interface therefore surfaces here, when the proxy is created,
        // not at the first call.
        InvocationHandler invocationHandler = create().baseUrl(baseUrl).client(client).initMethodHandlerMap();
        // The proxy implements only the client interface and is defined in that interface's class
        // loader.
        return (T) Proxy.newProxyInstance(client.getClassLoader(), new Class[]{client}, invocationHandler);
    }

    private DefaultInvocationHandler() {
    }

    /**
     * 仅为了测试
     */
    @VisibleForTesting
    private static DefaultInvocationHandler create() {
        return new DefaultInvocationHandler();
    }

    /**
     * 仅为了测试
     */
    @VisibleForTesting
    private DefaultInvocationHandler baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 仅为了测试
     */
    @VisibleForTesting
    private DefaultInvocationHandler client(Class<?> client) {
        this.client = client;
        return this;
    }

    /**
     * 仅为了测试
     */
    @VisibleForTesting
    private DefaultInvocationHandler initMethodHandlerMap() {
        Method[] methods = this.client.getMethods();
        // An interface without public methods fails here with IllegalArgumentException from
        // Spring's Assert.
        Assert.notEmpty(methods, "@ExposedApiClient must have methods");
        methodHandlerMap = new HashMap<>(methods.length);

        for (Method method : methods) {
            // Method.toString includes the declaring type and parameter types, so overloaded
            // methods get separate handlers.
            methodHandlerMap.put(method.toString(), MethodHandler.Builder.create().method(method).build());
        }
        return this;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("equals".equals(method.getName())) {
            // Dispatch is by name only; equals is true only for another proxy whose handler equals
            // this one, never for a plain object.
            return args != null && args.length > 0 && args[0] != null
                    && Proxy.isProxyClass(args[0].getClass()) && equals(Proxy.getInvocationHandler(args[0]));
        } else if ("hashCode".equals(method.getName())) {
            return client.hashCode() + methodHandlerMap.hashCode();
        } else if ("toString".equals(method.getName())) {
            return client.toString() + ": " + methodHandlerMap.toString();
        }

        MethodHandler methodHandler = this.methodHandlerMap.get(method.toString());
        if (methodHandler == null) {
            throw new IllegalStateException(method.getName() + "not found on @ExposedApiClient");
        }
        return methodHandler.invoke(this.baseUrl, args);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof DefaultInvocationHandler) {
            DefaultInvocationHandler that = (DefaultInvocationHandler) obj;
            // The maps compare entry by entry, and DefaultMethodHandler keeps identity equality,
            // so handlers built separately for the same interface are unequal.
            return this.client.equals(that.client) && this.methodHandlerMap.equals(that.methodHandlerMap);
        }
        return false;
    }
}
