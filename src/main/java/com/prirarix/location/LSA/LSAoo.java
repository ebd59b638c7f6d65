package com.prirarix.location.LSA;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Common base of both ends of the LSA protocol (SocketApp on the application side,
 * SocketLocServer on the location-server side): properties, a thread pool, the side flag and
 * the stop flag.
 */
public class LSAoo {

	private Properties props;
	private int corePoolSize = 4;
	private int maximumPoolSize = 16;
	private ThreadPoolExecutor threadPool;
	private boolean locServer;
	private volatile boolean stopped;

	public LSAoo(Properties props) {
		this.props = props;
	}

	/**
	 * Builds the thread pool with the sizes set before.
	 */
	public void init() throws Exception {
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public boolean isLocServer() {
		return locServer;
	}

	public void setLocServer(boolean locServer) {
		this.locServer = locServer;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
		if (stopped && threadPool != null) {
			threadPool.shutdown();
		}
	}
}
