package com.syrotro.ecp.service.cache.monitor;

import java.io.Serializable;

/**
 * 缓存操作类型枚举
 */
public enum CacheOperationEnum  implements Serializable{
   /**
    * 添加
    */
   put,
   /**
    * 获得
    */
   get,
   /**
    * 获得缓存未命中
    */
   getMiss,
   /**
    * 更新缓存
    */
   update,
   /**
    * 删除
    */
   remove;
   
    

}
