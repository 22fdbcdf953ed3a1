/*
 * Wraps an OBS client bound to a single bucket and exposes put, get, delete, copy and modify calls
 * that all target that bucket. The constructor and setters fill plain fields with the connection
 * settings. The client is built from those fields lazily on the first object operation, and close
 * releases it only if it was ever built.
 */
package com.syrotro.ecp.component.unstructure.obs;

import com.obs.services.ObsClient;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.DeleteObjectResult;
import com.obs.services.model.ModifyObjectResult;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectResult;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class ObsTemplate implements Closeable {
    /**
     * endPoint
     */
    private String endPoint;
    /**
     * 授权码
     */
    private String accessKey;
    /**
     * 访问密钥
     */
    private String secretKey;
    /**
     * OBS 桶名称
     */
    private String bucketName;

    /**
     * Stays null until the first object operation. Once created, it keeps the endpoint and
     * credentials it was built with.
     */
    private ObsClient obsClient;

    public ObsTemplate(String endPoint, String bucketName) {
        this.endPoint = endPoint;
        this.bucketName = bucketName;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }


    /**
     * The client is created only while the field is null. Calling setEndPoint, setAccessKey or
     * setSecretKey after the first operation therefore does not change the connection in use.
     */
    private ObsClient getObsClient() {
        if (null == this.obsClient) {
            this.obsClient = new ObsClient(this.accessKey, this.secretKey, this.endPoint);
        }
        return this.obsClient;
    }

    /**
     * Does nothing when no operation has run yet, because no client exists to close.
     */
    @Override
    public void close() throws IOException {
        if (null != this.obsClient) {
            this.obsClient.close();
        }
    }

    public PutObjectResult putObject(String objectName, InputStream input) {
        return this.getObsClient().putObject(this.bucketName, objectName, input);
    }

    public ObsObject getObject(String objectName) {
        return this.getObsClient().getObject(this.bucketName, objectName);
    }

    public DeleteObjectResult deleteObject(String objectName) {
        return this.getObsClient().deleteObject(this.bucketName, objectName);
    }

    /**
     * Source and destination both use this template's bucket, so copies stay within that one
     * bucket.
     */
    public CopyObjectResult copyObject(String sourceObjectName, String destObjectName) {
        return this.getObsClient().copyObject(this.bucketName, sourceObjectName, this.bucketName, destObjectName);
    }

    public ModifyObjectResult updateObject(String objectName, InputStream input) {
        return this.getObsClient().modifyObject(this.bucketName, objectName, 0L, input);
    }
}
