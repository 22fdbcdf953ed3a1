package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.domain.GeneralDynamicContext;
import com.syrotro.ecp.core.framework.domain.IGeneralDynamicRole;

/** An application's context for every typeId of the classId "dmnorbit", found through TopicRole. */
@Topic(classId = "dmnorbit", typeId = "*")
public class OrbitNoteTopicContext extends GeneralDynamicContext<OrbitNoteVO, IGeneralDynamicRole<OrbitNoteVO>>
		implements IOrbitNoteContext {
}
