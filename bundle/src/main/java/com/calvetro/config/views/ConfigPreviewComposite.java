/*
 * An SWT form for editing a library configuration: a project name, a library count and a scrolled
 * container of LibraryComposite2 forms. A configuration can come from a local file or from an FTP
 * server. It is parsed into a ConfigModel, and initInterface turns that model into one form per
 * library. On upload, the project name and each form's library text are written to a .gprolib
 * file, and FTPHelper sends that file to the server. The methods share three pieces of state:
 * configurationFilePath, configModel and listLibraryComposite. An upload relies on the path that a
 * load or save has set. The FTP browser comes from the application's Eclipse context and may be
 * absent.
 */
package com.calvetro.config.views;

import com.calvetro.commons.ftpservice.IRemoteFile;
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
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class ConfigPreviewComposite extends Composite {

    private Text textProjectName;
    private Spinner spinnerNumLibraries;
    private ScrolledComposite sc;
    private Composite compositeContainer;
    private ConfigModel configModel;
    /**
     * Holds the library forms in display order. validateConfig numbers libraries from this order,
     * and saveConfiguration writes them in the same order.
     */
    private List<LibraryComposite2> listLibraryComposite = new ArrayList<LibraryComposite2>();
    /**
     * Stays null until a load succeeds or do_upload picks a temporary path.
     * uploadConfigurationFile refuses to run while it is null.
     */
    private String configurationFilePath = null;
    private Text textConfigurationFile;
    
    /**
     * Resolved once for each instance when fields are initialised, which may start the bundle (see
     * getEclipseContext). Both download paths and do_upload check it for null and skip the FTP
     * browser work when no browser is registered.
     */
    private IFTPBrowser ftpBrowser = getEclipseContext().get(IFTPBrowser.class);
    
    /**
     * Launch the application.
     * 
     * @param args
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Library configuration");
        shell.setLayout(new GridLayout(1, false));

        ConfigComposite composite = new ConfigComposite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        shell.setSize(800, 800);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    /**
     * Configuration composite class
     * 
     * @param parent
     * @param style
     * @param preferredWidth
     */
    public ConfigPreviewComposite(Composite parent, int style, int preferredWidth) {
        super(parent, style);

        // Three columns, so the full-width rows below span 3 and the hint row starts in column 2.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 10;
        layout.marginWidth = 20;
        setLayout(layout);
        
        // Show library file path
        Composite compositeLoad = new Composite(this, SWT.NONE);
        compositeLoad.setLayout(new GridLayout(2, false));
        Label label = new Label(compositeLoad, SWT.NONE);
        label.setText("Library configuration file path: ");
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        textConfigurationFile = new Text(compositeLoad, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        textConfigurationFile.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        compositeLoad.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 3 , 1));


        Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        ((GridData) separator.getLayoutData()).verticalIndent = 10;

        // Project name
        Label labelProjectName = new Label(this, SWT.NONE);
        labelProjectName.setText("Project name:");
        labelProjectName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        textProjectName = new Text(this, SWT.SINGLE | SWT.BORDER);
        textProjectName.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

        // An empty label fills the first column, so the hint text lines up under the project name
        // field, which spans columns 2 and 3.
        labelProjectName = new Label(this, SWT.NONE);
        labelProjectName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        labelProjectName = new Label(this, SWT.WRAP);
        labelProjectName.setText("This text will be used as the output configuration file name");
        labelProjectName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        // Number of libraries
        Label labelNumLibraries = new Label(this, SWT.NONE);
        labelNumLibraries.setText("Number of libraries: ");
        labelNumLibraries.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        spinnerNumLibraries = new Spinner(composite, SWT.BORDER | SWT.READ_ONLY);
        // The arguments are selection, minimum, maximum, digits, increment and page increment: the
        // count starts at 1 and ranges from 1 to 10, in whole steps.
        spinnerNumLibraries.setValues(1, 1, 10, 0, 1, 1);
        spinnerNumLibraries.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        ((GridData) spinnerNumLibraries.getLayoutData()).widthHint = 100;
        Button button = new Button(composite, SWT.PUSH);
        button.setText("Add libraries");
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A project name is required before libraries can be added, because it later names
                // the saved .gprolib file.
                if (textProjectName.getText().isEmpty()) {
                    MessageDialog.openInformation(getShell(), "Add Samples", "Project name is required.");
                    return;
                }
                // The spinner is read-only with zero digits, so its text is always a whole number
                // from 1 to 10 and parseInt cannot fail here.
                addLibraryComposites(Integer.parseInt(spinnerNumLibraries.getText()));
            }

        });

        composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        sc = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setLayout(new GridLayout(1, false));
        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        compositeContainer = new Composite(sc, SWT.NONE);
        compositeContainer.setLayout(new GridLayout(1, false));
        compositeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

         // The minimum size is what makes the scroll bars appear once the content outgrows the
         // viewport. Expanding both ways lets smaller content fill the area. updateScrollBars
         // repeats these steps after every change to the forms.
         sc.setContent(compositeContainer);
         sc.setMinSize(sc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
         sc.setExpandHorizontal(true);
         sc.setExpandVertical(true);

        textProjectName.setFocus();

    }

    /**
     * Reset project fields. Clean all dinamic components
     */
    private void resetProject() {
        // Clearing the path makes the next do_upload build a fresh temporary path unless a load
        // sets one again.
        configurationFilePath = null;
        textProjectName.setText("");
        spinnerNumLibraries.setSelection(1);
        deleteLibraryComposites();
        updateScrollBars();
        textProjectName.setFocus();
    }

    

    public void do_upload() {
        do_upload(false);
    }
    
    public void do_upload(boolean saveAs) {

        // Without a known file, the configuration goes to the system temp directory and is named
        // after the sanitised project name. For example, with a temp directory "/tmp" and a
        // sanitised name "run1", the path is "/tmp/run1.gprolib".
        if (this.configurationFilePath == null) {
            String property = "java.io.tmpdir";
            String tempDir = System.getProperty(property);
            String downloadedFile = tempDir + "/" + ConfigUtils.sanitizeProjectName(textProjectName.getText()) + ".gprolib";
            this.configurationFilePath = downloadedFile;
        } 
        
        if (this.configurationFilePath != null) {
            // A loaded file without the extension is not overwritten. Saving writes to a sibling
            // file instead: for example, "conf" becomes "conf.gprolib".
            if (!this.configurationFilePath.endsWith(".gprolib")) {
                this.configurationFilePath += ".gprolib";
            }
            try {
                // If the save fails, the method stops here, so a stale file is never uploaded.
                this.saveConfiguration(new File(configurationFilePath));
            } catch (IOException e1) {
                MessageDialog.openError(getShell(), "Save configuration", "Failed saving configuration to file: " + e1.getMessage());
                return;
            }
            
        } 
        
        try {
            // The remote path comes from the field that the download methods fill. If the field is
            // empty, uploadConfigurationFile derives a name from the project name.
            this.uploadConfigurationFile(this.textConfigurationFile.getText());
        } catch (IOException e1) {
            MessageDialog.openError(getShell(), "Upload config file", "Cannot upload configuration file: " + e1.getMessage());
            e1.printStackTrace();
            return;
        }
        
        
        // A failure to refresh the remote listing is only logged, and the success message below
        // still appears.
        if (ftpBrowser != null) {
            try {
                ftpBrowser.updateFTPList();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        MessageDialog.openInformation(getShell(), "Upload configuration file", "File successfully uploaded to server");
        
    }
     


    /**
     * Delete all LibraryComposite
     */
    private void deleteLibraryComposites() {
        if (compositeContainer == null || compositeContainer.getChildren() == null) {
            return;
        }
        // Every child of the container is disposed. Only the children that are also tracked in the
        // list are removed from it.
        for (Control child : compositeContainer.getChildren()) {
            child.dispose();
            listLibraryComposite.remove(child);
        }
    }

    /**
     * Select a configuration file using a file dialog
     */
    private void selectConfigurationFile() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        String res = dialog.open();

        if (res != null) {

            try {
                // loadConfiguration first resets this path to null and restores it only when
                // parsing yields a model. A file that parses to null therefore leaves the path
                // null.
                this.configurationFilePath = res;
                loadConfiguration(new File(res));
            } catch (IOException e) {
                MessageDialog.openError(getShell(), "Open configuration file", "Error reading configuration file: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback method to delete a library from the list and UI
     * 
     * @param libraryComposite
     */
    public void deleteLibraryComposite(LibraryComposite2 libraryComposite) {
        // Removes the form from the tracking list before disposing it, so a later save no longer
        // writes its library.
        if (listLibraryComposite.contains(libraryComposite)) {
            listLibraryComposite.remove(libraryComposite);
        }

        for (Control child : compositeContainer.getChildren()) {
            if (child instanceof LibraryComposite && ((LibraryComposite) child).equals(libraryComposite)) {
                child.dispose();
            }
        }
        // The scroll area is recomputed so the space of the disposed form is reclaimed.
        updateScrollBars();
    }

    /**
     * Refresh the scrolled container; no library forms are created here
     * 
     * @param numberSamples
     */
    private void addLibraryComposites(int numberSamples) {
        updateScrollBars();
    }

    /**
     * Validate project and libraries
     * 
     * @return
     */
    private boolean validateConfig() {

        if (textProjectName.getText().isEmpty()) {
            MessageDialog.openError(getShell(), "Validation", "Invalid project name");
            return false;
        }

        // Library numbers in messages start at 1, and checking stops at the first invalid form.
        // For example, if the third form fails, the message reads "library #3".
        int counter = 1;
        for (LibraryComposite2 comp : listLibraryComposite) {
            if (!comp.validate()) {
                MessageDialog.openError(getShell(), "Validation", "Invalid configuration in library #" + counter);
                return false;
            }
            counter++;
        }
        return true;
    }

    public void saveConfiguration(File fileOutput) throws IOException {
        // FileWriter truncates an existing file, so each save replaces the whole file. The finally
        // block closes the writer even when an append throws.
        BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
        try {
            // A model is built only when none exists; each save gives it the name currently
            // entered.
            if (this.configModel == null) {
                this.configModel = new ConfigModel(textProjectName.getText());
            }
            this.configModel.setProjectName(textProjectName.getText());
            // The file layout is the project-name tag followed by the name, a blank line, and then
            // each library's text joined in list order with no separator added here.
            writer.append(ConfigUtils.TAG_PROJECT_NAME + this.configModel.getProjectName());
            writer.append("\n\n");
            for (LibraryComposite2 comp : this.listLibraryComposite) {
                writer.append(comp.getConfigLibrary().toString());
            }
        } finally {
            writer.close();
        }
    }

    public void loadConfiguration(File configurationFile) throws IOException {
        // The form and its library forms are cleared before parsing. If parsing throws or returns
        // null, the user is left with an empty form and a null path.
        resetProject();
        configModel = ConfigUtils.parseConfigModelFile(configurationFile.getAbsolutePath());
        System.out.println(configModel);
        if (this.configModel != null) {
            // The absolute path is stored, so a later do_upload saves back to this loaded file (or
            // to its .gprolib sibling).
            this.configurationFilePath = configurationFile.getAbsolutePath();
            initInterface();
        }

    }

    /**
     * Updates the UI elements from the configModel object
     */
    private void initInterface() {
        this.textProjectName.setText(this.configModel.getProjectName());
        // When the model has no libraries, only the project name is filled in, and the spinner
        // keeps the value 1 set by resetProject.
        if (this.configModel.getLibraries() != null && this.configModel.getLibraries().size() > 0) {
            this.spinnerNumLibraries.setSelection(this.configModel.getLibraries().size());

            // Add library Composites
            List<ConfigLibrary> listConfigLibraries = this.configModel.getLibraries();

            for (ConfigLibrary cl : listConfigLibraries) {
                // Each form is created inside the scrolled container and given this composite, so
                // it can call deleteLibraryComposite on it.
                LibraryComposite2 composite = new LibraryComposite2(compositeContainer, SWT.NONE, this);
                composite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
                composite.initInterface(cl);

                if (listLibraryComposite == null) {
                    listLibraryComposite = new ArrayList<LibraryComposite2>();
                }
                listLibraryComposite.add(composite);
            }
            
        }
        
        // Needed after adding forms; otherwise the scroll area keeps its old minimum size and the
        // new forms cannot be scrolled to.
        updateScrollBars();
        
    }

    
    public void downloadConfigurationFile(String remoteFilePath) throws FileNotFoundException, IOException {
    	// The remote path is shown before any download is tried. It stays there even if the
    	// download fails or there is no FTP browser, and do_upload later uses it as the upload
    	// target.
    	this.textConfigurationFile.setText(remoteFilePath);
    	
    	if (ftpBrowser != null) {
    		
    		String property = "java.io.tmpdir";
    		String tempDir = System.getProperty(property);
    		// The local copy goes to the temp directory under the remote file's name. Because
    		// loadConfiguration stores this local path, a later save overwrites the temp copy
    		// rather than a file chosen by the user.
    		String downloadedFileDestination = tempDir + "/" + FilenameUtils.getName(remoteFilePath);
    		
    		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
    		
    		if (ftpManager.downloadFile(remoteFilePath, downloadedFileDestination, new NullProgressMonitor())) {
    			
    			File downloadedFile = new File(downloadedFileDestination);
    			// A download that reports success is still checked for a file on disk before the
    			// configuration is parsed.
    			if (!downloadedFile.exists()) {
    				MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file. Cannot open downloaded file.");
        			return;
    			}
    			
    		} else {
    			MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file.");
    			return;
    		}
    		
    		this.loadConfiguration(new File(downloadedFileDestination));
    	}
    	
    }
    
    
    /**
     * Download configuration file from FTP (if configured). The downloaded file will be loading at the library
     * configurator
     * 
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void downloadConfigurationFile() throws FileNotFoundException, IOException {
        if (ftpBrowser != null) {
            IRemoteFile[] selection = ftpBrowser.getSelectedFiles();
            
            // The FTP viewer selection must contain exactly one entry, and that entry must be a
            // file rather than a directory.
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
    		
    		// This overload is given only the target directory. The local path is then rebuilt as
    		// the temp directory plus the remote name, and the existence check confirms the file
    		// is there.
    		if (ftpManager.downloadFile(ftpFile, tempDir)) {
    			String downloadedFile = tempDir + "/" + FilenameUtils.getName(ftpFile.getName());
    			if (!new File(downloadedFile).exists()) {
    				MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file. Cannot open downloaded file.");
        			return;
    			} 
    			this.configurationFilePath = downloadedFile;
    		} else {
    			MessageDialog.openWarning(getShell(), "Configuration", "Cannot download configuration file.");
    			return;
    		}
        	
			
			// The path set just above is reset and then restored by loadConfiguration. The field
			// is filled only after the load and shows the remote file name, not its full path.
			this.loadConfiguration(new File(configurationFilePath));
			this.textConfigurationFile.setText(ftpFile.getName());
				
            
        } 
        
    }
    
    /**
     * Upload current configuration file to FTP server
     * 
     * @throws IOException
     */
    public void uploadConfigurationFile(String remoteFilePath) throws IOException {
        if (this.configurationFilePath == null) {
            MessageDialog.openWarning(getShell(), "Invalid configuration file", "Configutation file not defined or saved");
            return;
        }

        
        if (remoteFilePath == null || remoteFilePath.isEmpty()) {
        	// With no remote path, the name comes from the project name. Here the ".gprolib"
        	// suffix is appended before sanitising, whereas do_upload appends it after.
        	remoteFilePath = ConfigUtils.sanitizeProjectName(this.textProjectName.getText() + ".gprolib");
        }
     
        FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
        
   		// A failed upload throws, so do_upload shows the error instead of the success message.
   		if (!ftpManager.uploadFile(this.configurationFilePath, remoteFilePath)) {
   			// A false result becomes an exception, so callers handle failure in a single catch.
   			throw new IOException("Cannot upload file");
   		}

    }

    private void updateScrollBars() {
        // Recomputes the minimum size from the container's current children. It must run after any
        // form is added or disposed.
        sc.setContent(compositeContainer);
        sc.setMinSize(sc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    public static IEclipseContext getEclipseContext() {
        Bundle bundle = FrameworkUtil.getBundle(ConfigPreviewComposite.class);
        // A bundle context is only available from a started bundle, so an inactive bundle is
        // started first. A failure to start is only printed.
        if (bundle.getState() != Bundle.ACTIVE) {
            try {
                bundle.start();
            } catch (BundleException e) {
                e.printStackTrace();
            }
        }
        IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(ConfigPreviewComposite.class)
                .getBundleContext());
        // Goes from the OSGi service context to the workbench, and returns the application context
        // in which services such as IFTPBrowser are looked up.
        return serviceContext.get(IWorkbench.class).getApplication().getContext();
    }
    
}
