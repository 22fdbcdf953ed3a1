/*
 * Static helpers that pull primary keys out of data models and publish data-access events. Key
 * extraction uses IIdentifyModel.getGid when a model implements that interface and otherwise falls
 * back to the model's toString text. Each fire method fills the supplied DataAccessEvent with an
 * access type and either a model list or an id list, then hands it to EventManager.publishEvent.
 * When the payload is null, nothing is set and nothing is published.
 */
package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.core.framework.domain.IDoMainContext;
import com.syrotro.ecp.core.framework.event.EventManager;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.necp.core.service.dcispec.DataAccessType;
import com.syrotro.necp.core.service.dcispec.event.DataAccessEvent;
import com.syrotro.necp.core.service.model.IIdentifyModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ModelContextUtil implements IEcpToolLogic {

    /**
     * 功能描述：获取模型主键
     * 
     * @param model
     *            数据模型
     * @return 模型主键
     */
    @SuppressWarnings("unchecked")
    public static <Model extends IDataModel, ID extends Serializable> ID getGid(Model model) {
        if (model == null) {
            return null;
        }
        // The cast to ID is unchecked and erased, so a key whose type does not match ID only fails
        // later, where the caller uses the result as ID.
        if (model instanceof IIdentifyModel<?>) {
            return (ID) ((IIdentifyModel<?>) model).getGid();
        } else {
            return (ID) model.toString();
        }
    }
    
    /**
     * 功能描述：获取模型主键列表
     * 
     * @param modelList
     *            数据模型列表
     * @return 模型主键列表
     */
    @SuppressWarnings("unchecked")
    public static <Model extends IDataModel, ID extends Serializable> List<ID> getGidList(List<Model> modelList) {
        // Null and empty lists both give a new empty list, never null.
        if (modelList == null || modelList.size() == 0) {
            return new ArrayList<ID>(0); 
        }
        Model model = modelList.get(0);
        // Only the first element decides the branch for the whole list. If it implements
        // IIdentifyModel, every element is cast to that interface, so a mixed list containing a
        // plain model throws ClassCastException at that element. If it does not, every element
        // contributes its toString text.
        boolean hasGid = model instanceof IIdentifyModel<?>;
        List<ID> resultList = new ArrayList<ID>();
        
        if (hasGid) {
            for (int i = 0; i < modelList.size(); i++) {
                model = modelList.get(i);
                resultList.add(((IIdentifyModel<ID>) model).getGid());
            }
        } else {
            for (int i = 0; i < modelList.size(); i++) {
                model = modelList.get(i);
                resultList.add((ID) model.toString());
            }
        }
        return resultList;
    }
    
    public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessEvent<SOURCE, M, ID> event, List<M> modelList, DataAccessType accessType) {
        if (modelList != null) {
            // The caller's own event object is filled and published; no new event is created here.
            event.setAccessType(accessType);
            event.setDataList(modelList);
            EventManager.publishEvent(event);
        }
    }
    
    public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessEvent<SOURCE, M, ID> event, ID id, DataAccessType accessType) {
        if (id != null) {
            event.setAccessType(accessType);
            // Wraps the single id in a one-element list, because the event carries ids only as a
            // list.
            List<ID> idList = new ArrayList<ID>(1);
            idList.add(id);
            event.setGidList(idList);
            EventManager.publishEvent(event);
        }
    }
    
    public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireIdEvent(DataAccessEvent<SOURCE, M, ID> event, List<ID> modelIdList, DataAccessType accessType) {
        if (modelIdList != null) {
            event.setAccessType(accessType);
            event.setGidList(modelIdList);
            EventManager.publishEvent(event);
        }
    }
    
    public static <M extends IDataModel, ID extends Serializable, SOURCE extends IDoMainContext> void fireEvent(DataAccessEvent<SOURCE, M, ID> event, M model, DataAccessType accessType) {
        if (model != null) {
            event.setAccessType(accessType);
            List<M> modeList = new ArrayList<M>(1);
            modeList.add(model);
            event.setDataList(modeList);
            EventManager.publishEvent(event);
        }
    }
}
