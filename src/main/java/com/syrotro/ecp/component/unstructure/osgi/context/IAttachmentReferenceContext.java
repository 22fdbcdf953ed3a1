package com.syrotro.ecp.component.unstructure.osgi.context;

import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.List;

/**
 * Reads and deletes attachment reference relations in batches, keyed by lists of resource ids or
 * reference ids, and rewrites or copies them under a new YWKEY.
 */
public interface IAttachmentReferenceContext {
	/**
	 * 根据资源号获取附件引用关系
	 * @param resid 资源号
	 * @return   附件引用关系列表
	 */
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByResId(List<String> resid);

	/**根据引用Id获取附件引用关系
	 * @param refid 引用Id
	 * @return  附件引用关系列表
	 */
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByRefId(List<String> refid);
	/**
	 * 删除资源号对应的附件引用关系
	 * @param resid 资源号
	 */
	public void deletetAttachmentReferenceByResId(List<String> resid);
	/**
	 * 删除引用Id对应的附件引用关系
	 * @param refid 引用Id
	 */
	public void deleteAttachmentReferenceByRefId(List<String> refid);
	/**
	 * 根据老YWKEY更新为新YWKEY
	 * @param newYwkey  新YWKEY
	 * @param oldYwkey  老YWKEY
	 * @return  修改数量
	 */
	public int updateReferenceYwkeyByOldkey(String newYwkey,String oldYwkey);

	/**
	 * 拷贝资源对应的附件引用信息
	 * @param newYwkey  新YWKEY
	 * @param resIds   附件资源号列表
	 * @return  新的附件引用Id
	 */
	public String copyAttachmentReferenceByResId(String newYwkey,
			String[] resIds);

}
