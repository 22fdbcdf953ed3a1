package com.syrotro.ecp.service.cache.protostuff;

import io.protostuff.Output;

/**
 * An {@link Output} having a stateful behavior.
 *
 */
public interface StatefulOutput extends Output
{

    /**
     * Replaces the last schema with the current one.
     */
    public void updateLast(Schema<?> lastSchema, Schema<?> currentSchema);
    
}
