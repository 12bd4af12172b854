/*
 * Holds one process-wide cached thread pool behind a lazily created singleton. getExecutor returns
 * null until initExecutor has run, and later initExecutor calls keep the existing pool. QLog.init
 * submits work through getExecutor, so initExecutor must be called before it.
 */
package com.rendara.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedThreadPoolUtils {

	private static CachedThreadPoolUtils instance;

	private ExecutorService executor;

	public static CachedThreadPoolUtils getInstance(){
		if(instance == null){
			synchronized (CachedThreadPoolUtils.class){
				if(instance == null){
					instance = new CachedThreadPoolUtils();
				}
			}
		}
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void initExecutor() {
		if (executor == null){
			executor = Executors.newCachedThreadPool();
		}
	}
}
