/*
 * Stores attachment content in ATM through the client from ATMClientFactory, filling in the
 * storage hooks the abstract object context calls for upload, download and delete. Each operation
 * first builds an ATMContext. Whether the configured job type code, the default creator and the
 * login token go into that context depends only on whether the inherited storageSource holds text.
 * Later downloads and deletes read the id that ATM returned back out of the summary's storage
 * address.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.comtop.atm.client.ATMClientFactory;
import com.comtop.atm.model.AttachmentDTO;
import com.syrotro.ecp.component.unstructure.atm.ATMContext;
import com.syrotro.ecp.component.unstructure.atm.LoginContextUtil;
import com.syrotro.ecp.component.unstructure.exception.DownloadFailRunTimeException;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 存放附件到ATM文档的实现类
 *
 */
@Transactional
public class ATMAttachmentContext extends AbstractObjectAttachmentContext {


	/**
	 * ATM作业类型编码
	 */
	private String jobTypeCode;

	/**
	 * 缺省创建人ID
	 */
	private String defaultCreatorId;
	/**
	 * 缺省创建人名称
	 */
	private String defaultCreatorName;

	@Override
	protected String writeObject(InputStream in, EntityAttachmentSummaryVO summary) {
		// The returned string is the id ATM assigns to the upload. The summary must already carry
		// its detail, since the file size is read from it, and the record's object id is the
		// summary's ywkey.
		ATMContext atmContext = getAtmContextForUpload(summary);
		EntityAttachmentDetailVO attachmentDetail = summary.getAttachmentDetailVO();
		AttachmentDTO attachment = new AttachmentDTO();
		attachment.setCreatorId(atmContext.getCreatorId());
		attachment.setCreatorName(atmContext.getCreatorName());
		attachment.setFileName(atmContext.getFileName());
		attachment.setFileType(atmContext.getFileType());
		attachment.setJobTypeCode(atmContext.getJobTypeCode());
		attachment.setObjectId(summary.getYwkey());
		attachment.setFileSize(attachmentDetail.getLength());
		return ATMClientFactory.getClient().uploadAttachmentFile(attachment, in);
	}

	/**
	 * 根据附件摘要信息构造上传用的ATM上下文
	 *
	 * @param summary
	 * @return ATMContext对象
	 */
	private ATMContext getAtmContextForUpload(EntityAttachmentSummaryVO summary) {
		// With storageSource set, the current login's token and the configured job type and
		// default creator go into the context; otherwise only the file name (the summary title)
		// and type (btype) are passed.
		ATMContext atmContext = null;
		String fileName = summary.getTitle();
		String fileType = summary.getBtype();
		if(StringUtils.hasText(this.storageSource)) {
			// 判断是否需要从存储中获取用户TOKEN信息
			ILoginContext context = LoginContextUtil.getLoginContext();
			String userToken = context.getTokenId();
			atmContext = ATMContext.createContext(fileName, fileType, jobTypeCode,
					defaultCreatorId, defaultCreatorName, userToken);
		} else {
			atmContext = ATMContext.createContext(fileName, fileType);
		}
		return atmContext;
	}

	@Override
	protected InputStream getObject(String objId) {
		// 根据附件存放路径（ID）和作业类型编码获取附件流
		ATMContext atmContext = getAtmContext();
		try {
			// An IOException from the download is rethrown unchecked as
			// DownloadFailRunTimeException, tagged with the storage type "ATM".
			return ATMClientFactory.getClient().downloadAttachment(objId, atmContext.getJobTypeCode());
		} catch (IOException e) {
			throw new DownloadFailRunTimeException(getStorageAddressType(), e);
		}
	}

	/**
	 * 根据设置构造ATM上下文
	 *
	 * @return ATMContext上下文对象
	 */
	private ATMContext getAtmContext() {
		ATMContext context = null;
		// This is the same switch used for uploads: the job type code is passed only when
		// storageSource has text, so reads and deletes follow the same rule as uploads.
		if (StringUtils.hasText(this.storageSource)) {
			context = ATMContext.createContext(jobTypeCode);
		} else {
			context = ATMContext.createContext();
		}
		return context;
	}

	@Override
	protected String getWriteObjectSuccessInfo() {
		return "文件成功上传到ATM";
	}

	@Override
	protected String getWriteObjectFailInfo() {
		return "文件上传ATM失败";
	}

	@Override
	protected String getWritePathInfo() {
		// ATM has no local path, so the base class's log message for a missing stream shows an
		// empty path.
		return "";
	}

	@Override
	protected boolean deleteObject(String objectId) {
		ATMContext context = getAtmContext();
		AttachmentDTO dto = new AttachmentDTO();
		dto.setAttachmentId(objectId);
		dto.setJobTypeCode(context.getJobTypeCode());
		// The client's boolean result is handed straight back to the base class.
		return ATMClientFactory.getClient().deleteAttachmentById(dto);
	}

	@Override
	public String getStorageAddressType() {
		// The base class looks for this text inside a summary's storage address to accept it, and
		// to find where the object id starts after "ATM:".
		return "ATM";
	}

	/**
     * 设置作业类型编码
     *
     * @param jobTypeCode 作业类型编码
     */
    public void setJobTypeCode(String jobTypeCode) {
        // The job type code is applied only when storageSource has text; otherwise the contexts
        // are built without it.
        this.jobTypeCode = jobTypeCode;
    }

    /**
     * 设置缺省的创建人ID
     *
     * @param defaultCreatorId 缺省的创建人ID
     */
    public void setDefaultCreatorId(String defaultCreatorId) {
        this.defaultCreatorId = defaultCreatorId;
    }

    /**
     * 设置缺省的创建人名称
     *
     * @param defaultCreatorName 缺省的创建人名称
     */
    public void setDefaultCreatorName(String defaultCreatorName) {
        this.defaultCreatorName = defaultCreatorName;
    }
}
