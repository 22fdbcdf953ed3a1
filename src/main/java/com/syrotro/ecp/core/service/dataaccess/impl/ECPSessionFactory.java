/*
 * Serves as the data access layer's single entry point for Hibernate: it persists and deletes
 * entities, runs HQL, native SQL, criteria and example queries, sends JDBC batches and calls
 * stored procedures. Almost every operation passes through the private execute method, which binds
 * the current JPA transaction's session to the SessionFactory and loads the named entities'
 * mappings on demand through refreshHBM. refreshHBM builds metadata with an IHbmLoader and clones
 * it into the live SessionFactory, holding a per-name monitor and a global write lock while it
 * does so. Loaded and failed names are kept in EntityMonitorConst's shared set and map, so a name
 * that loaded or failed is not built again until forceRefreshHBM runs. Paged reads cap rows at
 * maxResults and also accept a negative page number that encodes both an offset and a row count.
 * Native query rows can be turned into maps, beans or DynamicEntity objects, with column names
 * parsed from the SELECT list or read from JDBC metadata.
 */
package com.syrotro.ecp.core.service.dataaccess.impl;

import com.syrotro.ecp.core.service.dataaccess.actuator.EntityMonitorConst;
import com.syrotro.ecp.core.service.dataaccess.callbak.ICallback;
import com.syrotro.ecp.core.service.dataaccess.cons.DatabaseConst;
import com.syrotro.ecp.core.service.dataaccess.dynamic.ISessionFactory;
import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmLoader;
import com.syrotro.ecp.core.service.dataaccess.util.ECPExample;
import com.syrotro.ecp.core.service.dataaccess.util.EntityNameParser;
import com.syrotro.ecp.core.service.dataaccess.util.HbmLazyLoadUtil;
import com.syrotro.ecp.core.service.dataaccess.util.SessionFactoryUtil;
import com.syrotro.ecp.core.service.util.LockMap;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.model.dynamic.IDynamicModel;
import com.syrotro.ecp.service.dataaccess.HibernateFilterEntity;
import com.syrotro.ecp.service.dataaccess.IHibernateCallBack;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.dataaccess.exception.DataaccessParamCheckException;
import com.syrotro.ecp.service.dataaccess.exception.ProcedureExecuteException;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.entity.EntityHelper;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.EcpI18nUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.tool.SpringUtil;
import com.syrotro.necp.core.service.transaction.TransactionSynchronizationManagerUtil;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;
import javax.persistence.Entity;
import javax.persistence.EntityNotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Filter;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.EntityEntry;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.internal.AbstractQueryImpl;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.internal.SessionImpl;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.hibernate.type.EmbeddedComponentType;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mapping.model.MappingException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.StopWatch;

/**
 * The two static locks are shared by all instances. ENTITYNAME_LOCK returns the object used as a
 * monitor for each entity name, and the fair SESSIONFACTORY_CLONE_LOCK write lock is held around
 * every cloneMetadata call. maxResults caps paged reads, and batchSize sets how many entities or
 * statements are handled between flushes or executeBatch calls. Both fields stay zero until their
 * setters are called.
 */
public class ECPSessionFactory implements ISessionFactory,IHibernateTemplate,ISQLTemplate{
	/**
	 * LOG
	 */
    private static final Logger LOG = LoggerFactory.getLogger(ECPSessionFactory.class);
    
    /**
     * HighLow查询页数最小值
     */
    private static final int HIGH_LOW_MIN=-100001;
    
    /**
     * HighLow查询Size最大值
     */
    private static final int HIGH_LOW_SIZE=100000;
    
    /**
     * 根据实体名加锁存放Map
     */
    private static final LockMap<String> ENTITYNAME_LOCK = new LockMap<String>();

    /**
     * SessionFactoryClone锁
     */
    private static final ReentrantReadWriteLock SESSIONFACTORY_CLONE_LOCK = new ReentrantReadWriteLock(true);


    /**
     * Hibernate的核心API,SessionFactory接口
     */
    protected SessionFactory defaultSessionFactory;
    
    /**
     * 使用Spring提供的HibernateTemplate
     */
    protected HibernateTemplate defaultTemplate;
    
    /**
     * 是否将hibernate操作绑定到jpa事务
     */
    private static Boolean isbindJpaTransaction=null;

    /**
     * 查询结果集最大数目，防止无分页条件时内存溢出
     */
    private int maxResults;
    
    /**
     *批量插入/修改时，刷新缓存大小
     */
    private int batchSize;

    /**
     * 默认HbmLoader
     */
    IHbmLoader defaultHbmLoader = null;
    
    /**
     * DynamicEntity的属性
     */
    private static final String RESULT_MAP_ENTITYNAME = "entityName";

    /**
     * 构造函数
     */
    public ECPSessionFactory() {
        
    }

    /**
     * 带参构造函数
     * @param sessionFactory SessionFactory
     * @param hbmLoader IHbmLoader
     */
    public ECPSessionFactory(SessionFactory sessionFactory, IHbmLoader hbmLoader) {
        // The template wraps the same SessionFactory that refreshHBM passes to
        // SessionFactoryUtil.cloneMetadata. Template callbacks therefore run against the factory
        // that new mappings are cloned into.
        this.defaultSessionFactory = sessionFactory;
        this.defaultHbmLoader = hbmLoader;
        this.defaultTemplate = new HibernateTemplate(sessionFactory);
        // Query caching on the template follows the factory's own query-cache option. prepareQuery
        // and prepareSqlQuery read that flag back from the template to decide whether each query
        // they prepare is cacheable.
        this.defaultTemplate.setCacheQueries(defaultSessionFactory.getSessionFactoryOptions().isQueryCacheEnabled());
    }

    /**
     * 获取最大行数
     * @return int
     */
    public int getMaxResults() {
        return this.maxResults;
    }

    /**
     * 设置最大行数
     * @param newmaxResults int
     */
    public void setMaxResults(int newmaxResults) {
        // maxResults is the largest page that findByHQL, findBySQL, findByCriteria, findByExample
        // and findByProperties hand to Hibernate. A larger pageSize is cut down to it. The
        // overloads without page arguments of findByHQL, findBySQL and findByProperties ask for
        // page 1 with exactly this size.
        this.maxResults = newmaxResults;
    }
    
    /**
     * 获取批量刷新刷次大小
     * @return int
     */
    public int getBatchSize() {
        return this.batchSize;
    }

    /**
     * 设置批量刷新刷次大小
     * @param newbatchSize int
     */
    public void setBatchSize(int newbatchSize) {
        // batchSize sets the flush-and-clear interval in saveOrUpdateAllEntity and the
        // do*AllEntity methods, and the executeBatch interval in both JDBC batch methods. A value
        // of zero or less turns off the intermediate steps, leaving one flush or one executeBatch
        // at the end.
        this.batchSize = newbatchSize;
    }

    @Override
    public SessionFactory getSessionFactory() {
        return this.defaultSessionFactory;
    }

    /**
     * 初始化方法
     */
    @PostConstruct
    protected void init() {
        
        // Runs once after injection and sets up the mappings known at startup. Only the exact
        // lowercase string "true" counts for either property, so "TRUE" or " true" choose the
        // other branch.
        long startTime = System.currentTimeMillis();
        
        // 启动时校验所有实体
        String checkhibernateLoadAllEntity=ServerProps.getProperty("hibernate.load.all.entity.check", "false");
        if("true".equals(checkhibernateLoadAllEntity)){
            SessionFactoryUtil.checkFixedEntities(this.defaultHbmLoader, this.defaultSessionFactory);
        }else{
            String hibernateLoadAllEntity=ServerProps.getProperty("hibernate.load.all.entity", "true");
            // hibernate.load.all.entity is read only when the check property is not "true". It
            // defaults to "true", which selects initFixedEntities. Any other value falls back to
            // SessionFactoryUtil.init, which receives only the factory, not the loader.
            if("true".equals(hibernateLoadAllEntity)) {
                SessionFactoryUtil.initFixedEntities(this.defaultSessionFactory);
            } else {
                SessionFactoryUtil.init(this.defaultSessionFactory);
            }
        }
        
        long endTime = System.currentTimeMillis();
        
        if (LOG.isInfoEnabled()) {
            // The elapsed startup time is logged in milliseconds, and only when info logging is
            // on.
            LOG.info("EcpSessionFactory init time:" + (endTime - startTime));
        }
    }
    
    /**
     * 根据名称加载实体
     * @param entityClass Class<?>
     */
    public void refreshHBM(Class<?> entityClass) {
        // 已加载失败
        if (EntityMonitorConst.ERROR_HBM_LOAD_MAP.containsKey(entityClass.getName())) {
            // 抛出异常
            throw new MappingException("refreshHBM load hbm entity from ERROR_HBM_LOAD_MAP fail:" + entityClass.getName() + ", error:" + EntityMonitorConst.ERROR_HBM_LOAD_MAP.get(entityClass.getName()));
        }
        // 判断实体是否已加载
        if (entityHasLoaded(entityClass.getName())) {
            // 已加载，直接返回
            return;
        }

        // Before this point, a class whose name is in ERROR_HBM_LOAD_MAP throws a MappingException
        // carrying the stored message, and a class that entityHasLoaded already reports returns
        // without locking. Timing starts after those two fast exits, so the cost logged below
        // covers only the locked build path, including any wait for the monitor.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // 根据名称加锁
        synchronized (ENTITYNAME_LOCK.get(entityClass.getName())) {
            // 判断实体是否已加载
            if (this.entityHasLoaded(entityClass.getName())) {
                // 已加载，直接返回
                return;
            }

            // The loaded check is repeated inside the per-name monitor because another thread may
            // have finished the same build while this one waited. Metadata is built before the
            // global write lock is taken, so only cloneMetadata itself runs under that lock and
            // builds for different names can overlap.
            try {
                // 构建MetaDate
                Metadata meatadata = SessionFactoryUtil.buildMetadata(entityClass.getName(), this.defaultHbmLoader);

                // 加写锁
                SESSIONFACTORY_CLONE_LOCK.writeLock().lock();

                // 克隆SessionFactory
                SessionFactoryUtil.cloneMetadata(this.getSessionFactory(), meatadata, false);

                // 监听Hibernate的Entityname加载标记是否打开
                if (EntityMonitorConst.needHibernateEntitynameLoadFlag()) {
                    // 记录Hibernate中的实体名称
                    EntityPersister entityPersister = this.getEntityPersister(entityClass.getName());
                    // With the tracking flag on, both the persister's canonical entity name and
                    // the requested class name go into ENTITYNAME_LOAD_SET. entityHasLoaded can
                    // then answer for either spelling from the set, without the reflective
                    // persister lookup.
                    if(entityPersister != null) {
                        String entityNameKey = entityPersister.getEntityName();
                        EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityNameKey);
                    }
                    EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityClass.getName());
                }
            } catch (Exception ex) {
                // 获取异常消息
                String message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();

                // 设置加载失败记录
                EntityMonitorConst.ERROR_HBM_LOAD_MAP.put(entityClass.getName(), message);

                // 监听Hibernate的Entityname加载标记是否打开
                if (EntityMonitorConst.needHibernateEntitynameLoadFlag()) {
                    // 将实体名称加入已加载实体集合
                    EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityClass.getName());
                }

