/*
 * Contract for where downstream chain data is kept; MCLChainDataFactory picks one implementation
 * and forwards each of its calls to it.
 */
package com.syrotro.ecp.framework.log.memorychainlog.chain;

import com.syrotro.ecp.framework.log.memorychainlog.model.MCLChainDataModel;

import java.util.List;
import java.util.Map;

public interface IChainDataStorage {
    public void addChainData(String reponseLogId, String reponseUrl);

    public void clearChainData(String logId);

    public List<MCLChainDataModel> getChainData(String logId);

    public boolean containLogId(String logId);

    public Map<String, List<MCLChainDataModel>> getAllChainData();
}
