/*
 * Works out the service-registry addresses a microservice uses at startup and keeps the resolved
 * addresses in static state. init reads the MicroService annotation on the main class named by a
 * system property, fills in any server properties that are not yet set, and then picks one of four
 * registry types. Each reset method splits the comma-separated registry URL, converts each entry
 * with its matching get*Url method, adds the results to that type's static set, and writes the
 * joined addresses back as a property. The Eureka and Nacos converters also probe the registry
 * over HTTP; for Eureka the reply decides between the "/eureka/" and "/eureka/v2/" paths. The
 * class also merges values from registered property files and can append registry credentials to a
 * URL as query parameters.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.core.mapp.MicroService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mapp服务注册的工具类
 * 
 *
 */
public final class MappConfigUtil {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MappConfigUtil() {

	}

    private static final Logger LOG = LoggerFactory.getLogger(MappConfigUtil.class);

    /**
     * Four placeholders, filled in order with region, name, vipAddress and the register URL.
     */
    private static final String MESSAGE = "microservice register ({}:{}:{}) - ({})ns";

    // 各属性文件名及其属性
    private static Map<String, Properties> orginalPreperties = new ConcurrentHashMap<String, Properties>();

    // 声明eureka服务注册的用户名
    private static final String EUREKA_USERNAME = System.getProperty("mapp.eurekaUsername");

    // 声明eureka服务注册的密码
    private static final String EUREKA_PASSWORD = System.getProperty("mapp.eurekaPassword");

    // 声明注册中心存放的eureka服务
    private static final Set<String> EUREKA_SERVERS = new HashSet<String>();

    // 声明注册中心存放的nacos服务
    private static final Set<String> NACOS_SERVERS = new HashSet<String>();

    // 声明注册中心存放的edas服务
    private static final Set<String> EDAS_SERVERS = new HashSet<String>();

    // 声明注册中心存放的cse服务
    private static final Set<String> CSE_SERVERS = new HashSet<String>();

    // socket超时时间
    private static final int HTTPCLIENT_SOCKETTIMEOUT_DEFAULT = 5000;

    // 连接超时时间
    private static final int HTTPCLIENT_CONNECTTIMEOUT_DEFAULT = 10000;

    /**
     * Only this exact status counts as a reachable registry; any other code, redirects included,
     * is treated as unreachable.
     */
    private static final int HTTPCLIENT_STATUSCODE_SUCCESS = 200;

    /**
     * Index of the colon in "http:". If the last colon in a URL sits here, the URL has no port.
     */
    private static final int HTTP_PREFIX_INDEX = 4;

    /**
     * Length of "://", used to find where the host part starts so credentials can be inserted
     * after the scheme.
     */
    private static final int HTTP_PREFIX_SPLITOER_LENGTH = 3;
    
    /**
     * Becomes true only after the first init run finishes, so later calls return at once.
     */
    private static volatile boolean flag = false;
    
    /**
     * Null means the classpath has not been checked yet.
     */
    private static Boolean isSpringbootStart = null;

	/**
	 * Looks up the Spring Boot entry class once and caches the answer; a missing class gives false
	 * rather than an exception.
	 */
	public static boolean isSpringbootStart() {
		if (isSpringbootStart == null) {
			try {
				Class.forName("org.springframework.boot.SpringApplication");
				isSpringbootStart = true;
			} catch (ClassNotFoundException e) {
				isSpringbootStart = false;
			}
		}
		return isSpringbootStart;
	}
   
