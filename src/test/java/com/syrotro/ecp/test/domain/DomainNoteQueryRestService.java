package com.syrotro.ecp.test.domain;

import com.syrotro.necp.core.service.dcispec.GeneralQueryRestService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/** An application's query service over DomainNoteContext. */
@Controller
@RequestMapping("/test/domain/note/query")
public class DomainNoteQueryRestService extends GeneralQueryRestService<DomainNote, String, DomainNoteContext> {
}
