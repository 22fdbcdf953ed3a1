/*
 * Records, per collecting request, which downstream services answered it: a process-wide
 * concurrent map goes from the current request's chain log id to a list of downstream log id and
 * server url pairs. Only addChainData reads the current request's state; the other methods act on
 * the log id they are given, and entries stay until clearChainData removes them.
 */
package com.syrotro.ecp.framework.log.memorychainlog.chain;

import com.syrotro.ecp.framework.log.memorychainlog.model.MCLChainDataModel;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashMapChainDataStorage implements IChainDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(HashMapChainDataStorage.class);

    /**
     * Static and public, so every instance and any other class share this one map.
     */
    public static final Map<String, List<MCLChainDataModel>> CHAIN_DATA = new ConcurrentHashMap<>();

    @Override
    public void addChainData(String reponseLogId, String reponseUrl) {
        LOGGER.info("#" + reponseLogId + "#");
        // Nothing is stored unless the current request is collecting and has a non-blank id.
        if (!MCLogHolder.INSTANCE.isCurrentRequestOpenMCLogCollect()) {
            return;
        }
        String key = MCLogHolder.INSTANCE.getMCLogId();
        if(StringUtils.isBlank(key))
            return;
        List<MCLChainDataModel> mclChainDataModelList = CHAIN_DATA.computeIfAbsent(key, k -> new ArrayList<MCLChainDataModel>());

        MCLChainDataModel mclChainDataModel = new MCLChainDataModel();
        mclChainDataModel.setLogId(reponseLogId);
        mclChainDataModel.setMclServerUrl(reponseUrl);
        mclChainDataModelList.add(mclChainDataModel);
    }

    @Override
    public void clearChainData(String logId) {
        CHAIN_DATA.remove(logId);
    }

    @Override
    public List<MCLChainDataModel> getChainData(String logId) {
        return CHAIN_DATA.get(logId);
    }

    @Override
    public boolean containLogId(String logId) {
        return CHAIN_DATA .containsKey(logId);
    }
    public Map<String, List<MCLChainDataModel>> getAllChainData() {
        return CHAIN_DATA;
    }
}
