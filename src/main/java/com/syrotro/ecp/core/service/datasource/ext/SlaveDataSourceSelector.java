/*
 * Picks a random replica from the parent's child data sources when the current
 * ExtDataSourceContext asks for a slave, and returns null otherwise.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.syrotro.ecp.framework.jpa.extds.ExtDataSource;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceContext;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceInfo;
import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceSelector;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.util.Map;
import java.util.Random;

public class SlaveDataSourceSelector implements IExtDataSourceSelector {
	private static final IEcpLog LOG = EcpLogFactory.getLog(SlaveDataSourceSelector.class);
	
    public static final String PREFIX = "SLAVE";
    
    private Random rand = new Random();
    private SlaveDataSourceProvider dsProvider;
    
    public SlaveDataSourceSelector(SlaveDataSourceProvider provider) {
        this.dsProvider = provider;
    }
    
	@Override
	public ExtDataSourceInfo select(ExtDataSourceInfo parent) {
        ExtDataSource extDataSource = ExtDataSourceContext.getContext();
        if(extDataSource != null && extDataSource.slave()) {
            Map<String, ExtDataSourceInfo> slaveDataSources = parent.getChildDataSources();
            // Children must be keyed SLAVE0 to SLAVE(n-1): with 3 children, nextInt(3) yields 0 to
            // 2, giving SLAVE0, SLAVE1 or SLAVE2. Any other keys can miss and return null with a
            // warning, and an empty map makes nextInt throw.
            String dsId = PREFIX + rand.nextInt(slaveDataSources.size());
            ExtDataSourceInfo slaveDataSource = slaveDataSources.get(dsId);
            if(slaveDataSource == null) {
            	LOG.warn("未能根据上下文 找到从库数据源:" + dsId);
            } else {
            	// Info logging also requires the provider's necp.ext-datasource.log switch.
            	if(dsProvider.isLog() && LOG.isInfoEnabled()) {
            		LOG.info("use slave datasource:" + slaveDataSource);
            	}
            }
            return slaveDataSource;
        }
        return null;
	}

}
