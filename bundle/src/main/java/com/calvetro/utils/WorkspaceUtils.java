package com.calvetro.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Helpers for the UI session's workspace. */
public class WorkspaceUtils {

	private WorkspaceUtils() {
	}

	/** The active shell of the current UI thread's display, else its first shell; null off the UI thread. */
	public static Shell getShell() {
		Display display = Display.getCurrent();
		if (display == null) {
			return null;
		}
		Shell shell = display.getActiveShell();
		if (shell == null && display.getShells().length > 0) {
			shell = display.getShells()[0];
		}
		return shell;
	}
}
