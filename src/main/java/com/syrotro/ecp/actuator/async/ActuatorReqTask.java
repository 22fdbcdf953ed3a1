/*
 * Runs one ActuatorMetricsServiceImpl.preReq call as a Callable for an executor. When the call
 * ends, it counts down a latch shared with the submitting code, whether the call returned or
 * threw.
 */
package com.syrotro.ecp.actuator.async;

import com.syrotro.ecp.actuator.model.ActuatorMetricsVO;
import com.syrotro.ecp.actuator.model.ActuatorServiceTO;
import com.syrotro.ecp.actuator.service.impl.ActuatorMetricsServiceImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步测试环境任务，完成后递减计数器
 * 
 */
public class ActuatorReqTask implements Callable<ActuatorMetricsVO> {

    private static final Logger LOG = LoggerFactory.getLogger(ActuatorReqTask.class);

    private ActuatorServiceTO actuatorServiceDTO;

    private CountDownLatch cdl;

    private ActuatorMetricsServiceImpl handler;

    private ActuatorReqTask() {
    }

    public ActuatorReqTask(ActuatorServiceTO actuatorServiceTO, CountDownLatch countDownLatch, ActuatorMetricsServiceImpl metricsHandler) {
        this.actuatorServiceDTO = actuatorServiceTO;
        this.cdl = countDownLatch;
        this.handler = metricsHandler;
    }

    @Override
    public ActuatorMetricsVO call() throws Exception {
        ActuatorMetricsVO rsp;
        try {
            rsp = handler.preReq(actuatorServiceDTO);
            if (LOG.isDebugEnabled()) {
                // The count is read before this task's own countDown, so it still includes this
                // task.
                LOG.debug(String.format("Has OK thread count %s", cdl.getCount()));
            }
            if (null != rsp) {
                return rsp;
            } else {
                // A null result becomes an exception, so the Future yields either a non-null value
                // or a failure.
                throw new RuntimeException("Actuator async task rsp is null");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success, null result and exception alike, so code awaiting the latch is
            // released even when preReq fails.
            cdl.countDown();
        }
    }
}