    /**
     * Needs to run before anything reads the register URL. Only the first run has any effect.
     */
    public static void init() {
		if (!flag) {
			String mainClassName = System.getProperty("mapp.mainApplicationClass");
			if (mainClassName != null) {
				// The class is looked up by name; if the lookup gives null, the annotation step is
				// skipped and only the address reset below runs.
				Class<?> mainCls = ClassUtil.getClass(mainClassName);
				if (mainCls != null) {
					Annotation[] annotations = mainCls.getAnnotations();
					for (Annotation annotation : annotations) {
						if (annotation instanceof MicroService) {
							MicroService microService = (MicroService) annotation;
							String serverRegisterUrl = microService.serviceRegisterUrl();
							String region = microService.region();
							String name = microService.name();
							String vipAddress = microService.vipAddress();
							// The annotation is applied only when all four required fields are
							// non-empty; if any is empty, no annotation value is copied.
							if (!serverRegisterUrl.isEmpty() && !name.isEmpty() && !region.isEmpty()
									&& !vipAddress.isEmpty()) {
								String contextPath = microService.contextPath();
								// Normalises the context path so it starts with "/", e.g. "api"
								// becomes "/api".
								if (!contextPath.startsWith("/")) {
									contextPath = "/" + contextPath;
								}
								if (LOG.isInfoEnabled()) {
									LOG.info(MESSAGE, region, name, vipAddress, serverRegisterUrl);
								}
								// Each value is written only when the property is still unset, so
								// explicit configuration always wins over the annotation.
								if (ServerProps.getProperty("mapp.serviceRegisterUrl") == null) {
									ServerProps.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
								}
								if (ServerProps.getProperty("server.region") == null) {
									ServerProps.setProperty("server.region", region);
								}
								if (ServerProps.getProperty("server.name") == null) {
									ServerProps.setProperty("server.name", name);
								}
								if (ServerProps.getProperty("server.vipaddress") == null) {
									ServerProps.setProperty("server.vipaddress", vipAddress);
								}
								if (ServerProps.getProperty("server.contextpath") == null) {
									ServerProps.setProperty("server.contextpath", contextPath);
								}
								String gateway = microService.gateway();
								if ((!gateway.isEmpty()) && ServerProps.getProperty("mapp.gateway") == null) {
									ServerProps.setProperty("mapp.gateway", gateway);
								}
								int port = microService.port();
								// A port of zero or below means the annotation gives no port.
								if (port > 0) {
									String serverPort = ServerProps.getProperty("server.port");
									if (serverPort == null) {
										ServerProps.setProperty("server.port", String.valueOf(port));
									}
								}
							}
							// Stops at the first MicroService annotation, whether or not its
							// values were used.
							break;
						}
					}
				}
			}
			if (LOG.isInfoEnabled()) {
				LOG.info("registerType:{}", EcpMappConst.MAPP_REGISTER_TYPE);
			}
			// The register type picks exactly one converter; an unknown type leaves the register
			// URL unchanged.
			if (MappServiceRegisterType.eureka.toString().equals(EcpMappConst.MAPP_REGISTER_TYPE)) {
				resetEurekaAddress(System.getProperty("mapp.serviceRegisterUrl"));
			} else if (MappServiceRegisterType.nacos.toString().equals(EcpMappConst.MAPP_REGISTER_TYPE)) {
				resetNacosAddress(System.getProperty("mapp.serviceRegisterUrl"));
			} else if (MappServiceRegisterType.edas.toString().equals(EcpMappConst.MAPP_REGISTER_TYPE)) {
				resetEdasAddress(System.getProperty("mapp.serviceRegisterUrl"));
			} else if (MappServiceRegisterType.cse.toString().equals(EcpMappConst.MAPP_REGISTER_TYPE)) {
				resetCseAddress(System.getProperty("mapp.serviceRegisterUrl"));
			}
			flag = true;
		}
	}

    /**
     * url重置,增加用户名/密码/port等
     * 
     * @param serverUrl
     */
    protected static void resetEurekaAddress(String serverUrl) {
        // A null or blank URL does nothing and leaves the server set empty.
        if (serverUrl == null || serverUrl.trim().length() == 0) {
            return;
        }
        // With one address, the converted URL is written through ServerProps; the comma branch
        // below writes a system property instead.
        if (serverUrl.indexOf(",") == -1) {
            String url = getEurekaUrl(serverUrl);

            EUREKA_SERVERS.add(url);

            ServerProps.setProperty("mapp.serviceRegisterUrl", url);

            if (LOG.isInfoEnabled()) {
                LOG.info("eureka server address is " + maskCredential(url));
            }
        } else {
            String[] urls = serverUrl.split(",");
            for (String url : urls) {
                String address = getEurekaUrl(url);
                EUREKA_SERVERS.add(address);
            }

            // Joins the whole set, not just this call's addresses. Entries from earlier calls are
            // included, duplicates collapse, and HashSet order is unspecified.
            StringBuilder sb = new StringBuilder();
            for (String s : EUREKA_SERVERS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }

            String server = sb.toString();

            System.setProperty("mapp.serviceRegisterUrl", server);

            if (LOG.isInfoEnabled()) {
                LOG.info("eureka servers address is " + maskCredential(server));
            }
        }

    }

