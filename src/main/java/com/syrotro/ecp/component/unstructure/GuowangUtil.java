/*
 * Resolves an attachment record whose external id starts with "ws~" by downloading its content
 * through AXIS2ClientUtil. It returns a new record carrying the bytes as a Blob; null input and
 * other ids yield null.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.yirong.ecm.client.webservice.common.DownloadMessageInfo;

import java.sql.Blob;

import javax.sql.rowset.serial.SerialBlob;

/**
 * @function：国网工具类
 */
public final class GuowangUtil {

	private final static IEcpLog LOG = EcpLogFactory.getLog(GuowangUtil.class);

	/**
	 * 国网外部ID前缀
	 */
	public final static String EXTERNALIDPREFIX_ATTACHMENTDETAIL_WS = "ws~";

	/**
	 * 单例模式
	 */
	public final static GuowangUtil INSTANCE = new GuowangUtil();

	private GuowangUtil() {

	}

	public EntityAttachmentDetailVO getResConent(EntityAttachmentDetailVO vo) {
		EntityAttachmentDetailVO detail = null;
		if (vo == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("传入的附件模型为空，直接返回.");
			}
			return detail;
		}
		String rawExternalId = vo.getExternalId();
		if (StringUtil.isNotEmptyString(rawExternalId) && rawExternalId.startsWith(EXTERNALIDPREFIX_ATTACHMENTDETAIL_WS)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("获取国网外部附件ID:" + rawExternalId + ",附件明细表ID为" + vo.getId());
			}
			// The prefix is used as a regex, but "~" is not special in regex, so "ws~123" becomes
			// "123".
			String externalId = rawExternalId.replaceFirst(EXTERNALIDPREFIX_ATTACHMENTDETAIL_WS, "");
			DownloadMessageInfo dInfo = AXIS2ClientUtil.INSTANCE.download(externalId);
			detail = new EntityAttachmentDetailVO();
			detail.setId(vo.getId());
			// The length is the downloaded byte count, and the content is returned only through
			// data, with file set to null.
			detail.setLength((long) dInfo.getDatahandler().length);
			detail.setFile(null);
			detail.setExternalId(vo.getExternalId());
			Blob bolb = null;
			try {
				// If SerialBlob construction fails, the failure is only logged and data is set to
				// null.
				bolb = new SerialBlob(dInfo.getDatahandler());
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("SerialBlob 初始化失敗.");
				}
			}
			detail.setData(bolb);
			if (LOG.isInfoEnabled()) {
				LOG.info("文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
			}
		} else {
			if (LOG.isInfoEnabled()) {
				LOG.info("传入的附件模型为空，直接返回.");
			}
		}
		return detail;
	}

}
