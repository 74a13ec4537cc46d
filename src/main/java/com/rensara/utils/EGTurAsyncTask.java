package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work off the UI thread. Callbacks given to NetWorkMgr run on these pool threads.
 */
public class EGTurAsyncTask {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void runAsyncParallel(Runnable runnable) {
		POOL.execute(runnable);
	}
}
