/*
 * Converts attachment detail entities to value objects and back. Entity to VO copies the id, data,
 * external id, last-modified time and length. It returns null for a null input or when reading the
 * id throws. The list form maps each element in turn. VO to entity takes the binary data directly,
 * or, when a file is set, reads the whole file into memory and wraps the bytes as a Hibernate
 * Blob.
 */
package com.syrotro.ecp.component.unstructure.osgi.transfer;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hibernate.engine.jdbc.BlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityAttachmentDetailTransfer {
	private static final Logger LOG = LoggerFactory.getLogger(EntityAttachmentDetailTransfer.class);

	public EntityAttachmentDetailVO toVO(OsgiEntityAttachmentDetail po) {
		if (po == null)
			return null;

		EntityAttachmentDetailVO vo = new EntityAttachmentDetailVO();
		String gid = null;
		// If reading the id throws, the error message is logged and the whole conversion gives up
		// with null.
		try {
			gid = po.getId();
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error(e.getMessage());
			}
			return null;
		}

		vo.setId(gid);
		vo.setData(po.getData());
		vo.setExternalId(po.getExternalId());
		vo.setLastModified(po.getLastModified());
		vo.setLength(po.getLength());

		return vo;
	}

	public List<EntityAttachmentDetailVO> toVO(List<OsgiEntityAttachmentDetail> pos) {
		if (pos == null) {
			return null;
		}

		List<EntityAttachmentDetailVO> list = new ArrayList<EntityAttachmentDetailVO>();

		for (OsgiEntityAttachmentDetail po : pos) {
			// Null results stay in place, so the output has the same size and order as the input.
			list.add(this.toVO(po));
		}

		return list;
	}

	public OsgiEntityAttachmentDetail toPO(EntityAttachmentDetailVO vo) {
		if (vo == null)
			return null;
		OsgiEntityAttachmentDetail po = new OsgiEntityAttachmentDetail();

		if (vo.getFile() == null) {
			// With no file set, the VO's data is passed through unchanged.
			po.setData(vo.getData());
		} else {
			// The whole file is read into a byte array, so memory use grows with file size.
			// Try-with-resources closes the stream, and any read failure becomes an
			// IllegalStateException that carries the file and the cause.
			try (FileInputStream inStream = new FileInputStream(vo.getFile())) {
				po.setData(BlobProxy.generateProxy(IOUtils.toByteArray(inStream)));
			} catch (Exception ex) {
				if (LOG.isErrorEnabled()) {
					LOG.error("给定的附件文件无法读取", ex);
				}
				throw new IllegalStateException("Attachment file cannot be read: " + vo.getFile(), ex);
			}
		}

		po.setExternalId(vo.getExternalId());
		po.setId(vo.getId());
		po.setLastModified(vo.getLastModified());
		po.setLength(vo.getLength());

		return po;
	}
}
