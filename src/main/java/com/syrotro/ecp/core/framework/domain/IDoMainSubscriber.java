package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.event.EventObject;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;

/**
 * 领域订阅者
 */
public interface IDoMainSubscriber<T extends EventObject<?>> extends IEventSubscriber<T>{

}
