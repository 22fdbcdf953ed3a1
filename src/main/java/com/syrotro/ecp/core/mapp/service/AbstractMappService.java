/*
 * Base for registry-specific mapp services, where init copies startup defaults into process-wide
 * settings. It first loads the first mapp.properties found on the classpath into system
 * properties. It then reads mapp.mainApplicationClass and, from the first MicroService annotation
 * on that class, writes registry url, region, name, vip address, context path, gateway and port
 * into ServerProps, with values already present winning at both stages. Subclasses also get
 * helpers that derive a context path from an application name and that redirect a server's ip and
 * port in develop mode using the VIP mapping held by TraceHolder.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.MicroService;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.model.CommonServiceInfo;
import com.syrotro.ecp.framework.actuator.TraceHolder;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public abstract class AbstractMappService implements Mapp {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractMappService.class);
	/**
	 * Filled in order with region, name, vip address and register url.
	 */
	private final static String MESSAGE="microservice register ({}:{}:{}) - ({})ns";
	/**
	 * Filled with the vip address, then old and new ip, then old and new port.
	 */
	private final static String MESSAGE_INFO="vipaddress {} use develop mode change ip {} -> {} , port {} -> {}";
	 /**
     * 描述 启动时初始化所需工作
     */
	public void init() {
		//从classpath加载mapp服务的属性配置文件
		 PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        try{
        	 // classpath*: gathers matches from every jar, but only the first one returned is
        	 // loaded, so when several jars ship the file, resource order decides which one
        	 // applies.
        	 Resource[] resources = resolver.getResources("classpath*:/META-INF/ecp-mapp/mapp.properties");
             Properties properties = null;
             if(resources!=null && resources.length>0){
                 properties = PropertiesLoaderUtils.loadProperties(resources[0]);
                 if(LOG.isInfoEnabled()){
                     LOG.info("use mapp config file ({})",resources[0].getURI().getPath());
                 }
                 Set<Map.Entry<Object,Object>> set = properties.entrySet();
                 Iterator<Map.Entry<Object,Object>> it = set.iterator();
                 while (it.hasNext()) {
                     Map.Entry<Object,Object> entry = it.next();
                     String key = entry.getKey().toString();
                     String value = String.valueOf(entry.getValue());
                     String existingValue = System.getProperty(key);
                     // A key that already has a non-empty system property, for example one set
                     // with -D, keeps that value; an empty value counts as unset and is
                     // overwritten.
                     if (existingValue==null||existingValue.length()==0) {// 如果用户已经配置则不覆盖
                     	if(LOG.isDebugEnabled()){
                     	  LOG.debug("set microservice properties ({}:{})",key,value);
                     	}
                         System.setProperty(key,value);
                     }
                 }
             }
        }catch(Exception ex){
        	// On any failure here, the system properties set so far remain and init still goes on
        	// to the annotation step.
        	ex.printStackTrace();
        }
        // Read only after the file has been applied, so the main class name may itself come from
        // mapp.properties.
        String mainClassName = System.getProperty("mapp.mainApplicationClass");
        if(mainClassName!=null){
        	//获取配置类
            Class<?> mainCls = ClassUtil.getClass(mainClassName);
            // A class that cannot be resolved leaves ServerProps untouched.
            if(mainCls!=null){
            	//遍历配置类上的注解，查找MicroService注解
                Annotation[] annotations = mainCls.getAnnotations();
                for(Annotation annotation:annotations){
                    if(annotation instanceof MicroService){
                    	//如果配置的是MicroService注解微服务配置则进入
                        MicroService microService = (MicroService) annotation;
                        //通过MicroService注解拿到attribute的属性值
                        String serverRegisterUrl = microService.serviceRegisterUrl();
                        String region = microService.region();
                        String name = microService.name();
                        String vipAddress = microService.vipAddress();
                        
                        // If any of these four is empty, init ends with nothing written to
                        // ServerProps.
                        if(serverRegisterUrl.isEmpty()||name.isEmpty()||region.isEmpty()||vipAddress.isEmpty()){
                        	//注册url name region vipAddress都是必填项。
                            return;
                        }
                        String contextPath = microService.contextPath();
                        // For example, api becomes /api and an empty value becomes /.
                        if(!contextPath.startsWith("/")){
                        	//如果contextPath不是以/开头则补充/
                            contextPath = "/"+contextPath;
                        }
                        if(LOG.isInfoEnabled()){
                            LOG.info(MESSAGE,region,name,vipAddress,serverRegisterUrl);
                        }
                        //分布式配置中心服务注册url
                        if (ServerProps.getProperty("mapp.serviceRegisterUrl") == null) {
							ServerProps.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
						}
						//服务器所在区域
		                if (ServerProps.getProperty("server.region") == null) {
		                    ServerProps.setProperty("server.region",region);
		                }
		                //微服务唯一标识名称
		                if (ServerProps.getProperty("server.name") == null) {
		                    ServerProps.setProperty("server.name",name);
		                }
		                //微服务虚拟host
		                if (ServerProps.getProperty("server.vipaddress") == null) {
		                    ServerProps.setProperty("server.vipaddress",vipAddress);
		                }
		                //服务的上下文路径
		                if (ServerProps.getProperty("server.contextpath") == null) {
		                    ServerProps.setProperty("server.contextpath",contextPath);
		                }
		                String gateway = microService.gateway();
		                //服务能够访问的gateway地址
		                if(!gateway.isEmpty()&&ServerProps.getProperty("mapp.gateway")==null){
		                    ServerProps.setProperty("mapp.gateway",gateway);
		                }
		                //服务所占端口
		                int port = microService.port();
		                // A port of zero or below means the annotation sets no port.
		                if(port>0){
		                	//如果注解配置了端口且系统未设置端口，则设置端口
		                    String serverPort = ServerProps.getProperty("server.port");
		                    if(serverPort == null){
		                        ServerProps.setProperty("server.port",String.valueOf(port));
		                    }
		                }
                        // Only the first MicroService annotation found is applied.
                        break;
                    }
                }
            }
        }		
	}
	
	/**
	 * 从应用名称中截取上下文路径（第一个与第二个"-"之间的部分）
	 * @param appName
	 * @return String
	 */
	protected String getContextPath(String appName){
        // Example: ecp-user.Info-svc drops ecp-, cuts at the next dash to user.Info, replaces the
        // first dot to get user/Info and returns user/info, with no leading slash. A dash at index
        // 0, a single dash or an empty middle part such as a--b gives /.
        int index = appName.indexOf("-");
        if(index>0){
            appName = appName.substring(index+1);
            index = appName.indexOf("-");
            if(index>0){
                String contextPath = appName.substring(0,index);
                return StringUtils.replaceOnce(contextPath,".","/").toLowerCase();
            }else{
                return "/";
            }
        }else{
            return "/";
        }
    }

    /**
     * 开发模式下根据配置的VIP映射替换服务的ip和端口
     */
    protected void setServerInfo(String vipAddress,ServerInfo serverInfo){
    	  // The VIP setting is either a list like orders@hostA:8080;users@hostB:9090 or a bare vip
    	  // name whose ip and port are held separately in TraceHolder.
    	  String vip = TraceHolder.INSTANCE.getMappVIP();
          if(vip!=null&&vip.indexOf("@")!=-1){
              String[] vips = vip.split(";");
              // With vipAddress users, the entry users@hostB:9090 sets ip hostB and port 9090;
              // every matching entry is applied, so a later duplicate wins.
              for(String v:vips){
                  if(v.indexOf("@")!=-1){
                      String[] array = v.split("@");
                      if(vipAddress.equals(array[0])){
                          String[] arr = array[1].split(":");
                          String ip = arr[0];
                          String port = arr[1];
                          if(ip!=null&&ip.length()>0&&port!=null&&port.length()>0){
                              if(LOG.isInfoEnabled()){
                                  LOG.info(MESSAGE_INFO,vipAddress,serverInfo.getIpAddress(),ip,serverInfo.getPort(),port);
                              }
                              serverInfo.setIpAddress(ip);
                              serverInfo.setPort(Integer.parseInt(port));
                          }
                      }
                  }
              }
          }else{
              // Without any @, the whole setting must equal vipAddress; a null setting matches
              // nothing and changes no field.
              if(vipAddress.equals(TraceHolder.INSTANCE.getMappVIP())){
                  String ip = TraceHolder.INSTANCE.getMappIP();
                  String port =  TraceHolder.INSTANCE.getMappPort();
                  if(ip!=null&&ip.length()>0&&port!=null&&port.length()>0){
                      if(LOG.isInfoEnabled()){
                          LOG.info(MESSAGE_INFO,vipAddress,serverInfo.getIpAddress(),ip,serverInfo.getPort(),port);
                      }
                      serverInfo.setIpAddress(ip);
                      serverInfo.setPort(Integer.parseInt(port));
                  }
              }
          }
    }

    /**
     * 描述 返回此对象的类型（枚举）
     */
	public abstract MappServiceRegisterType getType();

    /**
     * Registers one more vip address for this server; registries that have no aliases ignore it.
     */
    public void regVipAddress(String vipAddress){
    }

    /**
     * 描述 获取所有实例
     */
    public List<CommonServiceInfo> getAllInstance(){
        // This base returns null, so callers get null unless a subclass overrides it.
        return null;
    }

}
