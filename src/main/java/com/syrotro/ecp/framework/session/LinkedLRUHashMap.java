package com.syrotro.ecp.framework.session;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkedLRUHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -4188560807050375849L;

	private static final Logger logger = LoggerFactory.getLogger(LinkedLRUHashMap.class);
	LinkedLRUHashMap() {
        super(512, 0.75f, true);
    }

    /**
     * Defines when old Sessions that haven't been used recently should be removed from the cache to keep
     * memory down.
     */
    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> entry) {
        boolean flag = size() > CommonSessionRepository.SESSIONS_SIZE;
        if(flag && logger.isDebugEnabled()) {
        	logger.debug("remove session key " +  entry.getKey() + " value " + entry.getValue());
        }
        return flag;
    }
}
