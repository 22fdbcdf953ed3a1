/*
 * Chooses, builds and caches attachment storage contexts by storage source name, using settings
 * from the Spring Environment. Spring calls setEnvironment first, which resolves the default
 * source name and type; lookups depend on those fields and on env. getUnstructureStorage sends an
 * empty name to a lazily built default context and any other name to a context created once and
 * kept in attachmentContextMap. Each context is built by its type's config class or taken from
 * Spring for DB, then wired with missing Spring beans. Both cached lookups synchronize on the
 * factory, and destroy closes the cached contexts when Spring disposes the bean.
 */
package com.syrotro.ecp.component.unstructure.ext;

import com.syrotro.ecp.component.unstructure.atm.AtmStorageConfig;
import com.syrotro.ecp.component.unstructure.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.component.unstructure.context.spi.AbstractAttachmentContext;
import com.syrotro.ecp.component.unstructure.cos.CosStorageConfig;
import com.syrotro.ecp.component.unstructure.file.FileStorageConfig;
import com.syrotro.ecp.component.unstructure.hdfs.HdfsStorageConfig;
import com.syrotro.ecp.component.unstructure.obs.ObsStorageConfig;
import com.syrotro.ecp.component.unstructure.oss.OssStorageConfig;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentDetailRole;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.component.unstructure.sftp.SftpStorageConfig;
import com.syrotro.ecp.service.storage.IUnStructureStorage;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;
import com.syrotro.necp.core.service.tool.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 非结构化扩展存储方式工厂类。
 */
@Component
public class UnstructureStorageFactory implements EnvironmentAware, DisposableBean {
	/**
	 * Spring环境常量。
	 */
	private Environment env;

	/**
	 * 默认存储方式的存储源。
	 */
	private String defaultStorageSource;
	/**
	 * 默认存储方式的存储类型。
	 */
	private String defaultStorageSourceType;
	/**
	 * 保存从存储源到扩展存储的键值对。
	 */
	private Map<String,IEntityAttachmentContext> attachmentContextMap = new HashMap<String,IEntityAttachmentContext>();
	/**
	 * 默认存储源对应的实例。
	 */
	private IEntityAttachmentContext defaultContext;

	/*
	 * 销毁回调函数。
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	@Override
	public synchronized void destroy() throws Exception {
		//销毁默认存储源对应的存储
		if(!StringUtils.hasText(defaultStorageSource) && null != defaultContext) {
			// When a default source is named, getDefaultStorageSource has also put this same
			// context into attachmentContextMap, so it is closed from the map below.
			defaultContext.close();
		}
		//销毁其他存储源对应的存储
		Iterator<String> it = attachmentContextMap.keySet().iterator();
		// Each context kept under a source name is closed, including a named default.
		while(it.hasNext()) {
			String storageSource = it.next();
			IEntityAttachmentContext ctx = attachmentContextMap.get(storageSource);
			// Entries holding null are skipped instead of failing the whole shutdown.
			if(null != ctx) {
				ctx.close();
			}
		}
	}

	/*
	 * 设置Spring环境常量。
	 * @see org.springframework.context.EnvironmentAware#setEnvironment(org.springframework.core.env.Environment)
	 */
	@Override
	public void setEnvironment(Environment environment) {
		this.env = environment;
		
		//获取默认存储方式的存储名称
		this.defaultStorageSource = this.env.getProperty("ecp.unstructure.storage.default");
		// Example: with ecp.unstructure.storage.default=img, the type is read from
		// ecp.unstructure.storage.img.type.
		if(StringUtils.hasText(this.defaultStorageSource)) {
			//获取存储源对应的存储类型
			StringBuilder key = new StringBuilder("ecp.unstructure.storage.");
			key.append(this.defaultStorageSource).append(".type");
			this.defaultStorageSourceType = environment.getProperty(key.toString());
		} else {
			//未获取存储名称时，使用ecp.default.storage属性中的存储方式
			this.defaultStorageSourceType = environment.getProperty("ecp.default.storage");
		}
		
		// This runs after both branches, so a missing type ends as DB. A blank but non-empty type
		// passes this check and still becomes DB in createAttachmentContext's default branch.
		if(StringUtils.isEmpty(this.defaultStorageSourceType)) {
			//无法取得存储方式时，使用默认的数据库存储
			this.defaultStorageSourceType = "DB";
		}
	}
	
	/**
	 * 获取支持的存储方式类型。
	 * @return
	 * 支持的存储方式类型列表。
	 */
	public List<String> getSupportedStorageTypes() {
		// A new list on each call, holding the eight type names that createAttachmentContext
		// matches.
		List<String> rt = new ArrayList<String>();
		//ATM
		rt.add("ATM");
		//腾讯公有云
		rt.add("COS");
		//文件存储
		rt.add("FILE");
		//HDFS
		rt.add("HDFS");
		//华为公有云
		rt.add("OBS");
		//阿里云
		rt.add("OSS");
		//SFTP
		rt.add("SFTP");
		//数据库存储
		rt.add("DB");
		return rt;
	}
	
