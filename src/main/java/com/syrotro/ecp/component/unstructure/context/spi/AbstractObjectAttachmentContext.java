/*
 * Handles attachment content for stores that keep each file as an object under an id, leaving the
 * actual write, read and delete to subclass hooks. A summary's storage address links it to its
 * object: it must contain the subclass's type string followed by a colon, and the object id runs
 * from there to the next "|". Reads turn the fetched stream into a Blob-backed detail, and writes
 * take the stream from the detail's Blob or else its file. Deletes first consult the attachment
 * reference context, and copying fetches the content, writes it again and saves the summary under
 * a fresh UUID resId.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.EcpI18nUtilProxy;
import com.syrotro.ecp.component.unstructure.exception.DownloadFailRunTimeException;
import com.syrotro.ecp.component.unstructure.exception.FileNullException;
import com.syrotro.ecp.component.unstructure.exception.NotMatchTypeRuntimeException;
import com.syrotro.ecp.component.unstructure.exception.UploadFailRunTimeException;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.engine.jdbc.BlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件类附件上下文操作
 *
 */
public abstract class AbstractObjectAttachmentContext extends AbstractAttachmentContext {

    /**
     * 年月 如201302
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");

    /**
     * 工程日志
     */
    private static final Logger LOG = LoggerFactory.getLogger(AbstractObjectAttachmentContext.class);

    /**
     * 写对象到某种存储空间
     *
     * @param in 输入流
     * @param summary
     * @return String
     */
    protected abstract String writeObject(InputStream in, EntityAttachmentSummaryVO summary);

    /**
     * 获取某种存储空间对象
     *
     * @param objId 对象ID
     * @return InputStream 对象输入流
     */
    protected abstract InputStream getObject(String objId);

    /**
     * 获取将对象写到某种存储空间时成功提示信息
     *
     */
    protected abstract String getWriteObjectSuccessInfo();

    /**
     * 获取将对象写到某种存储空间时失败提示信息
     *
     */
    protected abstract String getWriteObjectFailInfo();

    /**
     * 是将对象写到某种存储空间时提示信息
     *
     */
    protected abstract String getWritePathInfo();

    /**
     * 删除某种存储空间对象
     *
     * @param objectId 对象ID
     */
    protected abstract boolean deleteObject(String objectId);

    /**
     * "根据资源编号查询文件内容信息"．
     *
     * @param resId 资源编号
     * @return EntityAttachmentDetailVO 返回附件内容对象
     */
    @Override
    public EntityAttachmentDetailVO getDetailByResId(String resId) {
        // The summary is looked up first; if that gives null, getDetailBySummary returns null
        // rather than throwing.
        EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
        return getDetailBySummary(summary);
    }

    /**
     * 根据资源编号集合 查询文件内容信息集合"．
     *
     * @param summaries 摘要信息集合
     * @return List 返回附件内容对象集合
     */
    @Override
    public List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {

        List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();

        // Null or empty input gives an empty list. Summaries whose detail resolves to null are
        // left out, so the result can be shorter than the input.
        if (summaries != null && !summaries.isEmpty()) {
            for (EntityAttachmentSummaryVO summary : summaries) {
                EntityAttachmentDetailVO detail = getDetailBySummary(summary);
                if (detail != null) {
                    details.add(detail);
                }
            }
        }
        return details;
    }

