package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.framework.repository.CommonRepository;

/** The Spring Data repository of Memo (ecp-boot/ecp.test-domain.xml). */
public interface MemoDao extends CommonRepository<Memo> {
}
