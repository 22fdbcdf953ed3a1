/*
 * Serializable holder that carries one stored object in field v, with a fixed serialVersionUID
 * that keeps its serialized form stable.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import java.io.Serializable;

/**
 * 功能描述: Redis存储值包装类，真实序列化对象用v承载。
 */
public class RedisValue implements Serializable {

    private static final long serialVersionUID = -3170900140362150609L;
    /**
     * 功能描述：真实的将对象序列化的存储对象
     */
    private Object v;

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }
}
