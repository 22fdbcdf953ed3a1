/*
 * Scores each node, keyed ip:port, with a health value between MIN_HEALTH and MAX_HEALTH, or -1
 * when unavailable, from results passed to recordRequestResult. doSelect then picks nodes with a
 * probability proportional to that score. A success is scored against a shared min/max latency
 * window that a daemon thread resets daily, and a failure cuts the score to a third. All scoring
 * state is static, so every instance, subclasses included, reads and writes the same maps. When
 * every node has the same recorded score, the choice becomes round robin.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 综合均衡，选出最优的服务
 */
public class MappBestBalance extends AbstractBalance {
	
	private static final Logger logger = LoggerFactory.getLogger(MappBestBalance.class);
    private static final String SPLITER = ":";
    private static final Random random = new Random();
    // 当前机器状态：-1表示当前这台机器不可用
    private static Map<String, Integer> health = new ConcurrentHashMap<String, Integer>(100);
    /**
     * Per-node count of recorded results, keyed ip:port, created on demand.
     */
    private static Map<String, AtomicInteger> counter = new ConcurrentHashMap<String, AtomicInteger>(100);
    // health 最高分
    private static int MAX_HEALTH = 1000;
    // health 最低分
    private static int MIN_HEALTH = 0;
    //最短请求时间(ms)，每天重置
    private static AtomicInteger shortRequestTime = new AtomicInteger(1000);
    //最长请求时间(ms)，每天重置
    private static AtomicInteger longRequestTime = new AtomicInteger(0);
    //单例
    public static MappBestBalance INSTANCE = new MappBestBalance();

