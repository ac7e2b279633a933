package com.calvetro.denovoseq.rap.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Both lifecycle hooks are empty, so starting or stopping the bundle does no work.
 */
public class Activator implements BundleActivator {

	public static final String BUNDLE_ID = "com.calvetro.denovoseq.rap.ui";
	public void start(BundleContext context) throws Exception {
		
	}

	public void stop(BundleContext context) throws Exception {
		
	}
}
