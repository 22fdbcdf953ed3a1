/*
 * Contract for running one client method call against a base URL; the Builder must be given a
 * Method before build, which parses it into a DefaultMethodHandler.
 */
package com.syrotro.necp.core.service.exposedapi;

import java.lang.reflect.Method;

public interface MethodHandler {

    Object invoke(String baseUrl, Object... args);

    class Builder {
        Method method;

        private Builder() {

        }

        static Builder create() {
            return new Builder();
        }

        Builder method(Method method) {
            this.method = method;
            return this;
        }

        MethodHandler build() {
            return DefaultMethodHandler.apply(method);
        }
    }
}
