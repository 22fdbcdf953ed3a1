package com.syrotro.ecp.test.domain;

import com.syrotro.necp.core.service.dcispec.GeneralRestService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/** An application's write service over DomainNoteContext. */
@Controller
@RequestMapping("/test/domain/note")
public class DomainNoteRestService extends GeneralRestService<DomainNote, String, DomainNoteContext> {
}
