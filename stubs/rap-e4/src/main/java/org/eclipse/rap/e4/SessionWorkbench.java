package org.eclipse.rap.e4;

import java.util.Hashtable;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.rap.rwt.RWT;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Part of the stand-in for RAP's "E4 on RAP" bundle: the {@link IWorkbench} OSGi service with the
 * highest ranking, delegating to the workbench of the caller's UI session. Each session's
 * E4Workbench registers a service of its own, and an OSGi lookup would give every session the
 * first one.
 */
public class SessionWorkbench implements IWorkbench, BundleActivator {

	private static final String ATTRIBUTE = SessionWorkbench.class.getName();

	private ServiceRegistration<IWorkbench> registration;

	static void setSessionWorkbench(IWorkbench workbench) {
		RWT.getUISession().setAttribute(ATTRIBUTE, workbench);
	}

	private static IWorkbench current() {
		return (IWorkbench) RWT.getUISession().getAttribute(ATTRIBUTE);
	}

	@Override
	public void start(BundleContext context) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(Constants.SERVICE_RANKING, Integer.MAX_VALUE);
		registration = context.registerService(IWorkbench.class, this, properties);
	}

	@Override
	public void stop(BundleContext context) {
		registration.unregister();
	}

	@Override
	public boolean close() {
		return current().close();
	}

	@Override
	public MApplication getApplication() {
		return current().getApplication();
	}

	@Override
	public String getId() {
		return current().getId();
	}

	@Override
	public boolean restart() {
		return current().restart();
	}
}
