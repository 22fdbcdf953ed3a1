/*
 * Keeps a registry of PO/VO transfer classes. addTransferItem scans a bundle for classes with
 * @Transfer, maps the PO and VO class names to the transfer class, maps the transfer's own name to
 * itself, and records an ExtensionDescModel under the VO name. A registration is refused when a
 * protected PO or VO simple name from LOCK_CLASS appears outside the bundles listed in LOCK_DIR.
 * The lookups create a new instance on every call and return null when nothing is found or
 * creation fails. removeTransferItem undoes a scan, and addTransfer registers pairs by hand into
 * transferCache only.
 */
package com.syrotro.ecp.core.framework.internal.access;

import com.syrotro.ecp.core.framework.annotations.ExtensionServiceDesc;
import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.annotations.Transfer;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ExtensionDescModel;
import com.syrotro.ecp.core.framework.tool.ReferenceModelUtil;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;

/**
 *
 * 数据转换器访问器
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public final class TransferAccess {

	private TransferAccess(){

	}

	private static final IEcpLog LOG = EcpLogFactory.getLog(TransferAccess.class);

	// Keyed by the fully qualified PO or VO class name, so one transfer class usually appears
	// under two keys.
	public static Map<String, Class<?>> transferCache = new ConcurrentHashMap<String, Class<?>>();

	// Keyed by the transfer's own class name and filled only by addTransferItem, so classes added
	// through addTransfer are not found by getTransferByClassName.
	public static Map<String, Class<?>> transferClassCache = new ConcurrentHashMap<String, Class<?>>();

	public static Map<String, ExtensionDescModel> transferDescCache = new ConcurrentHashMap<String, ExtensionDescModel>();

	// Checked against getSimpleName(), so a class with one of these simple names counts as
	// protected whatever its package.
	public final static List<String> LOCK_CLASS = Arrays.asList("YwdjMain","YwdjMainVO","YwdjSub","YwdjSubVO","GldxMain","GldxMainVO","GldxSubLevelOne","GldxSubLevelOneVO","GldxSubLevelTwo","GldxSubLevelTwoVO",
														"GeneralEntityMain","GeneralEntityMainVO","GeneralEntitySub","GeneralEntitySubVO");


	// Compared with the bundle's symbolic name, not with the package of any class.
	private static final List<String> LOCK_DIR = Arrays.asList(
			"com.syrotro.ecp.app.gldx.service",
			"com.syrotro.ecp.app.gldx.impl",
			"com.syrotro.ecp.app.ywdj.service",
			"com.syrotro.ecp.app.ywdj.impl",
			"com.syrotro.ecp.component.ef.service",
			"com.syrotro.ecp.component.ef.impl"
	);

	// Only transferCache is replaced; transferClassCache and transferDescCache keep their entries.
	public static void setTransferCache(Map<String, Class<?>> newtransferCache) {
		TransferAccess.transferCache = newtransferCache;
	}

	/**
	 * 不指定bundle扫描并注册数据转换器
	 */
	public static void addTransferItem() {
		addTransferItem(null);
	}

	/**
	 * 扫描bundle中带Transfer注解的类并注册到transferCache
	 */
	public static void addTransferItem(Bundle bundle) {
		Set<Class<?>> classSet = ClassUtil.serachInBundle(bundle, null, Transfer.class);
		for (Class cls : classSet) {
			Transfer transfer = (Transfer) cls.getAnnotation(Transfer.class);
			if (transfer != null) {
				String bundleName = null;
				if(bundle != null){
					bundleName = bundle.getSymbolicName();
				}
				// With no bundle, bundleName stays null and matches no LOCK_DIR entry, so in that
				// case a transfer using a protected class is always refused.
				boolean hasCheck = checkAnnotationConfig(bundleName,transfer);
				if(hasCheck){
					// put replaces any earlier mapping, so a later transfer for the same PO or VO
					// name wins.
					transferCache.put(transfer.poClass().getName(), cls);
					transferCache.put(transfer.voClass().getName(), cls);
					transferClassCache.put(cls.getName(), cls);

					// For VO "a.FooVO" and PO "a.Foo" the id is "a.FooVO=a.Foo"; the description
					// is stored only under the VO name.
					String key = transfer.voClass().getName()+"="+transfer.poClass().getName();
					ExtensionDescModel extensionDescModel = new ExtensionDescModel();
					extensionDescModel.setExtensionPoint("TRANSFER");
					extensionDescModel.setExtensionId(key);
					extensionDescModel.setExtensionKey(key);
					extensionDescModel.setBusinessDomain(bundleName);

					//读取扩展服务描述
					ExtensionServiceDesc extensionServiceDesc = (ExtensionServiceDesc) cls.getAnnotation(ExtensionServiceDesc.class);
					if(extensionServiceDesc != null){
						extensionDescModel.setCaption(extensionServiceDesc.caption());
						extensionDescModel.setCreateUser(extensionServiceDesc.createUser());
						extensionDescModel.setDescription(extensionServiceDesc.description());
						extensionDescModel.setHelpUrl(extensionServiceDesc.helpUrl());
						extensionDescModel.setReviewer(extensionServiceDesc.reviewer());
						extensionDescModel.setDevVersion(extensionServiceDesc.devVersion());
						extensionDescModel.setReviewDate(extensionServiceDesc.reviewDate());
					}

					extensionDescModel.setSource(cls.getName());
					transferDescCache.put(transfer.voClass().getName(),extensionDescModel);
				}else{
					if(LOG.isWarnEnabled()) {
						LOG.warn("黑名单;不加载非法Transfer[SymbolicName="+bundleName+",transfer="+cls.getName()+"]");
					}
				}
			}
		}
	}

	/**
	 * 校验配置的class是否为黑名单class
	 */
	private static boolean checkAnnotationConfig(String bundleName,Transfer transfer){
		//先获取简单名字
		String poClassName = transfer.poClass().getSimpleName();
		String voClassName = transfer.voClass().getSimpleName();
		//不在允许的bundle中却使用了受保护的类时，校验不通过
		if(LOCK_DIR.indexOf(bundleName) == -1 && (LOCK_CLASS.indexOf(poClassName) >=0 ||  LOCK_CLASS.indexOf(voClassName) >= 0)){
			return false;
		}
		return true;
		
	}

	/**
	 * 不指定bundle扫描并移除数据转换器
	 */
	public static void removeTransferItem() {
		removeTransferItem(null);
	}

	/**
	 * 扫描bundle中带Transfer注解的类并从transferCache中移除
	 */
	public static void removeTransferItem(Bundle bundle) {
		// Entries are removed by PO/VO name only while they still point to this transfer.
		// The description keyed by the VO name is removed together with the VO entry.
		Set<Class<?>> classSet = ClassUtil.serachInBundle(bundle, null, Transfer.class);
		for (Class cls : classSet) {
			Transfer transfer = (Transfer) cls.getAnnotation(Transfer.class);
			if (transfer != null) {
				String voName = transfer.voClass().getName();
				// cls.equals(null) is false, so names with no entry are skipped without touching
				// the maps.
				if (cls.equals(transferCache.get(voName))) {
					transferCache.remove(voName);
					transferDescCache.remove(voName);
				}
				if (cls.equals(transferCache.get(transfer.poClass().getName()))) {
					transferCache.remove(transfer.poClass().getName());
				}
				if (cls.equals(transferClassCache.get(cls.getName()))) {
					transferClassCache.remove(cls.getName());
				}
			}
		}
	}

	public static <T> T getTransferByEntity(Object entity) {
		if(entity == null){
			return null;
		}
		String clsName = entity.getClass().getName();
		Class<?> clsTransfer = transferCache.get(clsName);

		// The fallback goes up one level only. A VO asks ReferenceModelUtil for its reference
		// superclass, while any other entity uses its direct superclass only when its @Topic ids
		// name a reference model. An entity matching neither case keeps clsTransfer null.
		if(clsTransfer == null){
			LOG.info("未找到'" + clsName + "'的数据转换器，尝试查找参考模型父类的数据转换器");
			Class<?> refClass = null;
			if(entity instanceof AbstractValueObject){
				refClass = ReferenceModelUtil.getReferenceModelSuperclass(((AbstractValueObject) entity));
			}else{
				Topic topic = entity.getClass().getAnnotation(Topic.class);
				if(topic != null ){
					if(ReferenceModelUtil.isReferenceModel(topic.classId(),topic.typeId())){
						refClass =  entity.getClass().getSuperclass();
					}
				}
			}

			if(refClass!=null){
				clsTransfer = transferCache.get(refClass.getName());
			}
		}
		if(clsTransfer != null){
			try {
				// newInstance needs an accessible no-argument constructor; its failures are logged
				// at info level and end in null. The cast to T is unchecked, so a wrong T fails
				// only where the caller uses the result.
				return (T) clsTransfer.newInstance();
			} catch (InstantiationException e) {
				LOG.info("获取'" + clsName + "'的数据转换器异常：" + e.getMessage());
			} catch (IllegalAccessException e) {
				LOG.info("获取'" + clsName + "'的数据转换器异常：" + e.getMessage());
			}
		}else{
			LOG.info("未能找到'" + clsName + "'的数据转换器");
		}

		return null;
	}

	public static <T> T getTransferByClassName(String transferClsName) {
		// Names that StringUtil reports as empty return null before any lookup.
		if(StringUtil.isEmptyString(transferClsName)){
			return null;
		}
		Class<?> clsTransfer = transferClassCache.get(transferClsName);

		if(clsTransfer == null){
			LOG.info("未找到'"+transferClsName+"'的数据转换器");
			return null;
		}
		try {
			return (T) clsTransfer.newInstance();
		} catch (InstantiationException e) {
			LOG.info("获取'"+transferClsName+"'的数据转换器异常："+e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.info("获取'"+transferClsName+"'的数据转换器异常："+e.getMessage());
		}
		return null;
	}

	/**
	 * 加入数据转换器
	 * @param po PO，可以为null
	 * @param vo VO，可以为null，po为null时，则vo不能为null
	 * @param transfer 数据转换器
	 */
	public static <PO extends AbstractEntity,VO extends AbstractValueObject,T extends AbstractValueObjectTransfer<VO, PO>> void addTransfer(Class<? extends PO> po,Class<? extends VO> vo,Class<? extends T> transfer){
		// Only transferCache is written, with no description and no transferClassCache entry, and
		// any existing mapping for either name is replaced.
		if(po == null && vo == null){
			throw new IllegalArgumentException("PO和VO不能同时为空.");
		}
		if(transfer == null){
			throw new IllegalArgumentException("transfer不能为空.");
		}
		if(po != null){
			transferCache.put(po.getName(), transfer);	
		}
		if(vo != null){
			transferCache.put(vo.getName(), transfer);	
		}		
	}

	public static Map<String, ExtensionDescModel> getTransferDescCache() {
		// Returns the live map itself, so changes made by the caller affect the registry.
		return transferDescCache;
	}
	
}
