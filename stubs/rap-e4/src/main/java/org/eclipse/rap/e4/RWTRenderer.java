/*
 * Renders the application's windows and their children with RWT widgets, then runs the display
 * loop until the display is disposed. Elements get widgets lazily: rendering a child first renders
 * its parent, which in turn renders all its children.
 */
package org.eclipse.rap.e4;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.ui.internal.workbench.E4Workbench;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.ui.MContext;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuSeparator;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Part of the stand-in for RAP's "E4 on RAP" bundle: the presentation engine. Renders windows with
 * their main menu, part sash containers, part stacks (tabs) and parts with RWT widgets; a part's
 * contribution is created by injection and gets its Composite through {@code @PostConstruct}.
 * Handled menu items execute their command's handler with the item's parameters. Plain: no
 * theming, no icons, no drag of parts, no persistence.
 */
@SuppressWarnings("restriction")
class RWTRenderer implements IPresentationEngine {

	private final Display display;

	RWTRenderer(Display display) {
		this.display = display;
	}

	@Override
	public Object run(MApplicationElement uiRoot, IEclipseContext appContext) {
		for (MWindow window : ((MApplication) uiRoot).getChildren()) {
			createGui(window);
		}
		while (!display.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * The parent widget and parent context are ignored here, unlike e4's PartRenderingEngine,
	 * which uses them to place the element. The widget always comes from the model parent.
	 */
	@Override
	public Object createGui(MUIElement element, Object parentWidget, IEclipseContext parentContext) {
		return createGui(element);
	}

	@Override
	public Object createGui(MUIElement element) {
		if (!element.isToBeRendered()) {
			return null;
		}
		if (element.getWidget() != null) {
			select(element);
			return element.getWidget();
		}
		if (element instanceof MWindow) {
			return createWindow((MWindow) element);
		}
		MElementContainer<MUIElement> parent = element.getParent();
		if (parent.getWidget() == null) {
			// rendering the parent renders its children
			createGui(parent);
			return element.getWidget();
		}
		Composite parentComposite = (Composite) parent.getWidget();
		Control control;
		if (element instanceof MPart) {
			control = createPart(parentComposite, (MPart) element);
		} else if (element instanceof MPartStack) {
			control = createStack(parentComposite);
		} else if (element instanceof MPartSashContainer) {
			control = new SashForm(parentComposite, ((MPartSashContainer) element).isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL);
		} else {
			return null;
		}
		element.setWidget(control);
		element.setRenderer(this);
		if (element instanceof MPart) {
			createContribution((MPart) element, (Composite) control);
		}
		if (element instanceof MElementContainer<?>) {
			for (Object child : ((MElementContainer<?>) element).getChildren()) {
				createGui((MUIElement) child);
			}
		}
		if (parentComposite instanceof SashForm) {
			setWeights(parent, (SashForm) parentComposite);
		}
		parentComposite.layout(true, true);
		return control;
	}

	private Shell createWindow(MWindow window) {
		Shell shell = new Shell(display, SWT.TITLE);
		shell.setText(window.getLabel());
		shell.setLayout(new FillLayout());
		IEclipseContext context = E4Workbench.initializeContext(parentContext(window), window);
		window.setWidget(shell);
		window.setRenderer(this);
		if (window.getMainMenu() != null) {
			Menu menuBar = new Menu(shell, SWT.BAR);
			createMenu(menuBar, window.getMainMenu(), window);
			shell.setMenuBar(menuBar);
		}
		context.activate();
		for (MUIElement child : window.getChildren()) {
			createGui(child);
		}
		shell.setMaximized(true);
		shell.open();
		return shell;
	}

	private void createMenu(Menu menu, MMenu model, MWindow window) {
		for (MMenuElement child : model.getChildren()) {
			if (!child.isToBeRendered() || !child.isVisible()) {
				continue;
			}
			if (child instanceof MMenu) {
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(child.getLabel());
				Menu subMenu = new Menu((Decorations) window.getWidget(), SWT.DROP_DOWN);
				item.setMenu(subMenu);
				createMenu(subMenu, (MMenu) child, window);
			} else if (child instanceof MMenuSeparator) {
				new MenuItem(menu, SWT.SEPARATOR);
			} else if (child instanceof MHandledMenuItem) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(child.getLabel());
				item.addListener(SWT.Selection, event -> execute((MHandledMenuItem) child, window));
			}
		}
	}

	/** Runs the handler of the item's command in the window's active context. */
	private void execute(MHandledMenuItem item, MWindow window) {
		IEclipseContext context = window.getContext();
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (MParameter parameter : item.getParameters()) {
			parameters.put(parameter.getName(), parameter.getValue());
		}
		ParameterizedCommand command = context.get(ECommandService.class)
				.createCommand(item.getCommand().getElementId(), parameters);
		EHandlerService handlers = context.get(EHandlerService.class);
		if (handlers.canExecute(command)) {
			handlers.executeHandler(command);
		}
	}

	private CTabFolder createStack(Composite parent) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
		folder.addListener(SWT.Selection, event -> {
			MPart part = (MPart) event.item.getData();
			part.getParent().setSelectedElement(part);
			partService(part).activate(part);
		});
		folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				event.doit = false;
				MPart part = (MPart) event.item.getData();
				partService(part).hidePart(part, true);
				removeGui(part);
			}
		});
		return folder;
	}

	private Composite createPart(Composite parent, MPart part) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		if (parent instanceof CTabFolder) {
			CTabFolder folder = (CTabFolder) parent;
			CTabItem item = new CTabItem(folder, part.isCloseable() ? SWT.CLOSE : SWT.NONE);
			item.setText(part.getLabel() == null ? "" : part.getLabel());
			item.setControl(composite);
			item.setData(part);
			if (folder.getSelection() == null || part.getParent().getSelectedElement() == part) {
				folder.setSelection(item);
			}
		}
		return composite;
	}

	private void createContribution(MPart part, Composite composite) {
		IEclipseContext context = E4Workbench.initializeContext(parentContext(part), part);
		context.set(Composite.class, composite);
		part.setObject(context.get(IContributionFactory.class).create(part.getContributionURI(), context));
	}

	private static IEclipseContext parentContext(MUIElement element) {
		MUIElement parent = element.getParent();
		while (!(parent instanceof MContext) || ((MContext) parent).getContext() == null) {
			parent = parent.getParent();
		}
		return ((MContext) parent).getContext();
	}

	private static EPartService partService(MPart part) {
		return parentContext(part).get(EPartService.class);
	}

	private static void setWeights(MElementContainer<MUIElement> container, SashForm sash) {
		int count = sash.getChildren().length;
		int[] weights = new int[count];
		int i = 0;
		for (MUIElement child : container.getChildren()) {
			if (child.getWidget() != null && i < count) {
				String data = child.getContainerData();
				weights[i++] = data == null ? 100 : Integer.parseInt(data);
			}
		}
		if (i == count) {
			sash.setWeights(weights);
		}
	}

	/** Shows the tab of a part whose stack selects it. */
	private static void select(MUIElement element) {
		if (element instanceof MPart && element.getParent() != null && element.getParent().getWidget() instanceof CTabFolder
				&& element.getParent().getSelectedElement() == element) {
			CTabFolder folder = (CTabFolder) element.getParent().getWidget();
			for (CTabItem item : folder.getItems()) {
				if (item.getData() == element) {
					folder.setSelection(item);
				}
			}
		}
	}

	@Override
	public void focusGui(MUIElement element) {
		select(element);
	}

	@Override
	public void removeGui(MUIElement element) {
		if (element instanceof MPart && element.getWidget() != null) {
			MPart part = (MPart) element;
			Control control = (Control) part.getWidget();
			part.setWidget(null);
			IEclipseContext context = part.getContext();
			part.setContext(null);
			part.setObject(null);
			if (context != null) {
				context.dispose();
			}
			if (control.getParent() instanceof CTabFolder) {
				for (CTabItem item : ((CTabFolder) control.getParent()).getItems()) {
					if (item.getControl() == control) {
						item.dispose();
					}
				}
			}
			control.dispose();
		}
	}

	@Override
	public void stop() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
	}
}
