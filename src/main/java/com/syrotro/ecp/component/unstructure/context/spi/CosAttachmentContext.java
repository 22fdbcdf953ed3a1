/*
 * Stores attachment content as objects in an S3-compatible bucket through the AWS SDK, as the
 * storage backend of the abstract attachment context. The setters only record settings; initCos
 * builds the shared s3 client from them and makes sure the bucket exists, and every read, write
 * and delete then uses that one client. Object names come from the summary's add month, resource
 * id, title and optional type. Reads and deletes get the name back from the storage address text
 * between "COS:" and the next "|". Reads load the whole object into an in-memory Blob, and deletes
 * check the reference context before removing anything.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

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
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("cosAttachmentContext")
@Transactional
public class CosAttachmentContext extends AbstractAttachmentContext {
	/**
	 * Shared by all threads, so generateStorageDir formats under a lock on it, because
	 * SimpleDateFormat keeps mutable state while formatting.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final Logger LOG = LoggerFactory.getLogger(CosAttachmentContext.class);
	private String cosEndpoint = "10.200.5.11"; // 对象存储（ceph）endpoint地址
	private String cosAccessKey = "YOUR_ACCESS_KEY"; // accessKey
	private String cosSecretKey = "YOUR_SECRET_KEY"; // secretKey
	/**
	 * Used as the bucket name itself in every request, not as a prefix added to anything.
	 */
	private String cosBucketPrefix = "cosatt"; // bucket对象空间
	/**
	 * Null until initCos runs; the private methods use this field directly rather than getS3, so
	 * initCos must run before any read, write or delete.
	 */
	private AmazonS3 s3 = null; // AWS 对象存储client

	public CosAttachmentContext() {
	}

	/**
	 * Like the other setters, this only changes the field; the client keeps its old settings until
	 * initCos is called again.
	 */
	public void setcosEndpoint(String newCosEndpoint) {
		this.cosEndpoint = newCosEndpoint;
	}

	public void setcosAccessKey(String newCosAccessKey) {
		this.cosAccessKey = newCosAccessKey;
	}

	public void setcosSecretKey(String newCosSecretKey) {
		this.cosSecretKey = newCosSecretKey;
	}

	public void setcosBucketPrefix(String newCosBucketPrefix) {
		this.cosBucketPrefix = newCosBucketPrefix;
	}

	/**
	 * Throws until initCos has assigned a client.
	 */
	public AmazonS3 getS3() {
		if (null == this.s3) {
			throw new RuntimeException(
					"请配置正确的对象存储endpoint、accesskey、secretkey、bucket prefix，并调用initCos初始化后使用.");
		}
		return this.s3;
	}

	/**
	 * 初始化COS的连接
	 */
	public void initCos() {
		// Cleared first so that, if building the client throws, getS3 reports the missing setup
		// instead of handing back an older client.
		s3 = null;
		ClientConfiguration clientConfig = new ClientConfiguration();
		clientConfig.setProtocol(Protocol.HTTP);
		// Selects the SDK's "S3SignerType" signer instead of the default one.
		clientConfig.setSignerOverride("S3SignerType");
		BasicAWSCredentials credentials = new BasicAWSCredentials(cosAccessKey,
				cosSecretKey);
		AWSStaticCredentialsProvider credentialsProvider = new AWSStaticCredentialsProvider(
				credentials);
		// The signing region is left empty; the endpoint string is used exactly as configured.
		AwsClientBuilder.EndpointConfiguration endpointConfiguration = new AwsClientBuilder.EndpointConfiguration(
				cosEndpoint, "");
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
				.withCredentials(credentialsProvider)
				.withClientConfiguration(clientConfig)
				.withEndpointConfiguration(endpointConfiguration);
		// Path-style access puts the bucket in the URL path rather than the host name.
		builder.setPathStyleAccessEnabled(true);
		builder.setPayloadSigningEnabled(true);
		builder.setChunkedEncodingDisabled(true);
		AmazonS3 news3 = builder.build();
		// 判断桶是否存在
		try {
			// Errors here are only logged, and the client is still stored below, so later calls
			// fail on their own if the bucket is really missing.
			boolean isBucketExist = news3.doesBucketExistV2(cosBucketPrefix);
			// 如果bucket不存在则创建bucket
			if (!isBucketExist) {
				news3.createBucket(cosBucketPrefix);
			}
		}
		catch (AmazonServiceException ase) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Caught an AmazonServiceException, "
						+ "which means your request made it to Ceph, but was rejected "
						+ "with an error response for some reason.");
				LOG.error("Error Message:" + ase.getMessage());
				LOG.error("HTTP Status Code: " + ase.getStatusCode());
				LOG.error("AWS Error Code:   " + ase.getErrorCode());
				LOG.error("Error Type:       " + ase.getErrorType());
				LOG.error("Request ID:       " + ase.getRequestId());
			}
		}
		catch (AmazonClientException ace) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Caught an AmazonClientException, "
						+ "which means the client encountered a serious internal problem "
						+ "while trying to communicate with Ceph, "
						+ "such as not being able to access the network.");
				LOG.error("Error Message: " + ace.getMessage());
			}
		}
		// Assigned whether or not the bucket check succeeded.
		s3 = news3;
	}

	/**
	 * 根据资源编号获取附件明细信息
	 * 
	 * @param resId
	 * @return
	 */
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// A null summary from the inherited lookup passes through to getDetailBySummary, which
		// logs it and returns null.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

	/**
	 * 批量获取明细信息
	 * 
	 * @param summaries
	 * @return
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		// 初始化明细信息列表
		List<EntityAttachmentDetailVO> details = new ArrayList<>();
		// 遍历摘要列表,并获取对应的明细信息
		if ((summaries != null) && !summaries.isEmpty()) {
			// Summaries that give no detail are skipped, so the result can be shorter than the
			// input and positions need not match. Null or empty input gives an empty list.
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
	 * 根据摘要信息获取明细信息
	 * 
	 * @param summary
	 * @return
	 */
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(
			EntityAttachmentSummaryVO summary) {
		// 初始化结果集
		EntityAttachmentDetailVO detail = null;
		// 判断附件摘要信息是否为空
		if (summary != null) {
			String storageAddress = summary.getStorageAddress();
			if (StringUtil.isNotEmptyString(storageAddress)) {
				// 判断存储地址是否为COS存储
				if (storageAddress.indexOf("COS") > -1) {
					detail = getDetailFromS3(summary, storageAddress);
				}
			}
			else {
				if (LOG.isInfoEnabled()) {
					LOG.info("文件存放路径为空,不返回附件明细信息！");
				}
			}
		}
		else {
			if (LOG.isInfoEnabled()) {
				LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
		}
		return detail;
	}

	/**
	 * 根据附件摘要信息从COS中获取明细信息
	 * 
	 * @param summary
	 * @param storageAddress
	 * @return
	 */
	private EntityAttachmentDetailVO getDetailFromS3(
			EntityAttachmentSummaryVO summary, String storageAddress) {
		// 初始化结果集
		EntityAttachmentDetailVO detail = null;
		// 从存储地址中截取对象名称
		int objectIndex = storageAddress.indexOf("COS") + "COS:".length();
		String objectName = summary.getStorageAddress().substring(objectIndex,
				storageAddress.indexOf("|", objectIndex));
		// 存放路径不为空,开始获取文件流数据
		if (StringUtil.isNotEmptyString(objectName) && objectName.length() > 0) {
			try {
				// getDetailData logs any read failure itself and rethrows it; a missing object
				// yields a null detail here.
				detail = this.getDetailData(summary, objectName);
			}
			catch (AmazonS3Exception e) {
				// This works because getDetailData rethrows runtime exceptions unchanged, so the
				// AmazonS3Exception arrives here unwrapped. A NoSuchKey code, in any letter case,
				// leaves detail null, and any other code is wrapped and thrown.
				if (!e.getErrorCode().equalsIgnoreCase("nosuchkey")) {
					throw new RuntimeException("COS存储读文件出错", e);
				}
			}
			catch (Exception e) {
				// Catches the remaining exceptions, including checked ones already wrapped by
				// getDetailData, and wraps them again.
				throw new RuntimeException("COS存储读文件出错", e);
			}
		}
		return detail;
	}

	/**
	 * 获取名称为objectName的明细数据
	 * 
	 * @param summary
	 *            附件摘要信息
	 * @param objectName
	 *            存放对象名称
	 * @return 明细信息
	 * @throws SQLException
	 */
	private EntityAttachmentDetailVO getDetailData(
			EntityAttachmentSummaryVO summary, String objectName)
			throws SQLException {
		// 初始化明细信息处理
		EntityAttachmentDetailVO detail = null;
		try {
			// 从COS中获取对应Object
			GetObjectRequest or = new GetObjectRequest(cosBucketPrefix,
					objectName);
			// For a missing key this throws an AmazonS3Exception rather than returning null, which
			// the caller turns into a null detail.
			S3Object object = s3.getObject(or);
			if (LOG.isInfoEnabled()) {
				LOG.info("文件存放bucket为：" + cosBucketPrefix + ",object为：" + objectName);
			}
			S3ObjectInputStream sis = object.getObjectContent();
			Blob data;
			try {
				// Reads the whole object into memory, so its size is limited by the heap. If
				// reading fails, abort drops the HTTP connection instead of draining the rest of
				// the body.
				data = BlobProxy.generateProxy(IOUtils.toByteArray(sis));
			}
			catch (IOException | RuntimeException e) {
				sis.abort();
				throw e;
			}
			detail = new EntityAttachmentDetailVO();
			detail.setId(summary.getResId());
			// The Blob length equals the number of bytes read, so it matches the stored object
			// size.
			detail.setLength(data.length());
			// The file is cleared so that callers get the content only through data.
			detail.setFile(null);
			detail.setData(data);
			sis.close();
			sis.abort();
		}
		catch (Exception e) {
			// Every failure is logged here. Runtime exceptions are rethrown as they are, which
			// keeps the NoSuchKey check in getDetailFromS3 working, and checked ones such as an
			// SQLException from data.length() are wrapped.
			if (LOG.isErrorEnabled()) {
				LOG.error("从s3获取对象出错," + e.getMessage(), e);
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException("从s3获取对象出错", e);
		}
		return detail;
	}

	/**
	 * 获取Object对应的 Blob数据
	 * 
	 * @return 对应的Object的二进制流数据
	 */
	private Blob getS3ObjectBlob(InputStream ins, long length) {
		return BlobProxy.generateProxy(ins, length);
	}

	/**
	 * 批量删除明细信息
	 * 
	 * @param summaries
	 */
	@Override
	public void deleteDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		// Null or empty input does nothing. Each summary is handled in turn, so an exception
		// partway through leaves the earlier ones already processed.
		if ((summaries != null) && !summaries.isEmpty()) {
			for (EntityAttachmentSummaryVO summary : summaries) {
				deleteDetailBySummary(summary);
			}
		}
	}

	/**
	 * Does nothing in this storage backend.
	 */
	@Override
	public void deleteDetailsTemp() {
	}

	/**
	 * 根据摘要信息删除明细的附件内容
	 */
	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		// 判断摘要信息是否为空
		if (summary != null) {
			// A one-element list, because the reference lookup takes a list of ids.
			List<String> resIds = new ArrayList<>();
			resIds.add(summary.getResId());
			// 根据资源编号获取直接引用该附件的其他附件的引用信息
			List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
					.getAttachmentReferenceByResId(resIds);
			// With no references, the object is deleted. With references, it is deleted only if
			// ywkey equals "DELETE_ATTACHMENT_REFERENCE_FLAG" and there is exactly one reference.
			// Otherwise only the reference record is removed and the object stays; for example,
			// two references with that flag keep the object.
			if (attachmentReference.size() > 0) {
				// 如果是删除附件明细信息的请求，且存在唯一引用，则删除明细附件
				if ("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey())
						&& attachmentReference.size() == 1) {
					deleteObject(summary);
				}
				else {
					// 修改附件引用表，删除该明细信息的引用记录
					deleteAttachmentReference(attachmentReference, summary);
				}
			}
			else {
				// 如果该摘要不存在引用，则删除明细附件信息
				deleteObject(summary);
			}
		}
	}

	/**
	 * Parses the name the same way as getDetailFromS3. It silently does nothing when the address
	 * is empty, lacks "COS" or gives an empty name.
	 */
	private void deleteObject(EntityAttachmentSummaryVO summary) {
		String storageAddress = summary.getStorageAddress();
		// 然后判断附件所在的路径是否为空
		if (StringUtil.isNotEmptyString(storageAddress)) {
			if (storageAddress.indexOf("COS") > -1) {
				int objectIndex = storageAddress.indexOf("COS")
						+ "COS:".length();
				String objectName = summary.getStorageAddress()
						.substring(objectIndex,
								storageAddress.indexOf("|", objectIndex));
				// 存放路径不为空,开始删除对应的文件内容
				if (StringUtil.isNotEmptyString(objectName)
						&& objectName.length() > 0) {
					try {
						// 删除对应object
						s3.deleteObject(cosBucketPrefix, objectName);
					}
					catch (Exception e) {
						// Wrapped so that the caller sees one unchecked error type whatever the
						// SDK threw.
						throw new RuntimeException("COS存储删除文件出错", e);
					}
				}
			}
		}
	}

	/**
	 * 增加指定附件摘要对应的明细信息，返回存储地址
	 * 
	 * @param summary
	 *            附件摘要信息
	 * @param detail
	 *            附件明细信息
	 */
	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		// 首先生成存储路径
		String objectName = generateObjectName(summary);
		// 然后进行的文件的写入
		try {
			// generateObjectName may write the current time into the summary's addtime as a side
			// effect.
			this.writObject(detail, objectName);
		}
		catch (Exception e) {
			throw new RuntimeException("文件存储上传到S3出错", e);
		}
		// Returns the bare object name without the "COS:" tag; copySummaryAndDetail is the method
		// that adds the tag to the address.
		return objectName;
	}

	/**
	 * 更新指定附件摘要对应的明细
	 * 
	 * @param summary
	 * @param detail
	 */
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		List<String> resIds = new ArrayList<>();
		resIds.add(summary.getResId());
		// 根据资源编号获取直接引用该附件的其他附件的引用信息
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByResId(resIds);
		// References are repointed through the inherited method before the upload, so they change
		// even if the write below then fails.
		if (attachmentReference.size() > 0) {
			// 修改引用信息中的资源编号为新的摘要主键
			updateAttachmentReference(summary, attachmentReference);
		}
		// 生成存储的路径
		String objectName = generateObjectName(summary);
		// 写文件
		try {
			// The name is built from the summary's current fields; when these match the earlier
			// ones, the put overwrites the same key.
			this.writObject(detail, objectName);
		}
		catch (Exception e) {
			throw new RuntimeException("文件存储上传到S3出错", e);
		}
		return objectName;

	}

	/**
	 * 附件内容写上传到COS
	 * 
	 * @param detail
	 * @param absPath
	 * @throws SQLException
	 * @throws IOException
	 */
	private void writObject(EntityAttachmentDetailVO detail, String absPath)
			throws SQLException, IOException {
		try {
			String filePath = absPath;
			// 然后进行的文件的写入
			if (detail.getData() != null) {
				ObjectMetadata om = new ObjectMetadata();
				// Declaring the length from the Blob lets the SDK stream the body without first
				// buffering it to find its size.
				om.setContentLength(detail.getData().length());
				s3.putObject(cosBucketPrefix, filePath,
						detail.getData().getBinaryStream(), om);
				// 记录文件路径日志
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("文件上传到S3：[ ");
					sb.append(cosBucketPrefix).append(":");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
			else if (detail.getFile() != null) {
				// The File overload takes the length from the file, so no metadata is passed.
				s3.putObject(cosBucketPrefix, filePath, detail.getFile());
				// 记录文件路径日志
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("文件上传到S3：[ ");
					sb.append(cosBucketPrefix).append(":");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
			else {
				// 记录文件路径日志
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder(
							"因为附件明细数据流为空不能上传到S3！待上传文件存放路径为：[ ");
					sb.append(cosBucketPrefix).append(":");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
		}
		catch (Exception e) {
			// The callers wrap this exception again.
			throw new RuntimeException("文件存储上传到S3出错", e);
		}
	}

	/**
	 * 拷贝摘要信息和明细信息的逻辑处理
	 * 
	 * @param summary
	 *            附件摘要信息
	 * @return
	 */
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		String newResId = UUID.randomUUID().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:"
					+ newResId);
		}
		// Loads the full content of the source object into memory before anything is written.
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		if (detail == null) {
			throw new UnsupportedOperationException("该资源编号["
					+ summary.getResId() + "]没有对应附件,不支持拷贝操作.");
		}
		// 然后获取新的文件路径
		summary.setResId(newResId);
		String objectName = this.generateObjectName(summary);
		// The old address and "COS:" plus the new name go to the inherited handleStorageAddress,
		// and its result replaces the address on the summary.
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + objectName));
		// 然后进行的文件的写入
		try {
			if (detail.getData() != null) {
				// No content length is set in the metadata here, unlike in writObject.
				s3.putObject(cosBucketPrefix, objectName,
						detail.getData().getBinaryStream(),
						new ObjectMetadata());
				// 记录文件路径日志
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("文件上传到S3：[ ");
					sb.append(cosBucketPrefix).append(":");
					sb.append(objectName).append("]");
					LOG.info(sb.toString());
				}
			}
			else {
				// 记录文件路径日志
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder(
							"因为附件明细数据流为空不能上传到S3！待上传文件存放路径为：[ ");
					sb.append(objectName).append("]");
					LOG.info(sb.toString());
				}
			}
			// 设置新资源编号
			summary.setResId(newResId);
		}
		catch (Exception e) {
			throw new RuntimeException("文件存储上传到S3出错", e);
		}
		// 然后入库原有信息
		this.getAttachmentSummaryRole().getEntityDao()
				.save(new EntityAttachmentSummaryTransfer().toPO(summary));
		// The summary row is saved only after the upload succeeds, so a failed upload throws
		// before anything is written to the database.
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:"
					+ newResId);
		}
		return newResId;
	}

	/**
	 * 获取存储地址的类型
	 * 
	 * @return 存储地址的类型
	 */
	@Override
	public String getStorageAddressType() {
		// The tag that getDetailBySummary and deleteObject look for in addresses, and that
		// copySummaryAndDetail adds to new ones.
		return "COS";
	}

	/**
	 * 根据附件添加时间生成存储目录前缀
	 * 
	 * @param summary
	 * @return 存储目录前缀
	 */
	public String generateStorageDir(EntityAttachmentSummaryVO summary) {
		// 如果创建时间为空赋值为当前时间
		Date date = summary.getAddtime();
		// Filling in the missing time on the summary itself keeps the stored addtime and the month
		// in the object name the same.
		if (date == null) {
			summary.setAddtime(new Date());
		}
		synchronized (SDF) {
			// Gives six digits, four for the year and two for the month, followed by "_".
			return SDF.format(summary.getAddtime()) + "_";
		}
	}

	public String generateObjectName(EntityAttachmentSummaryVO summary) {
		String absDir = this.generateStorageDir(summary);
		// The title is used as given; a "|" inside it would cut the name short when it is later
		// parsed from the address.
		String newFileName = summary.getResId() + "_" + summary.getTitle();
		if (!StringUtil.isNullOrTrimEmptyString(summary.getBtype())) {
			// Example: resId "r1", title "a" and btype "txt" give the month prefix followed by
			// "r1_a.txt". A blank btype leaves off the dot and the extension.
			newFileName = newFileName + "." + summary.getBtype();
		}
		return absDir + newFileName;
	}

}
