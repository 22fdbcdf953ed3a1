package com.syrotro.ecp.service.async;

import java.util.concurrent.Future;

/**
 * The pending result of an asynchronous call.
 */
public interface IAsyncResult<T> extends Future<T> {
}
