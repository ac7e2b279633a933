/*
 * Bundle activator with empty start and stop, plus a static lookup that makes sure this bundle is
 * active, takes the IWorkbench service from its OSGi service context and returns that workbench's
 * application context.
 */
package com.calvetro.denovoseq;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class Activator implements BundleActivator {

	public static final String BUNDLE_ID = "com.calvetro.denovoseq.rap.ui";
	public void start(BundleContext context) throws Exception {
		
	}

	public void stop(BundleContext context) throws Exception {
		
	}

	/**
	 * The application context of the caller's workbench, found through the IWorkbench service.
	 */
	public static IEclipseContext getEclipseContext() {
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		// OSGi gives a null bundle context unless the bundle is starting, active or stopping, so
		// the bundle is started first; a failed start is only printed and the lookup goes on.
		if (bundle.getState() != Bundle.ACTIVE) {
			try {
				bundle.start();
			} catch (BundleException e) {
				e.printStackTrace();
			}
		}
		IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(bundle.getBundleContext());
		return serviceContext.get(IWorkbench.class).getApplication().getContext();
	}
}
