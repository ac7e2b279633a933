package com.calvetro.config.views;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.FTPHelper;
import com.calvetro.denovoseq.Activator;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.WorkflowJob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Implemented by jobs that hold a parsed library configuration. The static helpers load, validate
 * and upload it.
 */
public interface IWithProjectConfig {
	/**
	 * Friendly name
	 */
	public String getFriendlyName();

	/**
	 * User manager
	 */
	public UserManager getUserManager();

	/**
	 * Set project config
	 * 
	 * @param projectConfig
	 */
	public void setProjectConfig(ConfigModel projectConfig);

	/**
	 * Get project config
	 */
	public ConfigModel getProjectConfig();

	/**
	 * Get value
	 */
	public String getValue(String variableName);

	/**
	 * Fetch remote file
	 */
	public static void loadConfiguration(final String remoteConfigFilePath, final IWithProjectConfig projectConfig) {
		// Loads without the summary dialog.
		loadConfiguration(remoteConfigFilePath, projectConfig, false);
	}

	/**
	 * Fetch remote file
	 */
	public static void loadConfiguration(final String remoteConfigFilePath, final IWithProjectConfig projectConfig,
			boolean inform) {
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			// fork=false runs the task on the UI thread and blocks until it ends. This lets the
			// error dialog below open directly and lets validateConfigFile read the result right
			// after the call. cancelable=true only offers the cancel button.
			dialog.run(false, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					// Fetch remote file
					try {

						// Download configuration file
						final String downloadedConfigurationFile = downloadConfigFile(
								projectConfig.getUserManager(), remoteConfigFilePath, monitor);

						// Load configuration
						ConfigModel configModel = ConfigUtils.parseConfigModelFile(downloadedConfigurationFile);
						new File(downloadedConfigurationFile).delete();

						// syncExec keeps this block on the UI thread even if the task runs forked.
						Display.getDefault().syncExec(() -> {

							// Assumes the implementor is a WorkflowJob. A null parse result (no
							// project-name line) marks the input variable and leaves the config
							// unchanged.
							if (configModel == null) {
								((WorkflowJob) projectConfig).getVariable("INPUT_CONFIG_FILE")
										.setExternalErrMsg("Error in Configuration file, Please revise");
							}

							if (configModel != null) {

								// Validate
								if (configModel.getLibraries() == null || configModel.getLibraries().size() == 0) {
									MessageDialog.openError(Display.getDefault().getActiveShell(),
											projectConfig.getFriendlyName(), "Invalid library configuration file.");
									return;
								}

								// Inform
								if (inform) {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(),
											projectConfig.getFriendlyName(), String
													.valueOf(configModel.getLibraries().size()) + " libraries and "
													+ String.valueOf(configModel.getFileCount()) + " files found.");
								}

								// Set project config
								projectConfig.setProjectConfig(configModel);
							}
						});

					} catch (Exception e) {

						// A null path from downloadConfigFile also ends here, because the parser
						// fails on it.
						MessageDialog.openError(Display.getDefault().getActiveShell(), projectConfig.getFriendlyName(),
								"Cannot fetch library configuration file: " + e.getMessage());

						e.printStackTrace();
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {

		}
	}

	/**
	 * Download remote config file
	 * 
	 * @param userManager
	 * @param remoteConfigFle
	 * @param monitor
	 * @return local path of the downloaded file, or null if a download failed
	 * @throws Exception
	 */
	public static String downloadConfigFile(UserManager userManager, String remoteConfigFle,
			IProgressMonitor monitor) throws Exception {

		// Begin monitor
		monitor.beginTask("Fetching library configuration file", IProgressMonitor.UNKNOWN);

		// Temporary file to download files
		File tempFile = File.createTempFile("libraries_", ".gprolib");

		// Init FTP Manager
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
		// Downloads go into one temp file that the caller deletes after parsing. For a folder,
		// every ".gprolib" entry is downloaded on its own and added to the end of that file.
		try {
			// Remote folder where libraries are
			if (remoteConfigFle != null) {
				IRemoteFile remoteFile = ftpManager.getFTPManager().resolveRemoteFile(remoteConfigFle);
				if (remoteFile.isFolder()) {
					// Download all project files
					IRemoteFile[] files = ftpManager.getFTPManager().listFiles(remoteConfigFle);
					for (IRemoteFile f : files) {
						// Only direct regular-file children whose names end in the case-sensitive
						// ".gprolib" are fetched.
						if (f.isFile() && f.getName().endsWith(".gprolib")) {
							File partFile = File.createTempFile("library_", ".gprolib");
							if (!ftpManager.downloadFile(f, partFile.getAbsolutePath(), new NullProgressMonitor())) {
								// The first failed download aborts with null.
								return null;
							}
							Files.write(tempFile.toPath(), Files.readAllLines(partFile.toPath()), StandardOpenOption.APPEND);
							partFile.delete();
						}
					}
				} else {
					// Download only config file
					if (!ftpManager.downloadFile(remoteFile, tempFile.getAbsolutePath(), new NullProgressMonitor())) {
						return null;
					}
				}
			}

			// With a null remote path nothing is downloaded, and the empty temp file's path is
			// returned, which parses to a null model.
			return tempFile.getAbsolutePath();
		} finally {
			// End monitor
			monitor.done();
		}
	}

	/**
	 * Validate for runs
	 */
	public static boolean validateConfigFile(final WorkflowJob job) {

		// An empty INPUT_CONFIG_FILE means no library file is required, so validation passes. The
		// job must also implement IWithProjectConfig.
		if(job.getValue("INPUT_CONFIG_FILE").isEmpty()) {
			return true;
		}
		ConfigModel configModel = ((IWithProjectConfig) job).getProjectConfig();

		if (configModel == null) {
			// The load blocks until done, so a config it could not set is seen as null here.
			loadConfiguration(job.getValue("INPUT_CONFIG_FILE"), (IWithProjectConfig) job);
			configModel = ((IWithProjectConfig) job).getProjectConfig();
			if (configModel == null) {
				return false;
			}
		}

		if (configModel.getLibraries() == null || configModel.getLibraries().size() == 0) {
			job.getVariable("INPUT_CONFIG_FILE").setExternalErrMsg("Error in Congifuration file, Please revise");
			return false;
		}

		if (configModel.getFileCount() == 0) {
			job.getVariable("INPUT_CONFIG_FILE").setExternalErrMsg("Congifuration file contains 0 files, Please revise");
			return false;
		}

		return true;
	}
	
	public static String uploadSoapConfigFile(IWithProjectConfig job) throws IOException{
		// Requires a loaded project config. The SOAPdenovo text goes to a fresh "soap*.config"
		// temp file.
		String soapConfig = ConfigUtils.toSoapDeNovo(job.getProjectConfig());
		
		String textOutput = job.getValue("JOB_OUTPUT_FOLDER");
		
		File configFile = File.createTempFile("soap", ".config");
		BufferedWriter writer = new BufferedWriter(new FileWriter(configFile));
		try {
			writer.write(soapConfig);
		}finally {
			writer.close();
		}
		
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
		// A failed directory creation is only logged; the upload is still tried.
		if(ftpManager.createDirectories(textOutput) == null) {
			System.err.println("Failed to create");
		}
		// A failed upload throws, so the job is not started. The bare file name, without a
		// directory, is returned once the file is uploaded.
		if (!ftpManager.uploadFile(configFile.getAbsolutePath(), textOutput, new NullProgressMonitor())) {
			throw new IOException("Can not upload file");
		}
		configFile.delete();
		return configFile.getName();
	}

	
}
