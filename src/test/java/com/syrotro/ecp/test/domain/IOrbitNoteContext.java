package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.domain.IGeneralDynamicContext;

/** The application's context interface of the orbit note, under which TopicRole registers its @Topic context. */
public interface IOrbitNoteContext extends IGeneralDynamicContext<OrbitNoteVO> {
}
