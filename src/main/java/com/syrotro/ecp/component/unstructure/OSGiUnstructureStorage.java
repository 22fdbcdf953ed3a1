/*
 * Routes every attachment read, write, update and delete to one storage context, which is chosen
 * from the system configuration on first use. Three contexts (database, file and SFTP) arrive
 * through qualified setter injection. getDefaultServiceFromXtcs reads the configured type, maps it
 * to one of them and caches that choice in a field that later calls reuse. Each public data method
 * calls getDefaultService and passes its arguments through unchanged, so once the choice is made
 * every call on this instance goes to the same backend. Injection must finish before the first
 * data call, because the cached field keeps whatever the chosen setter supplied.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.component.unstructure.osgi.context.spi.OSGiSFTPAttachmentContext;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.storage.IOSGiUnStructureStorage;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.XtcsUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 存储服务
 */
@Service
@Transactional
public class OSGiUnstructureStorage implements IOSGiUnStructureStorage {
	
	/**
	 * 默认的类型
	 */
	public static final String ALL_CALSSID = "*";
	/**
	 * Holds "?" until the first lookup, when getDefaultServiceFromXtcs replaces it with the
	 * configured value; only a stored "?" makes it query the configuration again, and a null
	 * configured value is kept and later falls through to the DB branch.
	 */
	private String storageType = "?";
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(OSGiSFTPAttachmentContext.class);
	
	// 当前选定的默认存储服务
	private IEntityAttachmentContext defaultEntityAttachmentContext = null;
	//OSGi file存储服务
	private IEntityAttachmentContext fileAttachmentContext = null;
	// OSGi sftp存储服务
	private IEntityAttachmentContext sftpAttachmentContext = null;
	// OSGi 数据库服务
	private IEntityAttachmentContext entityAttachmentContext = null;
	

	
	/**
	 * Spring injects the bean named osgiFileAttachmentContext here; it becomes the default only
	 * when the configured type is FILE.
	 */
	@Autowired
	@Qualifier("osgiFileAttachmentContext")
	public void setFileAttachmentContext(IEntityAttachmentContext fileAttachmentContext) {
		this.fileAttachmentContext = fileAttachmentContext;
	}


	/**
	 * Receives the bean named osgiSftpAttachmentContext, which is selected only when the
	 * configured type is SFTP.
	 */
	@Autowired
	@Qualifier("osgiSftpAttachmentContext")
	public void setSftpAttachmentContext(IEntityAttachmentContext sftpAttachmentContext) {
		this.sftpAttachmentContext = sftpAttachmentContext;
	}


	/**
	 * Receives the bean named osgiEntityAttachmentContext; it is used for DB, for any unrecognised
	 * or null type, and as the only element returned by getServicesByClassIdAndTypeId.
	 */
	@Autowired
	@Qualifier("osgiEntityAttachmentContext")
	public void setEntityAttachmentContext(IEntityAttachmentContext entityAttachmentContext) {
		this.entityAttachmentContext = entityAttachmentContext;
	}


	/**
	 * When both ids are empty and a default exists, returns a one-element list with that default;
	 * otherwise returns the list from getServicesByClassIdAndTypeId, which holds only the database
	 * context.
	 */
	private List<IEntityAttachmentContext> getServices(String clsIdResource, String typeIdResource){
		List<IEntityAttachmentContext> attachmentContexts = new ArrayList<>();
		if(StringUtil.isEmptyString(clsIdResource) && StringUtil.isEmptyString(typeIdResource)){
			IEntityAttachmentContext service = getDefaultServiceFromXtcs();
			if(null != service){
				attachmentContexts.add(service);
				return attachmentContexts;
			}
		}
		return getServicesByClassIdAndTypeId(clsIdResource, typeIdResource);
	}
	
