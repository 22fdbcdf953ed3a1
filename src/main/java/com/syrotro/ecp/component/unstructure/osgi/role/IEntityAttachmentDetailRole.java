package com.syrotro.ecp.component.unstructure.osgi.role;

import com.syrotro.ecp.component.unstructure.osgi.dao.IEntityAttachmentDetailDao;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;

import java.util.List;

/**
 * getEntityDao exposes the DAO, whose ywkey and status deletes select details through their
 * summary rows. Run them before the summary deletes in IEntityAttachmentSummaryRole, or the
 * details are no longer matched.
 */
public interface IEntityAttachmentDetailRole{
	
	/**
	 * 获取Dao对象
	 * @return
	 */
	public IEntityAttachmentDetailDao getEntityDao();
	
	/**
	 * 根据附件ResId获取附件元数据详细信息
	 * @param resId
	 * @return
	 */
	OsgiEntityAttachmentDetail getEntityAttachmentDetailByResId(String resId);
	
	/**
	 * 根据业务key获取附件元数据详细信息
	 * @param ywkey
	 * @return
	 */
	List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(String ywkey);
	
	/**
	 * 根据业务key获取附件元数据详细信息
	 * @param ywkeys
	 * @return
	 */
	List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(List<String> ywkeys);
	
	/**
	 * 根据状态删除附件元数据详细信息
	 * @param status
	 */
	void deleteEntityAttachmentDetailsByStatus(int status);
	
	/**
	 * 根据业务key删除附件元数据详细信息
	 * @param ywkey
	 */
	void deleteEntityAttachmentDetailsByYwkey(String ywkey);
	
	/**
	 * 根据业务key删除附件元数据详细信息
	 * @param ywkeys
	 */
	void deleteEntityAttachmentDetailsByYwkeys(List<String> ywkeys);
	
	/**
	 * 根据附件ResId删除附件元数据详细信息
	 * @param ResId
	 */
	void deleteEntityAttachmentDetailByResId(String ResId);
}
