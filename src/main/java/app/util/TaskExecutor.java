/*
 * Each instance owns a private one-thread scheduled executor, created when the instance is
 * constructed.
 */
package app.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskExecutor<T> {

	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	public TaskExecutor(int capacity) {
		new ConcurrentHashMap<>();
	}

}
