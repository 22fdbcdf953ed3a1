/*
 * Converts attachment detail records between the persistence model and the value object, one at a
 * time or as a list. Going to the VO, a failed id read drops the record, and a server-wrapped Blob
 * is unwrapped by reflection to its driver object. Going to the PO, a VO that names a file gets
 * that file's contents as its Blob in place of its data field.
 */
package com.syrotro.ecp.component.unstructure.transfer;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hibernate.engine.jdbc.BlobProxy;
import org.hibernate.engine.jdbc.SerializableBlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityAttachmentDetailTransfer {

	private static final Logger LOG = LoggerFactory.getLogger(EntityAttachmentDetailTransfer.class);
	
	public EntityAttachmentDetailVO toVO(EntityAttachmentDetail po){
		if(po == null)
			return null;
		EntityAttachmentDetailVO vo = new EntityAttachmentDetailVO();
		String gid = null;
		// If reading the id throws, the message is logged and the whole record becomes null rather
		// than a VO without an id.
		try {
			gid = po.getId();
		} catch (Exception e) {
			if(LOG.isErrorEnabled())
				LOG.error(e.getMessage());
			return null;
		}
		vo.setId(gid);
		vo.setData(po.getData());
		// WebLogic下通过代理的处理器取出底层厂商Blob对象
		if(vo.getData() != null && vo.getData().toString().contains("weblogic.jdbc.wrapper.Blob")){
			try {
			// Reads the handler field h declared on the data class's superclass, takes the Blob
			// wrapped by the Hibernate proxy and calls its getVendorObj; any failure is only
			// logged, and the VO keeps the Blob copied from the PO.
			Field h = vo.getData().getClass().getSuperclass().getDeclaredField("h");
			h.setAccessible(true);
			SerializableBlobProxy proxy = (SerializableBlobProxy) h.get(vo.getData());
			Blob wrapped = proxy.getWrappedBlob();
			Method method = wrapped.getClass().getMethod("getVendorObj");
			
			vo.setData((Blob) method.invoke(wrapped));
			} catch (Exception e) {
				if(LOG.isErrorEnabled())
					LOG.error(e.getMessage());
			}
		}
		vo.setExternalId(po.getExternalId());
		vo.setLastModified(po.getLastModified());
		vo.setLength(po.getLength());
		return vo;
	}
	
	/**
	 * Keeps size and order; null elements and records whose id read failed become null entries.
	 */
	public List<EntityAttachmentDetailVO> toVO(List<EntityAttachmentDetail> pos){
		if(pos == null)
			return null;
		List<EntityAttachmentDetailVO> list = new ArrayList<EntityAttachmentDetailVO> ();
		for(EntityAttachmentDetail po:pos){
			list.add(toVO(po));
		}
		return list;
	}
	
	public EntityAttachmentDetail toPO(EntityAttachmentDetailVO vo){
		if(vo == null)
			return null;
		EntityAttachmentDetail po = new EntityAttachmentDetail();
		// A non-null file takes priority, and the VO's data field is then ignored.
		if(vo.getFile() == null)
			po.setData(vo.getData());
		else {
			// The whole file is read into memory; if it cannot be read, the error is logged and
			// an IllegalStateException is thrown.
			try (FileInputStream inStream = new FileInputStream(vo.getFile())) {
				po.setData(BlobProxy.generateProxy(IOUtils.toByteArray(inStream)));
			} catch (Exception ex) {
				if(LOG.isErrorEnabled())
					LOG.error("给定的附件文件无法读取", ex);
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
