/*
 * Storage that MCLChainDataFactory selects whenever the configured save type is not hashmap; every
 * operation throws a RuntimeException, so each chain data call through the factory fails under
 * that setting.
 */
package com.syrotro.ecp.framework.log.memorychainlog.chain;

import com.syrotro.ecp.framework.log.memorychainlog.model.MCLChainDataModel;

import java.util.List;
import java.util.Map;

public class RedisChainDataStorage implements IChainDataStorage {
    @Override
    public void addChainData(String logId,String appendData) {
        throw new RuntimeException("redis exception");
    }

    @Override
    public void clearChainData(String logId) {
        throw new RuntimeException("redis exception");
    }


    @Override
    public List<MCLChainDataModel> getChainData(String logId) {
        throw new RuntimeException("redis exception");
    }

    @Override
    public boolean containLogId(String logId) {
        throw new RuntimeException("redis exception");
    }
    public Map<String, List<MCLChainDataModel>> getAllChainData() {
        throw new RuntimeException("redis exception");
    }
}
