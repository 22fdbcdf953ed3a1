package com.syrotro.ecp.test.domain;

import com.syrotro.necp.core.service.dataaccess.IGeneralGidCompleteDao;

/** The Spring Data repository of DomainNote (ecp-boot/ecp.test-domain.xml). */
public interface DomainNoteDao extends IGeneralGidCompleteDao<DomainNote, String> {
}
