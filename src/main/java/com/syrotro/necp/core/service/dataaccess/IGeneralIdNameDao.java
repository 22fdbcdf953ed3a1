/*
 * Declares a single batch lookup that turns a list of ids into id-and-name models.
 */
package com.syrotro.necp.core.service.dataaccess;

import com.syrotro.necp.core.service.model.StrIdNameModel;

import java.io.Serializable;
import java.util.List;

public interface IGeneralIdNameDao<ID extends Serializable> {
    List<StrIdNameModel> findNameListTop500(List<ID> idList);
}