                // log打印异常信息
                if (LOG.isErrorEnabled()) {
                    // The stored message is the exception's message, or its class name when the
                    // message is null. The next call for this class then throws at the
                    // ERROR_HBM_LOAD_MAP check instead of rebuilding. The exception is logged here
                    // and not rethrown, so the caller goes on without the mapping. Only Exception
                    // is caught, so an Error propagates and is not recorded.
                    LOG.error("refreshHBM load hbm entity fail:" + entityClass.getName(), ex);
                }
            } finally {
                // 写锁解锁: only when taken, so a failed buildMetadata is reported as itself
                if (SESSIONFACTORY_CLONE_LOCK.isWriteLockedByCurrentThread()) {
                    // The ownership test is needed because buildMetadata can throw before lock()
                    // is reached. ReentrantReadWriteLock throws IllegalMonitorStateException when
                    // a thread releases a write lock it does not hold.
                    SESSIONFACTORY_CLONE_LOCK.writeLock().unlock();
                }
            }
        }

        stopWatch.stop();

        // 判断是否超过开销的阀值
        if (stopWatch.getTotalTimeMillis() > DatabaseConst.COST_THRESHOLD) {
            // DatabaseConst.COST_THRESHOLD is compared in milliseconds. The logged time includes
            // waiting for the monitor and the write lock, not only the build.
            LOG.info("refreshHBM " + entityClass + " cost(ms):" + stopWatch.getTotalTimeMillis());
        }
    }


    /**
     * 根据不同的Hbm加载器来活动实体配置信息
     * @param hbmLoader IHbmLoader
     * @param entityNames String...
     */
    public void refreshHBM(IHbmLoader hbmLoader, String... entityNames) {
        // Loads each name in turn with the same double-checked, monitor-guarded build as the Class
        // overload, but uses the loader passed in. Here the loaded test runs before the failure
        // test. With the tracking flag on, a name that failed earlier was added to
        // ENTITYNAME_LOAD_SET and is skipped silently. With the flag off, it reaches the failure
        // test and throws MappingException. Such a throw ends the loop, so the names after it stay
        // unloaded.
        for (int i = 0; i < entityNames.length; i++) {
            // 判断实体名称是否为空
            if(entityNames[i] == null) {
                // A null entry is skipped. execute passes a one-element array holding null when a
                // caller supplies a null entity name, so this is the usual case for operations
                // that name no entity.
                continue;
            }
            // 判断实体是否已加载
            if (entityHasLoaded(entityNames[i])) {
                // 已加载，直接返回
                continue;
            }

            // 已加载失败
            if (EntityMonitorConst.ERROR_HBM_LOAD_MAP.containsKey(entityNames[i])) {
                // 抛出异常
                throw new MappingException("refreshHBM load hbm entity from ERROR_HBM_LOAD_MAP fail:" + entityNames[i] + ", error:" + EntityMonitorConst.ERROR_HBM_LOAD_MAP.get(entityNames[i]));
            }

            // Each name is timed separately, and the cost log below reports it by name.
            StopWatch stopWatch = new StopWatch();

            stopWatch.start();

            // 根据名称加锁
            synchronized (ENTITYNAME_LOCK.get(entityNames[i])) {
                // 判断实体是否已加载
                if (this.entityHasLoaded(entityNames[i])) {
                    // 已加载，直接返回
                    continue;
                }

                // Throwable is caught here, unlike in the Class overload. An Error from
                // buildMetadata or cloneMetadata is therefore recorded in ERROR_HBM_LOAD_MAP and
                // logged, and the loop still goes on to the next name.
                try {
                    
                    // 构建MetaDate
                    Metadata meatadata = SessionFactoryUtil.buildMetadata(entityNames[i], hbmLoader);

                    // 加写锁
                    SESSIONFACTORY_CLONE_LOCK.writeLock().lock();

                    // 克隆SessionFactory
                    SessionFactoryUtil.cloneMetadata(this.getSessionFactory(), meatadata, false);

                    // 监听Hibernate的Entityname加载标记是否打开
                    if (EntityMonitorConst.needHibernateEntitynameLoadFlag()) {
                        // 记录Hibernate中的实体名称
                        EntityPersister entityPersister = this.getEntityPersister(entityNames[i]);
                        if(entityPersister != null) {
                            String entityNameKey = entityPersister.getEntityName();
                            EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityNameKey);
                        }
                        // The requested name is added even when no persister was found, so later
                        // entityHasLoaded calls with the flag on return true for it without a
                        // lookup.
                        EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityNames[i]);
                    }
                } catch (Throwable ex) {
                    // 获取异常消息
                    String message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();

                    // 设置加载失败记录
                    EntityMonitorConst.ERROR_HBM_LOAD_MAP.put(entityNames[i], message);

                    // 监听Hibernate的Entityname加载标记是否打开
                    if (EntityMonitorConst.needHibernateEntitynameLoadFlag()) {
                        // 将实体名称加入已加载实体集合
                        EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityNames[i]);
                    }

                    // log打印异常信息
                    if (LOG.isErrorEnabled()) {
                        LOG.error("refreshHBM load hbm entity fail:" + entityNames[i], ex);
                    }
                } finally {
                    // 写锁解锁: only when taken, as in the Class overload
                    if (SESSIONFACTORY_CLONE_LOCK.isWriteLockedByCurrentThread()) {
                        SESSIONFACTORY_CLONE_LOCK.writeLock().unlock();
                    }
                }
            }

            stopWatch.stop();

            // 判断是否超过开销的阀值
            if (stopWatch.getTotalTimeMillis() > DatabaseConst.COST_THRESHOLD) {
                LOG.info("refreshHBM " + entityNames[i] + " cost(ms):" + stopWatch.getTotalTimeMillis());
            }
        }
    }

    
    /**
     * 根据不同的Hbm加载器来活动实体配置信息
     * @param hbmLoader IHbmLoader
     * @param entityNames String...
     */
    public void forceRefreshHBM(IHbmLoader hbmLoader, String... entityNames) {
        // Rebuilds mappings only for names that are already loaded, passing true to cloneMetadata.
        // A name that is not loaded yet is left as it is, not loaded. Clone failures are logged
        // but never stored in ERROR_HBM_LOAD_MAP. An exception from buildMetadata propagates,
        // because it runs before the try block and ends the loop.
        for (int i = 0; i < entityNames.length; i++) {
            // 根据名称加锁
            synchronized (ENTITYNAME_LOCK.get(entityNames[i])) {
                // 判断实体是否已加载
                if (this.entityHasLoaded(entityNames[i])) {
                    // 已加载
                    // 构建MetaDate
                    Metadata meatadata = SessionFactoryUtil.buildMetadata(entityNames[i], hbmLoader);

                    // 加写锁
                    SESSIONFACTORY_CLONE_LOCK.writeLock().lock();
                    // The write lock is taken just before this try, so the finally block always
                    // releases a lock the thread holds.
                    try {
                        // 克隆SessionFactory
                        SessionFactoryUtil.cloneMetadata(this.getSessionFactory(), meatadata, true);
                    } catch (Exception ex) {
                        // log打印异常信息
                        if (LOG.isErrorEnabled()) {
                            LOG.error("forceRefreshHBM reload hbm entity fail:" + entityNames[i], ex);
                        }
                    } finally {
                        // 写锁解锁
                        SESSIONFACTORY_CLONE_LOCK.writeLock().unlock();
                    }
                }
            }
        }
    }

    /**
     * 判断实体是否已经信息是否加载完成
     * @param entityName String
     * @return boolean
     */
    public boolean entityHasLoaded(String entityName) {
        // 监听Hibernate的Entityname加载标记是否打开
        if (EntityMonitorConst.needHibernateEntitynameLoadFlag() && EntityMonitorConst.ENTITYNAME_LOAD_SET.contains(entityName)) {
            // 加载实体集合中含有实体名称
            if (LOG.isInfoEnabled()) {
                // The set answers only while the tracking flag is on. With the flag off, every
                // call falls through to the reflective persister lookup, which also logs the
                // persister map's size at info level.
                LOG.info("EcpSessionFactory.entityHasLoaded get entityname[" + entityName + "] from cache");
            }
            return true;
        }
        
        // 根据实体名称获取实体
        EntityPersister entityPersister = this.getEntityPersister(entityName);
        // A found persister registers both its canonical entity name and the name that was asked
        // for, even with the tracking flag off. A null persister means the name is neither mapped
        // nor resolvable through getEntityPersister's import and simple-name fallbacks.
        if(entityPersister != null) {
            // 记录已加载的实体名称
            String entityNameKey = entityPersister.getEntityName();
            EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityNameKey);
            EntityMonitorConst.ENTITYNAME_LOAD_SET.add(entityName);
            return true;
        }
        return false;
    }

    /**
     * Loads the mapping for the entity's name through execute, then persists under that explicit
     * entity name and flushes at once. The INSERT, and any database error it causes, therefore
     * happens inside this call rather than at commit.
     */
    @Override
    public void persist(final IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
               return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException{
                        session.persist(entityName, entity);
                        session.flush();
                        return null;
                    }
                });
            }
        }, entityName);
    }

    /**
     * Reattaches the instance under its explicit entity name and flushes straight away, so the
     * UPDATE reaches the database inside this call.
     */
    @Override
    public void update(final IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException{
                        session.update(entityName, entity);
                        session.flush();
                        return null;
                    }
                });
            }
        }, entityName);
    }

    /**
     * Deletes the instance under its explicit entity name. If the persistence context holds no
     * entry for this very instance, the instance is first reattached with update before delete is
     * issued.
     */
    @Override
    public void delete(final IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
               return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException{
                	// The session handed to the callback may be a JDK proxy that is not a
                	// SessionImplementor. The persistence-context check therefore uses the
                	// unwrapped session from getTargetSession, and with a proxy that cannot be
                	// unwrapped the check is skipped.
                	Session srcSessoin = getTargetSession(session);
                	if(srcSessoin instanceof SessionImplementor){
		                    EntityEntry entry = ((SessionImplementor)srcSessoin).getPersistenceContext().getEntry(entity);
		                    if(entry == null){
		                        session.update(entityName, entity);
		                    }
                	}
                        
                        session.delete(entityName, entity);
                        //如果是非事务里面直接提交
                        if(session.getTransaction()!= null&&session.getTransaction().getStatus()==TransactionStatus.NOT_ACTIVE) {
                            // The DELETE is flushed here only when the session's transaction
                            // status is NOT_ACTIVE. Inside an active transaction it waits for that
                            // transaction's flush.
                            session.flush();
                        }
                        
                        return null;
                    }
                });
            }
        }, entityName);
    }

    /**
     * Deletes by identifier. Reattach and flush follow the same rules as delete(entity).
     */
    @Override
    public void delete(final String entityName, final Serializable primaryKey) {
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException{
                        // load returns a reference without a query. The row is read only when
                        // later steps touch it. If that raises
                        // javax.persistence.EntityNotFoundException, the key is logged and the
                        // method returns normally, so deleting an absent row is not reported to
                        // the caller.
                        Object entity = session.load(entityName, primaryKey);
                        try{
                            Session srcSessoin = getTargetSession(session);
                            if(srcSessoin instanceof SessionImplementor){
			                    EntityEntry entry = ((SessionImplementor)srcSessoin).getPersistenceContext().getEntry(entity);
			                    if(entry == null){
			                        session.update(entityName, entity);
			                    }
                            }
                            session.delete(entityName, entity);
                            
                            //如果是非事务里面直接提交
                            if(session.getTransaction() != null&&session.getTransaction().getStatus()==TransactionStatus.NOT_ACTIVE) {
                                session.flush();
                            }
                        }catch(EntityNotFoundException e) {
                            // Only the JPA EntityNotFoundException is handled. Other runtime
                            // exceptions reach execute and go through its translation.
                            if (LOG.isErrorEnabled()) {
                                LOG.error("[entityName=" + entityName + ",primaryKey=" + primaryKey + "] not exist",
                                        e);
                            }
                        }
                        return null;
                    }
                });
            }
        }, entityName);
    }

    /**
     * Loads the mapping here and again inside execute, where the loaded check returns at once.
     * session.get returns null for a missing key, and that null is returned as is, because neither
     * instanceof test below matches null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public IPersistObject find(final String entityName, final Serializable primaryKey) {
        // 刷新Hbm
        this.refreshHBM(this.defaultHbmLoader, entityName);
        
        Object entity = execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return template.execute(new HibernateCallback<IPersistObject>(){
                    public IPersistObject doInHibernate(Session session) throws HibernateException{
                        return (IPersistObject)session.get(entityName, primaryKey);
                    }
                });
            }
        }, entityName);
        // Dynamic results get the requested entity name written back. A DynamicEntity gets it
        // through its setter, and an IDynamicModel through a setEntityName method called
        // reflectively via ClassUtil.
        if ((entity instanceof DynamicEntity) || (entity instanceof IDynamicModel)) {
            if (entity instanceof IDynamicModel) {
                String.valueOf(ClassUtil.callMethod(entity, "setEntityName", new Object[] {entityName}));
            } else {
                ((DynamicEntity) entity).setEntityName(entityName);
            }
        }
        return (IPersistObject) entity;
    }

    /**
     * No flush happens here, unlike persist and update. The INSERT or UPDATE runs at the next
     * flush or at commit.
     */
    @Override
    public <T extends IPersistObject> void saveOrUpdateEntity(final T entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return  template.execute(new HibernateCallback<T>(){
                    public  T doInHibernate(Session session) throws HibernateException{
                        session.saveOrUpdate(entityName, entity);        
                        return null;                  
                    }
                });
            }
        }, entityName);
    }

    /**
     * necp.sysprop.enable-save-all-new is read on every call and defaults to "false".
     * Boolean.valueOf accepts "true" in any letter case. Both branches end in doSaveAllEntity; the
     * new path just adds its own empty check and returns a count.
     */
    @Override
    public void saveAllEntity(Collection<? extends IPersistObject> collection) {
        String enableSaveAllNew = ServerProps.getProperty("necp.sysprop.enable-save-all-new", "false");
        if (Boolean.valueOf(enableSaveAllNew).booleanValue()) {
            saveAllEntityNew(collection);
        } else {
            doSaveAllEntity(collection);
        }
    }

    /**
     * Uses the same property switch as saveAllEntity. Both branches end in doUpdateAllEntity.
     */
    @Override
    public void updateAllEntity(Collection<? extends IPersistObject> collection) {
        String enableSaveAllNew = ServerProps.getProperty("necp.sysprop.enable-save-all-new", "false");
        if (Boolean.valueOf(enableSaveAllNew).booleanValue())
            updateAllEntityNew(collection);
        else
            doUpdateAllEntity(collection);
    }

    /**
     * Collects the distinct entity names first, so execute loads every mapping before the callback
     * starts. A null or empty collection does nothing. Inside, each entity is saved or updated
     * under its own entity name, so one collection may mix entity types.
     */
    @Override
    public void saveOrUpdateAllEntity(Collection<? extends IPersistObject> collection) {
        if ((collection != null) && (collection.size() > 0)) {
            Iterator<? extends IPersistObject> it = collection.iterator();
            Set<String> entityNameSet = new HashSet<String>();
            while (it.hasNext()) {
                String entityName = EntityHelper.getEntityName(it.next());
                entityNameSet.add(entityName);
            }
            final String[] entityNames = entityNameSet.toArray(new String[entityNameSet.size()]);
            execute(new ICallback() {
                @Override
                public Object execute(HibernateTemplate template) { 
                   return template.execute(new HibernateCallback<Object>(){
                        @Override
                        public Object doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            Iterator<?> it = collection.iterator();
                            while (it.hasNext()) {
                                IPersistObject entity = (IPersistObject) it.next();
                                String entityName = EntityHelper.getEntityName(entity);
                                session.saveOrUpdate(entityName, entity);
                                size++;
                                // Flush and clear run every batchSize entities and once more at
                                // the end. With batchSize 50 and 120 entities they run after 50
                                // and 100, and the final pair handles the last 20.
                                if ((ECPSessionFactory.this.batchSize > 0) && (size % ECPSessionFactory.this.batchSize == 0)) {
                                    session.flush();
                                    session.clear();
                                }
                            }
                            // clear detaches everything in the session. After this returns, the
                            // passed instances are no longer managed, and anything else the
                            // session held has been flushed and detached with them.
                            session.flush();
                            session.clear();
                            return null;
                        }
                    });
                }
            }, entityNames);
        }
    }

    /**
     * Uses the same property switch as saveAllEntity. Both branches end in doDeleteAllEntity.
     */
    @Override
    public void deleteAllEntity(Collection<? extends IPersistObject> collection) {
        String enableSaveAllNew = ServerProps.getProperty("necp.sysprop.enable-save-all-new", "false");
        if (Boolean.valueOf(enableSaveAllNew).booleanValue())
            deleteAllEntityNew(collection);
        else
            doDeleteAllEntity(collection);
    }

    /**
     * A statement with no parameters gets an empty map, because the full overload iterates params
     * and requires it to be non-null.
     */
    @Override
    public int executeSQL(String sql) {
        return executeSQL(sql, Collections.<String, Object> emptyMap());
    }

    @Override
    public int executeSQL(String sql, String domainName) {
        return executeSQL(sql, Collections.<String, Object> emptyMap(), domainName);
    }

    /**
     * Wraps a single named parameter in a one-entry map. A Collection or array value is later
     * bound as a parameter list.
     */
    @Override
    public int executeSQL(String sql, String paramName, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return executeSQL(sql, map);
    }

    @Override
    public int executeSQL(String sql, String paramName, Object value, String domainName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return executeSQL(sql, map, domainName);
    }

    @Override
    public int executeSQL(final String sql, final Map<String, ? extends Object> params) {
        return executeSQL(sql, params, ApplicationConfig.INSTANCE.getAppId());
    }

    /**
     * Runs a native update with named parameters and returns the affected-row count Hibernate
     * reports. execute receives no entity names, so no mapping is loaded. An sql rejected by
     * StringUtil.isNotEmptyString logs an error and returns 0 without touching the database.
     * params must not be null; the shorter overloads meet this by passing an empty map.
     */
    @Override
    public int executeSQL(final String sql, final Map<String, ? extends Object> params, String domainName) {
        if (StringUtil.isNotEmptyString(sql)) {
            return (Integer)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Integer>(){
                        public Integer doInHibernate(Session session) throws HibernateException {
                            SQLQuery queryObject = session.createSQLQuery(sql);
                            setQueryParameters(params.entrySet().iterator(), queryObject);
                            return queryObject.executeUpdate();
                        }
                    });
                }
            });
        }
        if (LOG.isErrorEnabled()) {
            LOG.error("SQL can't be null!");
        }
        return 0;
    }

    @Override
    public int executeBatchSQL(String sql, List<Object[]> params) {
        return executeBatchSQL(sql, params, ApplicationConfig.INSTANCE.getAppId());
    }

    /**
     * Runs one parameterised statement over plain JDBC on the session's connection. Nothing runs
     * when sql is empty or params is null or empty, and 0 is returned. A null connection from
     * getConnection also yields 0. An SQLException is logged and rethrown as DataaccessException,
     * which execute passes through unchanged.
     */
    @Override
    public int executeBatchSQL(final String sql, final List<Object[]> params, String domainName) {
        if (StringUtil.isNotEmptyString(sql) && params != null && params.size() > 0) {
            return (Integer)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Integer>(){
                        public Integer doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            int result = 0;
                            // Rows are sent every batchSize rows and the rest at the end.
                            // batchSize 100 with 250 rows sends 100, 100 and 50, and the total
                            // returned sums the driver's update counts. Zero or less sends all
                            // rows at the end.
                            int batchSize = ECPSessionFactory.this.getBatchSize();
                            PreparedStatement pst = null;
                            try {
                                // The connection belongs to the Hibernate session, so the
                                // statements run in whatever transaction the session is in. Only
                                // the statement is closed in finally, never the connection.
                                Connection conn = getConnection(session);
                                if (conn == null)
                                    return 0;
                                // The statement is prepared once and reused for every row. The
                                // values are not seen by Hibernate, so cached entities for the
                                // affected table are not refreshed.
                                pst = conn.prepareStatement(sql);
                                if (LOG.isInfoEnabled()) {
                                    LOG.info("\u6279\u91cf\u6267\u884cSQL\u5f00\u59cb,\u5f85\u6267\u884c\u6279SQL\u8bed\u53e5\u4e3a[" + sql + "],\u6279\u6267\u884c\u8bb0\u5f55\u6761\u6570\u4e3a[" + params.size() + "]\u6761");
                                }
                                // Each Object[] is bound by position from index 1, so element 0
                                // fills the first '?'. Rows of different lengths are allowed, and
                                // a longer row sets more indexes than the SQL declares, which the
                                // driver rejects.
                                for (Object[] param : params) {
                                    size++;
                                    int i = 0;
                                    for (Object p : param) {
                                        ++i;
                                        pst.setObject(i, p);
                                    }
                                    pst.addBatch();
                                    if (batchSize > 0 && size % batchSize == 0) {
                                        int[] rows = pst.executeBatch();
                                        for (int row : rows) {
                                            result += row;
                                        }
                                    }
                                }
                                int[] rows = pst.executeBatch();
                                for (int row : rows) {
                                    result += row;
                                }
                            } catch (SQLException ex) {
                                if (LOG.isErrorEnabled())
                                    LOG.error("\u6279\u91cf\u6267\u884cSQL\u9519\u8bef!SQL\u8bed\u53e5\u4e3a[" + sql + "]");
                                throw new DataaccessException(ex);
                            } finally {
                                if (pst != null)
                                    try {
                                        pst.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                            }
                            return result;
                        }
                    });
                }
            });
        }
        return 0;
    }

    /**
     * Sends literal SQL strings with no parameters through one Statement. It executes every
     * batchSize statements and the rest at the end, and returns the sum of the update counts. With
     * batchSize 2 and five statements it executes batches of 2, 2 and 1. A null or empty array
     * returns 0.
     */
    @Override
    public int executeBatchSql(final String[] sqls) {
        if ((sqls != null) && (sqls.length > 0)) {
            return (Integer)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Integer>(){
                        public Integer doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            int result = 0;
                            int batchSize = ECPSessionFactory.this.getBatchSize();
                            Statement st = null;
                            try {
                                Connection conn = getConnection(session);
                                if (conn == null)
                                    return 0;
                                st = conn.createStatement();
                                for (String sql : sqls) {
                                    size++;
                                    // Each statement is logged at info level as it is added to the
                                    // batch, before it is executed.
                                    st.addBatch(sql);
                                    if (LOG.isInfoEnabled()) {
                                        LOG.info("\u6279\u91cf\u6267\u884cSQL\u5f00\u59cb,\u5f85\u6267\u884c\u6279SQL\u8bed\u53e5\u4e3a[" + sql + "]");
                                    }
                                    if (batchSize > 0 && size % batchSize == 0) {
                                        int[] rows = st.executeBatch();
                                        for (int row : rows) {
                                            result += row;
                                        }
                                    }
                                }
                                int[] rows = st.executeBatch();
                                for (int row : rows) {
                                    result += row;
                                }
                            } catch (SQLException ex) {
                                if (LOG.isErrorEnabled())
                                    LOG.error("\u6279\u91cf\u6267\u884cSQL\u9519\u8bef!", ex);
                                throw new DataaccessException(ex);
                            } finally {
                                if (st != null)
                                    try {
                                        st.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                            }
                            return result;
                        }
                    });
                }
            });
        }
        return 0;
    }

    @Override
    public int executeSQL(final String sql, final List<String> tableNames) {
        return executeSQL(sql, Collections.<String, Object> emptyMap(), tableNames);
    }

    @Override
    public int executeSQL(final String sql, final List<String> tableNames, String domainName) {
        return executeSQL(sql, Collections.<String, Object> emptyMap(), tableNames, domainName);
    }

    @Override
    public int executeSQL(String sql, String paramName, Object value, List<String> tableNames) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return executeSQL(sql, map, tableNames);
    }

    @Override
    public int executeSQL(String sql, String paramName, Object value, List<String> tableNames, String domainName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return executeSQL(sql, map, tableNames, domainName);
    }

    @Override
    public int executeSQL(String sql, Map<String, ? extends Object> params, List<String> tableNames) {
        return executeSQL(sql, params, tableNames, ApplicationConfig.INSTANCE.getAppId());
    }

    /**
     * Works like the plain native update, but declares the tables the statement touches as
     * synchronized query spaces. Hibernate then invalidates only cached data and queries tied to
     * those tables after the update.
     */
    @Override
    public int executeSQL(final String sql, final Map<String, ? extends Object> params,
            final List<String> tableNames, String domainName) {
        if (StringUtil.isNotEmptyString(sql)) {
            return (Integer)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Integer>(){
                        public Integer doInHibernate(Session session) throws HibernateException {
                            SQLQuery queryObject = session.createSQLQuery(sql);
                            if ((tableNames != null) && (tableNames.size() > 0)) {
                                for (String tableName : tableNames) {
                                    queryObject.addSynchronizedQuerySpace(tableName);
                                }
                            } else {
                                // With no table names an empty-string space is still added.
                                // Hibernate treats a native update with no declared space at all
                                // as touching every table and clears all second-level caches; any
                                // declared space, even this empty one, avoids that.
                                queryObject.addSynchronizedQuerySpace("");
                            }
                            setQueryParameters(params.entrySet().iterator(), queryObject);
                            return queryObject.executeUpdate();
                        }
                    });
                }
            });
        }
        if (LOG.isErrorEnabled()) {
            LOG.error("SQL can't be null!");
        }
        return 0;
    }

    @Override
    public <T> List<T> findByHQL(String hql, Class<T> entity) {
        return findByHQL(hql, Collections.<String, Object> emptyMap(), entity);
    }

    @Override
    public <T> List<T> findByHQL(String hql, String paramName, Object value, Class<T> entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findByHQL(hql, map, entity);
    }

    /**
     * Asks for page 1 with pageSize equal to maxResults, so at most maxResults rows are returned.
     * If maxResults is still zero, pageSize is zero and the paged overload throws.
     */
    @Override
    public <T> List<T> findByHQL(String hql, Map<String, ? extends Object> params, Class<T> entity) {
        return findByHQL(hql, params, 1, getMaxResults(), entity);
    }

    @Override
    public <T> List<T> findByHQL(String hql, int pageNo, int pageSize, Class<T> entity) {
        return findByHQL(hql, Collections.<String, Object> emptyMap(), pageNo, pageSize, entity);
    }

    @Override
    public <T> List<T> findByHQL(String hql, String paramName, Object value, int pageNo, int pageSize,
            Class<T> entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findByHQL(hql, map, pageNo, pageSize, entity);
    }

    /**
     * Accepts a pageNo above zero or at or below HIGH_LOW_MIN (-100001), with pageSize above zero.
     * Anything else, including a pageNo between -100000 and 0, logs an error and throws
     * DataaccessException with code E0203.0001.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> findByHQL(final String hql, final Map<String, ? extends Object> params, final int pageNo,
            final int pageSize, final Class<T> entity) {
        if (((pageNo <= HIGH_LOW_MIN) || (pageNo > 0)) && (pageSize > 0)) {
            // 查询HQL专用逻辑
            Set<String> entityNames = HbmLazyLoadUtil.INSTANCE.loadHqlResource(hql);

            // Entity names come from HbmLazyLoadUtil.loadHqlResource. If it resolves no names, an
            // empty list is returned without querying. Each name is then loaded before the query
            // and also passed to execute, where the loaded check returns at once.
            if (entityNames == null || entityNames.isEmpty()){
                return Collections.emptyList();
            }

            for (String name : entityNames) {

                //刷新全局
                this.refreshHBM(this.defaultHbmLoader, name);
            }
            
            return (List<T>) execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<List<T>>(){
                        public List<T> doInHibernate(Session session) throws HibernateException {
                            Query queryObject = session.createQuery(hql);
                            prepareQuery(queryObject,template);
                            
                            // Ordinary paging: pageNo 3 with pageSize 50 and maxResults 1000 gives
                            // firstResult 100 and maxResult 50. A pageSize of 5000 would be cut to
                            // 1000.
                            int firstResult = (pageNo - 1) * pageSize;
                            int maxResult = pageSize > maxResults ? maxResults : pageSize;
                            // A pageNo at or below HIGH_LOW_MIN packs two numbers. The remainder
                            // of its absolute value by HIGH_LOW_SIZE (100000) is the page, and the
                            // quotient multiplies pageSize to give the row count. pageNo -300002
                            // with pageSize 20 gives page 2, so firstResult is (2-1)*20 = 20 and
                            // maxResult is 3*20 = 60. This row count is not cut to maxResults.
                            if(pageNo <= HIGH_LOW_MIN){
                                firstResult=(Math.abs(pageNo)%HIGH_LOW_SIZE-1)*pageSize;
                                maxResult=Math.abs(pageNo)/HIGH_LOW_SIZE*pageSize;
                                if(maxResult > maxResults) {
                                    setMaxSizeLimit(queryObject,maxResult);
                                }   
                            }
                            queryObject.setFirstResult(firstResult);
                            queryObject.setMaxResults(maxResult);
                            setQueryParameters(params.entrySet().iterator(), queryObject);
                            // The query text and requested type go to transResult. When the rows'
                            // class differs from the requested type, it uses them to convert the
                            // rows.
                            return transResult(session, queryObject.list(), queryObject, hql, entity);
                        }
                    });
                }
            }, entityNames.toArray(new String[entityNames.size()]));
        }
        if (LOG.isErrorEnabled()) {
            LOG.error(new StringBuilder().append("Page [").append(pageNo).append("] and PageSize [")
                    .append(pageSize).append("] must be positive integer!").toString());
        }
        throw new DataaccessException("E0203.0001");
    }
    
    /**
     * 将HibernateTemplate的查询缓存和抓取大小设置应用到查询对象
     * @param queryObject the Query object to prepare
     * @param hibernateTemplate HibernateTemplate
     */
    protected void prepareQuery(Query queryObject,HibernateTemplate hibernateTemplate) {
        // Copies the template's settings onto a query the callback created directly on the
        // session. The query becomes cacheable, with the template's region if one is set, when
        // query caching is on, and gets the template's fetch size when it is above zero.
        if (hibernateTemplate.isCacheQueries()) {
            queryObject.setCacheable(true);
            if (hibernateTemplate.getQueryCacheRegion() != null) {
                queryObject.setCacheRegion(hibernateTemplate.getQueryCacheRegion());
            }
        }
        if (hibernateTemplate.getFetchSize() > 0) {
            queryObject.setFetchSize(hibernateTemplate.getFetchSize());
        }
    }
    
    /**
     * 对带@Entity实体的"select * "类SQL查询开启缓存，其余关闭缓存
     * @param sql SQL语句
     * @param queryObject the SQLQuery object to prepare
     * @param hibernateTemplate HibernateTemplate
     * @param entity 结果类型
     */
    protected void prepareSqlQuery(String sql,SQLQuery queryObject,HibernateTemplate hibernateTemplate,Class<?> entity) {
        
        // Maps the native query to the entity class only when the template caches queries, an
        // @Entity class was requested, and " * " appears after index 5. In "select * from t" it
        // sits at index 6. Rows then come back as entity instances, so transResult converts
        // nothing. Because addEntity happens only in this branch, turning query caching off also
        // changes these queries to return raw rows.
        if (hibernateTemplate.isCacheQueries() && entity!=null && sql.indexOf(" * ") > 5 
            && entity.getAnnotation(Entity.class) != null) {
            queryObject.addEntity(entity);
            queryObject.setCacheable(true);
        } else {
            queryObject.setCacheable(false);
        }
    } 
    
    @Override
    public <T> List<T> findByHQLWithoutRowNumLimit(String hql, Class<T> entity) {
        return findByHQLWithoutRowNumLimit(hql, Collections.<String, Object> emptyMap(), entity);
    }

    @Override
    public <T> List<T> findByHQLWithoutRowNumLimit(String hql, String paramName, Object value, Class<T> entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findByHQLWithoutRowNumLimit(hql, map, entity);
    }

    /**
     * Uses the same name resolution and loading as the paged findByHQL, but clears the row limit
     * instead of setting one, so every matching row is returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> findByHQLWithoutRowNumLimit(final String hql, final Map<String, ? extends Object> params,
            final Class<T> entity) {
        Set<String> entityNames = HbmLazyLoadUtil.INSTANCE.loadHqlResource(hql);

        if (entityNames == null || entityNames.isEmpty()){
            return Collections.emptyList();
        }

        for (String name : entityNames) {

            //刷新全局
            this.refreshHBM(this.defaultHbmLoader, name);
        }
      
        return (List<T>) execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<List<T>>(){
                    public List<T> doInHibernate(Session session) throws HibernateException {
                        Query queryObject = session.createQuery(hql);
                        prepareQuery(queryObject,template);
                        // The cap is cleared before the parameters are bound, and there is no
                        // paging, so neither maxResults nor pageSize applies here.
                        removeMaxSizeLimit(queryObject);
                        setQueryParameters(params.entrySet().iterator(), queryObject);
                        return transResult(session, queryObject.list(), queryObject, hql, entity);
                    }
                });
            }
        }, entityNames.toArray(new String[entityNames.size()]));
    }

    @Override
    public boolean executeProcedure(String procedureName, Object... paramList) {
        return executeProcedure(ApplicationConfig.INSTANCE.getAppId(), procedureName, paramList);
    }

    /**
     * Calls a procedure with positional arguments bound in order from index 1. It returns true
     * once execute() completes, and any outputs or result sets are not read. An empty
     * procedureName logs and returns false, as does a null connection. An SQLException becomes
     * ProcedureExecuteException.
     */
    @Override
    public boolean executeProcedure(String domainName, final String procedureName, final Object... paramList) {
        if (StringUtil.isNotEmptyString(procedureName)) {
           Object result = execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Boolean>(){
                        public Boolean doInHibernate(Session session) throws HibernateException {
                            CallableStatement stm = null;
                            try {
                                Connection conn = getConnection(session);
                                if (conn == null)
                                    return false;
                                int paramSize = 0;
                                if (paramList != null) {
                                    paramSize = paramList.length;
                                }
                                // One placeholder per argument. Three arguments produce "{call
                                // name(?,?,?)}", and a null or empty paramList produces "{call
                                // name()}".
                                stm = conn.prepareCall(getProcedureSQL(procedureName, paramSize));
                                int index = 0;
                                if (paramSize > 0) {
                                    for (Object param : paramList) {
                                        index++;
                                        stm.setObject(index, param);
                                    }
                                }
                                stm.execute();
                                return Boolean.TRUE;
                            } catch (SQLException sqle) {
                                if (LOG.isErrorEnabled()) {
                                    LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u6267\u884c\u9519\u8bef:", sqle);
                                }
                                throw new ProcedureExecuteException(sqle);
                            } finally {
                                if (stm != null) {
                                    try {
                                        stm.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    
                }
            });
           return (boolean)result;
        }
        if (LOG.isErrorEnabled()) {
            LOG.error("procedureName can't be null!");
        }
        return Boolean.FALSE;
    }

    @Override
    public Map<?, ?> executeProcedure(Map<String, Object> mapIn, Map<String, Object> mapOut, String procedureName) {
        return executeProcedure(mapIn, mapOut, procedureName, ApplicationConfig.INSTANCE.getAppId());
    }

    /**
     * Binds inputs and registers outputs by parameter name, so every key must be a name the driver
     * accepts in setObject(String, ...) and registerOutParameter(String, ...). The call text gets
     * one '?' per entry of both maps together. Each stage wraps its SQLException in
     * ProcedureExecuteException after logging.
     */
    @Override
    public Map<?, ?> executeProcedure(final Map<String, Object> mapIn, final Map<String, Object> mapOut,
            final String procedureName, String domainName) {
        if (StringUtil.isNotEmptyString(procedureName)) {
            return (Map<?, ?>)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<Map<?, ?>>(){
                        @Override
                        public Map<?, ?> doInHibernate(Session session) throws HibernateException {
                            CallableStatement stm = null;
                            ResultSet rest = null;
                            try {
                                Map<String, Object> result = new HashMap<String, Object>();
                                int inSize = 0;
                                int outSize = 0;
                                if (mapIn != null) {
                                    inSize = mapIn.size();
                                }
                                if (mapOut != null) {
                                    outSize = mapOut.size();
                                }
                                // Two inputs and one output give a paramSize of 3, so the call
                                // text becomes "{call name(?,?,?)}". A null map counts as zero
                                // entries.
                                int paramSize = inSize + outSize;
                                try {
                                    Connection con = getConnection(session);
                                    if (con == null)
                                        return Collections.emptyMap();
                                    stm = con.prepareCall(getProcedureSQL(procedureName, paramSize));
                                } catch (SQLException ex) {
                                    if (LOG.isErrorEnabled()) {
                                        LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u9884\u7f16\u8bd1\u9519\u8bef:", ex);
                                    }
                                    throw new ProcedureExecuteException(ex);
                                }
                                if (mapIn != null) {
                                    Iterator<Map.Entry<String, Object>> in = mapIn.entrySet().iterator();
                                    while (in.hasNext()) {
                                        Map.Entry<String, Object> entry = in.next();
                                        try {
                                            // Inputs are bound by name in the map's iteration
                                            // order. A null value is passed to setObject as is.
                                            stm.setObject(entry.getKey(), entry.getValue());
                                        } catch (SQLException ex) {
                                            if (LOG.isErrorEnabled()) {
                                                LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u8bbe\u7f6e\u8f93\u5165\u53c2\u6570\u9519\u8bef:", ex);
                                            }
                                            throw new ProcedureExecuteException(ex);
                                        }
                                    }
                                }
                                if (mapOut != null) {
                                    Iterator<Map.Entry<String, Object>> out = mapOut.entrySet().iterator();
                                    while (out.hasNext()) {
                                        Map.Entry<String, Object> entry = out.next();
                                        try {
                                            // Each mapOut value is an SQL type code whose toString
                                            // parses as an int, for example "4" or Integer 4. A
                                            // non-numeric value throws NumberFormatException,
                                            // which is not wrapped.
                                            stm.registerOutParameter(entry.getKey(),
                                                    Integer.parseInt(entry.getValue().toString()));
                                        } catch (SQLException ex) {
                                            if (LOG.isErrorEnabled()) {
                                                LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u8bbe\u7f6e\u8f93\u51fa\u53c2\u6570\u9519\u8bef:", ex);
                                            }
                                            throw new ProcedureExecuteException(ex);
                                        }
                                    }
                                }
                                try {
                                    stm.execute();
                                } catch (SQLException sqle) {
                                    if (LOG.isErrorEnabled()) {
                                        LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u6267\u884c\u9519\u8bef:", sqle);
                                    }
                                    throw new ProcedureExecuteException(sqle);
                                }
                                // With no output map the call runs only for its effects, and an
                                // empty map is returned.
                                if (mapOut == null) {
                                    return Collections.emptyMap();
                                }
                                try {
                                    Iterator<Map.Entry<String, Object>> it = mapOut.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, Object> entry = it.next();
                                        String type = entry.getValue().toString();
                                        // An output registered with type code -10 is read as a
                                        // ResultSet and copied into a list of maps, one per row,
                                        // from column name to string value. Two rows with columns
                                        // ID and NAME become [{ID=1, NAME=a}, {ID=2, NAME=b}].
                                        // Every other output is stored as the driver's object.
                                        if (Integer.parseInt(type) != -10) {
                                            result.put(entry.getKey(), stm.getObject(entry.getKey()));
                                        } else {
                                            rest = (ResultSet) stm.getObject(entry.getKey());
                                            List<Map<String, String>> set = new ArrayList<Map<String, String>>();
                                            int count = rest.getMetaData().getColumnCount();
                                            String[] header = new String[count];
                                            for (int i = 0; i < count; i++) {
                                                header[i] = rest.getMetaData().getColumnName(i + 1);
                                            }
                                            while (rest.next()) {
                                                Map<String, String> row = new HashMap<String, String>(count);
                                                for (int i = 0; i < count; i++) {
                                                    row.put(header[i], rest.getString(i + 1));
                                                }
                                                set.add(row);
                                            }
                                            result.put(entry.getKey().toString(), set);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    if (LOG.isErrorEnabled()) {
                                        LOG.error("\u5b58\u50a8\u8fc7\u7a0b\u83b7\u53d6\u7ed3\u679c\u96c6\u9519\u8bef:", ex);
                                    }
                                    throw new ProcedureExecuteException(ex);
                                }
                                // The results are also written back into mapOut, replacing the
                                // type codes the caller put there. After the call, mapOut and the
                                // returned map hold the same entries.
                                mapOut.putAll(result);
                                return result;
                            } finally {
                                if (rest != null)
                                    try {
                                        rest.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                if (stm != null)
                                    try {
                                        stm.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                    });
                }
            });
        }
        if (LOG.isErrorEnabled()) {
            LOG.error("procedureName can't be null!");
        }
        return Collections.emptyMap();
    }

    /**
     * Looks up the row with the key-map find, which throws EntityNotFoundException when the name
     * has no persister. A key with no row gives null, and then nothing is deleted.
     */
    @Override
    public void delete(String entityName, Map<String, Object> keys) {
        IPersistObject entity = find(entityName, keys);
        if (entity != null) {
            delete(entity);
        }
    }

    /**
     * Loads the mapping first, then resolves the persister. A missing persister throws this
     * package's EntityNotFoundException, not a null result.
     */
    @Override
    public IPersistObject find(String entityName, Map<String, Object> keys) {
        
        // 刷新Hbm
        this.refreshHBM(this.defaultHbmLoader, entityName);

        EntityPersister persister = getEntityPersister(entityName);
        if (persister != null) {
            // A single value is used directly as the identifier, whatever its key is named.
            if (keys.values().size() == 1) {
                return find(entityName, (Serializable) keys.values().iterator().next());
            }
            // With several keys, an instance of the persister's concrete proxy class is created
            // and filled by attribute name. That instance then serves as the composite identifier
            // for session.get. For example, {orgId=1, code=A} becomes a new instance with orgId 1
            // and code A, so the keys must match the id property names.
            Class<?> clazz = persister.getConcreteProxyClass();
            final Serializable obj = (Serializable) ClassUtil.createObject(clazz);
            Iterator<Map.Entry<String, Object>> it = keys.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                ClassUtil.setAttribute(obj, entry.getKey(), entry.getValue());
            }
            Object entity = execute(new ICallback() {
                public Object execute(HibernateTemplate template) { 
                    return template.execute(new HibernateCallback<IPersistObject>(){
                        public IPersistObject doInHibernate(Session session) throws HibernateException{
                            return (IPersistObject)session.get(entityName, obj);
                        }
                    });
                }
            }, entityName);
            return (IPersistObject) entity;
        }
        else{
            throw new com.syrotro.ecp.service.dataaccess.exception.EntityNotFoundException(entityName);
        }

    }

    /**
     * Uses a fixed page of 2000 rows rather than maxResults. pageSize is still cut to maxResults
     * inside the paged overload.
     */
    @Override
    public <T extends IPersistObject> List<T> findByCriteria(DetachedCriteria detachedcriteria, Class<T> entity) {
        return findByCriteria(detachedcriteria, 1, 2000, entity);
    }

    /**
     * execute receives a null name and loads nothing beforehand, because the entity name is known
     * only after the criteria is bound. Paging follows the same rules as findByHQL, including the
     * packed negative page number. Invalid paging throws DataaccessParamCheckException instead of
     * DataaccessException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> List<T> findByCriteria(final DetachedCriteria detachedcriteria, final int pageNo,
            final int pageSize, Class<T> entity) {
        if (((pageNo <= HIGH_LOW_MIN) || (pageNo > 0)) && (pageSize > 0)) {
            String entityName = null;
            return (List<T>) execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<List<T>>(){
                        public List<T> doInHibernate(Session session) throws HibernateException {
                            // The criteria is bound to the unwrapped session, then its entity or
                            // class name is read from the resulting CriteriaImpl. That name is
                            // loaded before the query runs.
                            Criteria executableCriteria = detachedcriteria.getExecutableCriteria(getTargetSession(session));
                            //刷新Hbm
                            String entityName = ((CriteriaImpl)executableCriteria).getEntityOrClassName();
                            refreshHBM(defaultHbmLoader, entityName);
                            int firstResult = (pageNo - 1) * pageSize;
                            int maxResult = pageSize > maxResults ? maxResults : pageSize;
                            if(pageNo <= HIGH_LOW_MIN){
                                firstResult=(Math.abs(pageNo)%HIGH_LOW_SIZE-1)*pageSize;
                                maxResult=Math.abs(pageNo)/HIGH_LOW_SIZE*pageSize;
                                if(maxResult > getMaxResults()) {
                                    setMaxSizeLimit(executableCriteria,maxResult);
                                }
                            }
                            executableCriteria.setFirstResult(firstResult);
                            executableCriteria.setMaxResults(maxResult);
                            return executableCriteria.list();
                        }
                    });
                }
            }, entityName);
        }
        if (LOG.isErrorEnabled()) {
            LOG.error(new StringBuilder().append("Page [").append(pageNo).append("] and PageSize [")
                    .append(pageSize).append("] must be positive integer!").toString());
        }
        throw new DataaccessParamCheckException();
    }

    /**
     * Binds and loads the same way as the paged findByCriteria, but clears the row cap, so every
     * matching row is returned.
     */
    @Override
    public <T extends IPersistObject> List<T> findByCriteriaWithoutRowNumLimit(final DetachedCriteria detachedcriteria,Class<T> entity) {
        String entityName = null;
        return (List<T>) execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<List<T>>(){
                    public List<T> doInHibernate(Session session) throws HibernateException {
                        Criteria executableCriteria = detachedcriteria.getExecutableCriteria(getTargetSession(session));
                        //刷新Hbm
                        String entityName = ((CriteriaImpl)executableCriteria).getEntityOrClassName();
                        refreshHBM(defaultHbmLoader, entityName);
                        removeMaxSizeLimit(executableCriteria);
                        return executableCriteria.list();
                    }
                });
            }
        }, entityName);
    }

    /**
     * Returns every matching row with no page or maxResults cap, by delegating to
     * findByCriteriaWithoutRowNumLimit.
     */
    @Override
    public List<? extends IPersistObject> findByCriteria(DetachedCriteria detachedcriteria) {
        return findByCriteriaWithoutRowNumLimit(detachedcriteria,IPersistObject.class);
    }

    @Override
    public List<? extends IPersistObject> findByCriteria(DetachedCriteria detachedcriteria, int pageNo, int pageSize) {
        return findByCriteria(detachedcriteria, pageNo, pageSize, IPersistObject.class);
    }

    @Override
    public List<? extends IPersistObject> findByCriteriaWithoutRowNumLimit(DetachedCriteria detachedcriteria) {
        return findByCriteriaWithoutRowNumLimit(detachedcriteria,IPersistObject.class);
    }

    /**
     * Reads the capped first page and returns its first element. An empty result throws
     * EntityNotFoundException naming the class, so this never returns null.
     */
    @Override
    public <T extends IPersistObject> T findOneByProperties(Class<T> example, Map<String, ? extends Object> params) {
        List<T> list = findByProperties(example, params);
        if ((list != null) && (list.size() >= 1)) {
            return list.get(0);
        }
        throw new com.syrotro.ecp.service.dataaccess.exception.EntityNotFoundException(example.getName());
    }

    @Override
    public <T extends IPersistObject> List<T> findByProperties(Class<T> example, Map<String, ? extends Object> params) {
        return findByProperties(example, params, 1, getMaxResults());
    }

    /**
     * Asks for page 1 of size 1, so at most one row is read. An empty result throws
     * EntityNotFoundException naming the example's runtime class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> T findOneByExample(T example) {
        List<T> list = findByExample(example, 1, 1);
        if ((list != null) && (list.size() >= 1)) {
            return list.get(0);
        }
        throw new com.syrotro.ecp.service.dataaccess.exception.EntityNotFoundException(example.getClass().getName());
    }

    /**
     * Returns every matching row, with no cap, by delegating to findByExampleWithoutRowNumLimit.
     */
    @Override
    public <T extends IPersistObject> List<T> findByExample(T example) {
        return findByExampleWithoutRowNumLimit(example);
    }

    /**
     * execute receives no entity names. The mapping is loaded inside the callback under
     * EntityHelper's name for the example, after the criteria has been created from the example's
     * runtime class name. Paging follows the findByHQL rules.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> List<T> findByExample(final T example, final int pageNo,
            final int pageSize) {
        if (((pageNo <= HIGH_LOW_MIN) || (pageNo > 0)) && (pageSize > 0)) {
            return (List<T>) execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<List<T>>(){
                        public List<T> doInHibernate(Session session) throws HibernateException {
                            // ECPExample.create builds the restrictions from the example's
                            // property values.
                            Criteria executableCriteria = session.createCriteria(example.getClass()
                                    .getName());
                            executableCriteria.add(ECPExample.create(example));
                            //刷新Hbm
                            String entityName = EntityHelper.getEntityName(example);
                            refreshHBM(defaultHbmLoader, entityName);
                            
                            int firstResult = (pageNo - 1) * pageSize;
                            int maxResult = pageSize > maxResults ? maxResults : pageSize;
                            if(pageNo <= HIGH_LOW_MIN){
                                firstResult=(Math.abs(pageNo)%HIGH_LOW_SIZE-1)*pageSize;
                                maxResult=Math.abs(pageNo)/HIGH_LOW_SIZE*pageSize;
                                if(maxResult > getMaxResults()) {
                                    setMaxSizeLimit(executableCriteria,maxResult);
                                }   
                            }
                            
                            executableCriteria.setFirstResult(firstResult);
                            executableCriteria.setMaxResults(maxResult);
                            return executableCriteria.list();
                        }
                    });
                }
            });
        }
        if (LOG.isErrorEnabled()) {
            LOG.error(new StringBuilder().append("Page [").append(pageNo).append("] and PageSize [")
                    .append(pageSize).append("] must be positive integer!").toString());
        }
        throw new DataaccessParamCheckException();
    }

    /**
     * Like the paged form, but the name to load is read from the CriteriaImpl and the row cap is
     * cleared, so every match is returned.
     */
    @Override
    public <T extends IPersistObject> List<T> findByExampleWithoutRowNumLimit(final T example) {
        String entityName = null;
        return (List<T>) execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<List<T>>(){
                    public List<T> doInHibernate(Session session) throws HibernateException {
                        Criteria executableCriteria = session.createCriteria(example.getClass()
                                .getName());
                        executableCriteria.add(ECPExample.create(example));
                        //刷新Hbm
                        String entityName = ((CriteriaImpl) executableCriteria).getEntityOrClassName();
                        refreshHBM(defaultHbmLoader, entityName);
                        removeMaxSizeLimit(executableCriteria);
                        return executableCriteria.list();
                    }
                });
            }
        }, entityName);
    }

    @Override
    public <T> List<T> findBySQL(String sql, Class<T> entity) {
        return findBySQL(sql, 1, getMaxResults(), entity);
    }

    @Override
    public <T> List<T> findBySQL(String sql, Class<T> entity, String domainName) {
        return findBySQL(sql, 1, getMaxResults(), entity, domainName);
    }

    @Override
    public <T> List<T> findBySQL(String sql, int pageNo, int pageSize, Class<T> entity) {
        return findBySQL(sql, Collections.<String, Object> emptyMap(), pageNo, pageSize, entity);
    }

    @Override
    public <T> List<T> findBySQL(String sql, int pageNo, int pageSize, Class<T> entity, String domainName) {
        return findBySQL(sql, Collections.<String, Object> emptyMap(), pageNo, pageSize, entity, domainName);
    }

    @Override
    public <T> List<T> findBySQL(String sql, String paramName, Object value, int pageNo, int pageSize,
            Class<T> entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findBySQL(sql, map, pageNo, pageSize, entity);
    }

    @Override
    public <T> List<T> findBySQL(String sql, String paramName, Object value, int pageNo, int pageSize,
            Class<T> entity, String domainName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findBySQL(sql, map, pageNo, pageSize, entity, domainName);
    }

    /**
     * Fills in "default" as the domain name for the full overload.
     */
    @Override
    public <T> List<T> findBySQL(String sql, Map<String, ? extends Object> params, int pageNo, int pageSize,
            Class<T> entity) {
        return findBySQL(sql, params, pageNo, pageSize, entity, "default");
    }

    /**
     * No mapping is loaded here, since execute gets no names, so an entity given to addEntity must
     * already be mapped. Invalid paging throws DataaccessParamCheckException. An empty sql returns
     * an empty list without querying. Paging and the packed negative page number work as in
     * findByHQL.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> findBySQL(final String sql, final Map<String, ? extends Object> params, final int pageNo,
            final int pageSize, final Class<T> entity, String domainName) {
        if (((pageNo <= HIGH_LOW_MIN) || (pageNo > 0)) && (pageSize > 0)) {
            if (StringUtil.isNotEmptyString(sql)) {
                return (List<T>) execute(new ICallback(){
                    public Object execute(HibernateTemplate template){
                        return template.execute(new HibernateCallback<List<T>>(){
                            public List<T> doInHibernate(Session session) throws HibernateException {
                                SQLQuery queryObject = session.createSQLQuery(sql);
                                // Whether rows arrive as entities or raw values is decided here,
                                // before paging is applied.
                                prepareSqlQuery(sql,queryObject,template,entity);
                                int firstResult = (pageNo - 1) * pageSize;
                                int maxResult = pageSize > maxResults ? maxResults : pageSize;
                                if(pageNo <= HIGH_LOW_MIN){
                                    firstResult=(Math.abs(pageNo)%HIGH_LOW_SIZE-1)*pageSize;
                                    maxResult=Math.abs(pageNo)/HIGH_LOW_SIZE*pageSize;
                                    if(maxResult > maxResults) {
                                        setMaxSizeLimit(queryObject, maxResult);
                                    }
                                }
                                queryObject.setFirstResult(firstResult);
                                queryObject.setMaxResults(maxResult);
                                setQueryParameters(params.entrySet().iterator(), queryObject);
                                return transResult(session, queryObject.list(), queryObject, sql, entity);
                            }
                        });
                        
                    }
                });
            }
            return Collections.<T> emptyList();
        }
        if (LOG.isErrorEnabled()) {
            LOG.error(new StringBuilder().append("Page [").append(pageNo).append("] and PageSize [")
                    .append(pageSize).append("] must be positive integer!").toString());
        }
        throw new DataaccessParamCheckException();
    }

    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(String sql, Class<T> entity) {
        return findBySQLWithoutRowNumLimit(sql, Collections.<String, Object> emptyMap(), entity);
    }

    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(String sql, Class<T> entity, String domainName) {
        return findBySQLWithoutRowNumLimit(sql, Collections.<String, Object> emptyMap(), entity, domainName);
    }

    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(String sql, String paramName, Object value, Class<T> entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findBySQLWithoutRowNumLimit(sql, map, entity);
    }

    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(String sql, String paramName, Object value, Class<T> entity,
            String domainName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return findBySQLWithoutRowNumLimit(sql, map, entity, domainName);
    }

    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(String sql, Map<String, ? extends Object> params, Class<T> entity) {
        return findBySQLWithoutRowNumLimit(sql, params, entity, "default");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> findBySQLWithoutRowNumLimit(final String sql, final Map<String, ? extends Object> params,
            final Class<T> entity, String domainName) {
        // Native query with no cap: the limit is cleared and no paging is applied. An empty sql
        // returns an empty list.
        if (StringUtil.isNotEmptyString(sql)) {
            return (List<T>)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<List<T>>(){
                        public List<T> doInHibernate(Session session) throws HibernateException {
                            SQLQuery queryObject = session.createSQLQuery(sql);
                            prepareSqlQuery(sql,queryObject,template,entity);
                            removeMaxSizeLimit(queryObject);
                            setQueryParameters(params.entrySet().iterator(), queryObject);
                            return transResult(session, queryObject.list(), queryObject, sql, entity);
                        }
                    });
                }
            });
        }
        return Collections.<T> emptyList();
    }

    /**
     * Runs an HQL bulk update or delete and returns the affected count.
     * EntityNameParser.parseFromHQL supplies the entity names whose mappings execute loads first.
     */
    @Override
    public int bulkUpdate(final String hql) {
        return (Integer)execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<Integer>(){
                    public Integer doInHibernate(Session session) throws HibernateException {
                        Query queryObject = session.createQuery(hql);
                        return queryObject.executeUpdate();
                    }
                });
            }
        }, EntityNameParser.parseFromHQL(hql));
    }

    @Override
    public int bulkUpdate(String hql, String paramName, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(paramName, value);
        return bulkUpdate(hql, map);
    }

    @Override
    public int bulkUpdate(final String hql, final Map<String, ? extends Object> params) {
        return (Integer)execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<Integer>(){
                    public Integer doInHibernate(Session session) throws HibernateException {
                        Query queryObject = session.createQuery(hql);
                        setQueryParameters(params.entrySet().iterator(), queryObject);
                        return queryObject.executeUpdate();
                    }
                });
            }
        }, EntityNameParser.parseFromHQL(hql));
    }

    /**
     * Returns the managed copy that HibernateTemplate.merge gives back, not the argument. Later
     * changes must be made on the returned object for the session to track them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> T merge(final T entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        return (T)execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return template.merge(entity);
            }
        }, entityName);
    }

    @Override
    public void clearSession() {
        clearSession(null);
    }

    /**
     * Goes through execute only for the JPA session binding; with a null name no mapping is
     * loaded. Clearing detaches every instance in the bound session and drops changes that were
     * not yet flushed.
     */
    @Override
    public void clearSession(String entityName) {
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                defaultTemplate.clear();
                return null;
            }
        }, entityName);
    }

    @Override
    public void evict(final IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                template.evict(entity);
                return null;
            }
        }, entityName);
    }

    /**
     * Evicts the entity's whole second-level cache region from the factory, not just this one
     * instance.
     */
    @Override
    public void evictSessionFactory(final IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                getSessionFactory().getCache().evictEntityRegion(entityName);
                return null;
            }
        }, entityName);
    }

    @Override
    public void evictSessionFactory(IPersistObject entity, Serializable key) {
        this.evictSessionFactory(entity);
    }

    @Override
    public void flushSession() {
        flushSession(null);
    }

    @Override
    public void flushSession(String entityName) {
        boolean bound = false;
        try{
            // The JPA session is bound first so the flush reaches the transaction's session, and
            // a binding made here is undone afterwards. This does not go through execute, so no
            // mapping is loaded and exceptions are not translated.
            bound = buildSessionHolderWithTransaction();
            defaultTemplate.flush();
        }
        finally{
            if (bound) {
                unbindResource();
            }
    }
        
    }

    @Override
    public Object doInHibernate(IHibernateCallBack callback) {
        return doInHibernate(null, callback);
    }

    /**
     * Runs caller code on the session with the usual binding and exception translation. A null
     * entityName reaches execute as a one-element array holding null, which refreshHBM skips.
     */
    @Override
    public Object doInHibernate(String entityName, final IHibernateCallBack callback) {
        return execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException {
                        return callback.execute(session);
                    }
                });
            }
        }, entityName);
    }

    /**
     * Enables each named Hibernate filter on the current session and binds its parameters.
     * Collection and array values become parameter lists; other values are bound singly. The
     * filters stay enabled on that session until removeFilter is called or the session ends.
     */
    @Override
    public void addFilter(final HibernateFilterEntity... filters) {
      final String entityName = null;
        execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<Object>(){
                @SuppressWarnings("unchecked")
                    public Object doInHibernate(Session session) throws HibernateException {
                        for (HibernateFilterEntity filter : filters) {
                        Filter f = session.enableFilter(filter.getFilterName());
                        Map<String, Object> params = filter.getFilterParams();
                        if ((params != null) && (params.size() > 0)) {
                            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = it.next();
                                Object value = entry.getValue();
                                // A null parameter value throws DataaccessParamCheckException.
                                // Filters handled earlier in the loop are already enabled by then.
                                if (value == null)
                                    throw new DataaccessParamCheckException();
                                if (Collection.class.isAssignableFrom(value.getClass())) {
                                    Collection<Object> paramValue = (Collection<Object>) value;
                                    f.setParameterList(entry.getKey(), paramValue);
                                } else if (value.getClass().isArray()) {
                                    f.setParameterList(entry.getKey(), (Object[])value);
                                } else {
                                    f.setParameter(entry.getKey(), value);
                                }

                            }
                        }
                    }
                        return null;
                }
            });
            }
        }, entityName);
    }

    /**
     * Disables each named filter on the current session.
     */
    @Override
    public void removeFilter(final String... filterNames) {
        final String entityName = null;
        execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<Object>(){
                    public Object doInHibernate(Session session) throws HibernateException {
                        for (String filterName : filterNames) {
                            session.disableFilter(filterName);
                        }
                        return null;
                    }
                });
            }
        }, entityName);
    }

    /**
     * Applies the lock mode to the instance in the current session. The mapping is loaded first
     * through execute.
     */
    @Override
    public void lock(final IPersistObject entity, final LockMode lockMode) {
        final String entityName = EntityHelper.getEntityName(entity);
        execute(new ICallback() {
            public Object execute(HibernateTemplate template) {
                return template.execute(new HibernateCallback<Object>() {
                    public Object doInHibernate(Session session) throws HibernateException {
                        session.lock(entity, lockMode);
                        return null;
                    }
                });
            }
        }, entityName);
    }
    
    /**
     * 获取原始session
     * @param session
     * @return
     */
    private Session getTargetSession(Session session) {
		// For a JDK proxy, reads the field named target from the invocation handler. If that value
		// is null or not a Session, the proxy itself is returned. Sessions that are not proxies
		// pass through unchanged.
		Session targetSession = session;
        // 如果是代理类型，改变成原始Session类
        if (Proxy.isProxyClass(session.getClass())) {
            Object handler = Proxy.getInvocationHandler(session);
            Object target = ClassUtil.getFieldValue(handler, "target");
            if (target != null && target instanceof Session) {
                targetSession = (Session) target;
            }
        }
        return targetSession;
	}
    
    /**
     * Matches each map entry against a property of the example class. Invalid paging throws
     * DataaccessParamCheckException, and paging follows the findByHQL rules.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> List<T> findByProperties(final Class<T> example,
            final Map<String, ? extends Object> params, final int pageNo, final int pageSize) {
        if (((pageNo <= HIGH_LOW_MIN) || (pageNo > 0)) && (pageSize > 0)) {
            String entityName = null;
            return (List<T>)execute(new ICallback(){
                public Object execute(HibernateTemplate template){
                    return template.execute(new HibernateCallback<List<T>>(){
                        public List<T> doInHibernate(Session session) throws HibernateException {
                            DetachedCriteria detachedcriteria = DetachedCriteria.forClass(example);
                            // getExecutableCriteria hands back the detached criteria's own
                            // CriteriaImpl. Restrictions added to detachedcriteria after this line
                            // therefore still apply when executableCriteria.list runs.
                            Criteria executableCriteria = detachedcriteria.getExecutableCriteria(getTargetSession(session));
                            //刷新Hbm
                            String entityName = ((CriteriaImpl)executableCriteria).getEntityOrClassName();
                            refreshHBM(defaultHbmLoader, entityName);
                            
                            int firstResult = (pageNo - 1) * pageSize;
                            int maxResult = pageSize > maxResults ? maxResults : pageSize;
                            if(pageNo <= HIGH_LOW_MIN){
                                firstResult=(Math.abs(pageNo)%HIGH_LOW_SIZE-1)*pageSize;
                                maxResult=Math.abs(pageNo)/HIGH_LOW_SIZE*pageSize;
                                if(maxResult > getMaxResults()) {
                                    setMaxSizeLimit(executableCriteria, maxResult);
                                }   
                            }
                            executableCriteria.setFirstResult(firstResult);
                            executableCriteria.setMaxResults(maxResult);
                            if ((params != null) && (params.size() > 0)) {
                                Iterator<?> it = params.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                                    // A Collection or array becomes an in restriction, and any
                                    // other value an eq restriction. {status=A, type=[1,2]}
                                    // selects rows with status A and type 1 or 2. A null value
                                    // throws NullPointerException at getClass, so null cannot be
                                    // matched here.
                                    if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                                        detachedcriteria.add(Restrictions.in(entry.getKey(),
                                                (Collection<?>) entry.getValue()));
                                    } else if (entry.getValue().getClass().isArray()) {
                                        detachedcriteria.add(Restrictions.in(entry.getKey(),(Object[]) entry.getValue()));
                                    } else {
                                        detachedcriteria.add(Restrictions.eq(entry.getKey(), entry.getValue()));
                                    }
                                }
                            }
                            return executableCriteria.list();
                        }
                    });
                }
            }, entityName);
        }
        if (LOG.isErrorEnabled()) {
            LOG.error(new StringBuilder().append("Page [").append(pageNo).append("] and PageSize [")
                    .append(pageSize).append("] must be positive integer!").toString());
        }
        throw new DataaccessParamCheckException();
    }

    /**
     * Same property matching as the paged form, but the row cap is cleared, so every match is
     * returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IPersistObject> List<T> findByPropertiesWithoutRowNumLimit(final Class<T> example,
            final Map<String, ? extends Object> params) {
        String entityName = null;
        return (List<T>)execute(new ICallback(){
            public Object execute(HibernateTemplate template){
                return template.execute(new HibernateCallback<List<T>>(){
                    public List<T> doInHibernate(Session session) throws HibernateException {
                        DetachedCriteria detachedcriteria = DetachedCriteria.forClass(example);
                        Criteria executableCriteria = detachedcriteria.getExecutableCriteria(getTargetSession(session));
                        //刷新Hbm
                        String entityName = ((CriteriaImpl)executableCriteria).getEntityOrClassName();
                        refreshHBM(defaultHbmLoader, entityName);
                        removeMaxSizeLimit(executableCriteria);
                        if ((params != null) && (params.size() > 0)) {
                            Iterator<?> it = params.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                                if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                                    detachedcriteria.add(Restrictions.in(entry.getKey(),
                                            (Collection<?>) entry.getValue()));
                                } else if (entry.getValue().getClass().isArray()) {
                                    detachedcriteria.add(Restrictions.in(entry.getKey(),(Object[]) entry.getValue()));
                                } else {
                                    detachedcriteria.add(Restrictions.eq(entry.getKey(), entry.getValue()));
                                }
                            }
                        }
                        return executableCriteria.list();
                    }
                });
            }
        }, entityName);
    }

    /**
     * Reads the identifier from the entity in memory, without a database call and without loading
     * the mapping. The entity's mapping must already be loaded.
     */
    @Override
    public Map<String, ?> getEntityIdentifier(IPersistObject entity) {
        final String entityName = EntityHelper.getEntityName(entity);
        AbstractEntityPersister persister = (AbstractEntityPersister) this.getEntityPersister(entityName);
        Type identifierType = persister.getClassMetadata().getIdentifierType();
        Session currentsession = getCurrentSession();
        // An embedded composite id gives one entry per component property: orgId 7 and code X
        // become {orgId=7, code=X}. Any other id type gives a single entry from the id property
        // name to its value.
        if ((identifierType instanceof EmbeddedComponentType)) {
            EmbeddedComponentType embeddedComponentType = (EmbeddedComponentType) identifierType;
            String[] propertyNames = embeddedComponentType.getPropertyNames();
            Object[] propertyValues = embeddedComponentType.getPropertyValues(entity,(SessionImplementor)currentsession);
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < propertyValues.length; i++) {
                map.put(propertyNames[i], propertyValues[i]);
            }
            return map;
        }
        String identifierPropertyName = persister.getClassMetadata().getIdentifierPropertyName();
        Serializable identifier = persister.getClassMetadata().getIdentifier(entity,(SessionImplementor)currentsession);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(identifierPropertyName, identifier);
        return map;
    }

    /**
     * 获取Hibernate实体
     * @param entityName String
     * @return EntityPersister
     */
    private EntityPersister getEntityPersister(String entityName) {
        // Reads the factory's internal state reflectively by field name.
        EntityPersister persister = null;
        
        SessionFactory sessionFactory = getSessionFactory();
        
        // When the factory has a metamodel attribute, its entityPersisterMap is used and only
        // exact names match. Otherwise entityPersisters is used, and the fallbacks below apply.
        if (ClassUtil.isAttributeExists(sessionFactory, "metamodel")) {
            Object meatamodel = ClassUtil.getAttribute(sessionFactory, "metamodel");
            
            Map<String, EntityPersister> entityPersisterMap = (Map<String, EntityPersister>)ClassUtil.getAttribute(meatamodel, "entityPersisterMap");
            if (LOG.isInfoEnabled()) {
                LOG.info("getEntityPersister.metamodel.entityPersisterMap size:" + entityPersisterMap.size());
            }

             // 根据实体名称从metamodel中获取持久对象
            persister = entityPersisterMap.get(entityName);
        } else {
            Map<String, EntityPersister> entityPersisterMap = (Map<String, EntityPersister>)ClassUtil.getAttribute(sessionFactory, "entityPersisters");
            if (LOG.isInfoEnabled()) {
                LOG.info("getEntityPersister.entityPersisters size:" + entityPersisterMap.size());
            }

             // 根据实体名称从entityPersisters中获取持久对象
            persister = entityPersisterMap.get(entityName);
            
        	// 未找到且为简单类名时，按导入名或简单类名查找
			if (persister == null && entityName.indexOf(".") == -1) {
				// A name without a dot is first looked up in the factory's imports map, which maps
				// a short name to an entity name.
				Map<String, String> imports = (Map<String, String>) ClassUtil.getAttribute(sessionFactory, "imports");
				if (imports.containsKey(entityName)) {
					String clazzEntityName = imports.get(entityName);
					persister = entityPersisterMap.get(clazzEntityName);
					if (persister != null) {
						return persister;
					}
				}
				// As a last step the class is looked up by simple name through
				// PersistentEntityCollection, if that class exists. For example, Order can resolve
				// to the mapped fully qualified class. If the class is absent, null is returned.
				Class<?> clazz = com.syrotro.ecp.framework.util.ClassUtil.getClass("com.syrotro.ecp.service.dataaccess.impl.PersistentEntityCollection");
				if (clazz != null) {
					Class<?> entityClassName = (Class<?>) ClassUtil.callMethod(clazz, "getBySimpleName", new Object[] { entityName });
					if (entityClassName != null)
						persister = entityPersisterMap.get(entityClassName.getName());
				}
			}
		}
        return persister;
    }

    /**
     * 转换查询结果
     * @param result
     * @param entity
     * @return
     */
    private <T> List<T> transResult(Session session,List<Object> result,Query query,String sql,Class<T> entity) {
        //结果类型与查询结果类型不一致时进行转换
        if (entity != null && result.size() != 0 && result.get(0) != null &&
                entity != Object.class && entity != Object[].class && entity != result.get(0).getClass()) {
            // Conversion happens only when a specific type was requested, the list is non-empty,
            // the first row is non-null, and its class differs from the requested one. Column
            // names come from the SELECT list. If their count differs from a row's value count, as
            // with "select * from t" parsing to one column "*" against five values, the labels are
            // read from JDBC metadata instead.
            String[] columns = getMetaData(sql);
            if(hasImplicitColumn(columns,result)) {
                //隐式列转换
                return transResultImplicitCols(session,query, result, entity, sql);
            } else {
                //显式列转换
                return transResultExplicitCols(columns, result, entity, sql);
            }
        } else if (entity != null) {
            // With no conversion but a DynamicEntity type requested, each row that has an
            // entityName field gets the name parsed from the query's FROM clause.
            boolean isDynamic = DynamicEntity.class.isAssignableFrom(entity);
            if (isDynamic) {//是我们的DynamicEntity
                String entityName = getEntityName(sql);
                for (Object object : result) {
                    if (object != null) {
                        Field fd = ClassUtil.getClassFieldIncludeSuperClass(object.getClass(), RESULT_MAP_ENTITYNAME);
                        if (fd != null) {
                            ClassUtil.setAttribute(object, RESULT_MAP_ENTITYNAME, entityName);
                        }
                    }
                }
            }
        }
        return (List<T>) result;
    }
    /**
     * Takes the text between the first lowercase "from" and the first "where", removes "from ",
     * and keeps the first word. "select a from Order o where a=1" gives Order, and "from Order"
     * gives Order. Matching is case-sensitive, so text with only "FROM" yields null, as does a
     * blank query.
     */
    private String getEntityName(String hql) {

        if (LOG.isInfoEnabled()) {
            LOG.info("hql:{}",hql);
        }
        String entityName = null;
        if (StringUtils.isNotBlank(hql)) {
            int from = hql.indexOf("from");
            int where = hql.indexOf("where");
            if (where > 0) {
                if (from >= 0) {
                    entityName = hql.substring(from, where).replaceAll("from ", "");
                }
            } else if (from >= 0) {
                entityName = hql.substring(from).replaceAll("from ", "");
            }
            if (entityName != null) {
                int space = entityName.indexOf(" ");
                if (space > 0) {
                    return entityName.substring(0, space).trim();
                }
            }
            return entityName;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("entityName:{}",entityName);
        }
        return entityName;
    }
    /**
     * 是否存在隐式列
     * @param columns 显式列字段
     * @param result  结果集
     * @return
     */
    private boolean hasImplicitColumn(String[] columns, List<Object> result) {
        // A missing column list (text not starting with select) or an empty result means no
        // implicit columns.
        if(columns == null || columns.length == 0) {
            return false;
        }
        if(result.size() > 0) {
            return (getValues(result.get(0)).length != columns.length);
        } else {
            return false;
        }
    }

    /**
     * 显式列转换实体
     * @param metaData 表元数据
     * @param data 数据
     * @param entity 类
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> transResultExplicitCols(String[] metaData, List<Object> data, Class<T> entity, String hql) {
        // Rows are returned unchanged when no column list could be parsed or the first row already
        // has the requested class. In that case a Map target is refused with DataaccessException.
        // Otherwise rows become maps or beans, and an abstract target class also gets the raw
        // rows.
        boolean noConversionNeeded = metaData == null ||
                (data.get(0).getClass() == entity);
        //判断是否不需要转换
        if(noConversionNeeded) {
            if(Map.class.isAssignableFrom(entity)) {
                throw new DataaccessException("\u65e0\u6cd5\u5c06\u67e5\u8be2\u7ed3\u679c\u8f6c\u6362\u4e3a[" + entity + "],\u8bf7\u4f20\u5165\u6b63\u786e\u53c2\u6570\u52a0\u4ee5\u8fd4\u56de,\u4f8b\u5982Object[].class");
            }
            //直接转换
            return (List<T>) data;
        } else{
            List<T> dataList = new ArrayList<T>(data.size());
            if(Map.class.isAssignableFrom(entity)) {
                //转换为map，此情况下必为Map接口
                transResultToMap(metaData, data, dataList, entity);
            } else {
                //转换为Bean
                if(Modifier.isAbstract(entity.getModifiers())) {
                    //抽象类
                    return (List<T>) data;
                } else {
                    transResultToBean(metaData, data, dataList, entity, hql);
                }
            }
            return dataList;
        }
    }
    /**
     * @param query
     * @param result
     * @param entity
     * 隐式列转换实体
     */
    private <T> List<T> transResultImplicitCols(Session session,Query query,List<Object> result, Class<T> entity, String hql) {
        // Finds the real column labels by running the query text once more over plain JDBC, with
        // every named parameter replaced by the literal null, and reading its metadata. The rows
        // of that second run are not used.
        String sql = query.getQueryString();
        String[] cols = null;
        PreparedStatement st = null;
        try {
            //1、获取命名参数，替换成null来查询sql
            String[] params = query.getNamedParameters();
            if(params != null && params.length > 0) {
                // Longer names are replaced first, so a name that starts with another name is not
                // broken. With id and idx, replacing :id first would turn :idx into nullx.
                Arrays.sort(params, new  Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o2.length() - o1.length();
                    }
                });
                for (String param : params) {
                    // Names starting with '=' are left in the text unchanged.
                    if(!param.startsWith("=")) {
                        sql = sql.replaceAll(":" + param,"null");
                    }
                }
            }
            // An escaped \:= in the query text becomes := before plain JDBC runs it.
            if(sql.indexOf("\\:=") > 0) {
                sql = sql.replaceAll("\\\\:=", ":=");
            }

            //2、直接执行sql
            Connection conn = getConnection(session);
            if (conn == null)
                return (List<T>) result;

            st = conn.prepareStatement(sql);
            st.execute();
            //3、获取列元数据
            ResultSetMetaData rsmd = st.getMetaData();
            int count = rsmd.getColumnCount();
            cols = new String[count];
            for (int i = 1; i <= cols.length; i++) {
                // Labels are lowercased, so a column labelled USER_NAME becomes user_name. The
                // bean or map then needs a key or property with exactly that name.
                cols[i - 1] = rsmd.getColumnLabel(i).toLowerCase();
            }
            st.close();
        } catch (Exception ex) {
            // Any failure while probing, including a database that rejects the statement with
            // nulls in place of parameters, is logged and the rows are returned as Hibernate
            // produced them.
            if(LOG.isErrorEnabled()) {
                LOG.error("SQL\u67e5\u8be2\uff1a\u9690\u5f0f\u5217\u8f6c\u6362\u5f02\u5e38,\u4f7f\u7528Object[]\u8fd4\u56de\u6570\u636e\u3002\u9690\u5f0f\u5217SQL\u8bed\u53e5\u4e3a[" + sql +"]", ex);
            }
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return (List<T>) result;
        }
        List<T> dataList = new ArrayList<T>(result.size());
        //4、选择实例类型
        if(Map.class.isAssignableFrom(entity)) {
            //转换为map，此情况下必为Map接口
            transResultToMap(cols, result, dataList, entity);
        } else {
            //转换为Bean
            if(Modifier.isAbstract(entity.getModifiers())) {
                //抽象类
                return (List<T>) result;
            } else {
                transResultToBean(cols, result, dataList, entity, hql);
            }
        }
        return dataList;
    }
    /**
     * 获取connection
     * @param session
     * @return
     */
    private Connection getConnection(Session session) {
        // Expects the session to be a JDK proxy. Any other shape, or any reflective failure,
        // yields null, and callers then return 0, false or the raw rows.
        Connection conn = null;
        try {
            Object proxy = session;
            // java.lang.reflect.Proxy keeps its invocation handler in field h. The handler's
            // target must be a SessionImpl, whose connection() is the JDBC connection Hibernate
            // uses for that session.
            Field h = proxy.getClass().getSuperclass().getDeclaredField("h");
            h.setAccessible(true);
            Object aopProxy = h.get(proxy);
            Object sessionImpl = ClassUtil.getAttribute(aopProxy, "target");
            if(!(sessionImpl instanceof SessionImpl)){
                return null;
            }
            conn = ((SessionImpl) sessionImpl).connection();
        } catch (Throwable e) {
            return null;
        }
        return conn;
    }
    /**
     * @param metaData
     * @param data
     * @param dataList
     * @param entity
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> transResultToMap(String[] metaData, List<Object> data,List<T> dataList, Class<T> entity) {
        // Pairs each row's values with the column names by position. A Map interface target yields
        // a HashMap, and a concrete map class is created reflectively. Columns [id, name] with row
        // [1, a] give {id=1, name=a}. A row with fewer values than columns throws
        // ArrayIndexOutOfBoundsException.
        for (Object value : data) {
            Object[] values = getValues(value);
            Map<String, Object> dataRow = null;
            if (entity.isInterface()) {
                dataRow = new HashMap<String, Object>(values.length);
            } else {
                dataRow = (Map<String, Object>) ClassUtil.createObject(entity);
            }
            for (int i = 0; i < metaData.length; i++) {
                dataRow.put(metaData[i], values[i]);
            }
            dataList.add((T)dataRow);
        }
        return dataList;
    }
    /**
     * @param metaData
     */
    private <T> List<T> transResultToBean(String[] metaData, List<Object> data,List<T> dataList, Class<T> entity, String hql) {
        // Setters are found once, from a sample instance, and cached by column. A column with no
        // writable property falls back to DynamicEntity.set for dynamic targets, or to a
        // set(String, Object) method if the class has one. Columns with none of these are named in
        // one warning and skipped.
        boolean isDynamic = DynamicEntity.class.isAssignableFrom(entity);
        //属性设置
        Method setMethod = null;
        if(!isDynamic) {
            setMethod = ClassUtil.getMethod(entity, "set",new Class[]{String.class,Object.class});
        }
        Map<String, Method> mdCachedMap = new HashMap<String, Method>();
        StringBuilder msg = new StringBuilder();
        Object tmpObj = ClassUtil.createObject(entity);
        for (int i = 0; i < metaData.length; i++) {
            // Each value for a fixed property is converted to the setter's parameter type by
            // ConvertUtil. A failing setter or conversion stops the whole conversion with
            // DataaccessException.
            PropertyDescriptor pd = ClassUtil.getPropertyDescriptor(tmpObj, metaData[i]);
            if(pd != null) {
                Method md = pd.getWriteMethod();
                if (md != null) {
                    mdCachedMap.put(metaData[i], md);
                } else {
                    msg.append(metaData[i]).append("\u3001");
                }
            } else if (!isDynamic && setMethod == null) {
                msg.append(metaData[i]).append("\u3001");
            }
        }
        if(msg.length() > 0 && LOG.isWarnEnabled()) {
            LOG.warn("\u5b9e\u4f53 " + entity.getName() + " \u6ca1\u6709\u5c5e\u6027 " + msg + " \u6216\u6ca1\u6709\u76f8\u5e94\u7684setter\u65b9\u6cd5\u3002");
        }
        String entityName = getEntityName(hql);
        Object obj;
        for (Object value : data) {
            Object [] values = getValues(value);
            obj = ClassUtil.createObject(entity);
            for (int i = 0; i < metaData.length; i++) {
                Method md = mdCachedMap.get(metaData[i]);
                if (md != null) {
                    try {
                        md.invoke(obj, ConvertUtil.toClassObject(values[i], md.getParameterTypes()[0]));
                    } catch (Exception e) {
                        if(LOG.isErrorEnabled()) {
                            LOG.error("\u56fa\u5b9a\u5c5e\u6027\u8bbe\u7f6e\u503c\u5931\u8d25:" + metaData[i]);
                        }
                        throw new DataaccessException(e);
                    }
                } else if(isDynamic) {
                    ((DynamicEntity)obj).set(metaData[i], values[i]);
                    // Dynamic rows also get the entity name parsed from the query text, once per
                    // row, when the class has an entityName field.
                    Field fd = ClassUtil.getClassFieldIncludeSuperClass(obj.getClass(), RESULT_MAP_ENTITYNAME);
                    if (fd != null) {
                        ClassUtil.setAttribute(obj, RESULT_MAP_ENTITYNAME, entityName);
                    }
                } else if(setMethod != null) {
                    try {
                        setMethod.invoke(obj, metaData[i], values[i]);
                    } catch (Exception e) {
                        if(LOG.isErrorEnabled()) {
                            LOG.error("\u52a8\u6001\u5c5e\u6027\u8bbe\u7f6e\u503c\u5931\u8d25:" + metaData[i]);
                        }
                        throw new DataaccessException(e);
                    }
                }
            }
            dataList.add((T)obj);
        }
        return dataList;
    }
    /**
     * @param value
     * @return
     */
    private Object[] getValues(Object value) {
        // A single-column query returns bare values instead of Object[], so a bare value is
        // wrapped in a one-element array and indexed the same way.
        if(value instanceof Object[]) {
            return  (Object[]) value;
        } else {
            return new Object[]{value};
        }
    }
    /**
     * 获得元字段
     * @param sql
     * @return
     */
    private static String[] getMetaData(String sql) {
        // "select a.id, b.name as n from t" gives [id, n]. The text is lowercased, cut at the
        // first "from" and after "select", and split on commas. Text not starting with select
        // gives null.
        if(!(sql.trim().toLowerCase().startsWith("select"))) {
            return null;
        }
        String source[] = sql.toLowerCase().split("from")[0].split("select")[1].split(",");
        String dest[] = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            // Each item keeps its last dotted segment and then that segment's last space-separated
            // word. This drops table qualifiers and keeps aliases: "b.name as n" ends as n.
            String tmp[] = source[i].trim().split("\\.")[source[i].trim().split("\\.").length-1].split(" ");
            dest[i] = tmp[tmp.length - 1];
        }
        return dest;
     }
    
    /**
     * 
     * @param paramIter  传入的参数
     * @param queryObject 原生态的SQLQuery
     */
    private void setQueryParameters(Iterator<?> paramIter, SQLQuery queryObject) {
        // Every key must be a named parameter of the query. A null value is bound as a single
        // null. A Collection or array is bound as a list, which Hibernate expands into one
        // placeholder per element.
        while (paramIter.hasNext()) {
            Map.Entry<String, ? extends Object> entry = (Map.Entry<String, ? extends Object>) paramIter.next();
            Object value = entry.getValue();
            if (value == null) {
                queryObject.setParameter(entry.getKey(), value);
            } else if (Collection.class.isAssignableFrom(value.getClass())) {
                Collection<Object> collection = (Collection<Object>) value;
                queryObject.setParameterList(entry.getKey(), collection);
            } else if (value.getClass().isArray()) {
                queryObject.setParameterList(entry.getKey(), (Object[]) value);
            } else {
                queryObject.setParameter(entry.getKey(), value);
            }
        }
    }

    /*
     * 根据参数数量拼成存储过程SQL
     */
    private static String getProcedureSQL(String procedureName, int paramSize) {
        // "p" with paramSize 3 gives "{call p(?,?,?)}". With paramSize 0, no trailing comma is
        // deleted and "{call p()}" results.
        StringBuilder sb = new StringBuilder("{call ");
        sb.append(procedureName).append("(");
        for (int i = 0; i < paramSize; i++) {
            sb.append("?,");
        }
        if (paramSize > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.append(")}").toString();
    }

    /**
     * 
     * @param paramIter  传入的参数
     * @param queryObject Query
     */
    private void setQueryParameters(Iterator<?> paramIter, Query queryObject) {
        // Same binding rules as the native version, applied to an HQL query.
        while (paramIter.hasNext()) {
            Map.Entry<String, ? extends Object> entry = (Map.Entry<String, ? extends Object>) paramIter.next();
            Object value = entry.getValue();
            if (value == null) {
                queryObject.setParameter(entry.getKey(), value);
            } else if (Collection.class.isAssignableFrom(value.getClass())) {
                Collection<Object> collection = (Collection<Object>) value;
                queryObject.setParameterList(entry.getKey(), collection);
            } else if (value.getClass().isArray()) {
                queryObject.setParameterList(entry.getKey(), (Object[]) value);
            } else {
                queryObject.setParameter(entry.getKey(), value);
            }
        }
    }

    /**
     * 取消最大行数限制
     * @param queryObject Query
     */
    private void removeMaxSizeLimit(Query queryObject) {
        ((AbstractQueryImpl)queryObject).setMaxResults(0);
    }
    
    /**
     * 设置最大分页限制
     * @param queryObject Query
     * @param maxSize int
     */
    private void setMaxSizeLimit(Query queryObject,int maxSize) {
        ((AbstractQueryImpl)queryObject).setMaxResults(maxSize);
    }

    /**
     * 取消最大行数限制
     * @param queryObject Criteria
     */
    private void removeMaxSizeLimit(Criteria queryObject) {
        queryObject.setMaxResults(0);
    }
    
    /**
     * 设置最大分页限制
     * @param queryObject Criteria
     * @param maxResult int
     */
    private void setMaxSizeLimit(Criteria queryObject,int maxResult) {
        queryObject.setMaxResults(this.getMaxResults());
    }
    
    /**
     * 执行数据访问方法
     * @param callback ICallback
     * @param entityNames String...
     * @return Object
     */
    private Object execute(ICallback callback, String... entityNames) {
        // Every data operation runs through here. The JPA session is bound, mappings for the named
        // entities are loaded, the callback runs, and the finally block undoes that binding (not
        // one made by a caller or a transaction manager). A null or
        // empty name list skips the loading. Mapping failures are only logged, so the callback
        // still runs, and an entity without a mapping then fails inside Hibernate.
        boolean bound = false;
        try {
            // 绑定JPA事务
            bound = buildSessionHolderWithTransaction();
            
            // 判断实体名称列表是否为空
            if (entityNames != null && entityNames.length > 0) {
                try {
                    // 刷新实体配置文件
                    refreshHBM(this.defaultHbmLoader, entityNames);
                } catch (Throwable ex) {
                    // log打印异常信息
                    if (LOG.isErrorEnabled()) {
                        LOG.error("\u5ef6\u8fdf\u52a0\u8f7d\u5b9e\u4f53\u914d\u7f6e\u4fe1\u606f\u53d1\u751f\u5f02\u5e38", ex);
                    }
                }
            }

            // 执行具体操作方法
            return callback.execute(this.defaultTemplate);
        } catch (RuntimeException ex) {
            // log打印异常
            if (LOG.isErrorEnabled()) {
                // Each RuntimeException is logged once here and then sorted. DataaccessException
                // passes through. A HibernateException, or any exception caused by an
                // SQLException, is replaced by a DataaccessException with code E0203.0000 and a
                // localized message, and the original is not attached to it. Everything else is
                // rethrown unchanged.
                LOG.error("\u6570\u636e\u8bbf\u95ee\u64cd\u4f5c\u53d1\u751f\u5f02\u5e38", ex);
            }

            // 判断是否DataaccessException异常
            if (ex instanceof DataaccessException) {
                // 抛出异常
                throw ex;
            } else if (ex instanceof HibernateException || ex.getCause() instanceof SQLException) {
                // 抛出DataaccessException异常
                throw new DataaccessException("E0203.0000", EcpI18nUtil.localizedString("E0203.0000", "\u6570\u636e\u8bbf\u95ee\u53d1\u751f\u672a\u5b9a\u4e49\u5f02\u5e38"));
            } else {
                // 抛出异常
                throw ex;
            }
        } finally {
            // 解除绑定事务
            if (bound) {
                unbindResource();
            }
        }
    }

    /**
     * 获取实体管理
     * @return Object
     */
    private static Object getEntityManagerFactory() {
        // The entityManagerFactory bean is looked up by name through SpringUtil on every call, not
        // cached.
        return SpringUtil.getSpringBean("entityManagerFactory");
    }
    
    /**
     * 是否绑定JPA事务
     * @return boolean
     */
    private static boolean isbindJpaTransaction() {
        // Read once and cached in a static field for the life of the JVM. Only the exact string
        // "true", the default, turns binding on, and later property changes have no effect.
        if(isbindJpaTransaction==null){
            // 获取是否绑定事务参数
            String bindJpaTransaction = ServerProps.getProperty("hibernate.isbindJpaTransaction", "true");
            isbindJpaTransaction="true".equals(bindJpaTransaction);
        }
        return isbindJpaTransaction;
    }
    
    /**
     * 建立Session并与JPA事务绑定
     * @return whether a SessionHolder was bound here
     */
    private boolean buildSessionHolderWithTransaction() {
        // 判断是否绑定事务并且在事务范围内
        if (isbindJpaTransaction() && TransactionSynchronizationManager.isSynchronizationActive()
            && !TransactionSynchronizationManager.hasResource(getSessionFactory())) {
            // 获取实体管理对象
            Object entityManagerFactory = getEntityManagerFactory();
            
            // 从TransactionSynchronizationManager事务同步管理获取该实体管理的EntityManagerHolder
            Object value = TransactionSynchronizationManager.getResource(entityManagerFactory);

            // Binds only when binding is on, Spring transaction synchronization is active, nothing
            // is bound yet for this SessionFactory, and the current transaction holds an
            // EntityManagerHolder. An existing binding is left alone and false is returned, so
            // this call will not unbind it. The session is unwrapped from the transaction's
            // EntityManager, so Hibernate and JPA work share one session.
            if (value instanceof EntityManagerHolder) {
                // 建立Session
                Session currentSession = ((EntityManagerHolder)value).getEntityManager().unwrap(Session.class);
                
                // In a read-only transaction the session's flush mode is set to MANUAL, so nothing
                // is flushed automatically. Explicit flush calls, such as the one in persist,
                // still write.
                if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) {
                    //设置Flush模式为手动，禁止自动Flush
                    currentSession.setFlushMode(FlushMode.MANUAL);
                }

                // 绑定SessionFactory和该Session的SessionHolder
                SessionHolder sessionHolder = new SessionHolder(currentSession);
                // Binding the holder under the SessionFactory key is what lets the template find
                // this session. The holder is then marked as synchronized with the transaction.
                TransactionSynchronizationManager.bindResource(getSessionFactory(), sessionHolder);

                // 设置为已同步状态
                sessionHolder.setSynchronizedWithTransaction(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 解除事务绑定
     */
    private void unbindResource() {
        // 获取实体管理
        Object entityManagerFactory = getEntityManagerFactory();

        // 判断是否绑定JPA事务
        if (isbindJpaTransaction() && TransactionSynchronizationManager.hasResource(entityManagerFactory)
            && TransactionSynchronizationManager.hasResource(getSessionFactory())) {
            // This runs only after buildSessionHolderWithTransaction bound the holder for this
            // SessionFactory. clearSynchronization drops every synchronization
            // registered on this thread, not only this class's. The order clear, init, bind is
            // required, because Spring's initSynchronization throws while synchronization is still
            // active.
            TransactionSynchronizationManager.unbindResource(getSessionFactory());
            //事务同步列表清空
            TransactionSynchronizationManager.clearSynchronization();
            //事务同步重新初始化，去除之前的事务信息
            TransactionSynchronizationManager.initSynchronization();
            //事务同步重新绑定
            TransactionSynchronizationManagerUtil.bindSynchronization();
        }
    }

    /**
     * Loads the mapping, then writes id into the entity's identifier property through the
     * persister's metadata. There is no database call, and the instance is not attached or saved.
     */
    @Override
    public void setIdentifier(IPersistObject entity, Serializable id) {
        String entityName = EntityHelper.getEntityName(entity);
        refreshHBM(this.defaultHbmLoader, entityName);
        AbstractEntityPersister persister = (AbstractEntityPersister) this.getEntityPersister(entityName);
        Session currentsession = getCurrentSession();
        
        // 设置实体主键
        persister.getClassMetadata().setIdentifier(entity, id, (SessionImplementor) currentsession);
    }

    /**
     * Uses the session unwrapped from the current transaction's EntityManager when one is bound
     * and binding is on. Otherwise it falls back to SessionFactory.getCurrentSession, which
     * depends on the factory's current-session context and can throw when no session exists there.
     */
    @Override
    public Session getCurrentSession() {
        Session currentsession = null;
        // 获取实体管理对象
        Object entityManagerFactory = getEntityManagerFactory();
        // 从TransactionSynchronizationManager事务同步管理获取该实体管理的EntityManagerHolder
        Object value = TransactionSynchronizationManager.getResource(entityManagerFactory);
        if (value instanceof EntityManagerHolder && isbindJpaTransaction()) {
            // 存在EntityManagerHolder，使用
            currentsession = ((EntityManagerHolder) value)
                    .getEntityManager().unwrap(Session.class);
        } else {
            // 使用SessionFactory获取当前事务的Session对象
            currentsession = defaultSessionFactory.getCurrentSession();
        }
        return currentsession;
    }
    
    /**
     * 批量保存所有实体对象
     * @param collection Collection<T>
     * @return 实体总数
     */
    @Override
    public int saveAllEntityNew(final Collection<? extends IPersistObject> collection) {
        // Returns the collection's size as the count, not the number of rows the database reports.
        // A null or empty collection returns 0.
        if (collection != null && collection.size() >= 1) {
            // 执行批量保存
            this.doSaveAllEntity(collection);
            return collection.size();
        }
        return 0;
    }
    
    /**
     * 批量修改所有实体对象
     * @param collection Collection<T>
     * @return 0
     */
    @Override
    public int updateAllEntityNew(final Collection<? extends IPersistObject> collection) {
        // Returns 0 whether or not anything was updated.
        if (collection != null && collection.size() >= 1) {
            // 执行批量修改
            this.doUpdateAllEntity(collection);
            return 0;
        }
        return 0;
    }
    
    /**
     * 批量删除所有实体对象
     * @param collection Collection<T>
     * @return 0
     */
    @Override
    public int deleteAllEntityNew(final Collection<? extends IPersistObject> collection) {
        // Returns 0 whether or not anything was deleted.
        if (collection != null && collection.size() >= 1) {
            // 执行批量删除
            this.doDeleteAllEntity(collection);
            return 0;
        }
        return 0;
    }
    
    /**
     * 保存所有实体对象
     * @param collection Collection<T>
     */
    public void doSaveAllEntity(Collection<? extends IPersistObject> collection) {
        // Collects the distinct entity names first, so execute loads every mapping before saving.
        // A null or empty collection does nothing. Flush and clear follow the same batchSize
        // rhythm as saveOrUpdateAllEntity.
        if ((collection != null) && (collection.size() > 0)) {
            Iterator<? extends IPersistObject> it = collection.iterator();
            Set<String> entityNameSet = new HashSet<String>();
            while (it.hasNext()) {
                String entityName = EntityHelper.getEntityName(it.next());
                entityNameSet.add(entityName);
            }
            final String[] entityNames = entityNameSet.toArray(new String[entityNameSet.size()]);
            execute(new ICallback() {

                public Object execute(HibernateTemplate template) {
                   return template.execute(new HibernateCallback<Object>(){
                        @Override
                        public Object doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            Iterator<?> it = collection.iterator();
                            while (it.hasNext()) {
                                IPersistObject entity = (IPersistObject) it.next();
                                String entityName = EntityHelper.getEntityName(entity);

                                // save returns the identifier at once. With database-generated
                                // identity keys this means an immediate INSERT, whatever batchSize
                                // is.
                                session.save(entityName, entity);
                                size++;
                                if ((ECPSessionFactory.this.batchSize > 0) && (size % ECPSessionFactory.this.batchSize == 0)) {
                                    session.flush();
                                    session.clear();
                                }
                            }
                            session.flush();
                            session.clear();
                            return null;
                        }
                    });
                }
            }, entityNames);
        }
    }

    /**
     * 修改所有实体对象
     * @param collection Collection<T>
     */
    public void doUpdateAllEntity(Collection<? extends IPersistObject> collection) {
        // Reattaches and updates each entity under its own entity name, with the same name loading
        // and batchSize flushing as doSaveAllEntity.
        if ((collection != null) && (collection.size() > 0)) {
            Iterator<? extends IPersistObject> it = collection.iterator();
            Set<String> entityNameSet = new HashSet<String>();
            while (it.hasNext()) {
                String entityName = EntityHelper.getEntityName(it.next());
                entityNameSet.add(entityName);
            }
            final String[] entityNames = entityNameSet.toArray(new String[entityNameSet.size()]);
            execute(new ICallback() {
                public Object execute(HibernateTemplate template) {
                   return template.execute(new HibernateCallback<Object>(){
                        @Override
                        public Object doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            Iterator<?> it = collection.iterator();
                            while (it.hasNext()) {
                                IPersistObject entity = (IPersistObject) it.next();
                                String entityName = EntityHelper.getEntityName(entity);

                                // Each clear empties the session, so an instance from a later
                                // batch does not clash with one reattached in an earlier batch.
                                // Two instances with the same identifier inside one batch still
                                // make Hibernate throw.
                                session.update(entityName, entity);
                                size++;
                                if ((ECPSessionFactory.this.batchSize > 0) && (size % ECPSessionFactory.this.batchSize == 0)) {
                                    session.flush();
                                    session.clear();
                                }
                            }
                            session.flush();
                            session.clear();
                            return null;
                        }
                    });
                }
            }, entityNames);
        }
    }

    /**
     * 删除所有实体对象
     * @param collection Collection<T>
     */
    public void doDeleteAllEntity(Collection<? extends IPersistObject> collection) {
        // Deletes each entity under its own name, with the same name loading and batchSize
        // flushing as doSaveAllEntity.
        if ((collection != null) && (collection.size() > 0)) {
            Iterator<? extends IPersistObject> it = collection.iterator();
            Set<String> entityNameSet = new HashSet<String>();
            while (it.hasNext()) {
                String entityName = EntityHelper.getEntityName(it.next());
                entityNameSet.add(entityName);
            }
            final String[] entityNames = entityNameSet.toArray(new String[entityNameSet.size()]);
            execute(new ICallback() {

                public Object execute(HibernateTemplate template) {
                   return template.execute(new HibernateCallback<Object>(){
                        @Override
                        public Object doInHibernate(Session session) throws HibernateException {
                            int size = 0;
                            Iterator<?> it = collection.iterator();
                            while (it.hasNext()) {
                                IPersistObject entity = (IPersistObject) it.next();
                                String entityName = EntityHelper.getEntityName(entity);
                                // The context check runs for every entity. After a mid-loop clear,
                                // later instances are no longer in the context and are reattached
                                // with update before being deleted.
                                Session srcSessoin = getTargetSession(session);
                                if(srcSessoin instanceof SessionImplementor){
                                    EntityEntry entry = ((SessionImplementor)srcSessoin).getPersistenceContext().getEntry(entity);
                                    if(entry == null){
                                        session.update(entityName, entity);
                                    }
                                }
                                session.delete(entityName, entity);
                                size++;
                                if ((ECPSessionFactory.this.batchSize > 0) && (size % ECPSessionFactory.this.batchSize == 0)) {
                                    session.flush();
                                    session.clear();
                                }
                            }
                            session.flush();
                            session.clear();
                            return null;
                        }
                    });
                }
            }, entityNames);
        }
    }

}
