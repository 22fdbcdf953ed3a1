/*
 * Sends cache replication messages to remote peers on a fixed set of daemon worker threads.
 * Callers offer messages into an unbounded queue while the pool accepts work; each worker polls
 * that queue and sends the message to every remote peer that the cache manager's JMS peer provider
 * lists for the message's cache. Two flags drive the lifecycle: accept gates offer and running
 * keeps workers looping, and start, closePeaceful and close set them.
 */
package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;
import net.sf.ehcache.distribution.CachePeer;
import net.sf.ehcache.distribution.EventMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syrotro.ecp.service.cache.impl.ehcache.jms.JMSCacheReplicator.AsyncJMSEventMessage;

/**
 * jms缓存同步线程池
 *
 */
public class JMSCacheReplicatorThreadPool {
    private static final Logger LOG = LoggerFactory.getLogger(JMSCacheReplicatorThreadPool.class);

    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean accept = new AtomicBoolean(false);
    private JMSCacheReplicatorThreadPoolWorker[] workders;
    /**
     * Static, so worker names stay unique across all pools in the process.
     */
    private static final AtomicInteger workdersCounter = new AtomicInteger(0);
    private LinkedBlockingQueue<AsyncJMSEventMessage> messageQueue = new LinkedBlockingQueue<AsyncJMSEventMessage>();

    public JMSCacheReplicatorThreadPool(int size){
    	workders = new JMSCacheReplicatorThreadPoolWorker[size];
    	//初始化缓存同步线程池
    	for(int i=0;i<size;i++){
    		workders[i] = new JMSCacheReplicatorThreadPoolWorker();
    	}
    }
    
	public boolean running(){
		return running.get();
	}
	
	public boolean accept(){
		return accept.get();
	}
	
	public int size(){
		return messageQueue.size();
	}
	
	public synchronized void start(){
    	if(!running.get()){
    		running.set(true);
    		accept.set(true);
    		for(int i=0;i<workders.length;i++){
    			// A Java thread can be started only once, so workers left from an earlier start
    			// are replaced by fresh ones; on the first start they are still NEW and are used
    			// as created.
    			if(workders[i].getState()!=Thread.State.NEW){
    				workders[i] = new JMSCacheReplicatorThreadPoolWorker();
    			}
    			workders[i].start();
    		}
    	}
    }
	
	public boolean offer(AsyncJMSEventMessage message){
		if(accept.get()){
			return messageQueue.offer(message);
		}
		return false;
	}
	
	public void closePeaceful(){
		//先停止接受新的任务
		accept.set(false);
		// Waits, checking every 100 ms, until workers have taken every queued message; running is
		// then cleared, and a worker still sending its last message finishes that send before its
		// loop checks the flag.
		while(messageQueue.size()>0){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		running.set(false);
	}
	
	public void close(){
		// Stops workers without draining; messages still queued stay unsent, and accept is left
		// unchanged, so offer can still enqueue.
		running.set(false);
	}
	
    private static List<CachePeer> listRemoteCachePeers(Ehcache cache) {
        CacheManagerPeerProvider provider = cache.getCacheManager().getCacheManagerPeerProvider("JMS");
        return provider.listRemoteCachePeers(cache);
    }


	private class JMSCacheReplicatorThreadPoolWorker extends Thread {
		
		public JMSCacheReplicatorThreadPoolWorker(){
			this.setName("JMSCacheReplicatorWorker-"+workdersCounter.getAndIncrement());
			this.setDaemon(true);
		}
		
		@Override
		public void run() {
			List<EventMessage> messageContainer = new ArrayList<EventMessage>(1);
			while(running.get()){
				AsyncJMSEventMessage message;
				try {
					// A bounded wait, so each worker rechecks running at least every 100 ms and
					// exits soon after it is cleared.
					message = messageQueue.poll(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e1) {
					continue;
				}
				if(message==null){
					continue;
				}

				Ehcache cache = message.getCache();
				List<CachePeer> cachePeers = listRemoteCachePeers(cache);
				// The one-element list is reused for every message and cleared after sending, so
				// each send carries exactly one message.
				messageContainer.add(message.getMessage());
				for (final CachePeer peer : cachePeers) {
					try {
						peer.send(messageContainer);
					} catch (RemoteException e) {
						LOG.warn("Unable to send message to remote peer. Message was: " + e.getMessage()
								+ " Continuing to send" + "remaining messages.");
					}
				}
				messageContainer.clear();
			}
		}
	}
	

}
