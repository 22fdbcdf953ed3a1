package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.service.context.ICommonContext;
import com.syrotro.ecp.core.service.context.impl.CommonContext;

/** An application's CommonContext over MemoDao, the context of the type test.memo/memo. */
@Topic(classId = "test.memo", typeId = "memo")
public class MemoContext extends CommonContext<Memo, MemoDao> implements ICommonContext<Memo> {
}
