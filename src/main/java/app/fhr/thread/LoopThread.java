package app.fhr.thread;

/**
 * LoopThread — 可停止的循环线程基类
 * <p>
 * 在标准 Thread 基础上增加 volatile running 标志，
 * 设置 running=false 即可终止循环。
 * ReadThread 和 DecodeThread 均继承此类。
 */
public class LoopThread extends Thread {
	public volatile boolean running = false;

	/**
	 * 需要重复执行的操作（由子类实现）
	 */
	public void step() {
		// A LoopThread whose step is not overridden throws on every pass, and run reports it and
		// loops again.
		throw new NullPointerException();
	}
	
	// final --- 不允许子类重写 run()，保证 run() 只有 step() 这一种执行路径
	@Override
	public final void run() {
		while(running) {
			try {
				step();
			} catch (Exception e) {//子类step()异常不中断线程
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void start() {
		// running must be true before the thread runs, or run would exit at once.
		running = true;//先设 running = true，再启动线程
		super.start();
	}

}
