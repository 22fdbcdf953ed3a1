package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.service.context.ICommonContext;
import com.syrotro.ecp.core.service.context.impl.CommonContext;

/** An application's CommonContext over MemoDao. */
public class MemoContext extends CommonContext<Memo, MemoDao> implements ICommonContext<Memo> {
}
