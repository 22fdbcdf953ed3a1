/*
 * Exposes the role's create, update, delete, save and lookup operations as a transactional layer,
 * each method delegating one-to-one to an injected role. Every method takes an IEcpDataContext
 * that is not forwarded, so the role receives only the model, list or key. Change counts and
 * lookup results are returned exactly as the role produces them. setGeneralRole must be called
 * before any operation.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Covers every public method, so a role's writes inside one call commit or roll back together when
 * invoked through the Spring proxy. Under Spring's default rules a runtime exception marks the
 * transaction for rollback, while a checked exception does not.
 */
@Transactional
public class GeneralContext<VO extends AbstractValueObject, R extends IGeneralRole<VO>>
    implements IGeneralContext<VO> {

  /** 泛型角色属性变量. */
  private R generalRole;

  /**
   * 设置角色VO实例.
   * @param newgeneralRole 角色实例
   */
  public void setGeneralRole(R newgeneralRole) {
    this.generalRole = newgeneralRole;
  }

  /**
   * 获取角色VO实例.
   * @return 角色VO实例
   */
  public R getGeneralRole() {
    // Returns null until setGeneralRole is called, and each operation below dereferences it
    // directly without a check.
    return generalRole;
  }

  @Context
  public void add(IEcpDataContext context, VO model) {
    getGeneralRole().add(model);
  }

  @Context
  public void addList(IEcpDataContext context, List<VO> modelList) {
    getGeneralRole().addList(modelList);
  }

  @Context
  public int update(IEcpDataContext context, VO model) {
    return getGeneralRole().update(model);
  }

  @Context
  public int updateList(IEcpDataContext context, List<VO> modeList) {
    return getGeneralRole().updateList(modeList);
  }

  @Context
  public int delete(IEcpDataContext context, VO model) {
    return getGeneralRole().delete(model);
  }

  @Context
  public int deleteByKey(IEcpDataContext context, Serializable key) {
    return getGeneralRole().deleteByKey(key);
  }

  @Context
  public int deleteList(IEcpDataContext context, List<VO> modelList) {
    return getGeneralRole().deleteList(modelList);
  }

  @Context
  public void save(IEcpDataContext context, VO model) {
    getGeneralRole().save(model);
  }

  @Context
  public void saveList(IEcpDataContext context, List<VO> modelList) {
    getGeneralRole().saveList(modelList);
  }

  @Context
  public VO findOrNew(IEcpDataContext context, Serializable key) {
    return getGeneralRole().findOrNew(key);
  }
  
  @Context
  public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, Serializable key, FindOption option) {
    return getGeneralRole().findOrNewWithOption(key, option);
  }

}
