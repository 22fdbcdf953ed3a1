/*
 * Combines the write and query context operations for value objects keyed by String ids.
 */
package com.syrotro.ecp.core.service.context;

import com.syrotro.ecp.service.model.IValueObject;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface ICommonContext<VO extends IValueObject> extends IContext<VO, String>, IQueryContext<VO, String> {

}
