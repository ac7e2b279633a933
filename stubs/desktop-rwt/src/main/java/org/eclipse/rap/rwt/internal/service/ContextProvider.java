package org.eclipse.rap.rwt.internal.service;

/**
 * Stand-in for RWT's ContextProvider in the desktop launchers (module desktop), where RWT cannot
 * sit next to desktop SWT: a desktop thread never runs in a UI session.
 */
public final class ContextProvider {

	private ContextProvider() {
	}

	public static boolean hasContext() {
		return false;
	}
}