	/**
	 * Falls back to the first element of getServicesByClassIdAndTypeId(null, null), the database
	 * context, when the configured selection is null; that happens only if the injected context
	 * for the selected type is null, and the fallback can itself be null.
	 */
	public IEntityAttachmentContext getDefaultService(){
		IEntityAttachmentContext service = getDefaultServiceFromXtcs();
		if(null == service){
			service = getServicesByClassIdAndTypeId(null, null).get(0);
		}
		return service;
	}
	
	public IEntityAttachmentContext getDefaultServiceFromXtcs(){
		// The configuration is read at most once, unless it returns "?" itself.
		if("?".equalsIgnoreCase(storageType)){
			storageType = XtcsUtil.getConfigValueFromXtcs(UnstructureConstant.UNSTRUCTURE_DEFAULT_STORAGE);
		}
		
		// 已选定的实现直接复用
		if(defaultEntityAttachmentContext != null){
			// Once a context is cached, each call returns here and logs at info level, so every
			// delegated storage call writes one log line when info is enabled.
			if (LOG.isInfoEnabled()) LOG.info("当前使用的非结构化存储实现为【" + storageType + "】 模式");
			return defaultEntityAttachmentContext;
		}
		
		// Matching is case-insensitive, so a configured "sftp" selects the SFTP context; any value
		// other than DB, FILE or SFTP, including null, selects the database context.
		if(UnstructureConstant.STORAGE_ADDRESS_TYPE_DB.equalsIgnoreCase(storageType)){
			if (LOG.isInfoEnabled()) LOG.info("当前非结构化存储实现为【DB】 模式");
			defaultEntityAttachmentContext = entityAttachmentContext;
		}else if(UnstructureConstant.STORAGE_ADDRESS_TYPE_FILE.equalsIgnoreCase(storageType)){
			if (LOG.isInfoEnabled()) LOG.info("当前非结构化存储实现为【FILE】 模式");
			defaultEntityAttachmentContext = fileAttachmentContext;
		}else if(UnstructureConstant.STORAGE_ADDRESS_TYPE_SFTP.equalsIgnoreCase(storageType)){
			if (LOG.isInfoEnabled()) LOG.info("当前非结构化存储实现为【SFTP】 模式");
			defaultEntityAttachmentContext = sftpAttachmentContext;
		}else {//other
			if (LOG.isInfoEnabled()) LOG.info("未指定非结构化存储实现，默认非结构化存储实现为【DB】 模式");
			defaultEntityAttachmentContext = entityAttachmentContext; 
		}
		return defaultEntityAttachmentContext;
	}
	
	/**
	 * Returns a one-element list holding the database context for any ids passed.
	 */
	private List<IEntityAttachmentContext> getServicesByClassIdAndTypeId(String clsIdResource, String typeIdResource) {
		List<IEntityAttachmentContext> attachmentContexts = new ArrayList<>();
		formatClassId(clsIdResource);
		formatTypeId(typeIdResource);
		
		attachmentContexts.add(entityAttachmentContext);
		
		return attachmentContexts;
	}
	
	/**
	 * Null becomes "*" and a leading "vo." is stripped, e.g. "vo.Order" becomes "Order"; any other
	 * value is returned as is.
	 */
	private String formatClassId(String clsIdResource) {
		String clsId;
		if(clsIdResource == null){
			clsId = ALL_CALSSID;
		} else if(clsIdResource.startsWith("vo.")){
			clsId = clsIdResource.substring("vo.".length(), clsIdResource.length());
		} else {
			clsId = clsIdResource;
		}
		return clsId;
	}
	
	/**
	 * Only null is replaced by "*"; unlike formatClassId, no prefix is removed.
	 */
	private String formatTypeId(String typeIdResource) {
		String typeId;
		if(typeIdResource == null){
			typeId = ALL_CALSSID;
		}else{
			typeId = typeIdResource;
		}
		return typeId;
	}

	
	
