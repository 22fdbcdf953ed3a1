/*
 * Exposes create, update, delete and query operations on dynamic entities by forwarding each call
 * to a DAO, and casts the DAO's results back to the DPO type. The DAO starts as a new
 * DynamicCommonDAO and can be replaced through the setter. Every operation reaches the DAO through
 * the getter. Deleting by key differs from the rest: it loads the entity, deletes the entities
 * held in its Set-valued properties depth-first, and only then deletes the entity itself.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
@com.syrotro.ecp.core.framework.annotations.Role
public class DynamicCommonRole<DPO extends CommonDynamicEntity, DAO extends IDynamicCommonDAO> implements IDynamicCommonRole<DPO> {

    protected DAO dynamicDao;

    public DynamicCommonRole(){
        // Gives the role a DAO from construction onward; setDynamicDao replaces it with another
        // one.
        dynamicDao = (DAO) new DynamicCommonDAO();
    }

    public void setDynamicDao(DAO newdynamicDao) {
        dynamicDao = newdynamicDao;
    }

    public DAO getDynamicDao() {
        return dynamicDao;
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void add(DPO dynamicEntity) {
        getDynamicDao().add(dynamicEntity);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void addAll(List<DPO> dynamicEntities) {
        // The raw List cast lets the typed list reach the DAO's list parameter; updateAll and
        // deleteAll do the same.
        getDynamicDao().addAll((List) dynamicEntities);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void update(DPO dynamicEntity) {
        getDynamicDao().update(dynamicEntity);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void updateAll(List<DPO> dynamicEntities) {
        getDynamicDao().updateAll((List) dynamicEntities);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void delete(DPO dynamicEntity) {
        getDynamicDao().delete(dynamicEntity);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public void deleteAll(List<DPO> dynamicEntities) {
        getDynamicDao().deleteAll((List) dynamicEntities);
    }

    @RoleBehavior
    public void deleteByKey(String classId, String typeId, Serializable primaryKey) {
        // Order matters: sub-entities are deleted before the parent, which goes last. If find
        // returns null, processDeleteSubEntity does nothing and null is handed to delete.
        DPO dpo = find(classId, typeId, primaryKey);
        processDeleteSubEntity(dpo);
        delete(dpo);
    }

    @RoleBehavior
    public void deleteByKeyMap(String classId, String typeId, Map<String, Object> keys) {
        getDynamicDao().deleteByKeyMap(classId, typeId, keys);
    }

    @SuppressWarnings("unchecked")
    public DPO find(String classId, String typeId, Serializable primaryKey) {
        return (DPO) getDynamicDao().find(classId, typeId, primaryKey);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public DPO findByKeyMap(String classId, String typeId, Map<String, Object> keys) {
        return (DPO) getDynamicDao().findByKeyMap(classId, typeId, keys);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public List<DPO> findAll(String classId, String typeId, int page, int pageSize) {
        return (List<DPO>) getDynamicDao().findAll(classId, typeId, page, pageSize);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public List<DPO> findByExample(String classId, String typeId, DPO example, int page, int pageSize) {
        return (List<DPO>) getDynamicDao().findByExample(classId, typeId, example, page, pageSize);
    }

    @SuppressWarnings("unchecked")
    @RoleBehavior
    public List<DPO> findByFilters(String classId, String typeId, String filters, int page, int pageSize) {
        return (List<DPO>) getDynamicDao().findByFilters(classId, typeId, filters, page, pageSize);
    }
    
    @SuppressWarnings("unchecked")
    private void processDeleteSubEntity(DPO dynamicEntity){
        // Each property whose value is a Set is taken to hold child entities. Example: A has items
        // = {B, C} and B has parts = {D}. Deletions then run D, B, C, and deleteByKey deletes A
        // after that.
        if(dynamicEntity != null && dynamicEntity.iteratorProperties() != null){
            Iterator<Map.Entry<String, Object>> its = dynamicEntity.iteratorProperties();
            while(its.hasNext()){
                Map.Entry<String, Object> mapEntry = its.next();
                Object entryValue = mapEntry.getValue();
                if (entryValue != null && Set.class.isAssignableFrom(entryValue.getClass())) {
                    Iterator<DPO> iter = ((Set<DPO>) entryValue).iterator();
                    while(iter.hasNext()){
                        DPO subPO = iter.next();
                        // Recurse first so that each child's own children are deleted before the
                        // child.
                        processDeleteSubEntity(subPO);
                        delete(subPO);
                        // Drops the deleted child from the parent's set during iteration, which
                        // needs the set's iterator to support remove; the set ends up empty.
                        iter.remove();
                    }
                }
            }
        }
    }
}
