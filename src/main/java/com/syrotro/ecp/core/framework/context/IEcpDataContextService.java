/*
 * Stores and looks up IEcpDataContext objects by token id, creates tokens and contexts, and tracks
 * a current context set together with a scene id.
 */
package com.syrotro.ecp.core.framework.context;

import java.util.Collection;

public interface IEcpDataContextService {

	IEcpDataContext findDataContext(String tokenId);
    void saveDataContext(String tokenId , IEcpDataContext dataContext);
    void clearDataContext(String tokenId);
    Collection<IEcpDataContext> findAllDataContext();

	void setCurrentDataContext(String scenceId,IEcpDataContext ecpdatacontext);
	void clearCurrentDataContext();
	String createToken();
	IEcpDataContext createEcpDataContext();
	IEcpDataContext getCurrentDataContext();

}
