/*
 * Base for worker threads controlled through shared volatile flags: subclasses poll stopped and
 * paused in run, and Continue wakes a thread blocked in wait on this object.
 */
package com.fennolor.base;

import android.os.Handler;

public class BaseThread extends Thread {
	public volatile boolean stopped = false;
	public volatile boolean paused = false;

	public void setHandler(Handler handler) {

	}

	public synchronized void Continue() {
		paused = false;
		notify();
	}

	public void Pause() {
		paused = true;
	}

	public void Stop() {
		stopped = true;
	}

	@Override
	public synchronized void start() {
		stopped = false;
		super.start();
	}
}
