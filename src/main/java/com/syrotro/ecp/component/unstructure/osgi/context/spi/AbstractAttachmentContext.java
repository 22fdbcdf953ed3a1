/*
 * Coordinates attachment summaries, their content (details) and the reference links that let
 * another business key (refid) reuse a summary's resid. Lookups by ywkey merge the summaries
 * reached through references with those the ywkey owns. Content handling is left to subclasses
 * through the abstract detail methods and getStorageAddressType. Saves write the summary row, hand
 * the content to the subclass and then record the returned storage address on the summary. Several
 * updates and deletes consult the references first and then refuse, skip, or move a
 * still-referenced summary to the marker ywkey instead of deleting it. All methods share the
 * injected collaborators.
 */
package com.syrotro.ecp.component.unstructure.osgi.context.spi;

import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.osgi.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentSummary;
import com.syrotro.ecp.component.unstructure.osgi.role.IEntityAttachmentDetailRole;
import com.syrotro.ecp.component.unstructure.osgi.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.hibernate.engine.jdbc.BlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Each public call made through the Spring proxy runs in one transaction. A runtime exception
 * thrown from a method rolls back every row it wrote.
 */
@Transactional
public abstract class AbstractAttachmentContext implements IEntityAttachmentContext { 
	private static final Logger LOG = LoggerFactory.getLogger(AbstractAttachmentContext.class);
	
	/**
	 * This is the ywkey given to summaries that are detached from their business key but kept
	 * because references still point at them.
	 */
	static final String DELETE_TTACHMENT_REFERENCE_KEY = "DELETE_ATTACHMENT_REFERENCE_FLAG";
	/**
	 * This remark value makes the delete loops skip a summary.
	 */
	static final String DELETE_STOP_FLAG = "DELETE_STOP_FLAG";
	
	/**
	 * Source of the refid/resid links; every ywkey lookup asks it first, and the guarded updates
	 * and deletes query it by resid.
	 */
	private IAttachmentReferenceContext attachmentReferenceContext;
	
	/**
	 * Reads and writes summary rows, both through its query methods and through getEntityDao for
	 * plain saves, deletes and findOne.
	 */
	private IEntityAttachmentSummaryRole attachmentSummaryRole;
	
	private IEntityAttachmentDetailRole attachmentDetailRole;

	/**
	 * Collaborators arrive by setter injection, so a context built outside Spring must have its
	 * setters called before any method is used.
	 */
	@Autowired
	public void setAttachmentReferenceContext(IAttachmentReferenceContext attachmentReferenceContext) {
		this.attachmentReferenceContext = attachmentReferenceContext;
	}

	public IAttachmentReferenceContext getAttachmentReferenceContext() {
		return attachmentReferenceContext;
	}

	@Autowired
	public void setEntityAttachmentSummaryRole(IEntityAttachmentSummaryRole attachmentSummaryRole) {
		this.attachmentSummaryRole = attachmentSummaryRole;
	}
	
	public IEntityAttachmentSummaryRole getAttachmentSummaryRole() {
		return attachmentSummaryRole;
	}

	@Autowired
	public void setEntityAttachmentDetailRole(IEntityAttachmentDetailRole attachmentDetailRole) {
		this.attachmentDetailRole = attachmentDetailRole;
	}
	
	public IEntityAttachmentDetailRole getAttachmentDetailRole() {
		return attachmentDetailRole;
	}

