/*
 * Stores each TraceModel given to process in two static queues shared by all instances. FIFO holds
 * up to actuator.trace.size traces (default 10000) until the trace endpoint polls them out, and it
 * skips new traces while it is full. TIME_FIFO keeps about the latest thousand traces, which
 * getAverageTime averages.
 */
package com.syrotro.ecp.core.actuator.service;

import com.syrotro.ecp.framework.actuator.IMonitor;
import com.syrotro.ecp.framework.actuator.TraceModel;

import java.math.BigDecimal;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

@Component("CommonMonitor")
public class CommonMonitor implements IMonitor {
    private static final String TRACE_SIZE_KEY = "actuator.trace.size";
    private static final String TRACE_SIZE = System.getProperty(TRACE_SIZE_KEY, "10000");
    /**
     * A non-numeric property value makes this parse throw NumberFormatException while the class is
     * initialized.
     */
    private static final int SIZE = Integer.parseInt(TRACE_SIZE);
    static final Queue<TraceModel> FIFO = new EcpConcurrentLinkedQueue<>();

    private static final Queue<TraceModel> TIME_FIFO = new EcpConcurrentLinkedQueue<>();

    private static final int TIME_QUEUE_SIZE = 1000;

    @Override
	public void process(TraceModel model) {
        if (FIFO.size() < SIZE) {
            FIFO.add(model);
        }
        enTimeQueue(model);
	}

    /**
     * 平均时间队列
     *
     * @param model
     */
    private void enTimeQueue(TraceModel model) {
        TIME_FIFO.offer(model);
        // Once the queue holds more than 1000 entries, between 1 and 10 of the oldest are dropped
        // at random; for example, 1001 entries with number 4 leave 997.
        if (TIME_FIFO.size() > TIME_QUEUE_SIZE) {
            Random ran = new Random();
            int number = ran.nextInt(10) + 1;
            for (int i = 0; i < number; i++) {
                if (!TIME_FIFO.isEmpty()) {
                    TIME_FIFO.poll();
                }
            }
        }
    }

    public static Double getAverageTime() {
        Double totalTime = 0D;
        for (TraceModel model : TIME_FIFO) {
            totalTime += model.getTimeConsuming();
        }
        if (TIME_FIFO.size() == 0) {
            return 0D;
        }
        // Two entries of 3,000,000 and 5,000,000 give 8,000,000 / 2 / 1,000,000 = 4.00 after
        // half-up rounding to two places.
        BigDecimal bg = new BigDecimal(totalTime / TIME_FIFO.size() / 1000000);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    static final class EcpConcurrentLinkedQueue<T> extends ConcurrentLinkedQueue<T> {

        private AtomicInteger size = new AtomicInteger(0);

        @Override
        public boolean offer(T e) {
            boolean result = super.offer(e);
            size.incrementAndGet();
            return result;
        }

        @Override
        public int size() {
            return size.get();
        }

        @Override
        public T poll() {
            T result = super.poll();
            // The counter is decremented even on an empty queue, where super.poll returns null, so
            // enTimeQueue checks isEmpty before each poll.
            size.decrementAndGet();
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            size.set(0);
        }
    }
}
