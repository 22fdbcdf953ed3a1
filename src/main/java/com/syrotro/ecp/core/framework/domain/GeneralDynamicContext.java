/*
 * Delegates each dynamic-entity operation to an injected IGeneralDynamicRole, passing the data
 * context and all other arguments through unchanged. Single-entity and list operations take the
 * models themselves. Key-based deletion and lookup identify a record by a class id, a type id and
 * a primary key. Write methods return nothing to the caller, while lookups return the role's
 * result as is. The role must be set before any call.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.model.IEntityValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * 动态领域的Context实现类
 *
 */
public class GeneralDynamicContext<VO extends IDynamicModel&IEntityValueObject, R extends IGeneralDynamicRole<VO>>
    implements IGeneralDynamicContext<VO> {

  /** 泛型动态角色属性变量. */
  private R generalDynamicRole;

  /**
   * 设置动态角色VO实例.
   * @param newgeneralDynamicRole 动态角色实例
   */
  public void setGeneralDynamicRole(R newgeneralDynamicRole) {
    this.generalDynamicRole = newgeneralDynamicRole;
  }

  /**
   * 获取动态角色VO实例.
   * @return 动态角色VO实例
   */
  public R getGeneralDynamicRole() {
    // Null until setGeneralDynamicRole is called; every delegating method below dereferences it
    // without a check.
    return generalDynamicRole;
  }
  
  public void add(IEcpDataContext context, VO dynamicEntity) {
    getGeneralDynamicRole().add(context, dynamicEntity);
    
  }

  public void addList(IEcpDataContext context, List<VO> dynamicEntities) {
    getGeneralDynamicRole().addList(context, dynamicEntities);
    
  }

  public void update(IEcpDataContext context, VO dynamicEntity) {
    getGeneralDynamicRole().update(context, dynamicEntity);
    
  }

  public void updateList(IEcpDataContext context, List<VO> dynamicEntities) {
    getGeneralDynamicRole().updateList(context, dynamicEntities);
    
  }

  public void delete(IEcpDataContext context, VO dynamicEntity) {
    getGeneralDynamicRole().delete(context, dynamicEntity);
    
  }

  public void deleteList(IEcpDataContext context, List<VO> dynamicEntities) {
    getGeneralDynamicRole().deleteList(context, dynamicEntities);
  }

  /**
   * classId and typeId together with primaryKey select the record, and all three go to the role
   * unvalidated.
   */
  public void deleteByKey(IEcpDataContext context, String classId, String typeId,
      Serializable primaryKey) {
    getGeneralDynamicRole().deleteByKey(context, classId, typeId, primaryKey);
    
  }

  public void save(IEcpDataContext context, VO dynamicEntity) {
    getGeneralDynamicRole().save(context, dynamicEntity);
    
  }

  public void saveList(IEcpDataContext context, List<VO> dynamicEntities) {
    getGeneralDynamicRole().saveList(context, dynamicEntities);
    
  }

  /**
   * No fallback is added at this level: whatever the role returns for an absent key reaches the
   * caller unchanged.
   */
  public VO findOrNew(IEcpDataContext context, String classId, String typeId, Serializable key) {
    return getGeneralDynamicRole().findOrNew(context, classId, typeId, key);
  }

  /**
   * Forwards all five arguments, so the role alone decides how option shapes the returned
   * ComplexValueObject.
   */
  public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, String classId,
      String typeId, Serializable key, FindOption option) {
    return getGeneralDynamicRole().findOrNewWithOption(context, classId, typeId, key, option);
  }

}
