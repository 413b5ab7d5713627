/*
 * Declares a single no-argument action for queued work to run.
 */
package com.mellelia.android.api.imgqueue;

public interface Operator {

	void operate();

}
