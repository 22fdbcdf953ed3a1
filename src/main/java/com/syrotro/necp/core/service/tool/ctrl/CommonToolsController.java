/*
 * Exposes the current data context over an HTTP GET under /util: the one handler returns whatever
 * DataContextUtil holds, and Spring writes it out as the response body.
 */
package com.syrotro.necp.core.service.tool.ctrl;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.necp.core.service.dcispec.EcpGetMapping;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName CommonToolsController
 **/
@DynamicService
@RestController
@RequestMapping("/util")
public class CommonToolsController {
    @ResponseBody
    @EcpGetMapping("/getdatacontext")
    public IEcpDataContext getEcpDataContext() {
        return DataContextUtil.getDataContext();
    }
}