	/**
	 * 获取配置中所有的存储源。
	 * @return
	 * 所有存储源。
	 */
	public List<String> getWorkableStorageSources() {
		List<String> rt = new ArrayList<String>();
		//默认存储方式的存储源名称
		if(StringUtils.hasText(this.defaultStorageSource)) {
			// The default name comes from the Environment and is listed first; the other names
			// below come only from JVM system properties.
			rt.add(this.defaultStorageSource);
		}
		
		//获取所有系统属性名称
		String[] names = new String[System.getProperties().size()];
		// The property count is taken first to size the array.
		System.getProperties().keySet().toArray(names);
		//从系统属性中获取所有的存储源名称
		for(String key : names) {
			if(!key.startsWith("ecp.unstructure.storage.")) {
				continue;
			}
			// Example: "ecp.unstructure.storage.img.type" leaves "img.type".
			String propName = key.substring("ecp.unstructure.storage.".length());
			//获取存储源名称
			int pos = propName.indexOf(".");
			// A dot must exist after the first character and must not be last. In "img.type" pos
			// is 3, giving "img"; the key "ecp.unstructure.storage.default" has no dot and is not
			// taken as a source.
			if(pos > 0 && pos < propName.length() - 1) {
				String storageSource = propName.substring(0, pos);
				// Removes duplicates, since a source usually has several keys, and keeps the
				// default in first place.
				if(!rt.contains(storageSource)) {
					rt.add(storageSource);
				}
			}
		}
		return rt;
	}
	
	/**
	 * 获取非结构化扩展存储方式的存储实例。
	 * @param storageSource 存储源。
	 * @return
	 * 扩展存储实例。
	 */
	public IUnStructureStorage getUnstructureStorage(String storageSource) {
		IEntityAttachmentContext ctx = null;
		// Both null and "" select the default; a whitespace-only name is treated as a named
		// source.
		if(StringUtils.isEmpty(storageSource)) {
			//没有提供存储名称是使用默认的存储信息
			ctx = getDefaultStorageSource();
		} else {
			//提供存储名称时按照存储名称获取存储
			ctx = getStorageSource(storageSource);
		}
		// A new wrapper on each call, around a context that is cached and shared.
		return new ExtendedUnstructureStorage(ctx);
	}
	
	/**
	 * 按照resId从相应的存储中获取非结构化扩展存储方式的存储实例。
	 * @param resId 摘要信息ID。
	 * @return
	 * 扩展存储实例。
	 */
	public IUnStructureStorage getUnstructureStorageByResId(String resId) {
		if(StringUtils.isEmpty(resId)) {
			return null;
		}
		//默认的扩展存储中获取摘要信息按resId
		EntityAttachmentSummaryVO vo = getDefaultStorageSource().getSummaryByResId(resId);
		if(null == vo) {
			return null;
		}
		// An empty custom property yields an empty name, which getUnstructureStorage resolves to
		// the default.
		String storageSource = parseStorageSource(vo);
		return getUnstructureStorage(storageSource);
	}
	
	/**
	 * 获取默认存储源以及对应的实例。
	 * @return
	 * 默认存储源对应实例。
	 */
	public synchronized IEntityAttachmentContext getDefaultStorageSource() {
		// Built on first call only; synchronized so that concurrent callers share one instance.
		if(null == defaultContext) {
			//没有默认存储时创建存储信息并加入键值对
			defaultContext = createAttachmentContext(this.defaultStorageSource, this.defaultStorageSourceType);
			if(StringUtils.hasText(this.defaultStorageSource)) {
				// Registering a named default lets getStorageSource return this same instance for
				// that name, and lets destroy close it from the map.
				attachmentContextMap.put(this.defaultStorageSource, defaultContext);
			}
		}
		return defaultContext;
	}
	
	/**
	 * 获取默认存储类型。
	 * @return
	 * 默认存储类型。
	 */
	public String getDefaultStorageSourceType() {
		// Null until setEnvironment has run; after that it is never empty.
		return defaultStorageSourceType;
	}
	
