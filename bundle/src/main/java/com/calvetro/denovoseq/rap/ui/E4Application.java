/*
 * Configures the RAP web application with one entry point at /app, which runs an e4 workbench from
 * the Application.e4xmi model with DenovoSeqInit as its lifecycle, in SWT compatibility mode. It
 * also installs the setting store, the themeable widgets and shared resources, an exception
 * handler that writes to stderr, and the favicon resource named in the page properties.
 */
package com.calvetro.denovoseq.rap.ui;

import com.calvetro.rap.service.CustomFileSettingStoreFactory;
import com.calvetro.rap.ui.ResourceRegisterer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.Application.OperationMode;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.application.ExceptionHandler;
import org.eclipse.rap.rwt.client.WebClient;
import org.eclipse.rap.rwt.service.ResourceLoader;

public class E4Application implements ApplicationConfiguration {

	/**
	 * Built from the package name, giving
	 * platform:/plugin/com.calvetro.denovoseq.rap.ui/Application.e4xmi, so the bundle's symbolic
	 * name must equal that package name.
	 */
	private static final String E4XMI = "platform:/plugin/"+DenovoSeqInit.class.getPackage().getName()+"/Application.e4xmi";

	@Override
	public void configure(Application application) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(WebClient.PAGE_TITLE, "GPRO DeNovoSeq");
		properties.put(WebClient.FAVICON, "images/favicon.png");
		E4ApplicationConfig config = E4ApplicationConfig.create(E4XMI,
						"bundleclass://" + DenovoSeqInit.class.getPackage().getName() + "/"
								+ DenovoSeqInit.class.getCanonicalName());
		E4EntryPointFactory entryPointFactory = new E4EntryPointFactory(config);
		application.addEntryPoint("/app", entryPointFactory, properties);
		// Compatibility mode lets UI code run blocking event loops, such as modal dialogs.
		application.setOperationMode(OperationMode.SWT_COMPATIBILITY);
		System.out.println("Application Starting");
		application.setSettingStoreFactory(new CustomFileSettingStoreFactory());
		ResourceRegisterer.registerThemeableWidgets(application);
		ResourceRegisterer.registerResources(application);

		// default exception handler
		application.setExceptionHandler(new ExceptionHandler() {
			public void handleException(Throwable throwable) {
				throwable.printStackTrace(System.err);
			}
		});

		// favicon
		application.addResource("images/favicon.png", new ResourceLoader() {
			public InputStream getResourceAsStream(String resourceName) throws IOException {
				return this.getClass().getClassLoader().getResourceAsStream("images/16x16.png");
			}
		});

		
	}
}
