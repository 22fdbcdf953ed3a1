package com.syrotro.ecp.core.actuator.service;

import com.syrotro.ecp.framework.actuator.TraceModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TraceController {

	@GetMapping("/actuator/trace")
	public List<TraceModel> tarce() {
        // Copies then clears, so each buffered trace is returned once and process() can fill the
        // buffer again.
        List<TraceModel> copy = new ArrayList<>(CommonMonitor.FIFO);
        CommonMonitor.FIFO.clear();
        return copy;
	}
}