	/**
	 * 从存储源获取扩展存储实例，存储源不存在时创建新的实例加入到键值对中。
	 * @param storageSource 存储源。
	 * @return
	 * 扩展存储实例。
	 */
	private synchronized IEntityAttachmentContext getStorageSource(String storageSource) {
		// Cache hit: an earlier lookup, or the named default, already built this source.
		IEntityAttachmentContext context = attachmentContextMap.get(storageSource);
		if(null == context) {
			//没有存储时创建存储信息并加入键值对
			StringBuilder key = new StringBuilder("ecp.unstructure.storage.");
			key.append(storageSource).append(".type");
			String storageSourceType = this.env.getProperty(key.toString());
			// A name with no type key gets DB, for example a source seen only in other properties.
			if(StringUtils.isEmpty(storageSourceType)) {
				//无法取得存储方式时，使用默认的数据库存储
				storageSourceType = "DB";
			}
			context = createAttachmentContext(storageSource, storageSourceType);
			// Stored only after construction and wiring succeed, so a failed build is retried on
			// the next call.
			attachmentContextMap.put(storageSource, context);
		}
		return context;
	}
	
	/**
	 * 从摘要信息的自定义属性（storageSource=名称）中解析存储源名称。
	 * @param vo 摘要信息。
	 * @return
	 * 存储源名称，自定义属性为空时返回该空值。
	 */
	private String parseStorageSource(EntityAttachmentSummaryVO vo) {
		String customProp = vo.getCustomProperty();
		// A null or "" custom property is returned unchanged.
		if(StringUtils.isEmpty(customProp)) {
			return customProp;
		}
		String format = "storageSource=";
		// The value must begin with "storageSource=", because its first 14 characters are dropped
		// without checking; "storageSource=img" gives "img".
		return customProp.substring(format.length());
	}
	
	/**
	 * 按照存储源创建存储效果的配置。
	 * @param storageSource 存储源。
	 * @param storageSourceType 存储类型。
	 * @return
	 * 存储效果。
	 */
	private IEntityAttachmentContext createAttachmentContext(String storageSource, String storageSourceType) {
		IEntityAttachmentContext context = null;
		// Callers pass a type already defaulted to DB, because switching on a null String throws
		// NullPointerException. Matching is case-sensitive.
		switch(storageSourceType) {
			case "ATM":
				//ATM
				context = AtmStorageConfig.buildContext(storageSource, this.env);
				break;
			case "COS":
				//腾讯公有云
				context = CosStorageConfig.buildContext(storageSource, this.env);
				break;
			case "FILE":
				//文件存储
				context = FileStorageConfig.buildContext(storageSource, this.env);
				break;
			case "HDFS":
				//HDFS
				context = HdfsStorageConfig.buildContext(storageSource, this.env);
				break;
			case "OBS":
				//华为公有云
				context = ObsStorageConfig.buildContext(storageSource, this.env);
				break;
			case "OSS":
				//阿里云
				context = OssStorageConfig.buildContext(storageSource, this.env);
				break;
			case "SFTP":
				//SFTP
				context = SftpStorageConfig.buildContext(storageSource, this.env);
				break;
			case "DB":
			// Any unknown type, including lowercase "oss", falls through to database storage.
			default:
				//数据库存储
				context = (IEntityAttachmentContext) SpringUtil.getSpringBean("entityAttachmentContext");
				// The unnamed default keeps whatever source name the Spring bean already holds.
				if(StringUtils.hasText(storageSource)) {
					((AbstractAttachmentContext)context).setStorageSource(storageSource);
				}
				break;
		}
		
		//指定了存储源时自动设置其依赖的bean
		// Every source, named or the unnamed default, is wired here. Every builder must therefore
		// return an AbstractAttachmentContext, or this cast throws ClassCastException.
		configMembersIf((AbstractAttachmentContext) context);
		// The context is returned after configMembersIf has filled any of its collaborators that
		// were still null.
		return context;
	}
	
	/**
	 * 配置指定存储需要的相关bean。
	 * @param context
	 * 需要配置bean的存储实例。
	 */
	private void configMembersIf(AbstractAttachmentContext context) {
		//附件引用成员
		if(null == context.getAttachmentReferenceContext()) {
			// Only members still null are filled, so a collaborator set by a type's builder is
			// kept.
			IAttachmentReferenceContext bean = SpringUtil.getSpringBean(IAttachmentReferenceContext.class);
			context.setAttachmentReferenceContext(bean);
		}
		//附件/附件说明摘要角色成员
		if(null == context.getAttachmentSummaryRole()) {
			// Looked up by interface type; Spring must be able to resolve one bean of that type.
			IEntityAttachmentSummaryRole role = SpringUtil.getSpringBean(IEntityAttachmentSummaryRole.class);
			context.setEntityAttachmentSummaryRole(role);
		}
		//附件说明明细角色成员
		if(null == context.getAttachmentDetailRole()) {
			// Same rule for the detail role, which completes the three collaborators every context
			// receives.
			IEntityAttachmentDetailRole role = SpringUtil.getSpringBean(IEntityAttachmentDetailRole.class);
			context.setEntityAttachmentDetailRole(role);
		}
	}
}
