package com.amoad.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listeners held once each, in the order added.
 */
public class ListenerPool<T> {

	public interface Handler<T> {

		void handle(T listener);
	}

	/**
	 * Duplicates by equals() are dropped; the order added is kept.
	 */
	private final Set<T> mListeners = new LinkedHashSet<>();

	/**
	 * Returns false when the listener is already held.
	 */
	public boolean add(T listener) {
		return mListeners.add(listener);
	}

	public boolean remove(T listener) {
		return mListeners.remove(listener);
	}

	public int size() {
		return mListeners.size();
	}

	/**
	 * Runs over a copy, so a listener may remove itself (or others) while being handled.
	 */
	public void enumerateWithHandler(Handler<T> handler) {
		// The copy is taken once: listeners added during the run wait for the next one; removed
		// ones are still handled.
		for (T listener : new ArrayList<>(mListeners)) {
			handler.handle(listener);
		}
	}
}
