/*
 * Builds Hibernate metadata from hbm mapping files and passes it to
 * SessionFactory51.cloneMetadata, which merges it into an existing SessionFactory. Along the way
 * it records the foreign-key column names of each entity property in a shared static map. Every
 * build path resolves the same Hibernate config file (system property HIBERNATE_CONFIG_XML, else
 * the bundled H2 config), registers a ConnectionProviderImpl, adds mapping sources, builds the
 * metadata and then fills the map through initFkList. Mappings come from a per-entity IHbmLoader,
 * from the init folder, or from the fixed ecp-orm folder, taken either one file at a time or as
 * one batch. getFkList reads that map, so it returns empty lists until a build has run.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.syrotro.ecp.core.service.dataaccess.actuator.EntityMonitorConst;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmLoader;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmResourceModel;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StopWatch;

public final class SessionFactoryUtil {
    /**
     * Keys are the entity name plus the property name, with "$" between them for dynamic entities;
     * values are FK column names. A later build of the same entity overwrites its entries, and
     * nothing removes them. The concurrent map lets builds and lookups run from different threads.
     */
    private static final Map<String, List<String>> entityFkMap =
            new ConcurrentHashMap<String, List<String>>();
    private final static Logger LOGGER = LoggerFactory.getLogger(SessionFactoryUtil.class);
    /**
     * The "classpath*" prefix collects matches from every classpath root, not just the first one.
     */
    private static final String HBM_CONFIG_PARH = "classpath*:/META-INF/ecp-orm/init/*.hbm.xml";
    /**
     * checkFixedEntities loads these files one at a time, and initFixedEntities loads them as one
     * batch.
     */
    private static final String HBM_CONFIG_FIXED_PARH = "classpath*:/META-INF/ecp-orm/*.hbm.xml";
    /**
     * Each non-blank line of every matching file becomes a path fragment; these files are read
     * only when lazy loading is enabled.
     */
    private static final String NOT_CHECK_URL = "classpath*:/META-INF/ecp-lazy/entityhbm.properties";
    /**
     * Written only during class initialization and read afterwards. It stays empty when lazy
     * loading is off, so isLazyEntity then always returns false.
     */
    private static final Set<String> excludePath = new HashSet<String>();
    static {
        try {
            // Only the text "true", in any letter case, enables this; a missing property falls
            // back to "false".
            boolean enableLazy = "true".equalsIgnoreCase(ServerProps.getProperty(
                    "necp.hbmentity.lazyload", "false"));
            if (enableLazy) {
                List<URL> urls = ResourceUtil.findResources(NOT_CHECK_URL);
                for (URL url : urls) {
                    InputStream in = url.openStream();
                    List<String> packages;
                    try {
                        packages = IOUtils.readLines(in, "UTF-8");
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                    for (String pkg : packages) {
                        if (pkg != null && pkg.trim().length() > 0) {
                            // The line is stored as read: only the blank check trims it, so
                            // surrounding spaces stay part of the fragment.
                            excludePath.add(pkg);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops reading the remaining files, keeps the fragments already added
            // and still lets the class load.
            e.printStackTrace();
        }
    }

    /**
     * 加载业务实体的hbm资源并构建hibernate元数据，同时记录外键列。
     * @param entityName
     *            业务实体名称
     * @param loader
     *            hbm加载器
     */
    public static Metadata buildMetadata(String entityName, IHbmLoader loader) {
        StopWatch stopwatch = new StopWatch();
        stopwatch.start("buildMetadata.resource.begin:" + entityName);
        URL url = null;
        try {
            // This is the same lookup as getConfig: the system property wins, otherwise the
            // bundled H2 config is used.
            String config = SysPropUtil.get("HIBERNATE_CONFIG_XML");
            if (config == null) {
                config = "classpath*:/META-INF/ecp-orm/hibernate.cfg.h2.xml";
            }
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources(config);
            // When no resource matches, a DataaccessException is thrown, and the catch below wraps
            // it again. When several jars match, only the first resource is used.
            if (resources != null && resources.length == 0) {
                throw new DataaccessException("HIBERNATE_CONFIG_XML");
            }
            url = resources[0].getURL();
        } catch (Exception e) {
            throw new DataaccessException(e);
        }
        stopwatch.stop();
        stopwatch.start("buildMetadata.metadataSources.begin:" + entityName);
        // The registry reads its settings from the config file, while the service added next
        // supplies the connection provider.
        StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder().configure(url);
        ConnectionProviderImpl connectionProvider = new ConnectionProviderImpl();
        builder.addService(ConnectionProvider.class, connectionProvider);
        StandardServiceRegistry ssr = builder.build();
        MetadataSources metadataSources = new MetadataSources(ssr);
        // A model can contribute a converted hbm entity, a URL and a stream; each part that is
        // non-null is added as its own mapping source.
        Map<String, IHbmResourceModel> xmlStreams = loader.loadResources(entityName);
        Iterator<IHbmResourceModel> iterator;
        for (iterator = xmlStreams.values().iterator(); iterator.hasNext();) {
            IHbmResourceModel resource = iterator.next();
            if (resource.getHbmEntity() != null) {
                metadataSources.addInputStream(HbmEntityTransUtil.instance().getInputStream(
                        resource.getHbmEntity()));
            }
            if (resource.getURL() != null) {
                metadataSources.addURL(resource.getURL());
            }
            InputStream in = resource.getInputStream();
            if (in != null) {
                try {
                    metadataSources.addInputStream(in);
                } finally {
                    // The stream is closed right after it is added, because addInputStream reads
                    // it at once and the later build does not need it.
                    IOUtils.closeQuietly(in);
                }
            }
        }
        stopwatch.stop();
        stopwatch.start("buildMetadata.metadataBuilder.begin:" + entityName);
        MetadataBuilder metadataBuilder = metadataSources.getMetadataBuilder();
        Metadata metadata = metadataBuilder.build();
        stopwatch.stop();
        stopwatch.start("buildMetadata.metadataBuilder.initFkList:" + entityName);
        // FK recording runs after the build because it walks the bound PersistentClass model. A
        // failure for one entity is swallowed, so the other entities are still recorded and the
        // metadata is still returned.
        Collection<PersistentClass> collections = metadata.getEntityBindings();
        for (Iterator<PersistentClass> it = collections.iterator(); it.hasNext();) {
            PersistentClass persistentClass = it.next();
            String name = persistentClass.getEntityName();
            if (name != null) {
                try {
                    initFkList(name, persistentClass);
                } catch (Throwable e) {
                }
            }
        }
        stopwatch.stop();
        // prettyPrint lists the time of each of the four named phases started above.
        LOGGER.info("buildMetadata耗时情况：" + stopwatch.prettyPrint());
        return metadata;
    }

    /**
     * 初始化
     */
    public static void init(SessionFactory oldSessionFactory) {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources(HBM_CONFIG_PARH);
            // When no init files exist, nothing else runs, not even the config lookup.
            if (resources != null && resources.length > 0) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("hbm file load start");
                }

                URL url = null;
                try {
                    String config = SysPropUtil.get("HIBERNATE_CONFIG_XML");
                    if (config == null) {
                        config = "classpath*:/META-INF/ecp-orm/hibernate.cfg.h2.xml";
                    }
                    PathMatchingResourcePatternResolver configResolver = new PathMatchingResourcePatternResolver();
                    Resource[] configResources = configResolver.getResources(config);
                    if (configResources != null && configResources.length == 0) {
                        throw new DataaccessException("HIBERNATE_CONFIG_XML");
                    }
                    url = configResources[0].getURL();
                } catch (Exception e) {
                    throw new DataaccessException(e);
                }

                StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder()
                        .configure(url);
                ConnectionProviderImpl connectionProvider = new ConnectionProviderImpl();
                builder.addService(ConnectionProvider.class, connectionProvider);
                StandardServiceRegistry ssr = builder.build();
                MetadataSources metadataSources = new MetadataSources(ssr);
                // All init files go into one MetadataSources, so one bad mapping fails the whole
                // batch.
                for (Resource resource : resources) {
                    InputStream in = resource.getInputStream();
                    try {
                        if (in != null) {
                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info("load hbm file " + resource.getURL().getPath());
                            }
                            metadataSources.addInputStream(in);
                        }
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
                MetadataBuilder metadataBuilder = metadataSources.getMetadataBuilder();
                Metadata newMetadata = metadataBuilder.build();
                Collection<PersistentClass> collections = newMetadata.getEntityBindings();
                for (Iterator<PersistentClass> it = collections.iterator(); it.hasNext();) {
                    PersistentClass persistentClass = it.next();
                    String name = persistentClass.getEntityName();
                    if (name != null) {
                        try {
                            initFkList(name, persistentClass);
                        } catch (Throwable e) {
                        }
                    }
                }
                // forceRefresh false is passed straight to SessionFactory51, which is what the
                // local cloneMetadata wrapper would do too.
                SessionFactory51.cloneMetadata(oldSessionFactory, newMetadata, false);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("hbm file load end");
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing config, is only printed and the caller gets no
            // exception. A failure before the clone step means nothing is merged.
            e.printStackTrace();
        }
    }

    /**
     * 逐个加载固定实体的hbm文件，加载失败的实体记录到监控表中。
     * 
     * @param defaultHbmLoader
     * @param oldSessionFactory
     */
    public static void checkFixedEntities(IHbmLoader defaultHbmLoader, SessionFactory oldSessionFactory) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = null;
        try {
            // On an IOException resources stays null, and the method returns without loading
            // anything.
            resources = resolver.getResources(HBM_CONFIG_FIXED_PARH);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        if (resources != null && resources.length > 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("fixed entities hbm file load start");
            }
            // getConfig is called outside the per-file try, so a missing config aborts the whole
            // method instead of being recorded per file.
            URL url = getConfig();
            for (Resource res : resources) {
                // This is set from the file name first, and after buildFkMap holds the last
                // entity name of this file. A failure in cloneMetadata is recorded under that
                // last entity name.
                String lastEntityName = "";
                try {
                    String fileName = res.getFilename();
                    int end = fileName.indexOf(".hbm.xml");
                    // For example, "Order.hbm.xml" gives end = 5 and the name "Order". A name
                    // without ".hbm.xml" gives -1 and substring throws; lastEntityName is still ""
                    // at that point, so that failure is logged but not put in the monitor map.
                    String entityName = fileName.substring(0, end);
                    lastEntityName = entityName;
                    Map<String, IHbmResourceModel> map = defaultHbmLoader
                            .loadResources(entityName);
                    Collection<IHbmResourceModel> models = map.values();
                    List<InputStream> ins = new ArrayList<InputStream>();
                    for (IHbmResourceModel model : models) {
                        // The check uses the file name, which is the same for every model, so a
                        // file's models are either all kept or all skipped. A skipped file still
                        // goes through an empty build and clone.
                        if (!isLazyEntity(fileName)) {
                            ins.add(model.getInputStream());
                        }
                    }
                    // Building separate metadata for each file keeps one bad file from stopping
                    // the others.
                    Metadata newMetadata = buildMetadata(url, ins);
                    // buildFkMap does not swallow initFkList errors, and such an error leaves
                    // lastEntityName at the name taken from the file. When the file has no
                    // entities, buildFkMap returns ""; when the last entity has no name, it
                    // returns null. In both cases a later clone failure goes unrecorded.
                    lastEntityName = buildFkMap(newMetadata);
                    cloneMetadata(oldSessionFactory, newMetadata, false);
                } catch (Throwable e) {
                    String urlPath = "";
                    try {
                        urlPath = res.getURL().getPath();
                    } catch (IOException urlException) {
                        urlException.printStackTrace();
                    }
                    if (!StringUtils.isBlank(lastEntityName)) {
                        // The value has the form "path|message"; a later failure under the same
                        // entity name replaces the earlier entry.
                        EntityMonitorConst.ERROR_HBM_INIT_MAP.put(lastEntityName, urlPath + "|"
                                + e.getMessage());
                    }
                    if (LOGGER.isErrorEnabled()) {
                        try {
                            LOGGER.error("load fixed entity hbm file error" + res.getURL().getPath(), e);
                        } catch (IOException ioException) {
                        }
                    }
                  e.printStackTrace();
                }
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("fixed entities hbm file load end");
            }
        }
    }

    public static void initFixedEntities(SessionFactory oldSessionFactory) {
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources(HBM_CONFIG_FIXED_PARH);
            if (resources != null && resources.length > 0) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("fixed entities hbm file load start");
                }
                URL url = getConfig();
                List<InputStream> ins = new ArrayList<InputStream>();
                for (int i = 0; i < resources.length; i++) {
                    String path = resources[i].getURL().getPath();
                    // Here the lazy check matches against the full URL path, so a fragment can
                    // also match a directory name, unlike the file-name check in
                    // checkFixedEntities.
                    if (isLazyEntity(path)) {
                        continue;
                    }
                    // The streams opened here are closed by buildMetadata(URL, List) after the
                    // build or when the build fails.
                    ins.add(resources[i].getURL().openStream());
                }
                // All fixed files go into one build, so one bad mapping stops the whole batch, and
                // nothing is written to the monitor map.
                Metadata newMetadata = buildMetadata(url, ins);
                buildFkMap(newMetadata);
                cloneMetadata(oldSessionFactory, newMetadata, false);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("fixed entities hbm file load end");
                }
            }
        } catch (Throwable e) {
            if (LOGGER.isErrorEnabled()) {
                // The failure is logged and printed but not rethrown, so callers cannot tell
                // whether the merge happened.
                LOGGER.error(e.getMessage(), e);
            }
          e.printStackTrace();
        }
    }

    /**
     * 获取hibernate配置文件地址。
     * 
     * @return
     *          URL
     */
    private static URL getConfig() {
        String config = SysPropUtil.get("HIBERNATE_CONFIG_XML");
        if (config == null) {
            config = "classpath*:/META-INF/ecp-orm/hibernate.cfg.h2.xml";
        }
        URL url = null;
        try {
            PathMatchingResourcePatternResolver configResolver = new PathMatchingResourcePatternResolver();
            Resource[] configResources = configResolver.getResources(config);
            // No match raises a DataaccessException, which the catch below wraps in another one.
            // With several matches, the first resource the resolver returns is used.
            if (configResources != null && configResources.length == 0) {
                throw new DataaccessException("HIBERNATE_CONFIG_XML");
            }
            url = configResources[0].getURL();
        } catch (Exception e) {
            throw new DataaccessException(e);
        }
        return url;
    }

    /**
     * 根据配置文件和hbm输入流构建元数据。
     * 
     * @param cfgUrl
     * @param iss
     * @return
     *          Metadata
     */
    private static Metadata buildMetadata(URL cfgUrl, List<InputStream> iss) {
        // The streams are closed once the metadata is built, or when building fails.
        try {
            StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder()
                    .configure(cfgUrl);
            ConnectionProviderImpl connectionProvider = new ConnectionProviderImpl();
            builder.addService(ConnectionProvider.class, connectionProvider);
            StandardServiceRegistry ssr = builder.build();
            MetadataSources metadataSources = new MetadataSources(ssr);
            // If adding a stream fails, the error is thrown and no metadata is built.
            try {
                for (InputStream is : iss) {
                    metadataSources.addInputStream(is);
                }
            } catch (Exception e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("load fixed hbm resource error!");
                }
                // The failure is rethrown wrapped, so the method returns either metadata built
                // from every stream or nothing at all.
                throw new DataaccessException(e);
            }

            MetadataBuilder metadataBuilder = metadataSources.getMetadataBuilder();
            return metadataBuilder.build();
        } finally {
            for (InputStream is : iss) {
                IOUtils.closeQuietly(is);
            }
        }

    }
    
    private static boolean isLazyEntity(String path) {
        for (String ePath : excludePath) {
            // This is a plain substring test: the fragment "sales" matches
            // ".../sales/Order.hbm.xml", and the first fragment that matches decides.
            if (path.contains(ePath)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 记录元数据中各实体的外键列，返回最后处理的实体名。
     * 
     * @param metadata
     * @return
     *          String
     */
    private static String buildFkMap(Metadata metadata) {
        String name = "";
        Collection<PersistentClass> collections = metadata.getEntityBindings();
        for (Iterator<PersistentClass> it = collections.iterator(); it.hasNext();) {
            PersistentClass persistentClass = it.next();
            // name is overwritten for each entity, including with null. The result is therefore
            // the name of the last entity in getEntityBindings order, null if that entity has no
            // name, and "" if there are no entities.
            name = persistentClass.getEntityName();
            if (null == name) {
                continue;
            }
            initFkList(name, persistentClass);
        }
        return name;
    }
    
    /**
     * @param oldSessionFactory
     * @param newMetadata
     * @param forceRefresh
     */
    public static void cloneMetadata(SessionFactory oldSessionFactory, Metadata newMetadata,
            boolean forceRefresh) {
        // This only delegates to SessionFactory51 and adds no logic of its own.
        SessionFactory51.cloneMetadata(oldSessionFactory, newMetadata, forceRefresh);
    }

    static void initFkList(String entityName, PersistentClass persistentClass) {
        // For example, "Order_ext" has "_" at index 5, so it counts as dynamic; "Order" (-1) and
        // "_Order" (0) do not.
        boolean isDynamic = entityName != null && entityName.indexOf("_") > 0;
        Iterator<Property> it;
        org.hibernate.mapping.Collection coll;
        if (isDynamic) {
            // A dynamic entity must expose its fields through a component property named
            // "dynamicProperties"; otherwise this lookup or the cast fails and the exception
            // reaches the caller.
            Component cp = (Component) persistentClass.getReferencedProperty("dynamicProperties")
                    .getValue();
            Property p;
            for (it = cp.getPropertyIterator(); it.hasNext();) {
                p = it.next();
                Value v = p.getValue();
                if (v instanceof org.hibernate.mapping.Collection) {
                    // The "$" separator matches the key getFkList builds when isDynamic is true,
                    // for example "Order_ext$lines".
                    String key = entityName + "$" + p.getName();
                    coll = (org.hibernate.mapping.Collection) p.getValue();
                    Table table = coll.getCollectionTable();
                    // The columns of every foreign key on the collection's table are merged into
                    // one list for this property.
                    Iterator foreignKeyIterator = table.getForeignKeyIterator();
                    List<String> list = new ArrayList<String>();
                    for (; foreignKeyIterator.hasNext();) {
                        ForeignKey foreignkey = (ForeignKey) foreignKeyIterator.next();
                        for (Iterator columnIterator = foreignkey.getColumns().iterator(); columnIterator
                                .hasNext();) {
                            Column column = (Column) columnIterator.next();
                            list.add(column.getName());
                        }

                    }
                    if (!list.isEmpty()) {
                        // Only non-empty lists are stored, and a list replaces any earlier entry
                        // under the same key.
                        entityFkMap.put(key, list);
                    }
                }
            }
        } else {
            Property p;
            for (it = persistentClass.getPropertyIterator(); it.hasNext();) {
                p = it.next();
                Value v = p.getValue();
                // Only ManyToOne and OneToMany values are recorded; every other property type is
                // skipped.
                if (!(v instanceof ManyToOne) && !(v instanceof OneToMany)) {
                    continue;
                }
                // There is no separator here: "Order" plus "customer" gives "Ordercustomer", the
                // same key getFkList builds when isDynamic is false.
                String key = entityName + p.getName();
                List<String> list = new ArrayList<String>();
                // These are the property's own mapped columns, such as the join column of a
                // many-to-one.
                for (Iterator columnIterator = p.getColumnIterator(); columnIterator.hasNext();) {
                    Column column = (Column) columnIterator.next();
                    list.add(column.getName());
                }
                if (!list.isEmpty()) {
                    entityFkMap.put(key, list);
                }
            }
        }
    }

    public static List<String> getFkList(String entityName, String refPropertyName,
            boolean isDynamic) {
        // For example, ("Order", "customer", false) looks up "Ordercustomer", and ("Order_ext",
        // "lines", true) looks up "Order_ext$lines".
        String key = entityName + refPropertyName;
        if (isDynamic) {
            key = entityName + "$" + refPropertyName;
        }
        if (entityFkMap.containsKey(key)) {
            // This returns the stored list instance itself, so changes made to it change the map
            // entry. A missing key returns the shared immutable empty list.
            return entityFkMap.get(key);
        } else {
            return Collections.emptyList();
        }
    }
}