	/**
	 * Summaries linked to the ywkey through references come first, then those whose own ywkey
	 * matches; a summary found both ways appears twice, since nothing removes duplicates.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey){
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		// The reference lookup takes a list, so the single key is wrapped in one.
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByRefId(ywkeys);
		
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		// The resid query runs only when references exist, so it is never given an empty list.
		if(attachmentReference.size() > 0){
			List<String> resIds = new ArrayList<String>();
			for(EntityAttachmentReferenceVO ref:attachmentReference){
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole.getAttachmentSummaryByResIds(resIds)));
		}
		
		summaries.addAll(transfer.toVO(attachmentSummaryRole.getEntityAttachmentSummariesByYwkey(ywkey)));
		
		return summaries;
	}
	
	/**
	 * Uses the same two-step merge as getSummariesByYwkey, then the subclass loads the content for
	 * all summaries in one call and each piece is paired by id.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey) {
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByRefId(ywkeys);
		
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if(attachmentReference.size() > 0){
			List<String> resIds = new ArrayList<String>();
			for(EntityAttachmentReferenceVO ref:attachmentReference){
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole.getAttachmentSummaryByResIds(resIds)));
		}
		
		summaries.addAll(transfer.toVO(attachmentSummaryRole.getEntityAttachmentSummariesByYwkey(ywkey)));
		
		// A detail is matched to its summary when the detail id equals the summary resId. A
		// summary without a match gets a null detail.
		List<EntityAttachmentDetailVO> details = this.getDetailsBySummaries(summaries);
		if (details != null && !details.isEmpty()) {
			Map<String, EntityAttachmentDetailVO> map = new HashMap<String, EntityAttachmentDetailVO>();
			for (EntityAttachmentDetailVO detail : details) {
				// If two details share an id, the later one wins.
				map.put(detail.getId(), detail);
			}
			for (EntityAttachmentSummaryVO summary : summaries) {
				summary.setAttachmentDetailVO(map.get(summary.getResId()));
			}
		}
		return summaries;
	}

	/**
	 * Uses the multi-key lookup, so references and owned summaries of every key in the list feed
	 * the subclass.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys) {
		List<EntityAttachmentSummaryVO> summaries = this.getSummariesByYwkeys(ywkeys);
		
		return this.getDetailsBySummaries(summaries);
	}
	
	public abstract List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries);

	/**
	 * Merges like getSummariesAndDetailsByYwkey, but the owned summaries come straight from the
	 * entity DAO query with the one-key list rather than from the role's ywkey method.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(
			String ywkey) {
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByRefId(ywkeys);
		
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if(attachmentReference.size() > 0){
			List<String> resIds = new ArrayList<String>();
			for(EntityAttachmentReferenceVO ref:attachmentReference){
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole.getAttachmentSummaryByResIds(resIds)));
		}
		
		summaries.addAll(transfer.toVO(attachmentSummaryRole.getEntityDao().getEntityAttachmentSummariesByYwkey(ywkeys)));
		
		// Unlike getSummariesAndDetailsByYwkey, the details list is used without a null check.
		List<EntityAttachmentDetailVO> details = this.getDetailsBySummaries(summaries);
		Map<String, EntityAttachmentDetailVO> map = new HashMap<String, EntityAttachmentDetailVO>();
		for (EntityAttachmentDetailVO detail : details) {
			map.put(detail.getId(), detail);
		}
		for (EntityAttachmentSummaryVO summary : summaries) {
			summary.setAttachmentDetailVO(map.get(summary.getResId()));
		}
		return summaries;
	}

	/**
	 * List form of getSummariesByYwkey; the references of every key in the list are followed.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys) {
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByRefId(ywkeys);
		
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if(attachmentReference.size() > 0){
			List<String> resIds = new ArrayList<String>();
			for(EntityAttachmentReferenceVO ref:attachmentReference){
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole.getAttachmentSummaryByResIds(resIds)));
		}
		
		summaries.addAll(transfer.toVO(attachmentSummaryRole.getEntityAttachmentSummariesByYwkeys(ywkeys)));
		
		return summaries;
	}

	public abstract EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary);
	
	/**
	 * A null or empty resId returns null without a query; a resId with no row also returns null.
	 * Both cases log at info level.
	 */
	@Override
	public EntityAttachmentSummaryVO getSummaryByResId(String resId) {
		if (StringUtil.isEmptyString(resId)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("查询资源编号为 空,不返回附件摘要信息！");
			}
			return null;
		}
		OsgiEntityAttachmentSummary po = attachmentSummaryRole.getAttachmentSummaryByResId(resId);
		if(po==null){
			if (LOG.isInfoEnabled()) {
				LOG.info("根据资源编号 ["+ resId +"] 无法获取到附件摘要信息！");
			}
			return null;
		}
		return new EntityAttachmentSummaryTransfer().toVO(po);
	}
	
	@Override
	public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId) {
		if (StringUtil.isEmptyString(resId)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("查询资源编号为 空,不返回附件摘要信息！");
			}
			return null;
		}
		// The null check applies to the transferred result, so a missing row ends here and no
		// detail lookup is made.
		OsgiEntityAttachmentSummary attachmentSummaryPO = attachmentSummaryRole.getAttachmentSummaryByResId(resId);
		EntityAttachmentSummaryVO attachmentSummary = new EntityAttachmentSummaryTransfer().toVO(attachmentSummaryPO);
		if (attachmentSummary == null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("根据资源编号 [" + resId + "] 无法获取到附件摘要信息！");
			}
			return null;
		}
		// Reached only with a summary present; the detail fetched by the same resId is attached as
		// it comes back.
		EntityAttachmentDetailVO attachmentDetail = getDetailByResId(resId);
		
		attachmentSummary.setAttachmentDetailVO(attachmentDetail);
		
		return attachmentSummary;
	}

	/**
	 * Deletes content and summary rows for everything getSummariesAndDetailsByYwkey returns,
	 * including summaries reached through references. An empty ywkey does nothing.
	 */
	@Override
	public void deleteSummariesAndDetailsByYwkey(String ywkey) {
		if(StringUtil.isNotEmptyString(ywkey)){
			List<EntityAttachmentSummaryVO> summaries = this.getSummariesAndDetailsByYwkey(ywkey);
			for(EntityAttachmentSummaryVO attachmentSummaryVO:summaries){
				// A summary already flagged is left entirely alone, content included.
				if(DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())){
					LOG.info("该条记录已经标志为不可删除,继续下一条记录");
					continue;
				}
				deleteDetailBySummary(attachmentSummaryVO);
				// The flag is checked again because deleteDetailBySummary can change the remark.
				// deleteAttachmentReference sets DELETE_STOP_FLAG on a summary it moves to the
				// marker ywkey, and that summary row must then be kept.
				if (!DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())) {
					attachmentSummaryRole.deleteEntityAttachmentSummaryByResId(attachmentSummaryVO.getResId());
				}
			}
		}
	}
	
	/**
	 * The summary rows are never deleted here. With no summaries, only the references held by this
	 * ywkey are removed. Otherwise each summary is moved to the reference marker ywkey.
	 */
	@Override
	public void deleteSummariesByYwkey(String ywkey){
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<OsgiEntityAttachmentSummary> summaries = attachmentSummaryRole.getEntityAttachmentSummariesByYwkeys(ywkeys);
		if(summaries == null||summaries.isEmpty()){
			// No owned summaries means only the reference rows whose refid equals the ywkey are
			// removed.
			this.getAttachmentReferenceContext().deleteAttachmentReferenceByRefId(ywkeys);
		}else{
			for(OsgiEntityAttachmentSummary summary:summaries){
				summary.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
			}
			// All moved rows are saved in one call; their content and references stay.
			attachmentSummaryRole.getEntityDao().save(summaries);
		}
	}

	@Override
	public abstract void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries);
	
	@Override
	public void deleteSummariesAndDetailsTemp() {
		this.deleteDetailsTemp();
		// Status is stored as the enum ordinal, so matching Temp here depends on the constant
		// order of EntityAttachmentSummaryStatus. The subclass clears the temp content before
		// these rows are deleted.
		this.attachmentSummaryRole.deleteEntityAttachmentSummariesByStatus(EntityAttachmentSummaryStatus.Temp.ordinal());
	}
	
	public abstract void deleteDetailsTemp();

	/**
	 * Single-resId form of deleteSummariesAndDetailsByYwkey, with the same two DELETE_STOP_FLAG
	 * checks; a summary flagged on entry ends the call.
	 */
	@Override
	public void deleteSummaryAndDetailByResId(String resId) {
		if(StringUtil.isNotEmptyString(resId)){
			EntityAttachmentSummaryVO attachmentSummaryVO = this.getSummaryByResId(resId);
			if(attachmentSummaryVO != null){
				if(DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())){
					LOG.info("如果已经置入停止删除标志则退出");
					return;
				}
				deleteDetailBySummary(attachmentSummaryVO);
				if (!DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())) {
					attachmentSummaryRole.deleteEntityAttachmentSummaryByResId(resId);
				}
			}
		}
	}
	
	/**
	 * Touches only the summary row, never the content. With no reference to the resId the row is
	 * deleted; otherwise it is kept under the marker ywkey.
	 */
	@Override
	public void deleteSummaryByResId(String resId){
		if(StringUtil.isNotEmptyString(resId)){
			OsgiEntityAttachmentSummary summary = attachmentSummaryRole.getAttachmentSummaryByResId(resId);
			if(summary != null){
				List<String> resids = new ArrayList<String>();
				resids.add(resId);
				List<EntityAttachmentReferenceVO> attachmentReferences = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resids);
				if(attachmentReferences == null || attachmentReferences.isEmpty()){
					attachmentSummaryRole.getEntityDao().delete(summary);
				}else{
					summary.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
					attachmentSummaryRole.getEntityDao().save(summary);
				}
			}
		}
	}
	
	/**
	 * Deletion is refused when a reference points back at the summary's own ywkey. Otherwise the
	 * stored row is moved to the reference marker ywkey. The in-memory summary is also marked
	 * DELETE_STOP_FLAG, so the delete loops skip it.
	 */
	void deleteAttachmentReference(List<EntityAttachmentReferenceVO> attachmentReference,EntityAttachmentSummaryVO summary){
		boolean flag = false;
		// The message naming the summary's ywkey and every refid is built before the decision but
		// logged only on refusal.
		StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
		sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[").append(summary.getYwkey()).append("|");
		for(EntityAttachmentReferenceVO vo: attachmentReference){
			if(vo.getRefid().equals(summary.getYwkey()))flag = true;
			sb.append(vo.getRefid()).append("|");
		}
		sb.append("],该操作将不被允许,请使用具体的业务编号来删除非结构化数据.");
		if(flag){
			if(LOG.isErrorEnabled()){
				LOG.error(sb.toString());
			};
			throw new UnsupportedOperationException("该资源被多个业务使用不能删除.");
		}else{
			if(LOG.isInfoEnabled()){
				StringBuilder info = new StringBuilder("根据附件摘要删除附件内容时发现附件被引用,");
				info.append("切断引用关系,更新业务编号[").append(summary.getYwkey()).append("]为[");
				info.append(DELETE_TTACHMENT_REFERENCE_KEY).append("]");
				LOG.info(info.toString());
			};
			// The row is reloaded by resId and only its ywkey is changed, so other edits on the VO
			// are not written. saveAndFlush pushes the update out before the method returns.
			OsgiEntityAttachmentSummary modifyEntity = this.attachmentSummaryRole.getEntityDao().findOne(summary.getResId());
			modifyEntity.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
			this.attachmentSummaryRole.getEntityDao().saveAndFlush(modifyEntity);
			// The flag is set on the VO only and never saved; it steers the caller's checks later
			// in the same call.
			summary.setRemark(DELETE_STOP_FLAG);
		}
	}
	
	@Override
	public abstract void deleteDetailBySummary(EntityAttachmentSummaryVO summary);

	/**
	 * Forces Formal status and then follows the temp path; the returned resId may be one generated
	 * there.
	 */
	@Override
	public String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO) {
		attachmentSummaryVO.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
		this.saveSummaryAndDetailTemp(attachmentSummaryVO);
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * Summary-only form: the status becomes Formal before saveSummaryTemp writes the row.
	 */
	@Override
	public String saveSummary(EntityAttachmentSummaryVO attachmentSummaryVO) {
		attachmentSummaryVO.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
		this.saveSummaryTemp(attachmentSummaryVO);
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * Writes the summary row without content and keeps the status it is given. A new summary gets
	 * a random UUID resId when it has none. An existing one that any reference points at must
	 * first pass updateAttachmentReference, which throws unless some reference's refid equals the
	 * summary's ywkey.
	 */
	@Override
	public String saveSummaryTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		if(DataModelState.isNew(attachmentSummaryVO.getModelState())){
			if(StringUtil.isEmptyString(attachmentSummaryVO.getResId())){
				String resId = UUID.randomUUID().toString();
				attachmentSummaryVO.setResId(resId);
			}
			attachmentSummaryRole.getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
		}else{
			List<String> resIds = new ArrayList<String>();
			resIds.add(attachmentSummaryVO.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			if(attachmentReference.size() > 0){
				updateAttachmentReference(attachmentSummaryVO, attachmentReference);
			}
			
			// The save comes after the reference check, so a refused update writes nothing here.
			attachmentSummaryRole.getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
		}
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * The summary row is written and flushed before addDetail or updateDetail runs, and the detail
	 * id is set to the resId. It is saved a third time once the storage address is known. Any
	 * failure is rethrown unchecked, so the surrounding transaction rolls back. A summary without
	 * a detail is rejected.
	 */
	@Override
	public String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		EntityAttachmentDetailVO detailVO = attachmentSummaryVO.getAttachmentDetailVO();
		if(detailVO != null){
			// The timestamp is set on every save, new or existing, before the content is written.
			detailVO.setLastModified(System.currentTimeMillis());
			String storageAddress = null;
			try {
				if(DataModelState.isNew(attachmentSummaryVO.getModelState())){
					if(StringUtil.isEmptyString(attachmentSummaryVO.getResId())){
						String resId = UUID.randomUUID().toString();
						attachmentSummaryVO.setResId(resId);
					}
					// The detail id is the resId; getSummariesAndDetailsByYwkey pairs content with
					// summaries on exactly this equality.
					detailVO.setId(attachmentSummaryVO.getResId());
					this.attachmentSummaryRole.getEntityDao().saveAndFlush(new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
					storageAddress = this.addDetail(attachmentSummaryVO, detailVO);
				}else{
					// The comparison ignores case, so an id differing only in case is kept as it
					// is; any other mismatch is overwritten with the resId.
					if(!attachmentSummaryVO.getResId().equalsIgnoreCase(detailVO.getId())){
						detailVO.setId(attachmentSummaryVO.getResId());
					}
					// The detail is given the summary's model state before updateDetail receives
					// it.
					detailVO.setModelState(attachmentSummaryVO.getModelState());
					this.attachmentSummaryRole.getEntityDao().saveAndFlush(new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
					storageAddress = this.updateDetail(attachmentSummaryVO, detailVO);
				}
				// A null storage address from the subclass stores the type alone. Otherwise the
				// type is prefixed, so type "FS" and address "a/b" give "FS:a/b".
				if(storageAddress==null){
					storageAddress = getStorageAddressType();
				}else{
					storageAddress = new StringBuilder(getStorageAddressType()).append(":").append(storageAddress).toString();
				}
				String orignAddress = attachmentSummaryVO.getStorageAddress();
				// The new entry is merged into the address the summary already had, so entries of
				// other storage types survive.
				attachmentSummaryVO.setStorageAddress(this.handleStorageAddress(orignAddress, storageAddress));
				this.attachmentSummaryRole.getEntityDao().saveAndFlush(new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
			} catch (Exception e) {
				if(LOG.isErrorEnabled()){
					LOG.error("保存附件信息失败!!!",e);
				};
				// Wrapping the failure as unchecked lets the class-level transaction roll back the
				// earlier summary writes, checked failures from the subclass included.
				throw new RuntimeException(e);
			}
		}else{
			// Content is required here, unlike in saveSummaryTemp, which never reads it.
			throw new RuntimeException("保存附件摘要时，没有附件内容");
		}
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * The storage address holds "|"-terminated entries, at most one per storage type. The entry
	 * starting with this context's type is replaced by appendAddress, and anything else is kept.
	 * An empty original becomes appendAddress plus "|".
	 */
	public String handleStorageAddress(String orignAddress,String appendAddress){
		if(StringUtil.isNotEmptyString(orignAddress)){
			// Example with type "FS" and appendAddress "FS:y": "DB|FS:x|" gives startIndex 3,
			// endIndex 7 and sa "FS:x", so the result is "DB|FS:y|". "DB|" has no "FS" and becomes
			// "DB|FS:y|". indexOf finds the type anywhere in the string, not only at the start of
			// an entry, and replace swaps every occurrence of sa.
			int startIndex = orignAddress.indexOf(getStorageAddressType());
			int endIndex = orignAddress.indexOf("|", startIndex);
			// With no "|" after the type, the entry runs to the end of the string.
			String sa = startIndex == -1 ? "" : orignAddress.substring(startIndex, endIndex == -1 ? orignAddress.length() : endIndex);
			if(sa.length() > 0){
				orignAddress = orignAddress.replace(sa, appendAddress);
			}else{
				orignAddress = orignAddress  +  appendAddress + "|";
			}
		}else{
			orignAddress = appendAddress + "|";
		}
		return orignAddress;
	}
	
	@Override
	public abstract String addDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail);
	
	@Override
	public abstract String updateDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail);
	
	@Override
	public abstract String getStorageAddressType();
	
	@Override
	public void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId) {
		// Every summary matched by ywkey or resId is set to Formal and saved one at a time, with
		// no reference check.
		List<EntityAttachmentSummaryVO> summaries = (new EntityAttachmentSummaryTransfer()).toVO(this.attachmentSummaryRole.getEntityAttachmentSummariesByYwkeyOrResId(ywkeyOrResId));
		for(int i=0;i<summaries.size();i++){
			EntityAttachmentSummaryVO summary = summaries.get(i);
			summary.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
			this.attachmentSummaryRole.getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));
		}
	}
	
	/**
	 * Dispatches on each summary's status. Delete removes content and row through
	 * deleteSummaryAndDetailByResId, honouring DELETE_STOP_FLAG. Temp is saved as Formal. Any
	 * other status is saved directly unless references to its resId exist. A null or empty list
	 * does nothing.
	 */
	@Override
	public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if(summaries != null && !summaries.isEmpty()){
			for (EntityAttachmentSummaryVO summary : summaries) {
				if(summary.getStatus() ==  EntityAttachmentSummaryStatus.Delete.ordinal()){
					this.deleteSummaryAndDetailByResId(summary.getResId());
				}else if(summary.getStatus() == EntityAttachmentSummaryStatus.Temp.ordinal()){
					OsgiEntityAttachmentSummary po = new EntityAttachmentSummaryTransfer().toPO(summary);
					po.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
					attachmentSummaryRole.getEntityDao().saveAndFlush(po);
				}else{
					List<String> resIds = new ArrayList<String>();
					resIds.add(summary.getResId());
					List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
					// When references exist, the row is not saved here; updateAttachmentReference
					// either throws, or copies through copySummaryAndDetail and drops the old
					// ywkey's references.
					if(attachmentReference.size() > 0){
						updateAttachmentReference(summary, attachmentReference);
					}else{
						attachmentSummaryRole.getEntityDao().saveAndFlush(new EntityAttachmentSummaryTransfer().toPO(summary));
					}
				}
			}
		}
	}
	
	/**
	 * errFlag is cleared only when one of the references has the summary's own ywkey as its refid.
	 * Otherwise the update is refused with an exception.
	 */
	void updateAttachmentReference(EntityAttachmentSummaryVO summary,List<EntityAttachmentReferenceVO> attachmentReference){
		boolean errFlag = true;
		StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
		sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[").append(summary.getYwkey()).append("|");
		for(EntityAttachmentReferenceVO vo: attachmentReference){
			if(vo.getRefid().equals(summary.getYwkey()))errFlag = false;
			sb.append(vo.getRefid()).append("|");
		}
		if(errFlag){
			sb.append("],该操作将不被允许,请使用具体的业务编号来删除业务数据.");
			if(LOG.isErrorEnabled()){
				LOG.error(sb.toString());
			};
			throw new UnsupportedOperationException("该资源被多个业务使用不能更新.");
		}else{
			// The ywkey is read before copySummaryAndDetail receives the summary. The references
			// removed are therefore those of the ywkey it had on entry.
			String oldYwkey = summary.getYwkey();
			this.copySummaryAndDetail(summary);
			this.getAttachmentReferenceContext().deleteAttachmentReferenceByRefId(Arrays.asList(new String[]{oldYwkey}));
		}
	}
	
	public abstract String copySummaryAndDetail(EntityAttachmentSummaryVO summary);

	@Override
	public void updateSummaryYwkeyByResId(String resId, String ywkey) {
		// resId is a comma-separated list with no trimming: "a,b" gives ids "a" and "b", while "a,
		// b" gives "a" and " b".
		String[] resIds = resId.split(",");
		List<String> ids = new ArrayList<String>();
		for(int i=0;i<resIds.length;i++){
			ids.add(resIds[i]);
		}
		List<OsgiEntityAttachmentSummary> summaries = attachmentSummaryRole.getEntityDao().findAll(ids);
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(Arrays.asList(resIds));
		if(attachmentReference.size() > 0){
			// Groups the refids by resid: references with resid a and refids r1 and r2 give a ->
			// [r1, r2].
			Map<String,List<String>> keysMap = new HashMap<String,List<String>>();
			for(EntityAttachmentReferenceVO reference:attachmentReference){
				if(keysMap.containsKey(reference.getResid())){
					keysMap.get(reference.getResid()).add(reference.getRefid());
				}else{
					List<String> refIds = new ArrayList<String>();
					refIds.add(reference.getRefid());
					keysMap.put(reference.getResid(), refIds);
				}
			}
			List<OsgiEntityAttachmentSummary> removeList = new ArrayList<OsgiEntityAttachmentSummary>();
			for(OsgiEntityAttachmentSummary summary:summaries){
				List<String> refIds = keysMap.get(summary.getResId());
				// A referenced summary is only logged, not refused, and keeps its ywkey.
				if(refIds != null && refIds.size() > 0){
					StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
					sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[").append(summary.getYwkey()).append("|");
					for(String refid: refIds){
						sb.append(refid).append("|");
					}
					sb.append("],该操作将不被允许,请使用具体的业务编号来更新非结构化数据.");
					if(LOG.isErrorEnabled()){
						LOG.error(sb.toString());
					};
					removeList.add(summary);
				}
			}
			// referenced summaries are skipped, the rest are updated below
			summaries.removeAll(removeList);
		}
		for(int i=0;i<summaries.size();i++){
			OsgiEntityAttachmentSummary summary = summaries.get(i);
			summary.setYwkey(ywkey);
			// Besides taking the new ywkey, a Temp summary is promoted to Formal; other statuses
			// are unchanged.
			if(summary.getStatus() == EntityAttachmentSummaryStatus.Temp.ordinal()){
				summary.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
			}
			this.attachmentSummaryRole.getEntityDao().save(summary);
		}
	}

	@Override
	public void updateSummaryYwkeyByOldkey(String newYwkey, String oldYwkey) {
		// References are rewritten first. Summary rows get the new ywkey only when no reference
		// row had the old key, so with references present the owned summaries keep the old ywkey.
		int count = this.getAttachmentReferenceContext().updateReferenceYwkeyByOldkey(newYwkey, oldYwkey);
		if(count == 0){
			this.attachmentSummaryRole.updateSummaryYwkeyByOldkey(newYwkey, oldYwkey);
		}
	}

	/**
	 * Reads the whole stream into memory, stores it as a new attachment whose ywkey is its own
	 * resId, and returns that resId.
	 */
	@Override
	public String addDetailWithInputStream(InputStream data) {
		try {
			String resId = UUID.randomUUID().toString();
			Blob dataBlob = BlobProxy.generateProxy(IOUtils.toByteArray(data));
			
			EntityAttachmentSummaryVO attachmentSummary = new EntityAttachmentSummaryVO(); 
			attachmentSummary.setResId(resId);
			attachmentSummary.setYwkey(resId);
			attachmentSummary.setStatus(0);
			attachmentSummary.setBsize(dataBlob.length());
			
			EntityAttachmentDetailVO attachmentDetail = new EntityAttachmentDetailVO();
			attachmentDetail.setData(dataBlob);
			attachmentDetail.setId(resId);
			attachmentDetail.setLength(dataBlob.length());
		
			attachmentSummary.setAttachmentDetailVO(attachmentDetail);
			
			this.saveSummaryAndDetailTemp(attachmentSummary);
			return resId;
		} catch (Exception e) {
			LOG.error("用数据流新增附件内容出错！",e);
			// Failure is reported as null rather than thrown, so the transaction is marked
			// rollback-only by hand. This needs an active transaction, which the class-level
			// annotation supplies when the call goes through the proxy.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return null;
		}
	}

	/**
	 * Prefers the detail's Blob stream and falls back to a stream on its file. Any failure is
	 * logged and null is returned. The caller owns the returned stream and must close it.
	 */
	@Override
	public InputStream getDetailDataByResId(String resId) {
		InputStream is = null;
		EntityAttachmentDetailVO attachmentDetail = this.getDetailByResId(resId);
		if(attachmentDetail != null){
			Blob blob = attachmentDetail.getData();
			if(blob != null){
				try {
					is = blob.getBinaryStream();
				} catch (Exception e) {
					LOG.error("从附件内容中取数据流出错！",e);
				}
			}else{
				try {
					is = new FileInputStream(attachmentDetail.getFile());
				} catch (Exception e) {
					LOG.error("从附件内容中取数据流出错！",e);
				}
			}
		}else{
			LOG.error("根据资源id取不到附件内容对象！");
		}
		return is;
	}

	@Override
	public void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> attachmentSummaryVOs) {
		// The calls go through this, so all items share the caller's transaction and a failure in
		// one rolls back those saved before it.
		for(EntityAttachmentSummaryVO item:attachmentSummaryVOs){
			this.saveSummaryAndDetail(item);
		}
	}

	@Override
	public String copyByResId(String resId) {
		// Passes null as the new ywkey and returns whatever the reference context returns for the
		// copy.
		return this.getAttachmentReferenceContext().copyAttachmentReferenceByResId(null, new String[] { resId });
	}
	
	@Override
	public void copyByResId(String resId, String newYwkey) {
		this.getAttachmentReferenceContext().copyAttachmentReferenceByResId(newYwkey, new String[] { resId });
	}
	
	@Override
	public void copyByYwkey(String ywkey, String newYwkey) {
		// Only summaries owned by the ywkey are copied, not ones it reaches through references;
		// with no owned summary the call throws.
		List<OsgiEntityAttachmentSummary> pos = attachmentSummaryRole.getEntityAttachmentSummariesByYwkey(ywkey);
		int len = pos.size();
		if(len > 0){
			String[] resIds = new String[len];
			for(int i=0;i<len;i++){
				resIds[i] = pos.get(i).getResId();
			}
			this.getAttachmentReferenceContext().copyAttachmentReferenceByResId(newYwkey, resIds);
		}else{
			throw new UnsupportedOperationException("传入的业务编号没有附件数据,不能进行拷贝操作.");
		}
	}


	@Override
	public void close() {
	}
	
}
