/*
 * Runs RedisPoolTask on a background Timer, at once and then at a fixed period, until stop cancels
 * it.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import java.util.Timer;

public class RedisPoolTimer {
    
    private final Timer timer = new Timer();
    
    private RedisClientFactory redisClientFactory;
    
    // Default pool check interval in milliseconds
    public final static Integer PERIOD = 1000 * 60 * 1;
    
    public RedisPoolTimer(RedisClientFactory redisClientFactory) {
        this.redisClientFactory = redisClientFactory;
    }
    
    public void start() {
        // The "redis.time.check" system property overrides the default interval
        String time = System.getProperty("redis.time.check");
        if(time!=null){
            // The property is read in milliseconds, so 30000 checks every 30 seconds; a
            // non-numeric value makes parseInt throw before anything is scheduled.
            timer.schedule(new RedisPoolTask(redisClientFactory), 0, Integer.parseInt(time));
        }else{
            timer.schedule(new RedisPoolTask(redisClientFactory), 0, PERIOD);
        }
    }
    
    public void stop() {
        // A cancelled Timer accepts no new tasks, so calling start after stop throws
        // IllegalStateException.
        timer.cancel();
    }
}
