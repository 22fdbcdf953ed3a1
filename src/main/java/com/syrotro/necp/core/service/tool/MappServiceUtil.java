package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.necp.core.service.mapp.MappService;
import com.syrotro.necp.core.service.mapp.TimeoutMappService;

import java.util.List;

/**
 * mapp服务辅助工具类
 */
public class MappServiceUtil implements IEcpToolLogic {

    /**
     * mapp GET方式同步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> T doGet(String url, Class<T> responseType, Object... uriVariables) {
        // Overloads without timeouts share MappService.INSTANCE; those taking timeouts build a new
        // service on every call.
        return MappService.INSTANCE.doGet(url, responseType, uriVariables);
    }
    
    /**
     * mapp GET方式同步返回集合方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> List<T> doGetReturnList(String url, Class<T> responseType, Object... uriVariables) {
        // List variants take the element class, so the result is typed as List<T> instead of a raw
        // list.
        return MappService.INSTANCE.doGetReturnList(url, responseType, uriVariables);
    }

    /**
     * mapp GET方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<T> doGetAsync(String url, Class<T> responseType, IAsyncCallback callBack,
            Object... uriVariables) {
        // The callback and arguments are passed through unchanged; null handling is left to
        // MappService.
        return MappService.INSTANCE.doGetAsync(url, responseType, callBack, uriVariables);
    }
        
    /**
     * mapp GET方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> responseType, IAsyncCallback callBack,
            Object... uriVariables) {
        return MappService.INSTANCE.doGetAsyncReturnList(url, responseType, callBack, uriVariables);
    }

    /**
     * mapp POST方式同步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> T doPost(String url, Object request, Class<T> responseType, Object... uriVariables) {
        return MappService.INSTANCE.doPost(url, request, responseType, uriVariables);
    }
    
    /**
     * mapp POST方式同步返回集合方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> List<T> doPostReturnList(String url, Object request, Class<T> responseType, Object... uriVariables) {
        return MappService.INSTANCE.doPostReturnList(url, request, responseType, uriVariables);
    }

    /**
     * mapp POST方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<T> doPostAsync(String url, Object request, Class<T> responseType,
            IAsyncCallback callBack, Object... uriVariables) {
        return MappService.INSTANCE.doPostAsync(url, request, responseType, callBack, uriVariables);
    }
        
    /**
     * mapp POST方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object request, Class<T> responseType,
            IAsyncCallback callBack, Object... uriVariables) {
        return MappService.INSTANCE.doPostAsyncReturnList(url, request, responseType, callBack, uriVariables);
    }

    /**
     * mapp GET方式同步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> T doGet(int connentTimeout, int readTimeout, String url, Class<T> responseType,
            Object... uriVariables) {
        // Timeout values go to a fresh service for this call only; their units and limits are set
        // by TimeoutMappService.
        return getINSTANCE(connentTimeout, readTimeout).doGet(url, responseType, uriVariables);
    }
        
    /**
     * mapp GET方式同步返回集合方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> List<T> doGetReturnList(int connentTimeout, int readTimeout, String url, Class<T> responseType,
            Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doGetReturnList(url, responseType, uriVariables);
    }

    /**
     * mapp GET方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<T> doGetAsync(int connentTimeout, int readTimeout, String url,
            Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doGetAsync(url, responseType, callBack, uriVariables);
    }
        
    /**
     * mapp GET方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<List<T>> doGetAsyncReturnList(int connentTimeout, int readTimeout, String url,
            Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doGetAsyncReturnList(url, responseType, callBack, uriVariables);
    }

    /**
     * mapp POST方式同步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> T doPost(int connentTimeout, int readTimeout, String url, Object request, Class<T> responseType,
            Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doPost(url, request, responseType, uriVariables);
    }
    
    /**
     * mapp POST方式同步返回集合方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return 结果
     */
    public final static <T> List<T> doPostReturnList(int connentTimeout, int readTimeout, String url, Object request, Class<T> responseType,
            Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doPostReturnList(url, request, responseType, uriVariables);
    }

    /**
     * mapp POST方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<T> doPostAsync(int connentTimeout, int readTimeout, String url, Object request,
            Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doPostAsync(url, request, responseType, callBack, uriVariables);
    }
        
    /**
     * mapp POST方式异步方式调用.
     * 
     * @param <T>
     *            the generic type
     * @param connentTimeout
     *            访问超时设置
     * @param readTimeout
     *            读取超时设置
     * @param url
     *            调用URL
     * @param request
     *            请求内容
     * @param responseType
     *            返回类型
     * @param uriVariables
     *            URL参数
     * @return the IAsyncResult
     */
    public final static <T> IAsyncResult<List<T>> doPostAsyncReturnList(int connentTimeout, int readTimeout, String url, Object request,
            Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
        return getINSTANCE(connentTimeout, readTimeout).doPostAsyncReturnList(url, request, responseType, callBack, uriVariables);
    }

    /**
     * Being static, this method is bound at compile time; a subclass declaring the same method
     * does not change what these helpers call.
     */
    protected static MappService getINSTANCE(int connentTimeout, int readTimeout) {
        // A new TimeoutMappService is created on every call, so nothing is cached or shared
        // between requests.
        return new TimeoutMappService(connentTimeout, readTimeout);
    }
}