    /**
     * url重置
     * 
     * @param serverUrl
     */
    protected static void resetNacosAddress(String serverUrl) {
        // Same flow as the Eureka reset, except both branches write the result to the system
        // property.
        if (serverUrl == null || serverUrl.trim().length() == 0) {
            return;
        }
        if (serverUrl.indexOf(",") == -1) {
            String url = getNacosUrl(serverUrl);

            NACOS_SERVERS.add(url);

            System.setProperty("mapp.serviceRegisterUrl", url);

            if (LOG.isInfoEnabled()) {
                LOG.info("nacos server address is " + url);
            }
        } else {
            String[] urls = serverUrl.split(",");
            for (String url : urls) {
                String address = getNacosUrl(url);
                NACOS_SERVERS.add(address);
            }

            StringBuilder sb = new StringBuilder();
            for (String s : NACOS_SERVERS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }

            String server = sb.toString();

            System.setProperty("mapp.serviceRegisterUrl", server);

            if (LOG.isInfoEnabled()) {
                LOG.info("nacos servers address is " + server);
            }
        }

    }

    /**
     * url重置
     * 
     * @param serverUrl
     */
    protected static void resetEdasAddress(String serverUrl) {
        if (serverUrl == null || serverUrl.trim().length() == 0) {
            return;
        }
        if (serverUrl.indexOf(",") == -1) {
            String url = getEdasUrl(serverUrl);

            EDAS_SERVERS.add(url);

            System.setProperty("mapp.serviceRegisterUrl", url);

            if (LOG.isInfoEnabled()) {
                LOG.info("edas server address is " + url);
            }
        } else {
            String[] urls = serverUrl.split(",");
            for (String url : urls) {
                String address = getEdasUrl(url);
                EDAS_SERVERS.add(address);
            }

            StringBuilder sb = new StringBuilder();
            for (String s : EDAS_SERVERS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }

            String server = sb.toString();

            System.setProperty("mapp.serviceRegisterUrl", server);

            if (LOG.isInfoEnabled()) {
                LOG.info("edas servers address is " + server);
            }
        }

    }

    /**
     * url重置
     * 
     * @param serverUrl
     */
    protected static void resetCseAddress(String serverUrl) {
        // Same flow as the other resets, using the CSE converter, which only strips slashes.
        if (serverUrl == null || serverUrl.trim().length() == 0) {
            return;
        }
        // A single address is converted and stored; the comma branch joins the whole set as in the
        // other resets.
        if (serverUrl.indexOf(",") == -1) {
            String url = getCseUrl(serverUrl);

            CSE_SERVERS.add(url);

            System.setProperty("mapp.serviceRegisterUrl", url);

            if (LOG.isInfoEnabled()) {
                LOG.info("cse server address is " + url);
            }
        } else {
            String[] urls = serverUrl.split(",");
            for (String url : urls) {
                String address = getCseUrl(url);
                CSE_SERVERS.add(address);
            }

            StringBuilder sb = new StringBuilder();
            for (String s : CSE_SERVERS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }

            String server = sb.toString();

            System.setProperty("mapp.serviceRegisterUrl", server);

            if (LOG.isInfoEnabled()) {
                LOG.info("cse servers address is " + server);
            }
        }

    }

    /**
     * 隐藏url中的用户名/密码,用于日志输出
     * 
     * @param url
     * @return
     */
    private static String maskCredential(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("//[^/@,]*@", "//***@");
    }

