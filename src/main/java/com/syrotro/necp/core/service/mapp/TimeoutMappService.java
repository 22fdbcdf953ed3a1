/*
 * Sends GET and POST requests through a Spring RestTemplate whose connect and read timeouts are
 * set per instance. The constructor asks a client class loaded by name for a template with those
 * timeouts; if that fails, the fallback template assigned by the field initializer stays in use.
 * Single-object methods call the template directly. List methods fetch the body as a String and
 * parse it with fastjson. Each async method packs its arguments into an array and hands the name
 * of a blocking method to AsyncUtil, and the 4Jt methods rewrite the url through MappUtil before
 * sending.
 */
package com.syrotro.necp.core.service.mapp;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.service.tool.AsyncUtil;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.MappUtil;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class TimeoutMappService
  implements MappService
{
  /**
   * Log entries from this class are written under the DefaultMappService logger name.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DefaultMappService.class);

  /**
   * A null timeout falls back to the MappConst default. Field initializers, including the fallback
   * restTemplate, have already run when setRestTemplate is called, so a template it obtains
   * replaces that fallback.
   */
  public TimeoutMappService(Integer connentTimeout, Integer readTimeout) {
    if (connentTimeout == null)
      connentTimeout = Integer.valueOf(MappConst.HTTP_CONNECT_TIMEOUT);
    if (readTimeout == null)
      readTimeout = Integer.valueOf(MappConst.HTTP_READ_TIMEOUT);
    setRestTemplate(connentTimeout.intValue(), readTimeout.intValue());
  }

  /**
   * Cached once the class is found; it stays null while the lookup fails, so every later call to
   * getMappClientCls tries the lookup again.
   */
  private static Class<?> mappClientCls = null;

  public static Class<?> getMappClientCls() {
    if (null == mappClientCls)
      try {
        mappClientCls = ClassUtil.getClass("com.syrotro.ecp.core.mapp.client.MappClient");
      } catch (ClassNotFoundException e) {
        if (LOG.isWarnEnabled())
          LOG.warn("找不到类com.syrotro.ecp.core.mapp.client.MappClient");
      }
    return mappClientCls;
  }

  /**
   * Calls getINSTANCE on the loaded client class with both timeouts and casts the result. Any
   * Throwable from the lookup, the call or the cast is logged and leaves restTemplate as it was.
   */
  public void setRestTemplate(int connentTimeout, int readTimeout)
  {
    try {
      this.restTemplate = ((RestTemplate)ClassUtil.callMethod(getMappClientCls(), "getINSTANCE", new Object[] { Integer.valueOf(connentTimeout), Integer.valueOf(readTimeout) }));
    } catch (Throwable e) {
      if (LOG.isWarnEnabled())
        LOG.warn("初始化超时RestTemplate失败", e);
    }
  }

  // Fallback template: logs each call and yields null for relative URIs instead of failing.
  private RestTemplate restTemplate = new RestTemplate()
  {
    protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor)
      throws RestClientException
    {
      try {
        if (TimeoutMappService.LOG.isInfoEnabled())
        {
          TimeoutMappService.LOG.info("call remote url address [" + url + "]");
        }
        return super.doExecute(url, method, requestCallback, responseExtractor);
      } catch (IllegalArgumentException e) {
        // The message must match apart from case. Any other IllegalArgumentException, and every
        // other exception type, still propagates to the caller.
        if ("URI is not absolute".equalsIgnoreCase(e.getMessage())) {
          if (TimeoutMappService.LOG.isErrorEnabled()) {
            TimeoutMappService.LOG.error("URI is not absolute " + url);
          }
          return null;
        }
        throw e;
      }
    }
  };

  /**
   * Spring fills the url's {placeholders} from uriVariables by position; with no variables the url
   * is used as given.
   */
  public <T> T doGet(String url, Class<T> responseType, Object... uriVariables)
  {
    return this.restTemplate.getForObject(url, responseType, uriVariables);
  }

  public <T> List<T> doGetReturnList(String url, Class<T> responseType, Object... uriVariables)
  {
    // The body is fetched as raw text so fastjson can build the list; for example,
    // [{"id":1},{"id":2}] with responseType Item gives a list of two Item objects.
    String json = doGet(url, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doGetAsync(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    // Arguments follow the target method's signature, with uriVariables as one array filling its
    // varargs slot. The call is dispatched by name to this object.
    Object[] paramers = { url, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGet", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGetReturnList", callBack, paramers);
  }

  public <T> T doPost(String url, Object request, Class<T> responseType, Object... uriVariables)
  {
    HttpHeaders headers = new HttpHeaders();
    // Every POST body is declared as JSON in UTF-8, and the template's message converters
    // serialize request.
    headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
    HttpEntity<Object> entity = new HttpEntity(request, headers);
    return this.restTemplate.postForObject(url, entity, responseType, uriVariables);
  }

  public <T> List<T> doPostReturnList(String url, Object request, Class<T> responseType, Object... uriVariables)
  {
    String json = doPost(url, request, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doPostAsync(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    // The four elements follow doPost(url, request, responseType, uriVariables); the headers
    // overload of doPost has five parameters, so the count tells the two signatures apart.
    Object[] paramers = { url, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPost", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPostReturnList", callBack, paramers);
  }

  /**
   * Unlike the plain doGet, this overload uses exchange so it can attach headers and check the
   * status code.
   */
  public <T> T doGet(String url, Map<String, String> headers, Class<T> responseType, Object... uriVariables)
  {
    HttpHeaders httpHeaders = new HttpHeaders();

    // A null or empty map sends no extra headers. add appends, so each map entry becomes one
    // header value.
    if ((headers != null) && (headers.size() > 0)) {
      Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();
        httpHeaders.add(entry.getKey(), entry.getValue());
      }
    }
    HttpEntity<Object> requestEntity = new HttpEntity(null, httpHeaders);

    ResponseEntity<T> responseEntity = this.restTemplate.exchange(url, HttpMethod.GET, requestEntity, responseType,
        uriVariables != null ? uriVariables : new Object[0]);
    // Only status 200 returns the body. A null response, or any other status that does not throw,
    // e.g. 204, yields null.
    if (responseEntity != null && HttpStatus.OK == responseEntity.getStatusCode()) {
      return responseEntity.getBody();
    }

    return null;
  }

  public <T> List<T> doGetReturnList(String url, Map<String, String> headers, Class<T> responseType, Object... uriVariables)
  {
    // A non-200 status from the headers doGet reaches the parse as null text.
    String json = doGet(url, headers, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doGetAsync(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, headers, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGet", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, headers, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGetReturnList", callBack, paramers);
  }

  public <T> T doPost(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... uriVariables)
  {
    HttpHeaders httpHeaders = new HttpHeaders();
    // Content-Type is set before the caller's headers are added. Because add appends, a
    // Content-Type entry from the caller becomes a second value rather than replacing
    // application/json.
    httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
    if ((headers != null) && (headers.size() > 0)) {
      Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();
        httpHeaders.add(entry.getKey(), entry.getValue());
      }
    }
    HttpEntity<Object> entity = new HttpEntity(request, httpHeaders);
    return this.restTemplate.postForObject(url, entity, responseType, uriVariables);
  }

  public <T> List<T> doPostReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... uriVariables)
  {
    String json = doPost(url, headers, request, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doPostAsync(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, headers, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPost", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, headers, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPostReturnList", callBack, paramers);
  }

  public <T> T doGet4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... uriVariables)
  {
    // The application name is applied only here. The list and async 4Jt methods pass the caller's
    // url through unchanged, so it is rewritten exactly once.
    url = MappUtil.getMappUrl(url, targetJtApplicationName);
    return this.restTemplate.getForObject(url, responseType, uriVariables);
  }

  public <T> List<T> doGetReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... uriVariables)
  {
    String json = doGet4Jt(url, targetJtApplicationName, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doGetAsync4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, targetJtApplicationName, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGet4Jt", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doGetAsyncReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, targetJtApplicationName, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doGetReturnList4Jt", callBack, paramers);
  }

  public <T> T doPost4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... uriVariables)
  {
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
    HttpEntity<Object> entity = new HttpEntity(request, headers);
    // This is the same rewrite as in doGet4Jt; it is done after the entity is built, which is fine
    // because the entity does not use the url.
    url = MappUtil.getMappUrl(url, targetJtApplicationName);
    return this.restTemplate.postForObject(url, entity, responseType, uriVariables);
  }

  public <T> List<T> doPostReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... uriVariables)
  {
    String json = doPost4Jt(url, targetJtApplicationName, request, String.class, uriVariables);
    return JSON.parseArray(json, responseType);
  }

  public <T> IAsyncResult<T> doPostAsync4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, targetJtApplicationName, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPost4Jt", callBack, paramers);
  }

  public <T> IAsyncResult<List<T>> doPostAsyncReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables)
  {
    Object[] paramers = { url, targetJtApplicationName, request, responseType, uriVariables };
    return AsyncUtil.invokeByCallback(this, "doPostReturnList4Jt", callBack, paramers);
  }

  // Asks a client-specific template to resolve the url; a plain RestTemplate keeps it unchanged.
  protected String getMappUrl(String url)
  {
    try {
      // Class names must be equal, so a subclass such as the anonymous fallback template does not
      // match and goes on to the reflective call.
      if (RestTemplate.class.getName().equals(this.restTemplate.getClass().getName())) {
        return url;
      }
      // A null result, or any Throwable caught from this call, leaves the url returned unchanged.
      Object result = ClassUtil.callMethod(this.restTemplate, "getMappUrl", new Object[] { url });
      if (result == null) {
        return url;
      }
      return result.toString();
    } catch (Throwable e) {
    }
    return url;
  }
}
