/*
 * Builds an HdfsAttachmentContext for a named storage source by reading its Hadoop user, URI and
 * directory from the Spring environment, under keys derived from the source name. With no source
 * name, the context is returned with none of these set.
 */
package com.syrotro.ecp.component.unstructure.hdfs;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.HdfsAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public final class HdfsStorageConfig {

    private HdfsStorageConfig() {
    }

    private static final String HADOOP_USER = "user";

    private static final String HADOOP_URI = "uri";

    private static final String HADOOP_DIR = "dir";

    public static HdfsAttachmentContext buildContext() {
        return new HdfsAttachmentContext();
    }

    /**
     * A missing property reaches its setter as null, because Environment.getProperty without a
     * default returns null. Nothing is checked or defaulted here, unlike the file and OBS
     * builders.
     */
    public static HdfsAttachmentContext buildContext(String storageSource, Environment environment) {
        if (StringUtils.isEmpty(storageSource)) {
            return buildContext();
        }
        HdfsAttachmentContext context = new HdfsAttachmentContext();
        context.setStorageSource(storageSource);
        // hadoop用户配置
        String propertyKey = UnstructureConstant.getPropertyKey(storageSource, HADOOP_USER);
        context.setHadoopUser(environment.getProperty(propertyKey));
        // hadoop地址
        propertyKey = UnstructureConstant.getPropertyKey(storageSource, HADOOP_URI);
        context.setHadoopUri(environment.getProperty(propertyKey));
        // hadoop存储目录
        propertyKey = UnstructureConstant.getPropertyKey(storageSource, HADOOP_DIR);
        context.setHadoopDir(environment.getProperty(propertyKey));
        return context;
    }
}
