/*
 * Static wrappers around the Aliyun OSS client for uploading, downloading and deleting objects,
 * managing object tags and generating presigned URLs. Each operation builds a new client from the
 * shared builder and makes one call. Except for getObject, it then shuts the client down in a
 * finally block before logging bucket and key at info level. Overloads without a bucket use the
 * default bucket from ConfigProperty, and overloads without credentials use the endpoint and keys
 * captured at class initialization. Every failure is rethrown wrapped in an unchecked
 * RuntimeException.
 */
package com.syrotro.ecp.component.unstructure.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectRequest;
import com.aliyun.oss.model.TagSet;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSSUtil {
	private static final Logger LOG = LoggerFactory.getLogger(OSSUtil.class);
	private static String bucketName = null;

	/**
	 * Static initializers run in textual order, so these run before the static block below. A
	 * missing endpoint or bucket property throws here, which makes the first use of OSSUtil fail
	 * with ExceptionInInitializerError.
	 */
	private static String endpoint = ConfigProperty.getEndpoint();
    private static String accessKeyId = ConfigProperty.getAccessKeyId();
    private static String accessKeySecret = ConfigProperty.getAccessKeySecret();
    /**
     * One builder shared by all methods; each call uses it to create a fresh client rather than
     * keeping a connection open between calls.
     */
    private static OSSClientBuilder ossClientBuilder;
    static {
        bucketName = ConfigProperty.getBucketName();
        ossClientBuilder = new OSSClientBuilder();
    }
	
	public static String getBucketName() {
		return bucketName;
	}
	
	/**
	 * 写OSS对象，使用默认的bucketName
	 */
	public static void writeObject(String key, InputStream stream) {
		writeObject(bucketName, key, stream);
	}
	
	/**
	 * 写OSS对象
	 */
	public static void writeObject(String bucketName, String key, InputStream stream){
		// The outer try also covers build and shutdown, so any failure there becomes a
		// RuntimeException too. The success log is written only after the upload finished and the
		// client was shut down.
		try {
		    OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
		    // The inner finally shuts the client down even when putObject throws; the exception
		    // then reaches the outer catch and is wrapped.
		    try {
		    PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, stream);
			// 上传。
			ossClient.putObject(putObjectRequest);
		    } finally {
			// 关闭OSSClient。
			ossClient.shutdown();
		    }
			if(LOG.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder("文件上传到OSS：[ ");
				sb.append(bucketName).append(":");
				sb.append(key).append("]");
				
				LOG.info(sb.toString());
			}
		} catch (Exception e) {
		    throw new RuntimeException("文件存储上传到OSS出错", e);
		}
	}
	
    /**
     * 写OSS对象
     */
    public static boolean writeObject(String endpoint, String accessKey, String secretKey, String bucketName, String key, InputStream stream) { 
        // Same flow as the three-argument writeObject, but with caller-supplied endpoint and
        // credentials. It returns true on success and never returns false, because every failure
        // throws.
        try {
            OSS ossClient = ossClientBuilder.build(endpoint, accessKey, secretKey);
            try {
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, stream);
            // 上传。
            ossClient.putObject(putObjectRequest);
            } finally {
            // 关闭OSSClient。
            ossClient.shutdown();
            }
            if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("文件上传到OSS：[ ");
                sb.append(bucketName).append(":");
                sb.append(key).append("]");
                
                LOG.info(sb.toString());
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException("文件存储上传到OSS出错", e);    
        }
    }
	
	/**
	 * 取OSS对象，使用默认的bucketName
	 */
	public static OSSObject getObject(String key) {
		return getObject(bucketName, key);
	}
	
	/**
	 * 取OSS对象
	 */
	public static OSSObject getObject(String bucketName, String key) {
		OSSObject ossObject = null;
		// Unlike the write, delete and tagging methods, this client is not shut down, and the
		// OSSObject is handed to the caller as returned by the client.
		try {
		    OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
			ossObject = ossClient.getObject(bucketName, key);
			if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("从OSS下载对象：[ ");
                sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
            }
			// This RuntimeException is raised inside the try, so the catch below rewraps it: the
			// caller sees the generic message with this one as the cause.
			if(ossObject == null){
			    throw new RuntimeException("从OSS无法获取指定的对象:" + key);
			}
		} catch (Exception e) {
			throw new RuntimeException("从OSS获取附件出错", e);
		}
		return ossObject;
	}
	
	/**
	 * 取OSS对象
	 */
	public static OSSObject getObject(String endpoint, String accessKey, String secretKey, String bucketName, String key) {
		OSSObject ossObject = null;
		try {
			// Same steps as the two-argument getObject, using the caller's endpoint and keys
			// instead of the configured ones; this client is not shut down either.
			OSS ossClient = ossClientBuilder.build(endpoint, accessKey, secretKey);
			ossObject = ossClient.getObject(bucketName, key);
			if(LOG.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder("从OSS下载对象：[ ");
				sb.append(bucketName).append(":");
				sb.append(key).append("]");
				LOG.info(sb.toString());
			}
			if(ossObject == null){
				throw new RuntimeException("从OSS无法获取指定的对象:" + key);
			}
		} catch (Exception e) {
			throw new RuntimeException("从OSS获取附件出错", e);
		}
		return ossObject;
	}
	
	
	
	/**
	 * 删除OSS对象，使用默认的bucketName
	 */
	public static void delObject(String key) {
		delObject(bucketName, key);
	}
	
	/**
	 * 删除OSS对象
	 */
	public static void delObject(String bucketName, String key) {
		try {
		    // Same build, call, shutdown-in-finally and log sequence as writeObject, applied to
		    // deleteObject on the given bucket and key.
		    OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
		    try {
			// 删除。
			ossClient.deleteObject(bucketName, key);
		    } finally {
			// 关闭OSSClient。
			ossClient.shutdown();
		    }
			if(LOG.isInfoEnabled()) {
			    StringBuilder sb = new StringBuilder("从OSS删除对象：[ ");
			    sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
			}
		} catch (Exception e) {
			throw new RuntimeException("从OSS删除对象出错", e);
		}
	}
	/**
	 * 删除OSS对象
	 */
	public static boolean delObject(String endpoint, String accessKey, String secretKey, String bucketName, String key) {
		try {
			// Caller-supplied connection variant of delObject. It returns true on success;
			// failures throw rather than returning false.
			OSS ossClient = ossClientBuilder.build(endpoint, accessKey, secretKey);
			try {
			// 删除。
			ossClient.deleteObject(bucketName, key);
			} finally {
			// 关闭OSSClient。
			ossClient.shutdown();
			}
			if(LOG.isInfoEnabled()) {
			    StringBuilder sb = new StringBuilder("从OSS删除对象：[ ");
			    sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException("从OSS删除对象出错", e);
		}
	}
	
	
	/**
     * 删除OSS文件的标记
     * @param key
     */
    public static void deleteObjectTagging(String key){
        deleteObjectTagging(bucketName, key);
    }
    
    /**
     * 删除OSS文件的标记
     * @param bucketName
     * @param key
     */
    public static void deleteObjectTagging(String bucketName, String key){
        try {
            // Removes the tags of the object through a short-lived client that is shut down in the
            // finally block; errors are wrapped like the other operations.
            OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
            try {
            ossClient.deleteObjectTagging(bucketName, key);
            } finally {
            ossClient.shutdown();
            }
            if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("从OSS删除对象标签：[ ");
                sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
            }
        } catch (Exception e) {
            throw new RuntimeException("从OSS删除对象标签出错", e);
        }
    }
	
	
    /**
     * 设置OSS文件的标记
     * @param key
     * @param tags
     */
    public static void setObjectTagging(String key, Map<String, String> tags) {
        setObjectTagging(bucketName, key, tags);
    }
   
    /**
     * 设置OSS文件的标记
     * @param bucketName
     * @param key
     * @param tags
     */
    public static void setObjectTagging(String bucketName, String key, Map<String, String> tags) {
        try {
            OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
            try {
            // The tags map is passed to the client as given.
            ossClient.setObjectTagging(bucketName, key, tags);
            } finally {
            ossClient.shutdown();
            }
            
            if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("设置OSS对象标签：[ ");
                sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
            }   
        } catch (Exception e) {
            throw new RuntimeException("设置OSS对象标签出错", e);
        }
    }
    
    /**
     * 获取OSS文件的标记
     * @param key
     * @return
     */
    public static Map<String, String> getObjectTagging(String key) {
        return getObjectTagging(bucketName, key);
    }
    
    /**
     * 获取OSS文件的标记
     * @param bucketName
     * @param key
     * @return
     */
    public static Map<String, String> getObjectTagging(String bucketName, String key) {
        // tagSet stays null only when the try fails, and then the catch rethrows, so getAllTags
        // below runs only after a successful fetch.
        TagSet tagSet = null;
        try {
            OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
            try {
            tagSet = ossClient.getObjectTagging(bucketName, key);
            } finally {
            ossClient.shutdown();
            }
            if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("获取OSS对象标签：[ ");
                sb.append(bucketName).append(":");
                sb.append(key).append("]");
                LOG.info(sb.toString());
            }
        } catch (Exception e) {
            throw new RuntimeException("获取OSS对象标签出错", e);
        }
        return tagSet.getAllTags();
    }
    
    /**
     * 获取外部访问OSS地址(默认的bucketName)
     * @return
     */
    public static URL generatePresignedUrl(String key, long seconds) {
        return generatePresignedUrl(bucketName, key, seconds);
    }
    
    /**
     * 获取外部访问OSS地址
     * @param bucketName
     * @return
     */
    public static URL generatePresignedUrl(String bucketName, String key, long seconds) {
        try {
            OSS ossClient = ossClientBuilder.build(endpoint, accessKeyId, accessKeySecret);
            URL url;
            try {
            // Expiration is now plus seconds converted to milliseconds in long arithmetic; for
            // example, seconds = 3600 gives a URL valid for one hour.
            Date expiration = new Date(new Date().getTime() + (seconds * 1000));
            url = ossClient.generatePresignedUrl(bucketName, key, expiration);
            } finally {
            ossClient.shutdown();
            }
            if(LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("生成OSS访问URL：[ ");
                sb.append(bucketName).append(":");
                // The URL is appended straight after the key with no separator in the log line.
                sb.append(key).append(url.toString()).append("]");
                LOG.info(sb.toString());
            }
            return url;
        } catch (Exception e) {
            throw new RuntimeException("生成OSS访问URL出错", e);
        }
    }
}
