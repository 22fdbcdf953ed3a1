/*
 * Uses one business-object type as both value and persist object, with String ids, over a
 * CommonRepository.
 */
package com.syrotro.ecp.core.service.context.impl;

import com.syrotro.ecp.framework.repository.CommonRepository;
import com.syrotro.ecp.service.model.IBusinessObject;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public class CommonContext<BO extends IBusinessObject, DAO extends CommonRepository<BO>>
		extends AbstractContext<BO, BO, String, DAO> {

}
