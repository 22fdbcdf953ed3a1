package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.web.ctrl.CommonController;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/** An application's REST controller over MemoContext. */
@RestController
@RequestMapping("/test/domain/memo")
public class MemoController extends CommonController<Memo, MemoContext> {
}
