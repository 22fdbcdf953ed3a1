/*
 * Generates presigned download URLs for objects in the default bucket from ConfigProperty, using
 * an access key pair plus a security token. The OSS client is built lazily on the first URL
 * request with ConfigProperty's endpoint and reused until close shuts it down. Callers pass either
 * an object name or an attachment summary, from whose storage address the object name is parsed.
 * The expiration is either given or defaults to one hour.
 */
package com.syrotro.ecp.component.unstructure.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.Closeable;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

public class PresignedUrlOssClient implements Closeable {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    
    private OSS ossClient;
    
    public PresignedUrlOssClient(String accessKeyId, String accessKeySecret, String securityToken){
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    @Override
    public void close() throws IOException {
        // Does nothing when no URL was ever generated, because the client is only built on demand.
        if(null != ossClient) {
            ossClient.shutdown();
        }
        
    }
    
    private OSS getOssClient() {
        if(null == ossClient) {
            // The endpoint lookup throws if its system property is missing, so the client is never
            // built in that case.
            String endpoint = ConfigProperty.getEndpoint();
            ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret, securityToken);
        }
        return ossClient;
    }

    /**
     * 生成预下载Url，有效期1小时
     * @param objectName 附件对象名
     * @return
     */
    public URL generatePresignedUrl(String objectName){
        // 60 * 60 * 1000 = 3,600,000 ms, one hour from now; the product fits in an int.
        Date expiration = new Date(new Date().getTime() + 60 * 60 * 1000);
        return generatePresignedUrl(objectName, expiration);
    }
    
    /**
     * 生成预下载URL
     * @param objectName 附件存储名
     * @param expiration 有效期
     * @return
     */
    public URL generatePresignedUrl(String objectName, Date expiration){
        // Looked up on every call; throws when the bucket property is null or empty.
        String bucketName = ConfigProperty.getBucketName();
        return getOssClient().generatePresignedUrl(bucketName, objectName, expiration);
    }
    
    /**
     * 生成预下载URL，有效期1小时
     * @param summary 附件原数据
     * @return
     */
    public URL generatePresignedUrl(EntityAttachmentSummaryVO summary){
        String objectName = getObjectName(summary);
        return generatePresignedUrl(objectName);
    }

    /**
     * 生成预下载
     * @param summary 附件原数据
     * @param expiration 有效期
     * @return
     */
    public URL generatePresignedUrl(EntityAttachmentSummaryVO summary, Date expiration){
        String objectName = getObjectName(summary);
        return generatePresignedUrl(objectName, expiration);
    }
    
    /**
     * 获取附件存储名称
     * @param summary
     * @return
     */
    private String getObjectName(EntityAttachmentSummaryVO summary) {
        String storageAddress = summary.getStorageAddress();
        // The name starts four characters after the first "OSS" and ends at the next "|". For
        // "OSS:a/b.pdf|x", start = 0 + 4 = 4, "|" is at 11, so the result is "a/b.pdf". Without a
        // later "|", indexOf returns -1 and substring throws.
        int objectIndex = storageAddress.indexOf("OSS") + "OSS:".length();
        return summary.getStorageAddress().substring(objectIndex, storageAddress.indexOf("|", objectIndex));
    }
}
