/*
 * Collects every instance registered in the Mapp registry, calls a chosen endpoint on each unique
 * ip:port and writes the results to the response as an HTML table. writeInfo is the entry point:
 * it resolves the request path and converts the timeout to milliseconds, then getAllInfo runs
 * getTotalService, circleRecordData, preReq/req, dealWithRest and processResult before writePlus
 * renders the table. Calls run one after another, or are submitted as ActuatorReqTask jobs to a
 * pool and joined through a CountDownLatch and futures. Each instance's server.vipaddress and
 * spring.application.name are cached in Redis under the "actuatorTest" cache name.
 */
package com.syrotro.ecp.actuator.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.actuator.async.ActuatorReqTask;
import com.syrotro.ecp.actuator.enumeration.ActuatorTestType;
import com.syrotro.ecp.actuator.model.ActuatorMetricsVO;
import com.syrotro.ecp.actuator.model.ActuatorServiceTO;
import com.syrotro.ecp.actuator.service.IActuatorMetricsService;
import com.syrotro.ecp.actuator.util.ActuatorClientUtil;
import com.syrotro.ecp.actuator.util.ActuatorTestObjectFactory;
import com.syrotro.ecp.core.mapp.model.CommonServerInstance;
import com.syrotro.ecp.core.mapp.model.CommonServiceInfo;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.framework.async.util.ExtExecutorsService;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.necp.core.service.tool.MappServiceUtil;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
public class ActuatorMetricsServiceImpl implements IActuatorMetricsService {
	
	private static final Logger LOG 
		= LoggerFactory.getLogger(ActuatorMetricsServiceImpl.class); 
	
	/**
	 * Remote env endpoint; getEnvValues appends a comma-joined list of property names to it.
	 */
	private static final String T_PATH_ENV = "/actuator/test/env/value/";
	
	/**
	 * Log download path; when the requested path contains it, dealWithRest builds a local download
	 * link instead of calling the instance.
	 */
	private static final String T_PATH_LOG = "/memorylog/downZipLogs";
	
	/**
	 * Local endpoint that the log download link points to, with appName and address query
	 * parameters.
	 */
	private static final String T_PATH_DL = "/actuator/test/dl";
	
	/**
	 * Replaced with a fresh factory instance by setRedisServiceInstance before each Redis access
	 * in this class.
	 */
	private IRedisService redisServiceInstance;
	
	/**
	 * Called at the start of getEnvValuesByCache, getEnvValues and testRedis, so each Redis access
	 * uses a newly created service from the factory.
	 */
	public void setRedisServiceInstance() {
		redisServiceInstance = ActuatorTestObjectFactory.createRedisService();
	}
    
	/**
	 * An empty registry stops the request with code "500" before any instance is called.
	 */
	private void getAllInfo(final HttpServletResponse response,
			final ActuatorServiceTO asDTO){
		List<CommonServiceInfo> infos = Mapp.INSTANCE.getAllInstance();
		if(ObjectUtils.isEmpty(infos)) {
			throw new EcpRuntimeException("500", "Service must not be null !");
		}
		
		List<ActuatorMetricsVO>envInfos = getEnvInfos(infos, asDTO);
    	
    	writePlus(response, envInfos, asDTO.getType());
	}
    
    /**
     * A failed sort is only logged, and the unsorted list is still written; the writer is closed
     * in finally even if rendering fails.
     */
    private void writePlus(HttpServletResponse response, List<ActuatorMetricsVO>envInfos,
    		String type) {
		PrintWriter writer = null;
		try {
			Collections.sort(envInfos);
		} catch (Exception e) {
			if(LOG.isErrorEnabled()) {
				String errMsg = e.getMessage();
				if(StringUtils.isEmpty(errMsg)) {
					errMsg = "Failed to get";
				}
				LOG.error("Sort error-".concat(errMsg), e);
			}
		}
		try {
		    response.setHeader("content-type", "text/html;charset=UTF-8");
		    writer = response.getWriter();
		    response.setCharacterEncoding("UTF-8");
	        writeContent(writer, envInfos, type);
		} catch(Exception e) {
			if(LOG.isErrorEnabled()) {
				LOG.error(e.getMessage(), e);
			}
		} finally {
			if(null != writer) {
				writer.close();
			}
		}
    }
    
