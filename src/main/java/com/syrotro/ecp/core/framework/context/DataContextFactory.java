/*
 * Creates DataContext instances; the empty variant presets the unit code, using the unit-test data
 * source name while TestContext reports a test run and the main database name otherwise.
 */
package com.syrotro.ecp.core.framework.context;

import com.syrotro.ecp.core.framework.test.TestContext;

public final class DataContextFactory {

	private DataContextFactory(){
		
	}

	public static DataContext newDataContext(){
		return new DataContext();
	}
	
	public static DataContext getEmptyDataContext(){
		DataContext context = new DataContext();
		if(TestContext.INSTANCE.isInTestContext()){
			context.setUnitCode(EcpSystemConst.ECP_DATASOURCE_UNITTEST);
		}else{
			context.setUnitCode(EcpSystemConst.DB_MAIN);
		}
		return context;
	}
}
