/*
 * Builds an SWT form where a user defines a project's sequence libraries, saves them as a .gprolib
 * text file and uploads it through FTPHelper, or loads an existing file instead. Dropping a remote
 * path into the read-only load field fires its modify listener. The listener downloads the file
 * into java.io.tmpdir, parses it with ConfigUtils and rebuilds one LibraryComposite per parsed
 * library. Saving writes the project-name tag and each panel's library text to
 * configurationFilePath, or to a tmpdir file named after the project when there is none. It then
 * uploads that local file to the path in the load field, or to a name derived from the project.
 * configurationFilePath links load, reset, save and upload, and listLibraryComposite tracks the
 * same panels that are the children of compositeContainer.
 */
package com.calvetro.config.views;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.DropManager;
import com.calvetro.commons.model.FTPHelper;
import com.calvetro.commons.viewers.IFTPBrowser;
import com.calvetro.denovoseq.Activator;
import com.calvetro.utils.FilenameUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ConfigComposite extends Composite {
	private Text textProjectName;
	private Spinner spinnerNumLibraries;
	private ScrolledComposite sc;
	private Composite compositeContainer;

	/**
	 * Holds the model last parsed by loadConfiguration; saveConfiguration creates it on first save
	 * if none was loaded and only updates its project name, so library data in the saved file
	 * always comes from the panels, not from this model.
	 */
	private ConfigModel configModel;
	/**
	 * Panels in display order, which is also the order saveConfiguration writes them; created
	 * lazily by addLibraryComposites or initInterface, and kept in step with compositeContainer's
	 * children by touching both on every add and delete.
	 */
	private List<LibraryComposite> listLibraryComposite;

	/**
	 * Local file the configuration is saved to and uploaded from; null means no file yet, so
	 * do_upload derives a tmpdir path, and after a successful load it holds the downloaded copy's
	 * absolute path.
	 */
	private String configurationFilePath = null;

	/**
	 * Read-only field whose text is a remote path; it drives loading through its modify listener
	 * and is reused as the remote destination on upload.
	 */
	private Text textConfigurationFile;
	/**
	 * When non-null, its listing is refreshed after a successful upload and its selection feeds
	 * the no-argument downloadConfigurationFile.
	 */
	private IFTPBrowser ftpBrowser;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Initialize and open the shell
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Library configuration");
		shell.setLayout(new GridLayout(1, false));

		// Add the composite to the shell.
		ConfigComposite composite = new ConfigComposite(shell, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd_composite);

		// Open and return the shell
		shell.setSize(800, 800);
		shell.open();

		// Begin the event loop
		while (!shell.isDisposed()) {
			// Sleeping when no event is pending keeps the loop from spinning; the loop ends once
			// the shell is closed, after which the display is released.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ConfigComposite(Composite parent, int style) {
		// Three-column grid: full-width rows span all three columns, while labelled rows put the
		// label in column one and the control across the other two.
		super(parent, style);
		final GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 20;
		this.setLayout(gridLayout);

		ToolBar toolbar = new ToolBar(this, SWT.FLAT|SWT.HORIZONTAL);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		ToolItem menuProjectNew = new ToolItem(toolbar, SWT.PUSH);
		menuProjectNew.setText("New project");
		menuProjectNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the field first fires its modify listener, which stores the empty text
				// as the path without downloading; resetProject then sets the path to null so the
				// next save derives a fresh tmpdir file.
				textConfigurationFile.setText("");
				resetProject();
			}
		});


		ToolItem menuProjectSave = new ToolItem(toolbar, SWT.PUSH);
		menuProjectSave.setText("Save project and upload");
		menuProjectSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				do_upload();
			}
		});


		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		((GridData)label.getLayoutData()).verticalIndent = 10;

		label = new Label(this, SWT.NONE);
		label.setText("Library definition assistant tool:\nThis tool assists on defining "
				+ "libraries of input sequence files in a single configuration file which will be used as "
				+ "input configuration template in further annotation steps.\n"
				+ "\t* First, define project name and, then, select the number of libraries it will contain.\n"
				+ "\t* Assing input sequence files and define the settings for each library.\n"
				+ "\t* Once finished, click on save, and a filed with .gprolib extension will be saved into your current opened "
				+ "folder on remote FTP viewer.\n"
				+ "When running any tool, a new configuration file will be created at selected output folder with resulting files for being used as input configuration in next steps.");
		final GridData gd_label = new GridData(SWT.WRAP, SWT.CENTER, false, false, 3, 1);
		label.setLayoutData(gd_label);

		// Spacer between description and load configuration.
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		((GridData)label.getLayoutData()).verticalIndent = 20;

		// Load project configuration
		Composite compositeLoad = new Composite(this, SWT.NONE);
		compositeLoad.setLayout(new GridLayout(2, false));
		label = new Label(compositeLoad, SWT.NONE);
		label.setText("Load existing configuration: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textConfigurationFile = new Text(compositeLoad,  SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textConfigurationFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		DropManager.create(textConfigurationFile, DND.DROP_MOVE, 10);
		textConfigurationFile.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Acts only when the text differs from the stored path. Example: dropping remote
				// dir/x.gprolib stores that path and downloads it to tmpdir/x.gprolib.
				// loadConfiguration then replaces the stored path with that local absolute path.
				if (configurationFilePath == null || !configurationFilePath.equals(textConfigurationFile.getText())) {
					configurationFilePath = textConfigurationFile.getText();
					if (!textConfigurationFile.getText().isEmpty()) {
						try {
							downloadConfigurationFile(configurationFilePath);
						} catch (FileNotFoundException e1) {
							// Download and parse errors end in dialogs here and are not rethrown,
							// so no checked exception escapes into SWT event dispatch.
							MessageDialog.openError(getShell(), "Configuration file", "Configuration file not found: " + e1.getMessage());
							e1.printStackTrace();
						} catch (IOException e1) {
							MessageDialog.openError(getShell(), "Configuration file", "Cannot open configuration file: " + e1.getMessage());
							e1.printStackTrace();
						}
					}
				}
			}
		});

		label = new Label(compositeLoad, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		label = new Label(compositeLoad, SWT.WRAP);
		label.setText("Drop here a configuration file or folder from FTP viewer");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));


		compositeLoad.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// Request new project creation
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		((GridData) separator.getLayoutData()).verticalIndent = 10;

		// Spacer
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		((GridData) label.getLayoutData()).verticalIndent = 10;

		label = new Label(this, SWT.NONE);
		label.setText("Create a new project configuration");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));

		label = new Label(this, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));
		((GridData) label.getLayoutData()).verticalIndent = 4;

		label = new Label(this, SWT.NONE);
		label.setText("Project name:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textProjectName = new Text(this, SWT.BORDER | SWT.SINGLE);
		textProjectName.setText("new_project");
		textProjectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label = new Label(this, SWT.WRAP);
		label.setText("This text will be used as the output configuration file name");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2,1));

		label = new Label(this, SWT.NONE);
		label.setText("Number of libraries: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		spinnerNumLibraries = new Spinner(composite, SWT.BORDER | SWT.READ_ONLY);
		// Arguments are selection 1, minimum 1, maximum 10, no decimal digits, increment 1 and
		// page increment 1, so one to ten panels can be requested per click and READ_ONLY limits
		// input to the arrows.
		spinnerNumLibraries.setValues(1, 1, 10, 0, 1, 1);
		spinnerNumLibraries.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		((GridData)spinnerNumLibraries.getLayoutData()).widthHint = 100;

		Button button = new Button(composite, SWT.PUSH);
		button.setText("Add libraries");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Add libraries appends panels to those already shown rather than replacing them;
				// for example two existing panels plus a spinner value of 3 gives five.
				if (textProjectName.getText().isEmpty()) {
					MessageDialog.openInformation(getShell(), "Add Samples", "Project name is required.");
					return;
				}
				// With zero decimal digits the spinner text is a plain integer, so parseInt reads
				// the selection directly.
				addLibraryComposites(Integer.parseInt(spinnerNumLibraries.getText()));
			}
		});
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		// compositeContainer is the parent of every LibraryComposite; expanding both ways makes it
		// fill the viewport while the minimum size decides when scroll bars appear.
		sc = new ScrolledComposite (this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sc.setLayout(new GridLayout(1, false));
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		compositeContainer = new Composite(sc, SWT.NONE);
		compositeContainer.setLayout(new GridLayout(1, false));
		compositeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sc.setContent(compositeContainer);
		sc.setMinSize(sc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		// Starts the form with one empty panel, matching the spinner's initial value of 1.
		addLibraryComposites(Integer.parseInt(spinnerNumLibraries.getText()));

		textProjectName.setFocus();
	}

	/**
	 * Returns the form to an empty state: clears the stored path, the project name and every
	 * panel, and sets the spinner back to 1 without adding a panel; loadConfiguration relies on
	 * this to discard old panels before rebuilding.
	 */
	private void resetProject() {
		this.configurationFilePath = null;
		textProjectName.setText("");
		spinnerNumLibraries.setSelection(1);
		deleteLibraryComposites();
		updateScrollBars();
		textProjectName.setFocus();
	}

	private void do_upload() {
		do_upload(false);
	}


	/**
	 * With no stored path the file goes to java.io.tmpdir under the sanitized project name, e.g.
	 * /tmp/new_project.gprolib when tmpdir is /tmp and sanitizing keeps new_project. The extension
	 * is appended when missing. A save failure stops before upload, and an upload failure stops
	 * before the refresh and success dialog.
	 */
	private void do_upload(boolean saveAs) {
		if (configurationFilePath == null) {		
			String property = "java.io.tmpdir";
			String tempDir = System.getProperty(property);
			String downloadedFile = tempDir + "/" + ConfigUtils.sanitizeProjectName(textProjectName.getText()) + ".gprolib";

			configurationFilePath = downloadedFile;

		}

		if (configurationFilePath != null) {

			if (!configurationFilePath.endsWith(".gprolib")){
				configurationFilePath += ".gprolib";
			}
			try {
				saveConfiguration(new File(configurationFilePath));

			} catch (IOException e) {
				MessageDialog.openError(getShell(), "Save configuration", "Failed saving configuration to file: " + e.getMessage());
				return;
			}
		}

		try {
			// The remote target is the load field's text: the remote path of a loaded file, so
			// that file is overwritten in place, or empty for a new project, in which case
			// uploadConfigurationFile derives a name.
			uploadConfigurationFile(textConfigurationFile.getText());
		} catch (IOException e) {
			MessageDialog.openError(getShell(), "Upload config file", "Cannot upload configuration file: " + e.getMessage());
			e.printStackTrace();
			return;
		}
		if (ftpBrowser != null) {
			try {
				// A failed refresh is only logged; the upload has already succeeded, so the
				// success dialog still appears.
				ftpBrowser.updateFTPList();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		MessageDialog.openInformation(getShell(), "Upload configuration file", "File successfully uploaded to server");
	}

	/**
	 * Disposes every child of the container and removes the same object from listLibraryComposite;
	 * callers relayout afterwards with updateScrollBars.
	 */
	private void deleteLibraryComposites() {
		if (this.compositeContainer == null || this.compositeContainer.getChildren() == null) {
			return;
		}
		for (Control child: this.compositeContainer.getChildren()) {
			child.dispose();
			this.listLibraryComposite.remove(child);
		}	
	}



	/**
	 * Loads a local file picked in a native open dialog, bypassing FTP; the path stored here is
	 * cleared by loadConfiguration's reset and set again only if parsing yields a model.
	 */
	private void selectConfigurationFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		String res = dialog.open();
		if (res != null) {			
			try {
				this.configurationFilePath = res;
				loadConfiguration(new File(res));
			} catch (IOException e) {
				MessageDialog.openError(getShell(), "Open configuration file", "Error reading configuration file: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes one panel from both the list and the container, then recomputes scrolling; matching
	 * by equals means only the given instance is disposed.
	 */
	public void deleteLibraryComposite(LibraryComposite libraryComposite) {
		if (listLibraryComposite.contains(libraryComposite)) {
			listLibraryComposite.remove(libraryComposite);
		}

		for (Control child: compositeContainer.getChildren() ){
			if (child instanceof LibraryComposite && ((LibraryComposite)child).equals(libraryComposite)) {
				child.dispose();
			}
		}
		updateScrollBars();
	}


	/**
	 * Creates the requested number of panels under compositeContainer, each stretched horizontally
	 * and top-aligned, appends them to the list and relayouts; a number of zero only relayouts.
	 */
	private void addLibraryComposites(int number) {
		if (listLibraryComposite == null) {
			listLibraryComposite = new ArrayList<>();
		}
		LibraryComposite c;
		for (int i = 0; i < number; i++) {
			c = new LibraryComposite(compositeContainer, SWT.NONE, this);
			c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			listLibraryComposite.add(c);
		}
		updateScrollBars();
	}

	/******************************************************
	 *****************************************************
	 *****************************************************
	 * 										SAVE CONFIG MODEL										*
	 ******************************************************
	 ******************************************************
	 ******************************************************/

	private boolean validateConfig() {
		if (textProjectName.getText().isEmpty()) {
			MessageDialog.openError(getShell(), "Validation", "Invalid project name");
		}
		// Checks panels in list order and stops at the first failing one, reporting its 1-based
		// position; e.g. a failure in the third panel shows library #3.
		int counter = 1;
		for (LibraryComposite comp: listLibraryComposite) {
			if (!comp.validate()) {
				MessageDialog.openError(getShell(), "Validation", "Invalid configuration in library #" + counter);
				return false;
			}
			++counter;
		}
		return true;
	}

	/**
	 * Save configuration to a configuration file
	 * 
	 * @param fileOutput
	 * @throws IOException
	 */
	private void saveConfiguration(File fileOutput) throws IOException {
		// FileWriter truncates any existing file, so each save rewrites the whole configuration;
		// the finally block closes the writer even when building the text fails.
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		try {
			// The model is created only once; each save gives it the name currently entered.
			if (configModel == null) {
				configModel = new ConfigModel(textProjectName.getText());
			}
			configModel.setProjectName(textProjectName.getText());
			// Output is the project-name tag followed directly by the name, a blank line, then
			// each panel's ConfigLibrary text concatenated in list order with no separator added
			// here.
			writer.append(ConfigUtils.TAG_PROJECT_NAME + configModel.getProjectName());
			writer.append("\n\n");
			for (LibraryComposite comp: listLibraryComposite) {
				writer.append(comp.getConfigLibrary().toString());
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Recomputes the scrolled content's minimum size after panels change; without it new panels
	 * could be cut off with no scroll bars, and removed ones would leave empty scroll space.
	 */
	private void updateScrollBars() {
		sc.setContent(compositeContainer);
		sc.setMinSize(sc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}


	/******************************************************
	 *****************************************************
	 *****************************************************
	 * 										LOAD CONFIG MODEL										*
	 ******************************************************
	 ******************************************************
	 ******************************************************/
	public void loadConfiguration(File configurationFile) throws IOException  {
		// Resetting first makes loaded libraries replace the old panels rather than add to them;
		// it also clears configurationFilePath, which is set again only when parsing returns a
		// model.
		resetProject();
		System.out.println("Antes de leer");
		configModel = ConfigUtils.parseConfigModelFile(configurationFile.getAbsolutePath());
		System.out.println(configModel);
		// A null model leaves the form reset with no stored path, so a later save falls back to
		// the tmpdir name.
		if (configModel != null) {
			configurationFilePath = configurationFile.getAbsolutePath();
			initInterface();
		}
	}

	/**
	 * Assign all properties for each librarycomposite
	 */
	private void initInterface() {

		//Set projectName
		textProjectName.setText(configModel.getProjectName());

		// Builds one panel per parsed library instead of using addLibraryComposites, so each is
		// filled through its own initInterface; the spinner shows the count, e.g. 4 for four
		// libraries, and a null or empty list leaves only the project name.
		if (configModel.getLibraries() != null && configModel.getLibraries().size() > 0) {
			spinnerNumLibraries.setSelection(configModel.getLibraries().size());
			List<ConfigLibrary> listConfigLibraries = configModel.getLibraries();
			for (ConfigLibrary cl: listConfigLibraries) {
				LibraryComposite composite = new LibraryComposite(compositeContainer, SWT.NONE, this);
				composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				composite.initInterface(cl);
				if (listLibraryComposite == null) {
					listLibraryComposite = new ArrayList<>();
				}
				listLibraryComposite.add(composite);
			}
		}

		updateScrollBars();
	}

	/**
	 * Download configuration file selected on shared file explorer (dropped) and read file
	 * 
	 * @param remoteFilePath 
	 * @throws IOException
	 */
	private void downloadConfigurationFile(String remoteFilePath) throws FileNotFoundException, IOException {
		// ContextInjectionFactory builds FTPHelper from the Eclipse context so its injected fields
		// are filled; the local copy lands in java.io.tmpdir under the remote base name, e.g.
		// dir/lib.gprolib becomes tmpdir/lib.gprolib.
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());

		String property = "java.io.tmpdir";
		String tempDir = System.getProperty(property);
		String downloadedFileDestination = tempDir + "/" + FilenameUtils.getName(remoteFilePath);

		// Download problems only warn and return, while errors from loadConfiguration propagate to
		// the listener's dialogs.
		if (!ftpManager.downloadFile(remoteFilePath, downloadedFileDestination, new NullProgressMonitor())){
			MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file.");
			return;
		}
		if (!(new File(downloadedFileDestination).exists())) {
			MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file. Cannot open downloaded file.");
			return;
		}

		loadConfiguration(new File(downloadedFileDestination));
	}

	/**
	 * Download configuration file selected on shared file explorer (FTP) and read file
	 * 
	 * @throws IOException
	 */
	private void downloadConfigurationFile() throws FileNotFoundException, IOException {
		// Needs an attached FTP browser; exactly one selected entry that is a regular file is
		// accepted, and anything else warns and returns.
		if (ftpBrowser != null) {
			IRemoteFile[] selection = ftpBrowser.getSelectedFiles();
			if (selection == null || selection.length == 0) {
				MessageDialog.openWarning(getShell(), "Configuration", "A remote configuration file must be selected at FTP viewer");
				return;
			}
			if (selection.length > 1) {
				MessageDialog.openWarning(getShell(), "Configuration", "Only one file at a time.");
				return;
			}

			IRemoteFile ftpFile = selection[0];
			if (!ftpFile.isFile()) {
				MessageDialog.openWarning(getShell(), "Configuration", "A file must be selected.");
				return;
			} 

			String property = "java.io.tmpdir";
			String tempDir = System.getProperty(property);
			FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
			// This overload takes a destination directory, so the local name is rebuilt from the
			// remote file's base name to check that the file arrived.
			if (!ftpManager.downloadFile(ftpFile, tempDir)) {
				MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file.");
				return;
			}
			String downloadedFile = tempDir + "/" + FilenameUtils.getName(ftpFile.getName());

			if (!(new File(downloadedFile).exists())) {
				MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file. Cannot open downloaded file.");
				return;
			}
			configurationFilePath = downloadedFile;

			loadConfiguration(new File(configurationFilePath));
			// Setting the field fires its modify listener; because the text is the remote name
			// rather than the stored local path, the listener treats it as a new path and runs its
			// download-and-load steps for that name.
			textConfigurationFile.setText(ftpFile.getName());
		}
	}


	/**
	 * Upload configuration file to remote FTP explorer
	 * 
	 * @param remoteFilePath
	 * @throws IOException
	 */
	private void uploadConfigurationFile(String remoteFilePath) throws IOException {

		// do_upload sets the path before calling, so from there this branch is not reached.
		if (configurationFilePath == null) {
			MessageDialog.openWarning(getShell(), "Invalid configuration file", "Configutation file not defined or saved");
			return;
		}
		System.out.println("Remote before: " + remoteFilePath);
		if (remoteFilePath == null || remoteFilePath.isEmpty()) {
			// With an empty field the remote name is the project name plus .gprolib passed through
			// sanitizeProjectName, e.g. new_project.gprolib when sanitizing keeps the name.
			remoteFilePath = ConfigUtils.sanitizeProjectName(textProjectName.getText() + ".gprolib");
		}
		System.out.println("Remote after: " + remoteFilePath);
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
		// A false result becomes an IOException so do_upload shows the upload error dialog and
		// skips the success message.
		if (!ftpManager.uploadFile(configurationFilePath, remoteFilePath)){
			throw new IOException("Cannot upload file");
		}
	}

}
