/*
 * Uses the base class loading and returns a new TenantDataSourceSelector on each getSelector call.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceSelector;

public class TenantDataSourceProvider extends AbstractResDataSourceProvider {

    @Override
    public IExtDataSourceSelector getSelector() {
        return new TenantDataSourceSelector(this);
    }

}
