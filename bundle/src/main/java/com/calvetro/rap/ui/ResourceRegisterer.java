package com.calvetro.rap.ui;

import org.eclipse.rap.rwt.application.Application;

/**
 * Registers the application's custom widgets and static resources with RAP.
 */
public class ResourceRegisterer {

	/** The application has no custom themeable widgets: nothing to register. */
	public static void registerThemeableWidgets(Application application) {
	}

	/** The application serves no static resources besides the favicon that E4Application adds. */
	public static void registerResources(Application application) {
	}
}
