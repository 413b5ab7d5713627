package com.mellelia.android.api.imgqueue;

/**
 * Queues operators and runs them one by one on a background thread.
 * Singleton
 */
public class QueueManager {

	// Attributes of QueueManager Class
	private static OperatorQueue operatorQueue;
	private static OperatorThread operatorThread;
	private static Operator operator;

	// Constructor and init method
	private QueueManager() {
		// Runs once, when instance is built at class load, which also starts the worker thread.
		operatorQueue = OperatorQueue.getInstance();
		operatorThread = new OperatorThread();
		operatorThread.start();
	}

	private static QueueManager instance = new QueueManager();

	/**
	 * Add operator into operator queue and if the thread is wait, it will be
	 * notified.
	 */
	public static void addOperator(Operator operator) {
		operatorQueue.addMessage(operator);
		// notify needs the thread's monitor, the same one run() waits on.
		synchronized (operatorThread) {
			operatorThread.notify();
		}
	}

	/**
	 * Clear operator
	 */
	public static void clearQueue() {
		// Drops only pending operators; one already running finishes.
		operatorQueue.clear();
	}

	/**
	 * Operator thread. Takes the first operator of the queue if the queue is
	 * not empty and runs it, otherwise waits until notified.
	 */
	class OperatorThread extends Thread {

		public OperatorThread() {
		}

		public void run() {
			while (true) {
				try {
					// Waits only while the queue is empty, then checks again after waking. The check
					// is under the monitor addOperator notifies on, so no notify falls between it and wait.
					synchronized (this) {
						if (operatorQueue.getFirst() == null) {
							this.wait();
						}
					}
					if (operatorQueue.getFirst() != null) {
						operator = operatorQueue.getAndRemoveFirst();
						if (operator != null) {
							System.out.println("Get Started!");
							// Operators run strictly in order; a slow one delays the rest, and a
							// thrown exception is printed while the loop keeps going.
							operator.operate();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
