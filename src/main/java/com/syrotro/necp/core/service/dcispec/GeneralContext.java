/*
 * Wraps a DAO for one model type and adds optional before and after events around each read and
 * write. Every write follows the same order: fire a before event when fireEvent is set, then save
 * or delete through getDao(), then fire an after event. Each event id is taken from a model, and a
 * fresh instance from newModel() is used when no model is at hand. Writes use saveAndFlush when a
 * bean named bytejtaTransactionManager was found at construction, and plain save when it was not.
 * Filter-map queries build a FindListSpecification and delegate to findWithPage or findAll, which
 * fire query events of their own.
 */
package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.framework.spring.SpringContextHolder;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.dataaccess.IGeneralGidCompleteDao;
import com.syrotro.necp.core.service.dcispec.annotation.EventSource;
import com.syrotro.necp.core.service.dcispec.event.DataAccessAfterEvent;
import com.syrotro.necp.core.service.dcispec.event.DataAccessBeforeEvent;
import com.syrotro.necp.core.service.dcispec.internal.FindListSpecification;
import com.syrotro.necp.core.service.function.Optional;
import com.syrotro.necp.core.service.tool.AnnotationUtil;
import com.syrotro.necp.core.service.tool.JpaUtil;
import com.syrotro.necp.core.service.tool.ModelEventUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class GeneralContext<M extends IDataModel, ID extends Serializable, DAO extends IGeneralGidCompleteDao<M, ID>>
    implements IContext<M, ID> {
    private static final Logger LOG = LoggerFactory.getLogger(GeneralContext.class);

    /**
     * Filled by field injection when this context is a Spring bean. The two-argument constructor
     * also fetches it from the application context by type, so a context built with new still gets
     * a DAO.
     */
    @Autowired
    private DAO dao;

    protected boolean fireEvent = false;

    /**
     * Only the two-argument constructor sets this. While it is null, newModel returns null, so
     * event ids are then asked for with a null model.
     */
    private Class<M> modelClass;
    private Class<DAO> daoClass;

    /**
     * tcc框架事务管理器
     */
    private Object bytejtaTransactionManager;

    public GeneralContext(Class<DAO> daoClass, Class<M> modelClass) {
        // The annotation is looked up on the runtime class, so a subclass annotated with
        // @EventSource turns events on.
        this.fireEvent = AnnotationUtil.findClassAnnotation(this, EventSource.class) != null;
        this.daoClass = daoClass;
        this.modelClass = modelClass;
        // Resolves the DAO through the static context holder, so the Spring context must already
        // be available when this constructor runs.
        dao = (DAO) SpringContextHolder.INSTANCE.getApplicationContext().getBean(daoClass);
        // Must run during construction, because every save below branches on the field this sets.
        getBytejtaTransactionManager();
    }

    public GeneralContext() {
        this.fireEvent = AnnotationUtil.findClassAnnotation(this, EventSource.class) != null;
        getBytejtaTransactionManager();
    }

    private void getBytejtaTransactionManager() {
        // Any Throwable, including a missing bean, is caught here. It logs a warning that local
        // transactions are used instead of TCC, and the manager is set to null.
        try {
            bytejtaTransactionManager = SpringContextHolder.INSTANCE.getApplicationContext()
                .getBean("bytejtaTransactionManager");
        } catch (Throwable e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("非tcc事务,采用本地事务");
            }
            bytejtaTransactionManager = null;
        }

    }

    protected DAO getDao() {
        return dao;
    }

    @SuppressWarnings("unchecked")
    protected M newModel() {
        M result = null;

        if (modelClass != null) {
            try {
                result = (M) modelClass.newInstance();
                result.setModelState(DataModelState.NEW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = null;
        }
        return result;
    }

    protected String getBeforeEventId(M model) {
        M tmpModel = model;
        // A null model is swapped for a fresh instance, so ModelEventUtil is still given a model
        // of this type to derive the id from.
        if (tmpModel == null) {
            tmpModel = newModel();
        }
        return ModelEventUtil.getBeforeEventId(tmpModel);
    }

    protected String getAfterEventId(M model) {
        M tmpModel = model;
        if (tmpModel == null) {
            tmpModel = newModel();
        }
        return ModelEventUtil.getAfterEventId(tmpModel);
    }

    private M getFirstListModel(List<M> modelList) {
        // Picks the model whose event id stands for a whole list: the first element, or a fresh
        // instance when the list is null or empty. For example, an empty result page still
        // produces an event id.
        return ((modelList != null) && (modelList.size() > 0)) ? modelList.get(0) : newModel();
    }

    private List<ID> toIdList(Iterable<ID> ids) {
        // Null and any List are passed through by a cast. Any other Iterable is copied in order
        // into a new ArrayList, so id events always receive a list.
        if ((ids == null) || (ids instanceof List)) {
            return (List<ID>) ids;
        }
        List<ID> idList = new ArrayList<ID>();
        for (ID id : ids) {
            idList.add(id);
        }
        return idList;
    }

    @Transactional
    @Override
    public void add(M model) {

        if (this.fireEvent) {
            ModelEventUtil
                .fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(model)), model, DataAccessType.Add);
        }
        // Under the TCC manager the insert is flushed within this call. Otherwise a plain save may
        // leave the SQL until the transaction flushes or commits.
        if (bytejtaTransactionManager != null) {
            this.getDao().saveAndFlush(model);
        } else {
            this.getDao().save(model);
        }
        if (this.fireEvent) {
            ModelEventUtil
                .fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model)), model, DataAccessType.Add);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public ID addAndReturn(M model, String retPropName) {
        if (this.fireEvent) {
            ModelEventUtil
                .fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(model)), model, DataAccessType.Add);
        }
        M retModel = null;
        if (bytejtaTransactionManager != null) {
            retModel = this.getDao().saveAndFlush(model);
        } else {
            retModel = this.getDao().save(model);
        }
        if (this.fireEvent) {
            ModelEventUtil
                .fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model)), model, DataAccessType.Add);
        }

        // The property is read from the entity that the DAO returned, not from the argument, so a
        // value assigned during save is visible. For example, "gid" returns the saved gid. An
        // empty or null name returns null.
        if (StringUtil.isNotEmptyString(retPropName)) {
            return (ID) DataModelUtil.getAttribute(retModel, retPropName);
        } else {
            return null;
        }
    }

    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public long addList(List<M> modelList) {
        // Events fire even for a null or empty list. In that case the id comes from a fresh model
        // and the list passed to listeners is the same null or empty list.
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Add);
        }

        if ((modelList != null) && (modelList.size() > 0)) {
            List<M> retList = new ArrayList<M>();
            for (M model : modelList) {
                if (bytejtaTransactionManager != null) {
                    this.getDao().saveAndFlush(model);
                } else {
                    this.getDao().save(model);
                }
            }
        }

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Add);
        }
        // The count is the input list's size, or 0 for null, whatever the individual saves
        // returned.
        return (modelList != null) ? modelList.size() : 0;
    }

    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public List<ID> addListAndReturn(List<M> modelList, String retPropName) {
        List<ID> resultList = new ArrayList<ID>();
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Add);
        }

        // A null or empty list skips the DAO and returns an empty list, not null.
        if ((modelList != null) && (modelList.size() > 0)) {
            List<M> retList = new ArrayList<M>();
            for (M model : modelList) {
                if (bytejtaTransactionManager != null) {
                    retList.add(this.getDao().saveAndFlush(model));
                } else {
                    retList.add(this.getDao().save(model));
                }
            }
            // Ids are read only after every save has finished. Result index i matches modelList
            // index i, so three models give three ids in input order.
            for (int i = 0; i < retList.size(); i++) {
                resultList.add((ID) DataModelUtil.getAttribute(retList.get(i), retPropName));
            }
        }

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Add);
        }
        return resultList;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public long update(M model) {
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(model)), model,
                DataAccessType.Update);
        }
        if (bytejtaTransactionManager != null) {
            this.getDao().saveAndFlush(model);
        } else {
            this.getDao().save(model);
        }
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model)), model,
                DataAccessType.Update);
        }
        // Always returns 1 on success; a failing save throws before this line is reached.
        return 1;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public long updateList(List<M> modelList) {
        long ret = 0;
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Update);
        }
        if ((modelList != null) && (modelList.size() > 0)) {
            for (M model : modelList) {
                if (bytejtaTransactionManager != null) {
                    this.getDao().saveAndFlush(model);
                } else {
                    this.getDao().save(model);
                }
            }
            // The count is the list size when the list is non-empty, and 0 for a null or empty
            // list.
            ret = modelList.size();
        }
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Update);
        }
        return ret;

    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public long delete(M model) {
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(model)), model,
                DataAccessType.Delete);
        }

        // Deletes go through the DAO the same way whether or not the TCC manager is present; only
        // saves switch to saveAndFlush.
        this.getDao().delete(model);

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model)), model,
                DataAccessType.Delete);
        }
        return 1;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public long deleteByKey(ID key) {

        if (this.fireEvent) {
            // Id events carry the key instead of a model, so both event ids come from a fresh
            // instance.
            ModelEventUtil.fireIdEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(newModel())), key,
                DataAccessType.Delete);
        }

        this.getDao().delete(key);

        if (this.fireEvent) {
            ModelEventUtil.fireIdEvent(new DataAccessAfterEvent(this, this.getAfterEventId(newModel())), key,
                DataAccessType.Delete);
        }
        // Returns 1 whenever the DAO call does not throw.
        return 1;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public long deleteList(List<M> modelList) {
        long ret = 0;
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Delete);
        }

        if ((modelList != null) && (modelList.size() > 0)) {
            // The whole list goes to the DAO in a single call, whereas the save methods loop item
            // by item.
            this.getDao().delete(modelList);
            ret = modelList.size();
        }

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Delete);
        }
        return ret;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void save(M model) {
        // Takes the same path as update, and its events are also tagged Update rather than Add.
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(model)), model,
                DataAccessType.Update);
        }
        if (bytejtaTransactionManager != null) {
            this.getDao().saveAndFlush(model);
        } else {
            this.getDao().save(model);
        }
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model)), model,
                DataAccessType.Update);
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveList(List<M> modelList) {
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Update);
        }

        // Null and empty lists skip the DAO, but both events still fire.
        if ((modelList != null) && (modelList.size() > 0)) {

            for (M model : modelList) {
                if (bytejtaTransactionManager != null) {
                    this.getDao().saveAndFlush(model);
                } else {
                    this.getDao().save(model);
                }
            }
        }

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(modelList))),
                modelList, DataAccessType.Update);
        }
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Optional<M> findOrNew(ID key) {
        if (this.fireEvent) {
            ModelEventUtil.fireIdEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(newModel())), key,
                DataAccessType.Query);
        }
        // newModel() is evaluated on every call, even when a row is found.
        Optional<M> ret = Optional.ofNullable(this.getDao().findOne(key));
        // A missing row is replaced by a fresh NEW model, and listeners see that model. The result
        // is empty only when no row exists and newModel returns null.
        M retModel = ret.orElse(newModel());

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(retModel)),
                retModel, DataAccessType.Query);
        }
        return Optional.ofNullable(retModel);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Optional<M> find(ID key) {
        if (this.fireEvent) {
            ModelEventUtil.fireIdEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(newModel())), key,
                DataAccessType.Query);
        }
        Optional<M> result = Optional.ofNullable(this.getDao().findOne(key));

        if (this.fireEvent) {
            // The after event gets null as its payload when no row matches, while its id still
            // comes from a fresh instance.
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(result.orElse(newModel()))),
                result.orElse(null), DataAccessType.Query);
        }
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean exists(ID key) {
        if (this.fireEvent) {
            ModelEventUtil.fireIdEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(newModel())), key,
                DataAccessType.Query);
        }
        boolean result = this.getDao().exists(key);

        // Both events carry only the key, never the query result.
        if (this.fireEvent) {
            ModelEventUtil.fireIdEvent(new DataAccessAfterEvent(this, this.getAfterEventId(newModel())), key,
                DataAccessType.Query);
        }
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<M> findAll(Iterable<ID> ids) {
        if (this.fireEvent) {
            // The before event receives the ids converted by toIdList. The after event's id comes
            // from the first loaded model, or from a fresh one when nothing was found.
            ModelEventUtil.fireIdEvent(new DataAccessBeforeEvent(this, this.getBeforeEventId(newModel())), toIdList(ids),
                DataAccessType.Query);
        }
        List<M> result = this.getDao().findAll(ids);

        if (this.fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(result))),
                result, DataAccessType.Query);
        }
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Optional<M> findOne(Specification<M> spec) {
        // No before event fires for specification queries, only the after event below.
        Optional<M> model = Optional.ofNullable(this.getDao().findOne(spec));

        if (fireEvent) {
            // A missing match is reported to listeners as a fresh model, but the caller still gets
            // an empty Optional.
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(model.orElse(newModel()))),
                model.orElse(newModel()), DataAccessType.Query);
        }
        return model;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Page<M> findWithPage(Specification<M> spec, Pageable pageable) {
        Page<M> result = this.getDao().findAll(spec, pageable);
        if (fireEvent) {
            ModelEventUtil.fireEvent(
                new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(result.getContent()))),
                result.getContent(), DataAccessType.Query);
        }
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public long count(Specification<M> spec) {
        // Counts fire no events.
        return this.getDao().count(spec);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public Page<M> findAll(Pageable pageable) {
        Page<M> result = this.getDao().findAll(pageable);
        if (fireEvent) {
            ModelEventUtil.fireEvent(
                new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(result.getContent()))),
                result.getContent(), DataAccessType.Query);
        }
        return result;
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    @Override
    public List<M> findTop1000(Map<String, Object> filter, String sort, String dsc) {
        // Reads page 0 with a size of 1000 through findListWithPage, so at most 1000 rows come
        // back, sorted as sort and dsc direct.
        int page = 0;
        int pageSize = 1000;

        PageModel<M> result = this.findListWithPage(filter, page, pageSize, sort, dsc);

        // With events on, listeners see three after events for the same content: one from
        // findWithPage or findAll, one from findListWithPage and this one.
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(
                new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(result.getContent()))),
                result.getContent(), DataAccessType.Query);
        }

        return result.getContent();

    }

    @Transactional(propagation = Propagation.SUPPORTS)
    @Override
    public PageModel<M> findListWithPage(Map<String, Object> filter, int page, int pageSize, String sort, String dsc) {
        // How page numbers, sort and dsc are turned into a Pageable is left to
        // JpaUtil.buildPageable.
        Pageable pageable = JpaUtil.buildPageable(page, pageSize, sort, dsc);
        Page<M> pageData = null;

        // A null or empty filter map falls back to an unfiltered findAll. Any entry at all makes
        // it build a FindListSpecification.
        if ((filter != null) && (filter.size() >= 1)) {
            Specification<M> specs = new FindListSpecification<>(filter);

            pageData = this.findWithPage(specs, pageable);

        } else {
            pageData = this.findAll(pageable);
        }

        // PageModel wraps the Page together with the page and pageSize the caller asked for.
        PageModel<M> result = new PageModel<>(pageData, page, pageSize);
        // This after event comes on top of the one fired by findWithPage or findAll, so listeners
        // see two events per call.
        if (this.fireEvent) {
            ModelEventUtil.fireEvent(
                new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(result.getContent()))),
                result.getContent(), DataAccessType.Query);
        }
        return result;
    }

    @Override
    public List<M> findOnePageData(Specification<M> spec, Pageable pageable) {
        Page<M> result = this.getDao().findAll(spec, pageable);
        // Only the current page's content is returned; the total count held in the Page is
        // dropped.
        List<M> resultList = result.getContent();
        if (fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(resultList))),
                resultList, DataAccessType.Query);
        }
        return resultList;
    }

    @Override
    public List<M> findListOnePageData(Map<String, Object> filter, int page, int pageSize, String sort, String dsc) {
        Pageable pageable = JpaUtil.buildPageable(page, pageSize, sort, dsc);
        Page<M> pageData = null;

        if ((filter != null) && (filter.size() >= 1)) {
            Specification<M> specs = new FindListSpecification<>(filter);

            pageData = this.findWithPage(specs, pageable);
        } else {
            pageData = this.findAll(pageable);
        }
        // Builds the same PageModel as findListWithPage but returns only its content list, firing
        // one more after event than the delegated query.
        PageModel<M> result = new PageModel<>(pageData, page, pageSize);
        List<M> resultList = result.getContent();
        if (fireEvent) {
            ModelEventUtil.fireEvent(new DataAccessAfterEvent(this, this.getAfterEventId(getFirstListModel(resultList))),
                resultList, DataAccessType.Query);
        }
        return resultList;
    }
}
