/*
 * Two HTTP endpoints change log levels at runtime by passing their path variables to LogbackUtil:
 * /logs/{level} targets the root logger, and /logs/{packageName}/{level} targets one named logger.
 */
package com.syrotro.ecp.core.service.logback.ctrl;

import com.syrotro.ecp.core.service.util.LogbackUtil;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LogbackController {

    @RequestMapping("/logs/{level}")
    public void changeRootLog(@PathVariable String level) {
        LogbackUtil.changeRootLog(level);
    }

    @RequestMapping("/logs/{packageName}/{level}")
    public void changePackageLog(@PathVariable String packageName, @PathVariable String level) {
        LogbackUtil.changePackageLog(packageName, level);
    }

}
