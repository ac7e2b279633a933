/*
 * Adjusts the Eclipse 4 application model when its @Execute method init runs. It sets an icon on
 * the jobs view descriptor, titles the main window with the app name and version, and inserts a
 * "DeNovo Protocols" menu into the main menu. That menu gets three children in order: a pipelines
 * item, an input configuration item, and a "Step by Step Mode" submenu holding one parameterized
 * jobs view item. Every command and window is looked up through the injected MApplication and
 * EModelService, so those ids must already exist in the model.
 */
package com.calvetro.denovoseq;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;

import java.util.Collections;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class DeNovoSeqE4AppModel {
	
	
	@Execute
	public void init(MApplication application, EModelService modelSer, GRPOApplication app) {
		
		// set view icons.
		
		for (MPartDescriptor descriptor : application.getDescriptors()) {
			// Only the descriptor whose element id matches gets the 16x16 icon, resolved against
			// this bundle; a descriptor with a null element id would throw here.
			if (descriptor.getElementId().equals("com.calvetro.workflow.ui.JobsView")) {
				descriptor.setIconURI(IGproApp.getIconURI(Activator.BUNDLE_ID, "icons/16x16.png"));
			}
		}

		
		
		// The cast and the setLabel call assume the main window id is in the model; a null result
		// fails with NullPointerException.
		MTrimmedWindow window = (MTrimmedWindow) modelSer.find("com.calvetro.ui.main.window", application);
		window.setLabel(app.getAppName() + " " + app.getVersion());

		MMenu mainMenu = window.getMainMenu();
		// Add menu for directory
		MMenuElement firstMenu = mainMenu.getChildren().get(0);
		// The new menu goes first, unless the directory menu is first, in which case it goes
		// second: [Directory, File] becomes [Directory, DeNovo Protocols, File]. get(0) above
		// needs a non-empty main menu.
		int menuIndx = 0;
		if (firstMenu.getElementId().equals(IGproApp.UI_DIRECTORY_MENU_ID)) {
			menuIndx = 1;
		}

		MMenu menuItem = MMenuFactory.INSTANCE.createMenu();
		menuItem.setLabel("DeNovo Protocols");
		menuItem.setElementId("DeNovo.protocols");
		mainMenu.getChildren().add(menuIndx, menuItem);
		
		// Add all pipelines
		MHandledMenuItem showAllPipelinesItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		showAllPipelinesItem.setLabel("Show all pipelines");
		showAllPipelinesItem.setLabel("Pipeline Mode");
		// get(0) takes the first matching command and needs at least one; an empty result throws
		// IndexOutOfBoundsException.
		MCommand mCommand = (MCommand) modelSer.findElements(application, "com.calvetro.workflow.ui.command.show.AllPipelinesView", MCommand.class, Collections.EMPTY_LIST).get(0);
		showAllPipelinesItem.setCommand(mCommand);
		menuItem.getChildren().add(showAllPipelinesItem);
		
		// Add input configuraiton file
		MHandledMenuItem inputConfigurationItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		inputConfigurationItem.setLabel("Input Configuration File");
		MCommand inputConfigurationItemCmd = application.getCommand(DeNovoSeqUI.INPUT_CONFIGURATION_VIEW_SHOW_COMMAND_ID);
		inputConfigurationItem.setCommand(inputConfigurationItemCmd);
		menuItem.getChildren().add(inputConfigurationItem);
		
		
		// Add step by step mode
		MMenu menuItemStepByStepMode = MMenuFactory.INSTANCE.createMenu();
		menuItemStepByStepMode.setLabel("Step by Step Mode");
		menuItem.getChildren().add(menuItemStepByStepMode);
		MHandledMenuItem protocalAItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		protocalAItem.setLabel("DeNovo Protocols");
		MCommand cmd = application.getCommand("com.calvetro.workflow.ui.command.show.JobsView"); // hard coded
		protocalAItem.setCommand(cmd);
		// The parameter is named after the command's ToolboxId key and stored on the item, so
		// activating the item runs the jobs view command with the value set below.
		MParameter parameter = MCommandsFactory.INSTANCE.createParameter();
		parameter.setName("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId");
		parameter.setValue("PRTOCOL_A");
		protocalAItem.getParameters().add(parameter);
		menuItemStepByStepMode.getChildren().add(protocalAItem);
		
	}

}