	/**
	 * 通过<业务数据ID(ywkey)>获取原始附件摘要集合.
	 * 不取附件详细信息(实体和目录信息).
	 * @param ywkey 业务数据ID(ywkey)
	 * @return 附件摘要集合
	 */
	public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey){
		// Like every delegating method below, this dereferences getDefaultService directly, so a
		// null default context raises NullPointerException here.
		return getDefaultService().getSummariesByYwkey(ywkey);
	}
	
	/**
	 * 通过<业务数据ID(ywkey)>获取原始附件集合.(取附件详细信息和摘要信息)
	 * @param ywkey 业务数据ID(ywkey)
	 * @return 原始附件集合
	 */
	public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey){
		return getDefaultService().getSummariesAndDetailsByYwkey(ywkey);
	}


	public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(String ywkey){
		return getDefaultService().getAllSummariesAndDetailsByYwkey(ywkey);
	}
	
	/**
	 * 通过<业务数据ID(ywkey)>获取原始附件集合.
	 * 注意事项:
	 * 此方法只是通过ywkey获取summary,未获取summary关联的detail信息
	 * @param ywkeys 业务数据ID(ywkey)
	 * @return 原始附件集合
	 */
	public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys){
		return getDefaultService().getSummariesByYwkeys(ywkeys);
	}
	
	/**
	 * 根据resId获取EntityAttachmentDetailVO
	 */
	public EntityAttachmentDetailVO getDetailByResId(String resId){
		return getDefaultService().getDetailByResId(resId);
	}
	
	/**
	 * 根据resId获取summary信息
	 */
	public EntityAttachmentSummaryVO getSummaryByResId(String resId){
		return getDefaultService().getSummaryByResId(resId);
	}

	public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId){
		return getDefaultService().getSummaryAndDetailByResId(resId);
	}
	
	/**
	 * 根据resId或ywkey 更新附件集合有效性为有效
	 */
	public void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId) {
		getDefaultService().updateSummaryFormalStatusByYwkeyOrResId(ywkeyOrResId);
	}
	
	/**
	 * 根据附件集合更新附件信息
	 */
	public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		getDefaultService().updateSummariesBySummaries(summaries);
	}

	/**
	 * 更新附件记录YWKEY
	 */
	public void updateSummaryYwkeyByResId(String resId, String ywkey) {
		getDefaultService().updateSummaryYwkeyByResId(resId, ywkey);
	}
	
	/**
	 * 根据 inputstream添加detail 并且返回resId
	 */
	public String addDetailWithInputStream(InputStream data){
		return getDefaultService().addDetailWithInputStream(data);
	}
	
	/**
	 * 获取附件InputStream
	 */
	public InputStream getDetailDataByResId(String resId){
		return getDefaultService().getDetailDataByResId(resId);
	}
	
	/**
	 * 根据<业务数据ID(ywkey)>删除附件.
	 * @param ywkey		业务数据ID(ywkey)
	 */
	public void deleteSummariesAndDetailsByYwkey(String ywkey){
		getDefaultService().deleteSummariesAndDetailsByYwkey(ywkey);
	}
	
	/**
	 * 根据resId删除附件.
	 */
	public void deleteSummaryAndDetailByResId(String resId){
		getDefaultService().deleteSummaryAndDetailByResId(resId);
	}
	
	/**
	 * 保存原始附件(临时附件)
	 */
	public String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		return getDefaultService().saveSummaryAndDetailTemp(attachmentSummaryVO);
	}
	
	/**
	 * 保存原始附件：保存附件内容detail和附件信息summary.
	 */
	public String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO){
		return getDefaultService().saveSummaryAndDetail(attachmentSummaryVO);
	}
	
	/**
	 * 保存原始附件：批量保存附件内容detail和附件信息summary
	 */
	public void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> attachmentSummaryVOs){
		getDefaultService().saveSummariesAndDetails(attachmentSummaryVOs);
	}

	
	@Override
	public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys) {

		// Uses the same backend chosen on first use as all the other delegating methods.
		return getDefaultService().getDetailsByYwkeys(ywkeys);
	}
}