    /**
     * 加载健康分值范围，并启动每天重置请求耗时统计的守护线程
     */
    protected MappBestBalance() {
        super();
        // 加载属性
        try {
            // A missing property makes Integer.valueOf throw, so the catch keeps the default. The
            // limits are static, so each construction rereads them for all instances.
            MAX_HEALTH = Integer.valueOf(System.getProperty("mapp.loadbalance.maxHealth"));
        } catch (Exception e) {
            logger.warn("can not load JVM argument -Dmapp.loadbalance.maxHealth, use default :" + MAX_HEALTH);
        }
        try {
            MIN_HEALTH = Integer.valueOf(System.getProperty("mapp.loadbalance.minHealth"));
        } catch (Exception e) {
            logger.warn("can not load JVM argument -Dmapp.loadbalance.minHealth, use default :" + MIN_HEALTH);
        }
        // 创建定时任务,定时任务不一定要放在这个类，放这里方便事情，并且，这是一个单例，不会被创建多个线程
        new Thread("MappBestBalanceThread") {
            /**
             * 设为守护线程并启动
             */
            public void startDeamon() {
                setDaemon(true);
                start();
            }
            
            
            @Override
            public void run() {
                while (true) {
                    try {
                        // 一天重置运算
                        TimeUnit.DAYS.sleep(1);
                        // Every 24 hours the latency window is reset so later scoring follows
                        // current response times. Per-node health values are kept.
                        resetData();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.startDeamon();
    }

    /**
     * 
     * 记录服务访问结果
     * 
     * @param serverInfo
     * @param success
     * @param requestTime
     */
    public void recordRequestResult(ServerInfo serverInfo, boolean success, long requestTime) {
        String key = key(serverInfo);
        Integer healthValue = health.get(key);
        Integer healthValueNew = healthCounter(healthValue, success, requestTime);
        if (logger.isDebugEnabled())
            logger.debug(key + " health changed : " + healthValue + " to " + healthValueNew + " requestTime:"
                    + requestTime + "ms");
        health.put(key, healthValueNew);
        if (counter.get(key) == null) {
            // Double-checked creation, so concurrent first calls for one key share a single
            // AtomicInteger.
            synchronized (counter) {
                if (counter.get(key) == null) {
                    counter.put(key, new AtomicInteger(0));
                }
            }
        }
        counter.get(key).incrementAndGet();
    }

    /**
     * Only nodes marked -1 are restored to MAX_HEALTH. Nodes with no record or any other score are
     * left untouched.
     */
    public void resetHealth(List<ServerInfo> nodes) {
        for (ServerInfo info : nodes) {
            String key = key(info);
            Integer healthValue = health.get(key);
            if (healthValue == null) {
                continue;
            }
            if (healthValue == -1) {
                health.put(key, MAX_HEALTH);
            }
        }
    }

    /**
     * 设置当前机器的健康分数,算法有待优化，差距还不够大
     * 
     * @param currentHealth
     * @param success
     * @param requestTime
     * @return 健康分数
     */
    private Integer healthCounter(Integer currentHealth, boolean success, long requestTime) {
        // 请求时间为负表示不可用，标记为-1
        if (requestTime < 0) {
            // A negative time marks the node unavailable whatever success says. doSelect's
            // weighted tries never accept -1, but its final random fallback can still return the
            // node.
            return -1;
        }
        Integer healthValueNew = currentHealth;
        if (healthValueNew == null) {
            healthValueNew = MAX_HEALTH;
        }
        // A failure divides health by three, e.g. 900 becomes 300. A failure at or below
        // MIN_HEALTH leaves the value as is before clamping, so a stored -1 becomes MIN_HEALTH.
        if (success && requestTime < 0) {
            return healthValueNew;
        } else if (!success && healthValueNew > MIN_HEALTH) {// 出错，设置的更严重一点，和MIN_HEALTH对比下
            // 出错快一点
            healthValueNew = healthValueNew/3 ;
        } else if(success) {
            //tell me how long does it take to complete this request!?
            double precent = 0.0;
            // The bounds are read before being widened below, so the percentage uses the previous
            // window.
            int shortTime = shortRequestTime.get();
            int longTime = longRequestTime.get();
            int interval = longTime-shortTime;
            if(requestTime<shortTime) {
                int cur;
                // The CAS loop lowers the shared minimum only while requestTime is still smaller,
                // so concurrent writers keep the smallest value. The maximum loop mirrors this.
                while ((cur = shortRequestTime.get()) > requestTime
                        && !shortRequestTime.compareAndSet(cur, (int) requestTime)) {
                }
            }
            if(requestTime>longTime) {
                int cur;
                while ((cur = longRequestTime.get()) < requestTime
                        && !longRequestTime.compareAndSet(cur, (int) requestTime)) {
                }
            }
            if(interval<=0) {//可能刚开始的时候，max=min
                // Example on the first call after a reset: short 1000, long 0, request 200 ms
                // gives interval -300 and a percentage near 2.67. That is outside 0..1, so health
                // is returned unchanged.
                interval = (int) (requestTime-shortTime+500);//不要让它为0，因为除以0会爆"/by zero."异常
            }
            precent = (double) (requestTime-shortTime)/interval;
            if(precent<0 || precent >1) {//溢出一些了。。。
                return healthValueNew;
            }
            // Example with window 100..600 ms and MAX 1000: 250 ms gives 0.3 and full score, 400
            // ms gives 0.6 and 1000*(1.4-0.6)=800, and 600 ms gives 400.
            if(precent<0.4) {//满分，低于40%耗时的，
                healthValueNew = MAX_HEALTH;
            } else {
                healthValueNew = (int)(MAX_HEALTH*(1.4-precent));
            }
        }
        if (healthValueNew < MIN_HEALTH)
            healthValueNew = MIN_HEALTH;
        if (healthValueNew > MAX_HEALTH) {
            healthValueNew = MAX_HEALTH;
        }
        return healthValueNew;
    }

    /**
     * Nodes are identified by ip:port only, so one host on two ports is scored separately.
     */
    private String key(ServerInfo serverInfo) {
        return serverInfo.getIpAddress() + SPLITER + serverInfo.getPort();
    }

    /**
     * 重置最短、最长请求时间统计
     */
    private static void resetData() {
        shortRequestTime.set(1000);//最短请求时间(ms)
        longRequestTime.set(0);//最长请求时间(ms)
        
    }

    /**
     * 根据各节点的健康分值选出服务节点
     */
    protected ServerInfo doSelect(List<ServerInfo> invokers) {
        if (invokers == null || invokers.isEmpty()) {
            return null;
        }
        int size = invokers.size();
        if (size == 1) {
            return invokers.get(0);
        }
        // 计算所有的health分值，是否是一样的。这里只要最小的和最大的一样就行
        Set<Integer> healthList = new HashSet<Integer>(invokers.size());
        int count = 0;
        for (ServerInfo info : invokers) {
            String key = key(info);
            Integer healthValue = health.get(key);
            if (healthValue == null)
                continue;
            healthList.add(healthValue);
            count++;
        }
        // 如果health 一样，表示所有的都没有记录过或刚跑完定时任务，使用简单算法,turn
        if (healthList.size() == 1 && count == invokers.size()) {
            // Delegates to the shared round-robin singleton, so its sequence also advances for
            // other users of RobinBalance.
            return RobinBalance.INSTANCE.doSelect(invokers);
        }
        // 随机尝试10次，按健康分值的概率选中节点
        int tryTimes = 10;
        while (tryTimes > 0) {
            // Each try accepts a random node with probability health/MAX_HEALTH. For example, 800
            // passes when nextInt returns 0..799, about 80% of the time.
            int index = random.nextInt(size);
            ServerInfo info = invokers.get(index);
            String key = key(info);
            Integer healthValue = health.get(key);
            // An unrecorded node is seeded with MAX_HEALTH and chosen at once, so new nodes get
            // traffic immediately.
            if (healthValue == null) {// 没有记录过，就放入一个最大值，并选中该节点
                health.put(key, MAX_HEALTH);
                return info;
            } else if (healthValue > random.nextInt(MAX_HEALTH)) {// 就看第一把运气
                return info;
            }
            tryTimes--;
        }
        // 10次都没有选中，随便给一个
        int index = random.nextInt(size);
        return invokers.get(index);
    }
}
