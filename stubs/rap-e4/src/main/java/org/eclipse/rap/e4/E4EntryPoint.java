package org.eclipse.rap.e4;

import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.ActivePartLookupFunction;
import org.eclipse.e4.ui.internal.workbench.E4Workbench;
import org.eclipse.e4.ui.internal.workbench.ExceptionHandler;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.internal.workbench.PlaceholderResolver;
import org.eclipse.e4.ui.internal.workbench.ReflectionContributionFactory;
import org.eclipse.e4.ui.internal.workbench.ResourceHandler;
import org.eclipse.e4.ui.internal.workbench.WorkbenchLogger;
import org.eclipse.e4.ui.model.application.MAddon;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.IExceptionHandler;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPlaceholderResolver;
import org.eclipse.emf.common.util.URI;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the entry point of RAP's "E4 on RAP" bundle (not served). Per UI session it does
 * what the E4 workbench does at start: builds the application context, runs the lifecycle's
 * {@code @PostContextCreate}, loads the application model with the model processors of plugin.xml,
 * creates the addons and the {@link E4Workbench} and renders the model with {@link RWTRenderer}.
 */
@SuppressWarnings("restriction")
class E4EntryPoint implements EntryPoint {

	/** ModelAssembler is one per VM and init() overwrites its state: load one model at a time. */
	private static final Object MODEL_LOCK = new Object();

	private final E4ApplicationConfig config;

	E4EntryPoint(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public int createUI() {
		Display display = new Display();
		// syncExec/asyncExec from other threads run at once, not at the client's next request.
		new ServerPushSession().start();
		IEclipseContext appContext = createContext(display);
		IContributionFactory factory = appContext.get(IContributionFactory.class);
		Object lifecycle = factory.create(config.getLifecycleURI(), appContext);
		ContextInjectionFactory.invoke(lifecycle, PostContextCreate.class, appContext, null);
		if (display.isDisposed()) {
			// the lifecycle ended the session (sign-in cancelled)
			return 0;
		}
		MApplication application;
		synchronized (MODEL_LOCK) {
			ResourceHandler handler = ContextInjectionFactory.make(ResourceHandler.class, appContext);
			application = (MApplication) handler.loadMostRecentModel().getContents().get(0);
		}
		application.setContext(appContext);
		IEclipseContext addonContext = EclipseContextFactory.create();
		for (MAddon addon : application.getAddons()) {
			addonContext.set(MAddon.class, addon);
			addon.setObject(factory.create(addon.getContributionURI(), appContext, addonContext));
		}
		E4Workbench workbench = new E4Workbench(application, appContext);
		SessionWorkbench.setSessionWorkbench(workbench);
		try {
			workbench.createAndRunUI(application);
		} finally {
			workbench.close();
			appContext.dispose();
		}
		return 0;
	}

	private IEclipseContext createContext(Display display) {
		IEclipseContext appContext = E4Workbench.getServiceContext().createChild("WorkbenchContext");
		appContext.set(Display.class, display);
		appContext.set(UISynchronize.class, new RWTSynchronize(display));
		appContext.set(IExtensionRegistry.class, RegistryFactory.getRegistry());
		appContext.set(IContributionFactory.class, new ReflectionContributionFactory());
		appContext.set(IExceptionHandler.class, new ExceptionHandler());
		appContext.set(Logger.class, ContextInjectionFactory.make(WorkbenchLogger.class, appContext));
		appContext.set(EModelService.class, new ModelServiceImpl(appContext));
		appContext.set(EPlaceholderResolver.class, new PlaceholderResolver());
		appContext.set(IServiceConstants.ACTIVE_PART, new ActivePartLookupFunction());
		appContext.set(IPresentationEngine.class, new RWTRenderer(display));
		appContext.set(E4Workbench.INITIAL_WORKBENCH_MODEL_URI, URI.createURI(config.getE4xmiURI()));
		appContext.set(IWorkbench.PERSIST_STATE, Boolean.FALSE);
		appContext.set(IWorkbench.CLEAR_PERSISTED_STATE, Boolean.TRUE);
		return appContext;
	}

	/** Runs e4's UI work on this session's display. */
	private static class RWTSynchronize extends UISynchronize {

		private final Display display;

		RWTSynchronize(Display display) {
			this.display = display;
		}

		@Override
		public void syncExec(Runnable runnable) {
			Display current = Display.getCurrent();
			if (current == display) {
				runnable.run();
			} else if (current != null) {
				// events of another session's UI thread: never make one session wait for another
				asyncExec(runnable);
			} else if (!display.isDisposed()) {
				display.syncExec(runnable);
			}
		}

		@Override
		public void asyncExec(Runnable runnable) {
			if (!display.isDisposed()) {
				display.asyncExec(runnable);
			}
		}

		@Override
		protected boolean isUIThread(Thread thread) {
			return display.getThread() == thread;
		}

		@Override
		protected void showBusyWhile(Runnable runnable) {
			runnable.run();
		}

		@Override
		protected boolean dispatchEvents() {
			return display.readAndDispatch();
		}
	}
}