    /**
     * 获取最终url
     * 
     * @param serverUrl
     * @return
     */
    private static String getEurekaUrl(String serverUrl) {
        // Inserts credentials if needed, rewrites the path to "/eureka/", then probes "apps/" and
        // falls back to "v2/" when the probe fails.
        String httpServerUrl;
        boolean isNotEmptyUsername = EUREKA_USERNAME != null && EUREKA_USERNAME.length() > 0;
        boolean isNotEmptyPassword = EUREKA_PASSWORD != null && EUREKA_PASSWORD.length() > 0;
        // 先判定是否已经拼接好用户名和密码
        if (serverUrl.indexOf("@") == -1 && isNotEmptyUsername && isNotEmptyPassword) {
            int prefixIndex = serverUrl.indexOf("://") + HTTP_PREFIX_SPLITOER_LENGTH;
            String prefix = serverUrl.substring(0, prefixIndex);
            String subfix = serverUrl.substring(prefixIndex);
            StringBuilder sb = new StringBuilder();
            httpServerUrl = sb.append(prefix).append(EUREKA_USERNAME).append(":").append(EUREKA_PASSWORD).append("@")
                    .append(subfix).toString();// 拼接用户名/密码(同spring.eureka.client.service-url.defaultZone属性中标识的)
        } else {
            httpServerUrl = serverUrl;
        }

        // The last colon tells the cases apart. At index 4 of an "http:" URL there is no port. At
        // -1 there is no colon at all, and the URL is returned unchanged without any "/eureka/"
        // suffix.
        int index = httpServerUrl.lastIndexOf(":");
        if (index == HTTP_PREFIX_INDEX && httpServerUrl.startsWith("http:")) {// http协议判定
            if (httpServerUrl.endsWith("/")) {
                httpServerUrl += "eureka/";
            } else {
                httpServerUrl += "/eureka/";
            }
            return httpServerUrl;
        } else if (index != -1) {
        	String host = httpServerUrl.substring(0, index);
            String portPart = httpServerUrl.substring(index);
            index = portPart.indexOf("/");
            if (index != -1) {
            	httpServerUrl = host + portPart.substring(0, index);
            }
            if (httpServerUrl.endsWith("/")) {
                httpServerUrl += "eureka/";
            } else {
                httpServerUrl += "/eureka/";
			}
			// 当不需要进行url重置判断时，直接返回
			if ("true".equals(System.getProperty("eureka.not.reset.url"))) {
				if (LOG.isInfoEnabled()) {
					LOG.info("当前环境配置了属性eureka.not.reset.url=true，则不进行url重置，返回的eurke地址为：" + maskCredential(httpServerUrl));
				}
				return httpServerUrl;
			}
			String url = httpServerUrl + "apps/";
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				// 先尝试访问spring cloud发布的eureka的apps/接口,不可访问时改用原生eureka的v2/地址
				HttpGet httpGet = new HttpGet(url);
				if (url.contains("@")) {
					// 解析用户名密码，编码并设置鉴权
					int begin = url.indexOf("//");
					int end = url.indexOf("@");
					String credential = url.substring(begin + 2, end);
					String[] array = credential.split(":", 2);
					String name = array[0];
					String password = array.length > 1 ? array[1] : "";

					CredentialsProvider provider = new BasicCredentialsProvider();
					UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
					provider.setCredentials(AuthScope.ANY, credentials);
					httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();

					// Adds a Basic header up front, so the first request is already authenticated
					// and does not wait for a challenge.
					httpGet.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
				} else {
					httpclient = HttpClients.createDefault();
				}
				// Socket timeout is 5 s and connect timeout 10 s, so a registry that cannot be
				// reached can delay startup by up to about 10 s per address.
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT)
						.setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				httpGet.setConfig(requestConfig);
				response = httpclient.execute(httpGet);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HTTPCLIENT_STATUSCODE_SUCCESS) {
					if (LOG.isInfoEnabled()) {
						LOG.info("当前注册中心使用spring cloud发布的eureka server注册中心." + maskCredential(httpServerUrl));
					}
				} else {
					if (LOG.isWarnEnabled()) {
						LOG.warn("无法注册中心连接地址【" + maskCredential(url) + "】,状态为:" + statusCode);
					}
					httpServerUrl = httpServerUrl + "v2/";
					if (LOG.isInfoEnabled()) {
						LOG.info("当前注册中心使用原生的eureka server注册中心." + maskCredential(httpServerUrl));
					}
				}
			} catch (Throwable e) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("无法注册中心连接地址【" + maskCredential(url) + "】", e);
				}
				httpServerUrl = httpServerUrl + "v2/";
				if (LOG.isInfoEnabled()) {
					LOG.info("当前注册中心使用原生的eureka server注册中心" + maskCredential(httpServerUrl));
				}
			} finally {
				// The response and the client built above are both closed here.
				try {
					if (response != null) {
						response.close();
					}
					if (httpclient != null) {
						httpclient.close();
					}
				} catch (Throwable e) {
					if (LOG.isErrorEnabled()) {
						LOG.error(e.getMessage());
					}
				}
			}
        }
        return httpServerUrl;
    }

    /**
     * 获取最终url
     * 
     * @param serverUrl
     * @return
     */
    private static String getNacosUrl(String serverUrl) {
        // Rewrites the path to "/nacos/" in the same way as the Eureka converter. The probe below
        // only logs; its result never changes the returned URL.
        String httpServerUrl = serverUrl;
        int index = httpServerUrl.lastIndexOf(":");
        if (index == HTTP_PREFIX_INDEX && httpServerUrl.startsWith("http:")) {// http协议判定
            if (httpServerUrl.endsWith("/")) {
                httpServerUrl += "nacos/";
            } else {
                httpServerUrl += "/nacos/";
            }
            // A portless http URL returns right after adding the suffix, with no probe.
            return httpServerUrl;
        } else if (index != -1) {
        	String host = httpServerUrl.substring(0, index);
            String portPart = httpServerUrl.substring(index);
            index = portPart.indexOf("/");
            if (index != -1) {
            	httpServerUrl = host + portPart.substring(0, index);
            }
            if (httpServerUrl.endsWith("/")) {
                httpServerUrl += "nacos/";
            } else {
                httpServerUrl += "/nacos/";
            }
			// Probes the first page of up to 100 services. Credentials are added as query
			// parameters, and the logs show listUrl without them.
			String listUrl = httpServerUrl + "v1/ns/service/list?pageNo=1&pageSize=100";
			String url = MappConfigUtil.addAuthUrlInfo(listUrl);
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				// 尝试访问nacos服务列表接口,检测注册中心是否可连接
				HttpGet httpGet = new HttpGet(url);

				httpclient = HttpClients.createDefault();
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT)
						.setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				httpGet.setConfig(requestConfig);
				response = httpclient.execute(httpGet);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HTTPCLIENT_STATUSCODE_SUCCESS) {
					if (LOG.isInfoEnabled()) {
						LOG.info("当前注册中心使用spring cloud发布的nacos server注册中心." + httpServerUrl);
					}
				} else {
					if (LOG.isWarnEnabled()) {
						LOG.warn("无法注册中心连接地址【" + listUrl + "】,状态为:" + statusCode);
					}
				}
			} catch (Throwable e) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("无法注册中心连接地址【" + listUrl + "】");
				}
				if (LOG.isInfoEnabled()) {
					LOG.info("当前注册中心使用原生的nacos server注册中心" + httpServerUrl);
				}
			} finally {
				try {
					if (response != null) {
						response.close();
					}
					if (httpclient != null) {
						httpclient.close();
					}
				} catch (Throwable e) {
					if (LOG.isErrorEnabled()) {
						LOG.error(e.getMessage());
					}
				}
			}
        }
        return httpServerUrl;
    }

    /**
     * 获取最终url
     * 
     * @param serverUrl
     * @return
     */
    private static String getEdasUrl(String serverUrl) {
        if (serverUrl.startsWith("http:")) {
            String withoutScheme = serverUrl.substring(7, serverUrl.length());
            if (withoutScheme.endsWith("/")) {
                return withoutScheme.replaceAll("/", "");
            } else {
                return withoutScheme;
            }
        } else {
            // Without the http scheme (e.g. "host:8848") the address is kept as given.
            return serverUrl;
        }
    }

    /**
     * 获取最终url
     * 
     * @param serverUrl
     * @return
     */
    private static String getCseUrl(String serverUrl) {
        // Only a trailing slash triggers the change, but then every "/" in the string is removed,
        // e.g. "h:30100/" becomes "h:30100".
        if (serverUrl.endsWith("/")) {
            return serverUrl.replaceAll("/", "");
        } else {
            return serverUrl;
        }
    }

    /**
     * 获取当前注册中心存在的eureka服务
     * 
     * @return
     */
    public static Set<String> getEurekaServers() {
        // Returns the live set itself, so callers see later additions, and any change they make
        // affects later joins.
        return EUREKA_SERVERS;
    }

    /**
     * 获取当前注册中心存在的nacos服务
     * 
     * @return
     */
    public static Set<String> getNacosServers() {
        // Returns the live set that resetNacosAddress fills; it stays empty if that method never
        // ran.
        return NACOS_SERVERS;
    }

    /**
     * 获取当前注册中心存在的edas服务
     * 
     * @return
     */
    public static Set<String> getEdasServers() {
        // Returns the live set that resetEdasAddress fills; it stays empty if that method never
        // ran.
        return EDAS_SERVERS;
    }

    /**
     * 获取当前注册中心存在的cse服务
     * 
     * @return
     */
    public static Set<String> getCseServers() {
        // Returns the live set that resetCseAddress fills; it stays empty if that method never
        // ran.
        return CSE_SERVERS;
    }

    /**
     * 添加属性文件属性
     * 
     * @param fileName
     * @param props
     */
    public static void setProperties(String fileName, Properties props) {
        // Registering the same file name again replaces its earlier Properties. ConcurrentHashMap
        // rejects a null name or null props.
        orginalPreperties.put(fileName, props);
    }

    /**
     * 从配置文件读取属性值
     * 
     * @param propName
     * @return
     */
    public static String getProperty(String propName) {
        // Merges the property from every registered file. Empty values are skipped and duplicates
        // are kept once. For example, files giving "x", "y", "x" yield "x,y", in an order that
        // depends on map iteration. Returns null when no file has a value.
        String retVal = null;
        Set<String> retSet = new HashSet<String>();
        for (Map.Entry<String, Properties> entry : orginalPreperties.entrySet()) {
            String fileName = entry.getKey();
            Properties prop = entry.getValue();
            String propVal = prop.getProperty(propName);
            if (propVal == null || propVal.length() == 0) {
                continue;
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("从属性文件【" + fileName + "】读取属性【" + propName + "】值为【" + propVal + "】");
            }
            // Dedup is by exact string, so "x" and "x " count as different values and both are
            // joined.
            boolean alreadyAdded = retSet.contains(propVal);
            if (!alreadyAdded) {
                if (retVal == null) {
                    retVal = propVal;
                } else {
                    retVal += "," + propVal;
                }
                retSet.add(propVal);
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("读取属性【" + propName + "】合并值为【" + retVal + "】");
        }
        return retVal;
    }
    
	private static final String MAPP_SERVICEREGISTERUSERNAME = "mapp.serviceRegisterUsername";// 服务注册用户名
	private static final String MAPP_SERVICEREGISTERPASSWORD = "mapp.serviceRegisterPassword";// 服务注册密码
    
	/**
	 * 对url中增加用户名/密码参数
	 * 
	 * @param url
	 * @return
	 */
	public static String addAuthUrlInfo(String url) {
		// Returns the URL unchanged unless both the registry username and password are set and
		// non-blank.
		String resultUrl = url;

		String username = ServerProps.getProperty(MAPP_SERVICEREGISTERUSERNAME);
		String password = ServerProps.getProperty(MAPP_SERVICEREGISTERPASSWORD);
		// 如果配置了服务注册用户名和密码
		if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
			String upUrl = "";
			try {
				// Both values are URL-encoded in UTF-8, so characters such as "&" or spaces cannot
				// break the query string.
				upUrl = "username=" + URLEncoder.encode(username, "UTF-8") + "&password="
						+ URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this wrap should not be
				// reached in practice.
				throw new RuntimeException(e);
			}

			// Uses "&" if the URL already has a query, else "?". For example,
			// "...list?pageNo=1&pageSize=100" becomes
			// "...list?pageNo=1&pageSize=100&username=a&password=b".
			if (url.lastIndexOf("?") > -1) {
				resultUrl = resultUrl + "&";
			} else {
				resultUrl = resultUrl + "?";
			}
			resultUrl = resultUrl + upUrl;
		}
		return resultUrl;
	}

}
