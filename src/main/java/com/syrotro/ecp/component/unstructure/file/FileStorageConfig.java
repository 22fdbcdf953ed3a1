/*
 * Builds a FileAttachmentContext for file storage and fills in its storage address from
 * configuration. The two-argument overload serves a named storage source and reads a key derived
 * from that name. When no source is named, it falls back to the one-argument form, which checks a
 * JVM system property first and the Spring environment second.
 */
package com.syrotro.ecp.component.unstructure.file;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.FileAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public final class FileStorageConfig {

    private FileStorageConfig() {
    }

    public static final String STORAGEADDRESS = "storageaddress";

    /**
     * A non-empty system property always wins. A whitespace-only value such as "  " skips the
     * environment lookup and then fails the hasText check, so no address is set.
     */
    public static FileAttachmentContext buildContext(
            Environment environment) {
        FileAttachmentContext context = new FileAttachmentContext();
        String sysProStorageAddress = System.getProperty("ecp.unstructure.storageaddress");
        if (StringUtils.isEmpty(sysProStorageAddress)) {
            sysProStorageAddress = environment
                    .getProperty("UNSTRUCTURE_FILE_STORAGEADDRESS");
        }
        if (StringUtils.hasText(sysProStorageAddress)) {
            context.setStorageAddress(sysProStorageAddress);
        }
        return context;
    }

    public static FileAttachmentContext buildContext(
            String storageSource, Environment environment) {
        if (StringUtils.isEmpty(storageSource)) {
            return buildContext(environment);
        }
        FileAttachmentContext context = new FileAttachmentContext();
        context.setStorageSource(storageSource);
        String propertyKey = UnstructureConstant
                .getPropertyKey(storageSource, STORAGEADDRESS);
        String storageAddress = environment.getProperty(propertyKey);
        if (StringUtils.hasText(storageAddress)) {
            context.setStorageAddress(storageAddress);
        }
        return context;
    }

}
