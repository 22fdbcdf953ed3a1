/*
 * Answers GET /actuator/healthcheck with a plain string such as "<server name> -> is running.",
 * built from MappConst's server name.
 */
package com.syrotro.ecp.actuator.controller;

import com.syrotro.ecp.framework.cons.MappConst;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ActuatorHealthController {

    @GetMapping(path = "/actuator/healthcheck")
    public String healthcheck(){
        return String.format("%s -> is running.", MappConst.getServerName());
    }
}