    /**
     * 根据摘要信息获取内容信息
     *
     * @param summary 摘要
     * @return 返回文件内容对象
     */
    @Override
    public EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary) {

        EntityAttachmentDetailVO detail = null;

        if (summary != null) {
            String storageAddress = summary.getStorageAddress();

            if (StringUtil.isNotEmptyString(storageAddress)) {
                // The address only has to contain the type string somewhere, e.g. "ATM:abc|..."
                // matches type "ATM". An address for another store type throws
                // NotMatchTypeRuntimeException instead of returning null.
                if (storageAddress.indexOf(getStorageAddressType()) > -1) {
                    detail = getDetailData(summary);
                } else {
                    throw new NotMatchTypeRuntimeException(storageAddress);
                }
            } else {
                // An empty storage address means nothing was stored, so null is returned and the
                // case is only logged.
                if (LOG.isInfoEnabled()) {
                    LOG.info("文件存放路径为空,不返回附件明细信息！");
                }
            }
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info("附件摘要信息为空,不返回附件明细信息！");
            }
        }
        return detail;
    }

    /**
     * 批量删除附件明细信息
     *
     * @param summaries 附件签收摘要信息
     */
    @Override
    public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
        if (summaries != null && !summaries.isEmpty()) {
            for (EntityAttachmentSummaryVO summary : summaries) {
                deleteDetailBySummary(summary);
            }
        }
    }

    /**
     * 删除临时附件详细信息 
     *
     */
    @Override
    public void deleteDetailsTemp() {
    }
    
    /**
     * 删除附件明细信息
     *
     * @param summary 附件签收摘要信息
     */
    @Override
    public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
        if (summary != null) {
            // References are looked up by this single resId, and the list returned is expected to
            // be non-null.
            List<String> resIds = new ArrayList<String>();
            resIds.add(summary.getResId());
            List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
            if(attachmentReference.size() > 0){
                // The stored object is deleted when no references exist, or when the summary's
                // ywkey is the marker DELETE_ATTACHMENT_REFERENCE_FLAG and exactly one reference
                // is left. In every other case deleteAttachmentReference handles it instead of
                // this method deleting the object directly.
                if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size() == 1){
                    deleteObject(summary);
                }else{
                    deleteAttachmentReference(attachmentReference, summary);
                }
            }else{
                deleteObject(summary);
            }
        }
    }
    
    /**
     * 根据某个摘要信息和附件内容向磁盘或库中添加文件
     *
     * @param summary 摘要信息
     * @param detail 附件内容
     * @return 附件存放路径
     */
    @Override
    public String addDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
        try {
            // Content comes from summary.getAttachmentDetailVO(). Every failure, including the
            // EcpRuntimeException for a missing detail and the FileNullException for a missing
            // stream, is wrapped in UploadFailRunTimeException with the storage type.
            return writObject(summary);
        } catch (Exception e) {
            throw new UploadFailRunTimeException(getStorageAddressType(), e);
        }
    }

    /**
     * 根据某个摘要信息和附件内容向磁盘或库中更新新的文件
     *
     * @param summary 摘要信息
     * @param detail 附件内容
     * @return 附件存放路径
     */
    @Override
    public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
        List<String> resIds = new ArrayList<String>();
        resIds.add(summary.getResId());
        List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
        // Existing references for this resId are updated before the write, and the write still
        // runs when there are none.
        if(attachmentReference.size() > 0){
            updateAttachmentReference(summary, attachmentReference);
        }
        try {
            return writObject(summary);
        } catch (Exception e) {
            throw new UploadFailRunTimeException(getStorageAddressType(), e);
        }
    }
    
    /**
     * 以资源编号 拷贝摘要与明细
     *
     * @param summary 摘要
     * @return 新的资源编号
     */
    @Override
    public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
        
        // The new resId is chosen up front but only assigned to the summary after the content
        // copy, because the download below still needs the old resId.
        String newResId = UUID.randomUUID().toString();
        if (LOG.isInfoEnabled()) {
            LOG.info("根据资源编号["+summary.getResId()+"]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
        }
        
        // The content is read back from storage under the old resId. A null result (no summary or
        // an empty address) stops the copy with UnsupportedOperationException.
        EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
        if(detail != null){
            try {
                // The detail is attached to the summary before writeObject because the ATM
                // subclass reads the file size from summary.getAttachmentDetailVO(). The resulting
                // id is merged into the storage address as "<type>:<id>" by handleStorageAddress.
                if (detail.getData() != null) {
                    summary.setAttachmentDetailVO(detail);
                    String objectId = writeObject(detail.getData().getBinaryStream(), summary);
                    summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + objectId));
                    if (LOG.isInfoEnabled()) {
                        LOG.info(getWriteObjectSuccessInfo());
                    }
                } else {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(getWriteObjectFailInfo());
                    }
                }
            } catch (Exception e) {
                throw new UploadFailRunTimeException(getStorageAddressType(), e);
            }            
        }else{
            throw new UnsupportedOperationException("该资源编号["+summary.getResId()+"]没有对应附件,不支持拷贝操作.");
        }
        summary.setResId(newResId);
        // The passed summary itself is changed (detail, address and resId) and is persisted as a
        // new record through the summary role's DAO.
        getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary)); 
        
        if (LOG.isInfoEnabled()) {
            LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
        }
        return newResId;
    }


    /**
     * 生成对象存放目录前缀,格式为 201302_
     *
     * @param summary 摘要信息
     * @return 存放目录前缀，格式为 201302_
     */
    public String generateStorageDir(EntityAttachmentSummaryVO summary) {
        Date date = summary.getAddtime();
        // A missing add time is set to now on the summary itself, so later calls on the same
        // summary see the same month.
        if (date == null) {
            summary.setAddtime(new Date());
        }
        // 文件存放路径
        String storageDir;
        // SimpleDateFormat is not thread-safe and SDF is shared by all instances, so formatting is
        // serialized on it. The result is the yyyyMM month followed by "_".
        synchronized (SDF) {
            storageDir = SDF.format(summary.getAddtime()) + "_";
        }
        return storageDir;
    }

    /**
     * 生产对象ID
     *
     * @param summary 摘要信息
     * @return 对象ID，格式为 201302_文件ID_文件名.文件类型名
     */
    public String generateObjectId(EntityAttachmentSummaryVO summary) {
        String resId = summary.getResId();
        String title = summary.getTitle();
        // Both resId and title are required because they form the name. Blank values throw
        // EcpRuntimeException with codes E0212.0302 and E0212.0303.
        if (StringUtil.isEmpty(resId)) {
            throw new EcpRuntimeException("E0212.0302", EcpI18nUtilProxy.localizedString("E0212.0302", "附件摘要需填写ResId"));
        }
        if (StringUtil.isEmpty(title)) {
            throw new EcpRuntimeException("E0212.0303", EcpI18nUtilProxy.localizedString("E0212.0303", "附件摘要需填写Title"));
        }
        String absDir = generateStorageDir(summary);
        String newFileName = resId + "_" + title;
        // The extension is added only when btype has non-blank text. For example, resId "r1",
        // title "report" and btype "pdf" give "<yyyyMM>_r1_report.pdf", and a blank btype gives
        // "<yyyyMM>_r1_report".
        if(!StringUtil.isNullOrTrimEmptyString(summary.getBtype())){
            newFileName = newFileName + "." + summary.getBtype();            
        }
        return absDir + newFileName;
    }


    private String writObject(EntityAttachmentSummaryVO summary) throws SQLException, IOException {
        InputStream in = null;
        EntityAttachmentDetailVO detail = summary.getAttachmentDetailVO();
        // The detail must be attached to the summary, because it is the only source of the stream.
        if (detail == null) {
            throw new EcpRuntimeException("E0212.0304", EcpI18nUtilProxy.localizedString("E0212.0304", "EntityAttachmentSummaryVO中的detail不能为null"));
        }
        // Blob data takes priority over the file. With neither, the missing stream is logged with
        // the subclass's path text and FileNullException is thrown.
        if (detail.getData() != null) {
            in = detail.getData().getBinaryStream();
        } else {
            if (detail.getFile() != null) {
                in = new FileInputStream(detail.getFile());
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("因为附件明细数据流为空不能上传到%s！待上传文件存放路径为：[ %s ]", getStorageAddressType(), getWritePathInfo()));
                }
                throw new FileNullException();
            }
        }
        // Returns the id the subclass reports for the written object.
        return writeObject(in, summary);
    }

    /**
     * 从摘要对象里获取对象ID
     *
     * @param summary 摘要信息
     * @return 对象ID,即存放地址中类型标识加冒号之后、"|"之前的部分
     */
    private String getObjectIdFromSummary(EntityAttachmentSummaryVO summary) {
        // 获取附件存放路径
        String storageAddress = summary.getStorageAddress();
        // The id starts just after the first "<type>:" in the address and ends at the next "|",
        // which must be present. For example, "ATM:abc123|rest" gives "abc123".
        int objectIndex = storageAddress.indexOf(getStorageAddressType()) + (getStorageAddressType() + ":").length();

        return summary.getStorageAddress().substring(objectIndex, storageAddress.indexOf("|", objectIndex));
    }

    /**
     * 将文件转换为文件内容对象
     *
     * @param summary 摘要信息
     * @return 文件内容对象
     */
    private EntityAttachmentDetailVO getDetailData(EntityAttachmentSummaryVO summary) {
        // 获取文件Id
        String objectId = getObjectIdFromSummary(summary);

        // 获取文件输入流
        InputStream stream = getObject(objectId);
        // The Blob is built from the stream with the summary's recorded size (bsize), not from a
        // count of bytes read, and its length is then copied into the detail.
        long contentLength = summary.getBsize();
        // 将文件流转换为Blob对象
        Blob data = getObjectBlob(stream, contentLength);
        EntityAttachmentDetailVO detail = new EntityAttachmentDetailVO();
        detail.setId(summary.getResId());//设置文件ID
        try {
            // An SQLException while reading the Blob length becomes DownloadFailRunTimeException.
            detail.setLength(data.length());
        } catch (SQLException e) {
            throw new DownloadFailRunTimeException(getStorageAddressType(), e);
        }
        // The file is cleared so consumers read the content only through the Blob.
        detail.setFile(null);
        detail.setData(data);
        return detail;
    }

    /**
     * 将文件流转换为Blob对象
     *
     * @param ins 输入流
     * @param length 内容长度
     * @return Blob对象
     */
    private Blob getObjectBlob(InputStream ins, long length) {
        // Hibernate's BlobProxy wraps the stream without reading it up front.
        return BlobProxy.generateProxy(ins, length);
    }

    /**
     * 根据摘要对象删除对象
     *
     * @param summary 摘要信息
     */
    private void deleteObject(EntityAttachmentSummaryVO summary) {
        // 获取附件存放路径
        String storageAddress = summary.getStorageAddress();
        // 附件存放路径非空表示数据库已经存储附件信息
        if (StringUtil.isNotEmptyString(storageAddress)) {
            // 获取对象ID
            String objectId = getObjectIdFromSummary(summary);
            // 获取对象ID非空表示附件存在资源里
            if (StringUtil.isNotEmptyString(objectId) && objectId.length() > 0) {
                // This is reached only when the address is non-empty and yields a non-empty id.
                deleteObject(objectId);
            }
        }
    }
}
