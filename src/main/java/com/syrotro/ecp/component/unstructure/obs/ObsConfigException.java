/*
 * Unchecked exception for OBS configuration errors, optionally wrapping the underlying cause.
 */
package com.syrotro.ecp.component.unstructure.obs;

import org.springframework.core.NestedRuntimeException;

public class ObsConfigException extends NestedRuntimeException {

    public ObsConfigException(String msg) {
        super(msg);
    }

    public ObsConfigException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
