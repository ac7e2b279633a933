package org.eclipse.rap.rwt;

/**
 * Stand-in for RWT's SingletonUtil in the desktop launchers (module desktop), where RWT cannot sit
 * next to desktop SWT: there is no UI session there, so no session instance either.
 */
public final class SingletonUtil {

	private SingletonUtil() {
	}

	public static <T> T getSessionInstance(Class<T> type) {
		throw new IllegalStateException("No UI session on the desktop");
	}
}
