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
        // Polls out the traces counted at the start, so each is returned once, later ones stay for
        // the next call, and process() can fill the buffer again.
        List<TraceModel> copy = new ArrayList<>();
        for (int i = CommonMonitor.FIFO.size(); i > 0; i--) {
            copy.add(CommonMonitor.FIFO.poll());
        }
        return copy;
	}
}