    /**
     * The header labels are joined with commas and split again, so a label must not contain a
     * comma. Rows are numbered from 1 and have seven cells in header order: index, name, time,
     * value, size, url, vip address.
     */
    private void writeContent(PrintWriter writer, List<ActuatorMetricsVO>envInfos,
    		String type) {
    	writer.write("<html>"); 
    	writer.write("<body>"); 
    	writer.write("<table border=\"1\">");
    	writer.write("<tr>");
    	StringJoiner sj = new StringJoiner(",");
    	sj.add("序号")
    		.add("应用名称")
    		.add("耗时(毫秒)")
    		.add("结果值")
    		.add("大小")
    		.add("地址")
    		.add("贵宾地址");
		String[] content = sj.toString().split(",");
		String start= "<th>";
		String end= "</th>";
		writeForEach(writer, content, start, end, null);
    	writer.write("</tr>");
    	start= "<td>";
		end= "</td>";
    	int i = 0;
    	for(ActuatorMetricsVO envInfo : envInfos) {
    		i+=1;
    		writer.write("<tr>");
    		content = new String[] {String.valueOf(i), envInfo.getName(),
    				String.valueOf(envInfo.getTime()), envInfo.getPropertyValue(),
    				envInfo.getSize(),
    				envInfo.getUrl(), envInfo.getVipAddress()};
    		writeForEach(writer, content, start, end, type);
    		writer.write("</tr>");
    	}
    	writer.write("</table>");
    	writer.write("</body>"); 
    	writer.write("</html>"); 
    	
    }
    
