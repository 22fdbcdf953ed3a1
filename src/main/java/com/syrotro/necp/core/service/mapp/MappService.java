/*
 * Declares a client for calling remote services with GET and POST, either blocking or through an
 * IAsyncCallback that returns an IAsyncResult. Each call returns either one object of the
 * requested type or a list of that type. Overloads take extra request headers, and the variants
 * suffixed 4Jt take a target application name. Callers can use the shared INSTANCE or build an
 * implementation such as TimeoutMappService with their own timeouts.
 */
package com.syrotro.necp.core.service.mapp;

import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;

import java.util.List;
import java.util.Map;

public abstract interface MappService
{
  /**
   * Created once when the interface is initialized and then shared by every caller; it is a
   * DefaultMappService, not a TimeoutMappService.
   */
  public static final MappService INSTANCE = new DefaultMappService();

  public abstract <T> T doGet(String url, Class<T> responseType, Object... uriVariables);

  public abstract <T> T doGet(String url, Map<String, String> headers, Class<T> responseType, Object... uriVariables);

  /**
   * responseType names the element type, not List; TimeoutMappService reads the body as text and
   * parses it as a JSON array of that type.
   */
  public abstract <T> List<T> doGetReturnList(String url, Class<T> responseType, Object... uriVariables);

  public abstract <T> List<T> doGetReturnList(String url, Map<String, String> headers, Class<T> responseType, Object... uriVariables);

  /**
   * The async variants return an IAsyncResult instead of a value; TimeoutMappService gives
   * AsyncUtil the name of the matching blocking method, its arguments and callBack.
   */
  public abstract <T> IAsyncResult<T> doGetAsync(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<T> doGetAsync(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  /**
   * request becomes the HTTP body, and TimeoutMappService declares it as JSON in UTF-8.
   */
  public abstract <T> T doPost(String url, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> T doPost(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> List<T> doPostReturnList(String url, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> List<T> doPostReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> IAsyncResult<T> doPostAsync(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<T> doPostAsync(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  /**
   * The 4Jt variants first rewrite url with targetJtApplicationName through MappUtil, then send it
   * as the plain methods without headers do.
   */
  public abstract <T> T doGet4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... uriVariables);

  public abstract <T> List<T> doGetReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... uriVariables);

  public abstract <T> IAsyncResult<T> doGetAsync4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doGetAsyncReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> T doPost4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> List<T> doPostReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... uriVariables);

  public abstract <T> IAsyncResult<T> doPostAsync4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);

  public abstract <T> IAsyncResult<List<T>> doPostAsyncReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables);
}
