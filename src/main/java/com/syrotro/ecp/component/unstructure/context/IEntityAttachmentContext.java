package com.syrotro.ecp.component.unstructure.context;

import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.InputStream;
import java.util.List;

/**
 * 附件业务类接口
 */
public interface IEntityAttachmentContext {

    /**
     * 根据业务关键字查询附件摘要信息
     *
     * @param ywkey 业务关键字
     * @return 集合信息
     */
    public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey);
    /**
     * 根据业务关键字查询附件摘要信息和附件内容
     *
     * @param ywkey 业务关键字
     * @return 集合信息
     */
    public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey);
    /**
     * 根据业务关键字查询所有附件摘要信息和附件内容
     *
     * @param ywkey 业务关键字
     * @return 集合信息
     */
    public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(String ywkey);

    /**
     * 根据业务关键字集合查询附件摘要信息
     * @param ywkeys 业务关键字集合
     * @return 摘要信息
     */
    public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys);

    /**
     * 根据业务关键字集合查询附件内容信息
     * @param ywkeys 业务关键字集合
     * @return 附件内容信息
     */
    public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys);

    /**
     * 根据资源唯一标识获取附件内容
     *
     * @param resId 资源唯一标识
     * @return EntityAttachmentDetailVO 附件内容
     */
    public EntityAttachmentDetailVO getDetailByResId(String resId);

    /**
     * 根据资源编号查询附件摘要信息
     *
     * @param resId 资源编号
     * @return EntityAttachmentSummaryVO 摘要信息
     */
    public EntityAttachmentSummaryVO getSummaryByResId(String resId);

    /**
     * 根据资源编号查询附件摘要信息和附件内容
     * @param resId 资源编号
     * @return 摘要信息和附件内容
     */
    public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId);
    /**
     * 根据业务关键字删除摘要和明细信息
     *
     * @param ywkey 业务关键字
     */
    public void deleteSummariesAndDetailsByYwkey(String ywkey);

    /**
     * 删除临时附件数据
     */
    public void deleteSummariesAndDetailsTemp();
    /**
     * 根据 资源编号删除附件信息
     *
     * @param resId 资源编号
     */
    public void deleteSummaryAndDetailByResId(String resId);

    /**
     * 以正式状态保存摘要与明细
     *
     * @param summary 摘要
     * @return String 摘要信息的ID主键
     */
    public String saveSummaryAndDetail(EntityAttachmentSummaryVO summary);
    /**
     * 以临时状态保存摘要与明细
     * @param summary 摘要
     * @return String 摘要信息的ID主键
     */
    public String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO summary);
    /**
     * 根据业务关键字或资源编号修改状态为【正式】
     *
     * @param key 业务关键字或资源编号
     */
    public void updateSummaryFormalStatusByYwkeyOrResId(String key);
    /**
     * 批量更新附件摘要信息
     *
     * @param list 摘要信息集合
     */
    public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> list);
    /**
     * 根据资源编号修改附件摘要的业务关键字
     *
     * @param resId 资源编号
     * @param ywkey 业务关键字
     */
    public void updateSummaryYwkeyByResId(String resId, String ywkey);

    /**
     * 根据原来的ywkey更新所有关联数据的ywkey值
     *
     * @param newywkey 新ywkey
     * @param oldywkey 旧ywkey
     */
    public void updateSummaryYwkeyByOldkey(String newywkey, String oldywkey);
    /**
     * 根据数据流返回附件的ID
     * 
     * @param in 输入流
     * @return String 附件摘要的ID
     */
    public String addDetailWithInputStream(InputStream in);
    /**
     * 根据附件唯一标识，获取附件数据流
     * 
     * @param resId 附件唯一标识
     * @return InputStream 数据流
     */
    public InputStream getDetailDataByResId(String resId);

    /**
     * 以正式状态保存附件摘要和附件数据
     *
     * @param newSummaryVOs 附件摘要信息和附件明细信息
     */
    public void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> newSummaryVOs);
    /**
     * 根据某个摘要信息和附件内容，向磁盘或库中添加文件
     *
     * @param summary 摘要信息
     * @param detail 附件内容信息
     * @return 附件存放路径
     */
    public String addDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail);

    /**
     * 根据某个摘要信息和附件内容，向磁盘或库中更新新的文件
     *
     * @param summary 摘要信息
     * @param detail 附件内容信息
     * @return 附件存放路径
     */
    public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail);

    /**
     * 以正式状态保存附件摘要
     *
     * @param summary 摘要
     * @return String 摘要信息的ID主键
     */
    public String saveSummary(EntityAttachmentSummaryVO summary);
    /**
     * 以临时状态保存附件摘要
     *
     * @param summary 摘要
     * @return String 摘要信息的ID主键
     */
    public String saveSummaryTemp(EntityAttachmentSummaryVO summary);
    /**
     * 获取当前的附件存放地址信息（作为附件存放地址的标识）
     * 
     * @return String 附件存放地址信息
     */
    public String getStorageAddressType();

    /**
     * 批量删除附件签收明细信息
     * 
     * @param summaries 附件签收摘要信息
     */
    public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries);
    /**
     * 删除附件明细信息
     * 
     * @param summary 附件签收摘要信息
     */
    public void deleteDetailBySummary(EntityAttachmentSummaryVO summary);
    
    /**
     * 以资源标识 删除摘要信息
     * 
     * @param resId 摘要标识
     */
    public void deleteSummaryByResId(String resId);

    /**
     * 删除业务附件
     * 
     * @param ywkey 业务标识
     */
    public void deleteSummariesByYwkey(String ywkey);

    /**
     * 以资源标识 拷贝摘要和明细信息
     * 
     * @param resId 摘要标识
     * 
     * @return String 返回摘要标识
     */
    public String copyByResId(String resId);
    
    /**
     * 根据原ResId赋值为新ResId
     * 
     * @param oldResId 原摘要标识
     * @param newResId 新摘要标识
     */
    public void copyByResId(String oldResId, String newResId);

    
    /**
     * 根据原ywkey赋值为新ywkey
     */
    public void copyByYwkey(String oldYwkey, String newYwkey);
    /**
     * 所有资源释放
     */
    public void close();
    
}
