/*
 * Produces client proxies by delegating to DefaultInvocationHandler.newInstance, with a new
 * handler on each call.
 */
package com.syrotro.necp.core.service.exposedapi;

class DefaultInvocationHandlerFactory implements InvocationHandlerFactory {

    @Override
    public <T> T create(String baseUrl, Class<T> client) {
        return DefaultInvocationHandler.newInstance(baseUrl, client);
    }
}
