/*
 * Static factories that build variable descriptors for workflow jobs. They cover a required input
 * configuration file with two buttons, an output-prefix string, and an internal list of FASTQ and
 * FASTA input files. Callers add the returned descriptors to a job. The configuration factory
 * captures the job it is given, so that the "View Libraries" button can later load the previewed
 * configuration into that same job.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.config.views.ConfigPreviewDialog;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.actions.InputConfigurationAction;
import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.VariableBag;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class DenovoseqVariableBag extends VariableBag {
   

    // Variables Names 
    public static final String INPUT_PREFIX_OUTPUT = "INPUT_PREFIX_OUTPUT";
    public static final String INPUT_CONFIG_FILE = "INPUT_CONFIG_FILE";
    
    /**
     * The configJob argument is held by the button callback and is used only when the user
     * confirms the preview. The descriptor itself does not store it.
     */
    public static VariableDescriptor createInputConfigVFile(IWithProjectConfig configJob) {
        VariableDescriptor inputConfigVFile = VariableDescriptor.createDescriptorFor(INPUT_CONFIG_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputConfigVFile.isRequired = true;
        inputConfigVFile.setVariableName("Input Config file");
        inputConfigVFile.setHelpMsg("Select a *.gprolib library configuration file or a folder containing a library configuration file for loading sequence files automatically. \nFor creating a new configuration file, first <a href=\"\">go here</a>.");
        inputConfigVFile.addCustomAction(new VariableCustomAction("View Libraries", VariableCustomAction.Button, new VariableCustomAction.CustomActionCallback() {
            @Override
            public void call(JobVariable var) {
                // preview the selected configuration and load it if confirmed
                String remoteFilePath = var.getValue();
                // A null or empty file value shows a warning and returns, so the preview dialog
                // never receives an empty path.
                if (remoteFilePath == null || remoteFilePath.isEmpty()) {
                   MessageDialog.openWarning(WorkspaceUtils.getShell(), "Configuration preview", "Please, load a configuration file first.");
                } else {
                    ConfigPreviewDialog dialog = new ConfigPreviewDialog(WorkspaceUtils.getShell(), remoteFilePath);
                    int open = dialog.open();
                    // Only an OK result loads the configuration into configJob. Cancelling or
                    // closing the dialog leaves the job unchanged.
                    if (open == Window.OK) {
                        IWithProjectConfig.loadConfiguration(remoteFilePath, configJob);
                    }
                }
            }
        }));
        // The one-argument call of this action is empty. Its work sits in the @Execute overload,
        // which runs only when something invokes it through e4 injection with an EPartService in
        // the context.
        inputConfigVFile.addCustomAction(new VariableCustomAction("Create New Config", VariableCustomAction.Button, new VariableCustomAction.CustomActionCallback() {

            
            @Override
            public void call(JobVariable var) {
            }
            
            @Execute
			public void call(JobVariable var, EPartService partService) {
				new InputConfigurationAction().run(partService);
			}
            
        }));
        
        return inputConfigVFile;
    }
    
    /**
     * Builds a string input in the "Output" group that is flagged as a file name, so its value
     * serves as a name fragment for outputs.
     */
    public static VariableDescriptor createPrefixOutput(WorkflowJob job) {
        VariableDescriptor var = VariableDescriptor.String(INPUT_PREFIX_OUTPUT, VariableDescriptor.VariableRole.Input);
        var.setVariableName("Prefix");
        var.setIsFileName(true);
        var.setVariableGroup("Output");
        var.setHelpMsg("Custom prefix name that will be used to name outputs.");
        return var;
    }
    
    /**
     * The key "INPUT_FILES" is the same value as PipelineStarter.INPUT_FASTQ_FILE. It accepts
     * FASTQ and FASTA with the same (false, true) flags that PipelineStarter uses for
     * OUTPUT_FILES.
     */
    public static VariableDescriptor createInternalInputFiles() {
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES",
				VariableDescriptor.VariableType.FileList, VariableDescriptor.VariableRole.Internal);
		varReadInputFile.setVariableName("Input Files");
		varReadInputFile.addAcceptedFileFormat("FASTQ", false, true);
		varReadInputFile.addAcceptedFileFormat("FASTA", false, true);
		return varReadInputFile;
	}

    
       

}
