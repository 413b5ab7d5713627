/*
 * A checked exception, so callers of cancelRequests must catch or declare it. The message is
 * always the same.
 */
package com.mellelia.android.api.network;

/**
 * Thrown when a request needs the Context that the client was built with and it has none.
 */
public class NoContextDefineException extends Exception {

	public NoContextDefineException() {
		super("No context defined for this client");
	}
}
