/*
 * Defines a workflow job with no inputs or options whose command copies a tool config directory,
 * taken from an install path under a preference-supplied home prefix, into the job's output folder
 * and then echoes a note about that local copy. generateCommand builds the shell text and appends
 * it wrapped by BashHelper.command_withTrack.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.PreferenceManager;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.executer.BashHelper;

public class ImportAugustusConfigJob extends ISWFJob
{
    public static final String JOB_ID = "augustus_config";
    public static final String JOB_NAME = "Import Augustus Config";

    public static final String DB_SELECTION = "DB_SELECTION";

    public ImportAugustusConfigJob()
    {
        super(JOB_ID, JOB_NAME,true, false);
        jobDesc.setDesc("Import AUGUSTUS config directory: directory that contains the configuration and parameter files for training and prediction steps.");
    }

    protected void createInputs()
    {
    }

    protected void createOutputs()
    {

    }

    protected void createOptions()
    {

    }

    protected void createRules()
    {

    }

    @Override
    protected void generateCommand(StringBuilder builder)
    {
        // cp -a copies recursively and keeps file attributes; "home" is the second argument to the
        // "ssh_home_prefix" lookup, and ${outputFolder} is left as literal text in the Java
        // string.
        String command = st("cp -a " +
                PreferenceManager.getInstance().get("ssh_home_prefix", "home") + "/gpro/gpro_soft/augustus-3.3.3/config/* ${outputFolder}");
        command +=  st("echo "+qt("Now you can use ${outputFolder} path for a local copy of config to custimize "));
        builder.append( BashHelper.command_withTrack("Local", command, "Importing augustus config"));
    }
}
