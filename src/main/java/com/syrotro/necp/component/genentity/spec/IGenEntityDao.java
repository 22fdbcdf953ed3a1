package com.syrotro.necp.component.genentity.spec;

import java.io.Serializable;

import org.springframework.data.repository.NoRepositoryBean;

import com.syrotro.necp.core.service.dataaccess.IGeneralGidCompleteDao;

/**
 * Spring Data repository of a generic entity keyed by gid.
 */
@NoRepositoryBean
public interface IGenEntityDao<M, ID extends Serializable> extends IGeneralGidCompleteDao<M, ID> {
}
