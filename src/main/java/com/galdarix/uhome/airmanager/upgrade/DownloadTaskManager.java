/*
 * Runs download tasks one after another on a single background thread. addAsyncTask queues a task,
 * the worker polls the queue and runs it, then waits the configured interval if one is set. start
 * does nothing while already running, and stop drops queued tasks.
 */
package com.galdarix.uhome.airmanager.upgrade;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务管理: 一个工作线程按加入顺序逐个运行 DownloadTask
 *
 */
public class DownloadTaskManager {
	/**
	 * Bounds how long an idle worker takes to notice that mRunning turned false, at most about
	 * half a second.
	 */
	private static final long POLL_MILLIS = 500;

	private final LinkedBlockingQueue<DownloadTask> mTaskQueue = new LinkedBlockingQueue<DownloadTask>();
	/** 队列中最多等待的任务数, 0 为不限 */
	private final int mMaxTaskCount;
	/** 两个任务之间的间隔(毫秒) */
	private final int mInterval;
	private final boolean mDaemon;

	private volatile boolean mRunning = false;
	private volatile Thread mWorker;

	public DownloadTaskManager(int maxTaskCount, int interval, boolean daemon) {
		mMaxTaskCount = maxTaskCount;
		mInterval = interval;
		mDaemon = daemon;
	}

	public synchronized void start() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				// If stop is followed by start, a new worker is created; the identity check makes
				// the older worker quit at its next check instead of draining the queue alongside
				// it.
				while (mRunning && mWorker == Thread.currentThread()) {
					DownloadTask task;
					try {
						task = mTaskQueue.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
						if (task == null) {
							continue;
						}
						task.run();
						if (mInterval > 0) {
							Thread.sleep(mInterval);
						}
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "DownloadTaskManager");
		mWorker.setDaemon(mDaemon);
		mWorker.start();
	}

	/**
	 * 不再接收新任务; 正在运行的任务会运行完
	 */
	public synchronized void stop() {
		mRunning = false;
		mTaskQueue.clear();
	}

	public void addAsyncTask(DownloadTask task) {
		// A full queue drops the task silently; any max of 0 or below means no limit.
		if (mMaxTaskCount > 0 && mTaskQueue.size() >= mMaxTaskCount) {
			return;
		}
		mTaskQueue.offer(task);
	}
}
