/*
 * Loads Application.e4xmi from the working directory into an EMF resource set and builds a small
 * Eclipse context holding an extension registry and an event broker that ignores every call. It
 * then runs DeNovoSeqE4AppModel.init on the loaded model. Through the model service, the test
 * finds the main window and checks the position, labels, commands and parameter of the menu the
 * processor inserted. The steps must run in order: the package is initialised before the file is
 * read, and both services are in the context before ModelServiceImpl is built from it.
 */
package com.calvetro.denovoseq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

/** The model processor on the shipped Application.e4xmi, outside OSGi. */
@SuppressWarnings("restriction")
class DeNovoSeqE4AppModelTest {

	@Test
	void addsDeNovoMenuAfterDirectoryMenu() {
		// Registers the application model package so that the types named in the e4xmi file can be
		// resolved when it is loaded.
		ApplicationPackageImpl.init();
		ResourceSet resources = new ResourceSetImpl();
		// Maps the e4xmi extension to the workbench's XMI resource factory, so the file is read by
		// that factory.
		resources.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		// The path is relative to the working directory, so the test has to run from the folder
		// that holds Application.e4xmi; the first root object of the resource is taken as the
		// application.
		MApplication application = (MApplication) resources
				.getResource(URI.createFileURI(new File("Application.e4xmi").getAbsolutePath()), true).getContents().get(0);
		IEclipseContext context = EclipseContextFactory.create();
		// A registry created with null strategy and tokens gives the context an extension registry
		// that works without OSGi.
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
		// ModelServiceImpl outside OSGi subscribes to an event broker: one that drops everything
		context.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, args) -> false));
		// Built only after both set calls, because it takes these services from the context.
		EModelService modelService = new ModelServiceImpl(context);

		// The processor changes the loaded application in place, so the same application object is
		// searched afterwards.
		new DeNovoSeqE4AppModel().init(application, modelService, new GRPOApplication());

		// The window id is searched across the whole application tree.
		MTrimmedWindow window = (MTrimmedWindow) modelService.find("com.calvetro.ui.main.window", application);
		List<MMenuElement> mainMenu = window.getMainMenu().getChildren();
		// Checking index 0 and index 1 confirms where the new menu was inserted, not only that it
		// is present.
		assertEquals(IGproApp.UI_DIRECTORY_MENU_ID, mainMenu.get(0).getElementId());
		MMenu denovo = (MMenu) mainMenu.get(1);
		assertEquals("DeNovo Protocols", denovo.getLabel());
		assertEquals("Pipeline Mode", denovo.getChildren().get(0).getLabel());
		assertEquals("com.calvetro.workflow.ui.command.show.AllPipelinesView",
				((MHandledMenuItem) denovo.getChildren().get(0)).getCommand().getElementId());
		assertEquals("Input Configuration File", denovo.getChildren().get(1).getLabel());
		assertEquals(DeNovoSeqUI.INPUT_CONFIGURATION_VIEW_SHOW_COMMAND_ID,
				((MHandledMenuItem) denovo.getChildren().get(1)).getCommand().getElementId());
		// The third child is a submenu rather than a handled item, so it is cast to MMenu.
		MMenu stepByStep = (MMenu) denovo.getChildren().get(2);
		assertEquals("Step by Step Mode", stepByStep.getLabel());
		MHandledMenuItem protocols = (MHandledMenuItem) stepByStep.getChildren().get(0);
		assertEquals("DeNovo Protocols", protocols.getLabel());
		assertEquals("com.calvetro.workflow.ui.command.show.JobsView", protocols.getCommand().getElementId());
		assertEquals("PRTOCOL_A", protocols.getParameters().get(0).getValue());
	}
}
