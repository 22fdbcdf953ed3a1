package com.syrotro.ecp.test.domain;

import com.syrotro.necp.core.service.dcispec.GeneralContext;
import com.syrotro.necp.core.service.dcispec.annotation.EventSource;

/** An application's dcispec context: GeneralContext over DomainNoteDao, firing data-access events. */
@EventSource
public class DomainNoteContext extends GeneralContext<DomainNote, String, DomainNoteDao> {

	public DomainNoteContext() {
		super(DomainNoteDao.class, DomainNote.class);
	}
}
