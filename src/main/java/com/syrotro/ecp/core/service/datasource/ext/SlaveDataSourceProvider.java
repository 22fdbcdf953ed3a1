/*
 * Uses the base class loading and returns a new SlaveDataSourceSelector on each getSelector call.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceSelector;

public class SlaveDataSourceProvider extends AbstractResDataSourceProvider {
    
	@Override
    public IExtDataSourceSelector getSelector() {
        return new SlaveDataSourceSelector(this);
    }

}
