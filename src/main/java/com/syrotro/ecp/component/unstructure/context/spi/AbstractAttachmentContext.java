/*
 * Manages attachment summaries through the summary role and leaves the storing, reading, copying
 * and deleting of attachment content to subclasses through abstract hooks such as addDetail,
 * updateDetail, getDetailsBySummaries and deleteDetailBySummary. Lookups by business key (ywkey)
 * combine two sources: summaries reached through reference records, which map a refId to a resId,
 * and summaries whose own ywkey matches. Before deleting or updating, the code asks the reference
 * context whether a summary is shared. A shared summary has its ywkey rewritten to
 * DELETE_TTACHMENT_REFERENCE_KEY instead of being removed, and the in-memory remark
 * DELETE_STOP_FLAG tells the delete loops to keep its row. Saving writes the summary row first,
 * calls the content hook, then merges the storage address the hook returns into the summary's
 * address string and saves again.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;
import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentDetailRole;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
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
import org.springframework.util.StringUtils;

@Transactional
public abstract class AbstractAttachmentContext implements IEntityAttachmentContext {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractAttachmentContext.class);
	/**标志删除引用关系而不是删除非结构化信息的常量*/
	final static String DELETE_TTACHMENT_REFERENCE_KEY="DELETE_ATTACHMENT_REFERENCE_FLAG";
	/**标志非结构化数据不可删除常量*/
	final static String DELETE_STOP_FLAG="DELETE_STOP_FLAG";
	/**
	 * The reference context holds refId-to-resId links, which let one stored attachment serve
	 * several business keys; nearly every lookup, delete and update checks it first.
	 */
	private IAttachmentReferenceContext attachmentReferenceContext;
	/**
	 * Set through setStorageSource and used only by makeCustomProperty, which stamps it on every
	 * summary saved by the two *Temp save methods.
	 */
	protected String storageSource;
	
	private IEntityAttachmentSummaryRole attachmentSummaryRole;
	private IEntityAttachmentDetailRole attachmentDetailRole;

	@Autowired
	public void setAttachmentReferenceContext(final IAttachmentReferenceContext referenceContext) {
		this.attachmentReferenceContext = referenceContext;
	}
	
	public IAttachmentReferenceContext getAttachmentReferenceContext() {
		return attachmentReferenceContext;
	}

	@Autowired
	public void setEntityAttachmentSummaryRole(
			IEntityAttachmentSummaryRole attachmentSummaryRole) {
		this.attachmentSummaryRole = attachmentSummaryRole;
	}
	
	public IEntityAttachmentSummaryRole getAttachmentSummaryRole() {
		return attachmentSummaryRole;
	}
	
	@Autowired
	public void setEntityAttachmentDetailRole(
			IEntityAttachmentDetailRole attachmentDetailRole) {
		this.attachmentDetailRole = attachmentDetailRole;
	}
	
	public IEntityAttachmentDetailRole getAttachmentDetailRole() {
		return attachmentDetailRole;
	}

	/**
	 * The key is wrapped in a one-element list because the reference lookup takes a list.
	 * Referenced summaries come first in the result, followed by the summaries whose own ywkey is
	 * the key.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey) {
		// 获取非结构化数据引用
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByRefId(ywkeys);
		// 获取摘要
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		// The resId query is skipped when there are no references; the reference list itself must
		// not be null.
		if (attachmentReference.size() > 0) {
			List<String> resIds = new ArrayList<String>();
			for (EntityAttachmentReferenceVO ref : attachmentReference) {
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole
					.getAttachmentSummaryByResIds(resIds)));
		}
		summaries.addAll(transfer.toVO(attachmentSummaryRole
				.getEntityAttachmentSummariesByYwkey(ywkey)));
		return summaries;
	}
	
	/**
	 * Works like getSummariesByYwkey, then attaches content to each summary. A summary is matched
	 * to the detail whose id equals its resId. For example, with detail ids {a} and summary resIds
	 * a and b, summary b gets a null detail.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey) {
		// 获取非结构化数据引用
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByRefId(ywkeys);
		// 获取摘要
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if (attachmentReference.size() > 0) {
			List<String> resIds = new ArrayList<String>();
			for (EntityAttachmentReferenceVO ref : attachmentReference) {
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole
					.getAttachmentSummaryByResIds(resIds)));
		}
		summaries.addAll(transfer.toVO(attachmentSummaryRole
				.getEntityAttachmentSummariesByYwkey(ywkey)));

		// 获取非结构化数据内容
		List<EntityAttachmentDetailVO> details = getDetailsBySummaries(summaries);

		// 把附件内容添加到摘要中
		if (details != null && !details.isEmpty()) {
			// Keyed by detail id; if two details share an id, the later one wins.
			Map<String, EntityAttachmentDetailVO> map = new HashMap<String, EntityAttachmentDetailVO>();
			for (EntityAttachmentDetailVO detail : details) {
				map.put(detail.getId(), detail);
			}
			for (EntityAttachmentSummaryVO summary : summaries) {
				summary.setAttachmentDetailVO(map.get(summary.getResId()));
			}
		}
		return summaries;
	}
	
	/**
	 * Summaries are gathered for every key first, then passed in one batch to the subclass hook.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys){
		List<EntityAttachmentSummaryVO> summaries=getSummariesByYwkeys(ywkeys);
		return getDetailsBySummaries(summaries);
	}
	/**通过摘要查询附件内容*/
	public abstract List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) ;
	
	/**
	 * Differs from getSummariesAndDetailsByYwkey in that the directly owned summaries are read
	 * through the role's DAO with the list form of the key, and the details list is used without
	 * an emptiness check.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(
			String ywkey) {
		// 获取非结构化数据引用
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByRefId(ywkeys);
		// 获取摘要
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if (attachmentReference.size() > 0) {
			List<String> resIds = new ArrayList<String>();
			for (EntityAttachmentReferenceVO ref : attachmentReference) {
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole
					.getAttachmentSummaryByResIds(resIds)));
		}
		summaries.addAll(transfer
				.toVO(attachmentSummaryRole.getEntityDao()
						.getEntityAttachmentSummariesByYwkey(ywkeys)));

		// 获取非结构化数据内容
		List<EntityAttachmentDetailVO> details = getDetailsBySummaries(summaries);

		// 把附件内容添加到摘要中
			Map<String, EntityAttachmentDetailVO> map = new HashMap<String, EntityAttachmentDetailVO>();
			// Each summary receives the detail whose id equals its resId, or null when there is
			// none.
			for (EntityAttachmentDetailVO detail : details) {
				map.put(detail.getId(), detail);
			}
			for (EntityAttachmentSummaryVO summary : summaries) {
				summary.setAttachmentDetailVO(map.get(summary.getResId()));
			}
		
		return summaries;
	}

	/**
	 * Multi-key version of getSummariesByYwkey: referenced summaries for all keys come first, then
	 * the summaries owned by any of the keys.
	 */
	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(
			List<String> ywkeys) {
		// 获取非结构化数据引用
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByRefId(ywkeys);
		// 获取摘要
		List<EntityAttachmentSummaryVO> summaries = new ArrayList<EntityAttachmentSummaryVO>();
		EntityAttachmentSummaryTransfer transfer = new EntityAttachmentSummaryTransfer();
		if (attachmentReference.size() > 0) {
			List<String> resIds = new ArrayList<String>();
			for (EntityAttachmentReferenceVO ref : attachmentReference) {
				resIds.add(ref.getResid());
			}
			summaries.addAll(transfer.toVO(attachmentSummaryRole
					.getAttachmentSummaryByResIds(resIds)));
		}
		summaries.addAll(transfer.toVO(attachmentSummaryRole
				.getEntityAttachmentSummariesByYwkeys(ywkeys)));
		return summaries;
	}

	
	public abstract EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary);

	/**
	 * Returns null, logging at info level, both for an empty resId and for a resId with no stored
	 * summary; otherwise it returns the converted summary without content.
	 */
	@Override
	public EntityAttachmentSummaryVO getSummaryByResId(String resId) {
		if (StringUtil.isEmptyString(resId)) {
			if(LOG.isInfoEnabled()){
				LOG.info("查询资源编号为 空,不返回附件摘要信息！");
			}
			return null;
		}
		EntityAttachmentSummary po = attachmentSummaryRole
				.getAttachmentSummaryByResId(resId);
		if (po == null) {
			if(LOG.isInfoEnabled()){
				LOG.info("根据资源编号 [" + resId + "] 无法获取到附件摘要信息！");
			}
			return null;
		}
		return new EntityAttachmentSummaryTransfer().toVO(po);
	}

	/**
	 * The stored row is converted first, and the null check is made on the converted object.
	 * Content is fetched by resId only after the summary has been found.
	 */
	@Override
	public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId) {
		if (StringUtil.isEmptyString(resId)) {
			if(LOG.isInfoEnabled()){
				LOG.info("查询资源编号为 空,不返回附件摘要信息！");
			}
			return null;
		}
		EntityAttachmentSummary attachmentSummaryPO = attachmentSummaryRole
				.getAttachmentSummaryByResId(resId);
		EntityAttachmentSummaryVO attachmentSummary = new EntityAttachmentSummaryTransfer()
				.toVO(attachmentSummaryPO);
		if (attachmentSummary == null) {
			if(LOG.isInfoEnabled()){
				LOG.info("根据资源编号 [" + resId + "] 无法获取到附件摘要信息！");
			}
			return null;
		}
		EntityAttachmentDetailVO attachmentDetail=getDetailByResId(resId);
		attachmentSummary.setAttachmentDetailVO(attachmentDetail);
		return attachmentSummary;
	}

	


	@Override
	public void deleteSummariesAndDetailsByYwkey(String ywkey) {
		if(StringUtil.isNotEmptyString(ywkey)){
			// Details are loaded with the summaries so that deleteDetailBySummary receives each
			// summary with its detail attached. The detail goes first; the summary row follows unless
			// its reference was handed on (DELETE_STOP_FLAG).
			List<EntityAttachmentSummaryVO> summaries=getSummariesAndDetailsByYwkey(ywkey);
			for (EntityAttachmentSummaryVO attachmentSummaryVO : summaries) {
				// A summary whose stored remark already carries the stop flag is left untouched,
				// content included.
				if(DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())){
					if(LOG.isInfoEnabled()) LOG.info("该条记录已经标志为不可删除,继续下一条记录");
					continue;
				}
				deleteDetailBySummary(attachmentSummaryVO);
				// The remark is read again after deleteDetailBySummary, so a stop flag set during
				// that call keeps the summary row. deleteAttachmentReference sets it in this way.
				if (!DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())) {
					attachmentSummaryRole.deleteEntityAttachmentSummaryByResId(attachmentSummaryVO.getResId());
				}
			}
		}
	}

	/**
	 * When the key owns summaries, they are not deleted but relabelled with
	 * DELETE_TTACHMENT_REFERENCE_KEY and saved in one batch. Reference records for the key are
	 * removed only when the key owns no summaries at all.
	 */
	@Override
	public void deleteSummariesByYwkey(String ywkey) {
		List<String> ywkeys=new ArrayList<String>();
		ywkeys.add(ywkey);
		List<EntityAttachmentSummary> summaries=attachmentSummaryRole
				.getEntityAttachmentSummariesByYwkeys(ywkeys);
		if(summaries!=null&&!summaries.isEmpty()){
			for (EntityAttachmentSummary summary : summaries) {
				summary.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
			}
			attachmentSummaryRole.getEntityDao().save(summaries);
		}else{
			//删除非结构化数据引用
			getAttachmentReferenceContext().deleteAttachmentReferenceByRefId(ywkeys);
		}
	}
	
	/**根据摘要删除详细信息*/
	@Override
	public abstract void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries);

	/**
	 * The content hook runs while the Temp summary rows still exist; only after it has run are all
	 * summaries with the Temp status ordinal removed.
	 */
	@Override
	public void deleteSummariesAndDetailsTemp() {
		// 先删除详细信息
		deleteDetailsTemp();
		//删除所有过期摘要
		attachmentSummaryRole
			.deleteEntityAttachmentSummariesByStatus(EntityAttachmentSummaryStatus.Temp.ordinal());
	}
	
	/**删除过期详细信息*/
	public abstract void deleteDetailsTemp();
	
	/**
	 * Single-resId version of the keyed delete. An empty resId or a missing summary does nothing,
	 * and a stored stop flag ends the call before any content is touched.
	 */
	@Override
	public void deleteSummaryAndDetailByResId(String resId) {
		if(StringUtil.isNotEmptyString(resId)){
			EntityAttachmentSummaryVO attachmentSummaryVO=getSummaryByResId(resId);
			if(attachmentSummaryVO!=null){
				if(DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())){
					if(LOG.isInfoEnabled()){
						LOG.info("如果已经置入停止删除标志则退出");
					}
					return;
				}
				deleteDetailBySummary(attachmentSummaryVO);
				// Read again after the hook for the same reason as in
				// deleteSummariesAndDetailsByYwkey: the hook may set the stop flag on this object.
				if (!DELETE_STOP_FLAG.equals(attachmentSummaryVO.getRemark())) {
					attachmentSummaryRole.deleteEntityAttachmentSummaryByResId(resId);
				}
			}
		}
	}
	
	/**
	 * Works on the summary row only and never calls a content hook. If any reference points at the
	 * resId, the row is kept and its ywkey becomes DELETE_TTACHMENT_REFERENCE_KEY; otherwise the
	 * row is deleted.
	 */
	@Override
	public void deleteSummaryByResId(String resId){
		if (StringUtil.isNotEmptyString(resId)) {
			EntityAttachmentSummary summary = attachmentSummaryRole
					.getAttachmentSummaryByResId(resId);
			if (summary != null) {
				List<String> resids=new ArrayList<String>();
				resids.add(resId);
				List<EntityAttachmentReferenceVO> attachmentReferences = 
					getAttachmentReferenceContext().getAttachmentReferenceByResId(resids);	
				if (attachmentReferences != null && !attachmentReferences.isEmpty()){
					summary.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
					attachmentSummaryRole.getEntityDao().save(summary);
				}else{
					attachmentSummaryRole.getEntityDao().delete(summary);
				}
			}
		}
	}
	/**处理删除摘要时,摘要关联了非结构化数据<br/>
	 * 处理方式为摘要只能被一个业务使用,此时更新业务key<br/>
	 * 摘要被多个业务使用则抛出异常*/
	void deleteAttachmentReference(
			List<EntityAttachmentReferenceVO> attachmentReference,
			EntityAttachmentSummaryVO summary) {
		// Becomes true when any reference's refid equals the summary's own ywkey, and in that case
		// the method throws. For example, a summary with ywkey K and references from K and M
		// throws, while references only from M pass.
		boolean flag = false;
		// The full message, listing the summary's ywkey and every refid separated by "|", is built
		// before the check but is logged only on the throwing path.
		StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
		sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[");
		sb.append(summary.getYwkey()).append("|");
		for (EntityAttachmentReferenceVO vo : attachmentReference) {
			if (vo.getRefid().equals(summary.getYwkey())) {
				flag = true;
			}
			sb.append(vo.getRefid()).append("|");
		}
		sb.append("],该操作将不被允许,请使用具体的业务编号来删除非结构化数据.");
		if (flag) {
			if(LOG.isErrorEnabled()) LOG.error(sb.toString());
			throw new UnsupportedOperationException("该资源被多个业务使用不能删除.");
		}
		if(LOG.isInfoEnabled())
			LOG.info(new StringBuilder("根据附件摘要删除附件内容时发现附件被引用,切断引用关系,更新业务编号[")
					.append(summary.getYwkey())
					.append("]为[")
					.append(DELETE_TTACHMENT_REFERENCE_KEY).append("]").toString());
		//更新对象的业务编号
		EntityAttachmentSummary modifyEntity = attachmentSummaryRole
				.getEntityDao().findOne(summary.getResId());
		modifyEntity.setYwkey(DELETE_TTACHMENT_REFERENCE_KEY);
		attachmentSummaryRole.getEntityDao().save(modifyEntity);
		//不做删除处理
		summary.setRemark(DELETE_STOP_FLAG);
	}

	/**删除非结构化数据,在删除摘要和内容时调用*/
	@Override
	public abstract void deleteDetailBySummary(EntityAttachmentSummaryVO summary);

	/**
	 * Forces the Formal status ordinal and then runs the same path as the Temp save. The returned
	 * resId may be one generated during that save.
	 */
	@Override
	public String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO) {
		attachmentSummaryVO.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
		saveSummaryAndDetailTemp(attachmentSummaryVO);
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * Same as saveSummaryAndDetail but without content: Formal status, then saveSummaryTemp.
	 */
	@Override
	public String saveSummary(EntityAttachmentSummaryVO attachmentSummaryVO) {
		attachmentSummaryVO.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
		saveSummaryTemp(attachmentSummaryVO);
		return attachmentSummaryVO.getResId();
	}
	
	

	/**
	 * Keeps whatever status the caller set. For a new summary, a random UUID is assigned only when
	 * the resId is empty, so a resId supplied by the caller is kept.
	 */
	@Override
	public String saveSummaryTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		attachmentSummaryVO.setCustomProperty(makeCustomProperty());
		if (DataModelState.isNew(attachmentSummaryVO.getModelState())) {
			if (StringUtil.isEmptyString(attachmentSummaryVO.getResId())) {
				String resId = UUID.randomUUID().toString();
				attachmentSummaryVO.setResId(resId);
			}
			attachmentSummaryRole.getEntityDao().save(
					new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
		}else{
			List<String> resIds = new ArrayList<String>();
			resIds.add(attachmentSummaryVO.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
					.getAttachmentReferenceByResId(resIds);
			// An existing summary that other keys reference goes through updateAttachmentReference
			// first, which either throws or copies it. The converted summary is saved afterwards
			// either way.
			if (attachmentReference.size() > 0) {
				updateAttachmentReference(attachmentSummaryVO, attachmentReference);
			}
			attachmentSummaryRole.getEntityDao().save(
					new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
		}
		return attachmentSummaryVO.getResId();
	}

	@Override
	public String saveSummaryAndDetailTemp(
			EntityAttachmentSummaryVO attachmentSummaryVO) {
		// A missing detail throws before anything is written, although the custom property has
		// already been set on the caller's object.
		attachmentSummaryVO.setCustomProperty(makeCustomProperty());
		EntityAttachmentDetailVO detailVO=attachmentSummaryVO.getAttachmentDetailVO();
		if(detailVO!=null){
			detailVO.setLastModified(System.currentTimeMillis());
			String storageAddress=null;
			//添加或更新非结构化数据
			if(DataModelState.isNew(attachmentSummaryVO.getModelState())){
				if (StringUtil.isEmptyString(attachmentSummaryVO.getResId())) {
					String resId = UUID.randomUUID().toString();
					attachmentSummaryVO.setResId(resId);
				}
				// A new summary's detail takes the summary's resId as its id, and the summary row
				// is saved before addDetail runs, so the row exists while the hook works.
				detailVO.setId(attachmentSummaryVO.getResId());
				attachmentSummaryRole.getEntityDao().save(
						new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
				storageAddress=addDetail(attachmentSummaryVO, detailVO);
			}else{
				// An existing summary must carry a resId; the detail id is realigned to it,
				// ignoring case, and the detail inherits the summary's model state before
				// updateDetail runs.
				if(!attachmentSummaryVO.getResId().equalsIgnoreCase(detailVO.getId())){
					detailVO.setId(attachmentSummaryVO.getResId());
				}
				detailVO.setModelState(attachmentSummaryVO.getModelState());
				attachmentSummaryRole.getEntityDao().save(
						new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
				storageAddress=updateDetail(attachmentSummaryVO, detailVO);
			}
			// The subclass hook's result is prefixed with the storage type. For example, type DB
			// with hook result x/1 gives DB:x/1, and a null result gives just DB.
			if(storageAddress==null){
				storageAddress=getStorageAddressType();
			}else{
				storageAddress=new StringBuilder(getStorageAddressType())
						.append(":").append(storageAddress).toString();
			}
			String orignAddress=attachmentSummaryVO.getStorageAddress();
			attachmentSummaryVO.setStorageAddress(handleStorageAddress(orignAddress, storageAddress));
			// A second save stores the merged storage address; the first save happened before the
			// hook had produced an address.
			attachmentSummaryRole.getEntityDao().save(
					new EntityAttachmentSummaryTransfer().toPO(attachmentSummaryVO));
		}else{
			throw  new RuntimeException("保存附件摘要时，没有附件内容");
		}
		return attachmentSummaryVO.getResId();
	}
	
	/**
	 * The address is a list of segments, each ending in "|", with one segment per storage type.
	 * The first occurrence of the current type marks the segment to replace. Example with type DB
	 * and append DB:2: FS:a|DB:1| becomes FS:a|DB:2|, FS:a| becomes FS:a|DB:2|, and an empty
	 * original becomes DB:2|.
	 */
	public String handleStorageAddress(String orignAddress,String appendAddress){
		if(StringUtil.isNotEmptyString(orignAddress)){
			int startIndex=orignAddress.indexOf(getStorageAddressType());
			int endIndex=orignAddress.indexOf("|", startIndex);
			// 当前存储类型在原地址中的片段,不存在时为空串
			String sa = startIndex == -1 ? "" : orignAddress.substring(
					startIndex,
					endIndex == -1 ? orignAddress.length() : endIndex);
			if (sa.length() > 0) {
				// String.replace swaps every occurrence of the found segment text, not only the
				// first.
				orignAddress = orignAddress.replace(sa, appendAddress);
			} else {
				orignAddress = orignAddress + appendAddress + "|";
			}
			return orignAddress;
		}else{
			return appendAddress + "|";
		}
	}
	
	/**添加非结构化数据内容返回存储地址*/
	@Override
	public abstract String addDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail);
	
	/**更新非结构化数据内容返回存储地址*/
	@Override
	public abstract String updateDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail);

	@Override
	public abstract String getStorageAddressType() ;
	

	/**
	 * Every summary matched by the key or resId is switched to the Formal status ordinal and saved
	 * one at a time, converted to a VO and back to a PO.
	 */
	@Override
	public void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId) {
		List<EntityAttachmentSummaryVO> summaries=new EntityAttachmentSummaryTransfer().toVO(
				attachmentSummaryRole.getEntityAttachmentSummariesByYwkeyOrResId(ywkeyOrResId));
		for (int i = 0; i < summaries.size(); i++) {
			EntityAttachmentSummaryVO summary=summaries.get(i);
			summary.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
			attachmentSummaryRole.getEntityDao().save(
					new EntityAttachmentSummaryTransfer().toPO(summary));
		}
	}
	
	/**
	 * Each summary is handled by its status: Delete goes to the full delete, and Temp is saved as
	 * Formal. Any other status is saved directly unless the summary is referenced. A referenced
	 * summary goes to updateAttachmentReference, and this method then does not save that summary
	 * itself. A null or empty list does nothing.
	 */
	@Override
	public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries){
		if(summaries!=null&&!summaries.isEmpty()){
			for (EntityAttachmentSummaryVO summary : summaries) {
				if(summary.getStatus()==EntityAttachmentSummaryStatus.Delete.ordinal()){
					deleteSummaryAndDetailByResId(summary.getResId());
					continue;
				}
				if(summary.getStatus()==EntityAttachmentSummaryStatus.Temp.ordinal()){
					EntityAttachmentSummary po=new EntityAttachmentSummaryTransfer().toPO(summary);
					po.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
					attachmentSummaryRole.getEntityDao().save(po);
					continue;
				}
				List<String> resIds = new ArrayList<String>();
				resIds.add(summary.getResId());
				List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
						.getAttachmentReferenceByResId(resIds);
				if (attachmentReference.size() > 0) {
					updateAttachmentReference(summary,attachmentReference);
					continue;
				}
				attachmentSummaryRole.getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));
			}
		}
	}
	
	void updateAttachmentReference(EntityAttachmentSummaryVO summary,List<EntityAttachmentReferenceVO> attachmentReference){
		// Stays true unless some reference's refid equals the summary's ywkey. An update is
		// allowed only when the summary's own key is among those that reference it.
		boolean errFlag = true;
		StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
		sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[");
		sb.append(summary.getYwkey()).append("|");
		for (EntityAttachmentReferenceVO vo : attachmentReference) {
			if (vo.getRefid().equals(summary.getYwkey())) {
				errFlag = false;
			}
			sb.append(vo.getRefid()).append("|");
		}
		if (errFlag) {
			sb.append("],该操作将不被允许,请使用具体的业务编号来删除业务数据.");
			if(LOG.isErrorEnabled()) LOG.error(sb.toString());
			throw new UnsupportedOperationException("该资源被多个业务使用不能更新.");
		}
		
		// The key is captured before the copy hook runs, so the references deleted are those of
		// the ywkey the summary had on entry.
		String oldYwkey=summary.getYwkey();
		//复制摘要内容后,删除原始关联关系
		copySummaryAndDetail(summary);
		getAttachmentReferenceContext().deleteAttachmentReferenceByRefId(Arrays.asList(oldYwkey));
	}
	
	/**根据摘要复制一份非结构化数据*/
	public abstract String copySummaryAndDetail(EntityAttachmentSummaryVO summary);

	@Override
	public void updateSummaryYwkeyByResId(String resId, String ywkey) {
		// resId may hold several ids separated by commas. For example, "a,b" loads summaries a and
		// b in one findAll call and checks references for both ids.
		String[] resIds = resId.split(",");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < resIds.length; i++) {
			ids.add(resIds[i]);
		}
		List<EntityAttachmentSummary> summaries = attachmentSummaryRole
				.getEntityDao().findAll(ids);
		List<EntityAttachmentReferenceVO> attachmentReference=getAttachmentReferenceContext().getAttachmentReferenceByResId(Arrays.asList(resIds));
		// Summaries referenced by other business keys are logged and dropped from the list; the
		// rest get the new ywkey below.
		if(attachmentReference.size()>0){
			//如果摘要涉及到引用
			Map<String, List<String>> keysMap = new HashMap<String, List<String>>();
			// Groups the referencing refIds by resId so that each loaded summary can be checked
			// with one map lookup.
			for (EntityAttachmentReferenceVO reference : attachmentReference) {
				//根据resid保存该resid关联的业务编号集合
				if(keysMap.containsKey(reference.getResid())){
					keysMap.get(reference.getResid()).add(reference.getRefid());
				}else{
					List<String> refIds=new ArrayList<>();
					refIds.add(reference.getRefid());
					keysMap.put(reference.getResid(), refIds);
				}
			}
			//遍历摘要,找出被其他业务编号引用的摘要
			List<EntityAttachmentSummary> removeList=new ArrayList<>();
			// Any summary with at least one reference, whatever its refIds, is logged at error
			// level and dropped, so it keeps its old ywkey. No exception is thrown.
			for (EntityAttachmentSummary summary : summaries) {
				List<String> refIds=keysMap.get(summary.getResId());
				if(refIds!=null&&refIds.size()>0){
					StringBuilder sb = new StringBuilder("编号为[").append(summary.getResId());
					sb.append("]的资源被多个业务编号引用,引用该资源的业务编号有[");
					sb.append(summary.getYwkey()).append("|");
					for (String refid : refIds) {
						sb.append(refid).append("|");
					}
					sb.append("],该操作将不被允许,请使用具体的业务编号来更新非结构化数据.");
					//记录该条附件摘要
					if(LOG.isErrorEnabled()) LOG.error(sb.toString());
					removeList.add(summary);
				}
			}
			summaries.removeAll(removeList);
		}
		// The ywkeys of the remaining summaries are rewritten, and Temp summaries become Formal
		// at the same time.
		for (int i = 0; i < summaries.size(); i++) {
			EntityAttachmentSummary summary = summaries.get(i);
			summary.setYwkey(ywkey);
			// getStatus returns a wrapper type that is unboxed here.
			if (summary.getStatus().intValue() == EntityAttachmentSummaryStatus.Temp.ordinal()) {
				summary.setStatus(EntityAttachmentSummaryStatus.Formal.ordinal());
			}
			attachmentSummaryRole.getEntityDao().save(summary);
		}
	}

	/**
	 * The reference context reports how many references it rekeyed. Only when that count is zero
	 * are the summaries owned by the old key given the new key.
	 */
	@Override
	public void updateSummaryYwkeyByOldkey(String newYwkey, String oldYwkey) {
		if(getAttachmentReferenceContext().updateReferenceYwkeyByOldkey(newYwkey, oldYwkey)==0){
			//不存在引用关系,更新附件业务编号
			attachmentSummaryRole.updateSummaryYwkeyByOldkey(newYwkey, oldYwkey);
		}
	}

	/**
	 * Reads the whole stream into memory as a blob and uses one new UUID as resId, ywkey and
	 * detail id. Any failure is logged and null is returned instead of throwing.
	 */
	@Override
	public String addDetailWithInputStream(InputStream data) {
		try {
			String resId=UUID.randomUUID().toString();
			Blob dataBlob=BlobProxy.generateProxy(IOUtils.toByteArray(data));
			
			EntityAttachmentSummaryVO attachmentSummary=new EntityAttachmentSummaryVO();
			attachmentSummary.setResId(resId);
			attachmentSummary.setYwkey(resId);
			// Status is set to the raw value 0, and the summary goes through the Temp save path,
			// which keeps that status.
			attachmentSummary.setStatus(0);
			attachmentSummary.setBsize(dataBlob.length());
			
			EntityAttachmentDetailVO attachmentDetail=new EntityAttachmentDetailVO();
			attachmentDetail.setData(dataBlob);
			attachmentDetail.setId(resId);
			attachmentDetail.setLength(dataBlob.length());
			
			attachmentSummary.setAttachmentDetailVO(attachmentDetail);
			saveSummaryAndDetailTemp(attachmentSummary);
			return resId;
		} catch (Exception e) {
			LOG.error("用数据流新增附件内容出错！",e);
		}
		return null;
	}

	/**
	 * Prefers the detail's blob and falls back to opening the detail's file when there is no blob.
	 * A missing detail or a failure to open the stream is logged and null is returned. The caller
	 * owns the returned stream.
	 */
	@Override
	public InputStream getDetailDataByResId(String resId) {
		InputStream is=null;
		EntityAttachmentDetailVO attachmentDetail=getDetailByResId(resId);
		if (attachmentDetail!=null) {
			Blob blob = attachmentDetail.getData();
			if(blob!=null){
				try {
					is=blob.getBinaryStream();
				} catch (Exception e) {
					LOG.error("从附件内容中取数据流出错！",e);
				}
			}else{
				try {
					is=new FileInputStream(attachmentDetail.getFile());
				} catch (Exception e) {
					LOG.error("从附件内容中取数据流出错！",e);
				}
			}
		}else{
			LOG.error("根据资源id取不到附件内容对象！");
		}
		return is;
	}

	/**
	 * Each item is saved as Formal in list order through saveSummaryAndDetail; a null list throws
	 * when the loop starts.
	 */
	@Override
	public void saveSummariesAndDetails(
			List<EntityAttachmentSummaryVO> attachmentSummaryVOs) {
		for (EntityAttachmentSummaryVO item : attachmentSummaryVOs) {
			saveSummaryAndDetail(item);
		}
	}

	/**
	 * Passes a null new key to the reference context and returns whatever that context returns.
	 */
	@Override
	public String copyByResId(String resId) {
		return getAttachmentReferenceContext().copyAttachmentReferenceByResId(null,new String[]{resId});
	}
	
	@Override
	public void copyByResId(String resId, String newYwkey) {
		getAttachmentReferenceContext().copyAttachmentReferenceByResId(newYwkey, new String[]{resId});
	}

	/**
	 * Collects the resIds of every summary owned by the key and copies them in one call; a key
	 * with no summaries throws UnsupportedOperationException.
	 */
	@Override
	public void copyByYwkey(String ywkey, String newYwkey) {
		List<EntityAttachmentSummary> pos=attachmentSummaryRole.getEntityAttachmentSummariesByYwkey(ywkey);
		int len=pos.size();
		if(len>0){
			String[] resIds=new String[len];
			for (int i = 0; i < len; i++) {
				resIds[i]=pos.get(i).getResId();
			}
			getAttachmentReferenceContext().copyAttachmentReferenceByResId(newYwkey, resIds);
		}else{
			throw new UnsupportedOperationException("传入的业务编号没有附件数据,不能进行拷贝操作.");
		}
	}

	@Override
	public void close() {
	}
	
	public void setStorageSource(String storageSource) {
		this.storageSource = storageSource;
	}

	/**
	 * Spring's StringUtils.isEmpty treats null and "" alike, so an unset source gives an empty
	 * property, while source s1 gives storageSource=s1.
	 */
	private String makeCustomProperty() {
		if (StringUtils.isEmpty(storageSource)) {
			return "";
		}
		return String.format("storageSource=%s", storageSource); 
	}
}
