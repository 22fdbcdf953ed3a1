package com.syrotro.ecp.component.unstructure.context;

import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.List;

/**
 * 附件关联信息类接口
 * 
 */
public interface IAttachmentReferenceContext {
    
    /**
     * 根据摘要标识查询摘要关联信息
     * @param resid 摘要标识
     * @return 摘要关联信息列表
     */
    public List<EntityAttachmentReferenceVO> getAttachmentReferenceByResId(List<String> resid);
    
    /**
     * 根据源文件标识查询摘要关联信息
     * @param refid 源文件标识
     * @return 摘要关联信息列表
     */
    public List<EntityAttachmentReferenceVO> getAttachmentReferenceByRefId(List<String> refid);
    
    /**
     * 根据摘要标识删除摘要关联信息
     * @param resid 摘要标识
     */
    public void deletetAttachmentReferenceByResId(List<String> resid);
    
    /**
     * 根据源文件标识删除摘要关联信息
     * @param refid 源文件标识
     */
    public void deleteAttachmentReferenceByRefId(List<String> refid);
    
    /**
     * 根据原来的ywkey更新所有关联数据的ywkey值
     *
     * @param newywkey 新ywkey
     * @param oldywkey 旧ywkey
     * @return 更新的件数
     */
    int updateReferenceYwkeyByOldkey(String newywkey, String oldywkey);
    /**
     * 根据要拷贝的附件的resId拷贝附件
     * @param newywkey 业务数据主键
     * @param resIds 旧附件标识，可以为多个
     * @return 新的附件标识
     */
    String copyAttachmentReferenceByResId(String newywkey,String[] resIds);
}