    /**
     * Indexes 3 (value) and 6 (vip address) are written unescaped because dealWithRest, setEnv and
     * processResult already escaped them, and the log value is an anchor tag that must stay
     * markup. For type "logs", time and size show "-". The header row passes a null type, so its
     * cells are never replaced.
     */
    private void writeForEach(PrintWriter writer, String[] content, String start,
			String end, String type) {
    	int sizeIdx = 4;
    	int valueIdx = 3;
    	int vipIdx = 6;
    	boolean beLogs = "logs".equals(type);
		for (int i = 0; i< content.length; i++) {
			try {
				writer.write(start);
				String contentI = content[i];
				if(StringUtils.isEmpty(contentI)) {
					contentI = "Failed to get";
				}
				if(beLogs) {
					if(i == 2) {
						contentI = "-"; //耗时
					}
					if(i == sizeIdx) {
						contentI = "-"; //大小
					}
				}
				if(i != valueIdx && i != vipIdx) {
					contentI = escapeHtml(contentI);
				}
				writer.write(contentI);
				writer.write(end);
			} catch (Exception e) {
				if(LOG.isErrorEnabled()) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
	}
    
	/**
	 * Deduplicates the instances first. In concurrent mode the latch is sized to the number of
	 * unique instances, and results are collected in submission order through the futures.
	 */
	private List<ActuatorMetricsVO> getEnvInfos(final List<CommonServiceInfo> nameHosts, final ActuatorServiceTO asDTO){
		boolean beConcurrent = asDTO.isSpeedup();
    	List<ActuatorMetricsVO> envInfoVOList = new ArrayList<ActuatorMetricsVO>();
    	List<String> ipPortTemp = new ArrayList<String>();
    	List<ActuatorServiceTO> allInfos = new ArrayList<ActuatorServiceTO>();
    	getTotalService(ipPortTemp, nameHosts, allInfos);
    	    	
    	CountDownLatch cdl = null;
    	List<Future<ActuatorMetricsVO>> futureList = null;
    	List<ActuatorMetricsVO> originList = null;
    	if(beConcurrent) {
    		cdl = new CountDownLatch(allInfos.size());
    		futureList = new ArrayList<Future<ActuatorMetricsVO>>();
    	} else {
    		originList = new ArrayList<ActuatorMetricsVO>();
    	}
    	
    	circleRecordData(cdl, allInfos, futureList, originList, asDTO);
    	if(beConcurrent) { //futureList
    		getFutureResult(futureList, envInfoVOList, asDTO.getOrder());   		
    	} else { //originList
    		envInfoVOList.addAll(originList);
    	}
    	return envInfoVOList;
    }
    
    /**
     * get() blocks on each future in turn, so the total wait is roughly that of the slowest task.
     * A task that fails is logged and contributes no row.
     */
    private void getFutureResult(final List<Future<ActuatorMetricsVO>> futureList, 
    		final List<ActuatorMetricsVO> envInfoVOList, final String order) {
    	long start = System.currentTimeMillis();
    	for(Future<ActuatorMetricsVO> metricsVOFuture : futureList) {
    		try {
				processResult(envInfoVOList, metricsVOFuture.get(), order);
			} catch (Exception e) {
				if(LOG.isErrorEnabled()) {
					LOG.error("A getFutureResult-".concat(e.getMessage()), e);
				}
			}
    	}
    	long end = System.currentTimeMillis();
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("Get req rsp futures cost time {} ms ", (end - start));
    	}
    }
    
    /**
     * Each per-instance object receives the shared path and timeout before it is dispatched. In
     * sequential mode preReq and processResult run inline. An exception for one instance is
     * logged, and the loop continues with the next.
     */
    private void circleRecordData(CountDownLatch cdl,
			List<ActuatorServiceTO> list, List<Future<ActuatorMetricsVO>> futureList, 
			List<ActuatorMetricsVO> originList, ActuatorServiceTO asDTO) {
    	Integer poolSize = 10;
    	String path = asDTO.getPath();
    	String order = asDTO.getOrder();
    	Integer timeout = asDTO.getTimeout();
    	boolean beConcurrent = asDTO.isSpeedup();
    	for(ActuatorServiceTO innerAsDTO :  list) {
    		innerAsDTO.setPath(path);
    		innerAsDTO.setTimeout(timeout);
    		try {
    			if(beConcurrent) {
    				ActuatorReqTask ahrTask = new ActuatorReqTask(
    						innerAsDTO, cdl, this);
	    			Future<ActuatorMetricsVO> future 
	    						= ExtExecutorsService.INSTANCE(poolSize).submit(
	    								ahrTask);
	    			futureList.add(future);
    			} else  {
    				processResult(originList, preReq(innerAsDTO), order);
    			}
    		}catch (Exception e) {
    			if(LOG.isErrorEnabled()) {
    				LOG.error(e.getMessage(), e);
    			}
			} 
    	}
    	if(beConcurrent) {  //调用主线程的await线程,待核心线程进行完成CountDownLatch的countDown()方法
    		try {
    			if(LOG.isDebugEnabled()) {
    				LOG.debug("Concurrence actuator socket in main thread await");
    			}
    			long start = System.currentTimeMillis();
    			cdl.await();
    			long end = System.currentTimeMillis();
    			if(LOG.isDebugEnabled()) {
    				LOG.debug("Concurrence actuator socket in main thread over {} ms", (end - start));
    			}
    		}catch(Exception e){
    			if(LOG.isErrorEnabled()) {
    				LOG.error(e.getMessage(), e);
    			}
    		}
    	}
	}
    
    private void getTotalService(final List<String> ipPortTemp,
    		final List<CommonServiceInfo> nameHosts, final List<ActuatorServiceTO> list) {
    	for(CommonServiceInfo nameHost : nameHosts) {
    		String nameInRegistry = nameHost.getName(); //serviceId
    		for(CommonServerInstance host : nameHost.getHosts()) {
    			ActuatorServiceTO asDTO = new ActuatorServiceTO();
    			String url = "";
    			try {
    				url = host.getIp().concat(":")
    	    				.concat(String.valueOf(host.getPort()));
    			}catch(Exception e) {
    				if(LOG.isErrorEnabled()) {
    					LOG.error(e.getMessage(), e);
    				}
    				continue;
    			}
    			if(ipPortTemp.contains(url)) {
    				continue;
    			}
    			ipPortTemp.add(url);
    			String cPath = genCPath(host);
    			asDTO.setCPath(cPath);
    			asDTO.setUrl(url);
    			//去除分组前缀,追加_nacos
    			asDTO.setName(originApplicationName(nameInRegistry));
    			list.add(asDTO);
    		}
    	}
    	
    }
    
    /**
     * Converts seconds to milliseconds: null or 0 becomes 4 and then 4000, and 5 becomes 5000.
     */
    private Integer dealUnit(Integer timeout) {
    	Integer unit = 1000;
    	int defaultTimeoutSeconds = 4;
    	if((null == timeout) || timeout ==  0) { //默认超时4秒
    		timeout = defaultTimeoutSeconds;
    	}
    	timeout = timeout * unit;
    	return timeout;
    }
    
    public ActuatorMetricsVO preReq(final ActuatorServiceTO asDTO) {
    	String urlCPath = asDTO.getUrl().concat(asDTO.getCPath());
    	String apiUri = urlCPath.concat(asDTO.getPath());
		apiUri = ActuatorClientUtil.removeDoubleBridge(apiUri);
		apiUri = "http://".concat(apiUri);
		asDTO.setUrlCPath(urlCPath);
		asDTO.setApiUri(apiUri);
		return req(asDTO);
    }
    
    /**
     * Metadata contextPath "app" becomes "/app"; a missing key gives "", so URLs go straight to
     * the host root.
     */
    private String genCPath(CommonServerInstance host){
    	String cPath = host.getMetadata().get("contextPath");
    	if(null == cPath) {
    		cPath = "";
    	} else {
    		cPath = "/".concat(cPath);
    	}
    	return cPath;
    }
    
    /**
     * The response is filled with name and url first, so a failed call still shows them in its
     * row. The env lookup runs only when a property value is present and the vip address or name
     * is missing: the cache is tried first, then a live request. Any exception becomes the row's
     * errMsg.
     */
    private ActuatorMetricsVO req(ActuatorServiceTO asDTO) {
    	ActuatorMetricsVO response = new ActuatorMetricsVO(null);
    	response.setName(asDTO.getName());
    	response.setUrl(asDTO.getUrl());
    	String apiUri = asDTO.getApiUri();
    	String path = asDTO.getPath();
    	String urlCPath = asDTO.getUrlCPath();
    	Integer timeout = asDTO.getTimeout();
    	try {
    		response = dealWithRest(response, apiUri, path, timeout);
    		if(null != response.getPropertyValue()) {
    			if((null == response.getVipAddress()) || (null == response.getName())) {
    				boolean beSuccess = getEnvValuesByCache(response, urlCPath);
        			if(!beSuccess) { //获取不到,则再次请求服务
        				getEnvValues(response, urlCPath, timeout);
        			}
    			}
    		}
    	} catch(Exception e) {
    		String errMsg = e.getMessage();
			if(StringUtils.isEmpty(errMsg)) {
				errMsg = "Failed to get";
			}
			if(LOG.isErrorEnabled()) {
				LOG.error("Get value by property key-".concat(errMsg), e);
			}
    		response.setErrMsg(errMsg);
    	}
    	return response;
    }
    
    /**
     * A missing or empty cache entry, or one that parses to null, returns false, and req then asks
     * the instance directly.
     */
    private boolean getEnvValuesByCache(ActuatorMetricsVO rspDTO, String urlCPath) {
    	setRedisServiceInstance();
    	Object rspObj = redisServiceInstance.get("actuatorTest", 
    			dealWithCacheKey(urlCPath));
    	if(StringUtils.isEmpty(rspObj)) {
			return false;
		}
    	HashMap<String, String> envMap = JSONObject.parseObject(
    			rspObj.toString(), HashMap.class);
    	if(null == envMap) {
    		return false;
    	}
    	setEnv(rspDTO, envMap);
    	return true;
    }
    
    /**
     * Replaces missing fields so every row renders. errMsg defaults to "Failed to get" and is
     * escaped, and the value and vip address fall back to it. Time becomes 0, size becomes "0",
     * and url becomes "Failed to get". The value is checked only for null, so the "" left by
     * dealWithRest stays "" here.
     */
    private void processResult(List<ActuatorMetricsVO> envInfoVOList, 
    		ActuatorMetricsVO rspDTO, String order) {
    	String value = null;
    	String vipA = null;
    	Long costTime = null;
    	String size = null;
    	String springApplicationName = null;
    	String errMsg = null;
    	String url = null;
    	if(null != rspDTO) {
    		value = rspDTO.getPropertyValue();
    		vipA = rspDTO.getVipAddress();
    		costTime = rspDTO.getTime();
    		size = rspDTO.getSize();
    		springApplicationName = rspDTO.getName();
    		errMsg = rspDTO.getErrMsg();
    		url = rspDTO.getUrl();
    	}
    	if(StringUtils.isEmpty(errMsg)) {
			errMsg = "Failed to get";
		}
    	errMsg = escapeHtml(errMsg);
    	if(StringUtils.isEmpty(vipA)) {
    		vipA = errMsg;
    	}
    	if(StringUtils.isEmpty(url)) {
    		url = "Failed to get";
    	}
    	if(null == value) {
            value = errMsg;
    	}
    	if(null == costTime) {
            costTime = 0l;
    	}
    	if(null == size) {
            size = "0";
    	}
        rspDTO = new ActuatorMetricsVO(order);
    	rspDTO.setUrl(url);
    	rspDTO.setPropertyValue(value);
    	rspDTO.setVipAddress(vipA);
    	rspDTO.setTime(costTime);
    	rspDTO.setSize(size);
    	rspDTO.setName(springApplicationName);
    	envInfoVOList.add(rspDTO); 
    }
    
    private void getEnvValues(ActuatorMetricsVO rsp, String urlCPath, int timeout) {
    	int expiredSeconds = 3600;  //缓存时间
    	String cacheKey = urlCPath;
		cacheKey = dealWithCacheKey(cacheKey);
		urlCPath = urlCPath.concat(T_PATH_ENV).concat("server.vipaddress")
	    		.concat(",").concat("spring.application.name");
		urlCPath = ActuatorClientUtil.addAccess(urlCPath);
		urlCPath = ActuatorClientUtil.removeDoubleBridge(urlCPath);
		urlCPath = "http://".concat(urlCPath);
		HashMap<String, String> rspProp = MappServiceUtil
				.doGet(timeout, timeout, urlCPath, HashMap.class);
		if(null == rspProp) {
			return;
		}
		setEnv(rsp, rspProp);
		setRedisServiceInstance();
    	redisServiceInstance.setex("actuatorTest", 
    			cacheKey, expiredSeconds, 
    			JSONObject.toJSONString(rspProp));
    }
    
    
    private String dealWithCacheKey(String cacheKey) {
    	return cacheKey.replaceAll("/", "@");
    }
    
    /**
     * The vip address is escaped before wrappingLines, which is why writeForEach leaves that
     * column unescaped. An empty application name shows as "No config".
     */
    private void setEnv(ActuatorMetricsVO rspDTO,
			HashMap<String, String> rspProp) {
		String vipA = rspProp.get("server.vipaddress");  //server.vipaddress
		rspDTO.setVipAddress(ActuatorClientUtil.wrappingLines(
				escapeHtml(vipA), ","));
		String name = rspProp.get("spring.application.name");
		if(StringUtils.isEmpty(name)) {
			name = "No config";
		}
		rspDTO.setName(name);
	}
    
    private String originApplicationName(String name){
    	return name.replaceAll("DEFAULT_GROUP".concat("@@"), "").concat("_nacos");
    }
    
    /**
     * Handles three cases. A log path makes no remote call and only stores a download link, so
     * time and size stay unset. A cache-test path replaces the response with the remote VO,
     * keeping the local url, the name when the remote one is empty, and an escaped value. Any
     * other path is a timed GET read as a String.
     */
    private ActuatorMetricsVO dealWithRest(ActuatorMetricsVO rspDTO, 
    		String apiUri, String path, int timeout)  {
    	boolean beDownloadLog = path.contains(T_PATH_LOG) 
    			|| path.contains(T_PATH_LOG.concat("/"));
    	if(beDownloadLog) {
    		String dlLink = ActuatorClientUtil.getOneValue("server.contextpath")
    				.concat(T_PATH_DL).concat("?");
			dlLink = addLogName(dlLink, rspDTO);
			apiUri = dlLink.concat("&address=").concat(apiUri);
			// The whole link is escaped before it goes into the href, because writeForEach does
			// not escape the value column.
			apiUri = "<a href=\"".concat(escapeHtml(apiUri)).concat("\" target=\"_blank\">")
					.concat("下载日志").concat("</a>");
			rspDTO.setPropertyValue(apiUri);
		} else {
			apiUri = ActuatorClientUtil.addAccess(apiUri);
			if(path.contains("/actuator/test/cache")) {
				ActuatorMetricsVO metricsVO 
					= MappServiceUtil.doGet(timeout, timeout, apiUri, ActuatorMetricsVO.class);
				if(null != metricsVO) {
					if(StringUtils.isEmpty(metricsVO.getName())) {
						metricsVO.setName(rspDTO.getName());
					}
					metricsVO.setUrl(rspDTO.getUrl());
					metricsVO.setPropertyValue(escapeHtml(metricsVO.getPropertyValue()));
				}
				return null != metricsVO ? metricsVO : rspDTO;
			}
			long start = System.currentTimeMillis();
			Object rspRest = MappServiceUtil.doGet(timeout, timeout, apiUri, String.class);
			long end = System.currentTimeMillis();
			rspDTO.setTime((end-start));
			// The value is reset to "" before the response is checked, so a null body leaves ""
			// rather than null; req then still runs the env lookup, and the table shows "Failed to
			// get".
			rspDTO.setPropertyValue("");
			String rsp;
			if(null != rspRest) { 
				rsp = rspRest.toString();
				// Size is measured in UTF-8 bytes of the raw body, before escaping.
				int len = rsp.getBytes(StandardCharsets.UTF_8).length;
				String size = ActuatorClientUtil.formatDataSize(len);
				rspDTO.setPropertyValue(escapeHtml(rsp));
				rspDTO.setSize(size);
	    	} 
		}
    	return rspDTO;
    }
    
    /**
     * Null passes through as null; "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    private String escapeHtml(String text) {
    	if(null == text) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(text.length());
    	for(char c : text.toCharArray()) {
    		switch(c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
    private String addLogName(String apiUri, ActuatorMetricsVO rspDTO) {
    	String name = rspDTO.getName();
		if(null == name) {
			name = "";
		}
		String url = rspDTO.getUrl();
		name = name.replace("_nacos", "");
		url = url.replace(":", "-");
		name = name.concat("-").concat(url);
		return apiUri.concat("appName=").concat(name);
    }
    
    /**
     * Each comma-separated key is looked up in the local ServerProps; interior empty segments such
     * as in "a,,b" become an empty-string key.
     */
    public Map<String, String> getValue(String properties) {
    	Assert.notNull(properties, "Property must not be null");
    	Map<String, String> map = new HashMap<String, String>();
        String [] propertyArray = properties.split(",");
        for (int i = 0; i < propertyArray.length; i++) {
            String key = propertyArray[i];
            map.put(key, ServerProps.getProperty(key));
        }
        return map;
    }
    
    /**
     * Times a local Redis read of key in the named cache. If the factory gives no service, an
     * empty VO with order "" is returned. Value and size are set only for a non-empty result, and
     * name and vip address come from local properties.
     */
    private ActuatorMetricsVO testRedis(String key, String cacheName){
    	cacheName = ActuatorClientUtil.dealSpecialSign(cacheName);
    	ActuatorMetricsVO envInfoVO = new ActuatorMetricsVO("");
    	setRedisServiceInstance();
        if(null == redisServiceInstance) {
        	return envInfoVO;
        }
    	long start = System.currentTimeMillis();
    	String rspObj = this.getCacheData(cacheName, key);
    	long end = System.currentTimeMillis();
    	envInfoVO.setTime(end-start);
    	String rsp = null;
		if(null != rspObj) {
			rsp = rspObj;
			envInfoVO.setPropertyValue(rsp);
    	} 
    	envInfoVO.setVipAddress(ActuatorClientUtil.wrappingLines(
    			ServerProps.getProperty("server.vipaddress"), ","));
    	envInfoVO.setName(ServerProps.getProperty("spring.application.name"));
    	if(!StringUtils.isEmpty(rspObj)) {
    		int len = rsp.getBytes(StandardCharsets.UTF_8).length;
    		envInfoVO.setSize(ActuatorClientUtil
    				.formatDataSize(len));
    	}
    	return envInfoVO;
    }
	
	private String getCacheData(String cacheName, String key) {
		return redisServiceInstance.get(cacheName, key);
	}
    
	
	/**
	 * Without a type, the path is the raw query-string text after "address=". Otherwise resolveUrl
	 * builds it from type, property and cacheName. The timeout is converted to milliseconds before
	 * getAllInfo uses the updated params.
	 */
	public void writeInfo(final ActuatorServiceTO params,
			final HttpServletRequest request, final HttpServletResponse response) {
		String type = params.getType();
		String property = params.getProperty(); //ENV
		String cacheName = params.getCacheName(); //CACHE
		String address;
		Integer timeout = params.getTimeout();
		boolean speedup = params.isSpeedup();
		if(null == type) { //未指定类型则从查询串中取地址
			address = recoveryParams(request);
		} else {
			address = resolveUrl(type, property, cacheName);
		}
		timeout = dealUnit(timeout);
		params.setPath(address);
		params.setTimeout(timeout);
		params.setSpeedup(speedup);
		params.setType(type);
		getAllInfo(response, params);
	}
	
	
	/**
	 * "a=1&address=/actuator/health?x=1" gives "/actuator/health?x=1": everything after the first
	 * "address=", including later parameters and without decoding. A missing query string or a
	 * missing marker throws with code "500".
	 */
	private String recoveryParams(final HttpServletRequest request) {
		String ar = "address=";
		String qStr = request.getQueryString();
		int start = (null == qStr) ? -1 : qStr.indexOf(ar);
		if(start < 0) {
			throw new EcpRuntimeException("500", "Address must not be null !");
		}
		return qStr.substring(start + ar.length());
	}
	
	public ActuatorMetricsVO getCacheCostByKey(String cacheKey, String cacheName){
		return testRedis(cacheKey, cacheName);
	}

	/**
	 * ENV gives "/actuator/envinfo/" plus the property. LOG gives "/memorylog/downZipLogs?num="
	 * plus the property, defaulting to "3" when it is empty. CACHE gives the cache test path with
	 * cacheKey and cacheName. Any other type throws.
	 */
	public String resolveUrl(String type, String property, String cacheName) {
		ActuatorTestType testType = ActuatorTestType.toType(type);
		String queryString;
		switch(testType) {
			case ENV:
				queryString = "/actuator/envinfo/".concat(property);
				break;
			case LOG:
				if(StringUtils.isEmpty(property)) {
					property = "3";
				}
				queryString = T_PATH_LOG.concat("?num=").concat(property);
				break;
			case CACHE:
				queryString = "/actuator/test/cache?cacheKey=".concat(property)
					.concat("&cacheName=").concat(cacheName);
				break;
			default:
				throw new RuntimeException("不支持该请求");
		}
		return queryString;
    }
}
