/*
 * Keeps one shared FIFO list of operators behind a singleton: additions go to the tail, and the
 * head is read or removed from the front. Each accessor that reads or changes the list is
 * synchronized on the one instance, so a producer and the worker thread can use the list at the
 * same time.
 */
package com.mellelia.android.api.imgqueue;

import java.util.LinkedList;

/**
 * Operator Queue Class This class is used to add operator into queue.
 * Singleton pattern.
 */
public class OperatorQueue {

	private OperatorQueue() {
		// The list is static but is created here, once, when the static instance is built during
		// class initialization.
		sendQueue = new LinkedList<Operator>();
	}

	private static OperatorQueue instance = new OperatorQueue();

	protected static OperatorQueue getInstance() {
		return instance;
	}

	protected synchronized void addMessage(Operator operator) {
		sendQueue.add(operator);
	}

	protected synchronized void clear() {
		sendQueue.clear();
	}

	/**
	 * Returns null instead of throwing when the queue is empty, so a caller can poll without
	 * checking the size first.
	 */
	protected synchronized Operator getAndRemoveFirst() {
		return sendQueue.poll();
	}

	protected synchronized Operator getFirst() {
		return sendQueue.peek();
	}

	protected synchronized int getSize() {
		return sendQueue.size();
	}

	private static LinkedList<Operator> sendQueue;

	public static LinkedList<Operator> getSendQueue() {
		return sendQueue;
	}

}
