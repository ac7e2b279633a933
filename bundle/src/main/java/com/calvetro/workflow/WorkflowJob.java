package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.FrameworkUtil;

import com.calvetro.denovoseq.Activator;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.JobVariable;

/**
 * The common supertype of the jobs ({@link ISWFJob}) and the startup jobs of a workflow
 * ({@link WorkflowStartupJob}).
 * <p>
 * Life cycle: the constructor creates {@link #jobDesc}, then calls createInputs, createOutputs,
 * createOptions, adds the {@link #JOB_OUTPUT_FOLDER} variable when the job did not add one, builds
 * the variables ({@link #initJobFromDesc}) and calls createRules, so the variables exist when the
 * rules are made. Subclass fields are not yet initialised while create* run.
 * <p>
 * Output folder: every job has the required Folder variable {@link #JOB_OUTPUT_FOLDER} (a path on
 * the user's FTP account, dropped by the user or set by code with setValue); the script defines
 * ${outputFolder} from it, creates it and runs the job's commands in it.
 * <p>
 * User: {@link #getUserManager()} returns the one set with {@link #setUserManager}, else the parent
 * workflow's, else (inside OSGi) the UserManager in the application context
 * ({@code Activator.getEclipseContext().get(UserManager.class)}); plain tests set it.
 * <p>
 * Parent: {@link Workflow#addJob} sets the parent; a job run on its own has none (null).
 * <p>
 * Script: {@link #generateScript()} gives the whole bash script that runs this job alone;
 * {@link Workflow#generateScript()} the one for all jobs of a workflow.
 */
public abstract class WorkflowJob {

	/** Key of the output folder variable every job has. */
	public static final String JOB_OUTPUT_FOLDER = "JOB_OUTPUT_FOLDER";

	protected JobDescriptor jobDesc;

	private final String jobId;
	private final String jobName;
	private final Map<String, JobVariable> variables = new LinkedHashMap<String, JobVariable>();
	private Workflow parent;
	private UserManager userManager;
	private String bashPrefix;

	protected WorkflowJob(String jobId, String jobName) {
		this.jobId = jobId;
		this.jobName = jobName;
		this.bashPrefix = jobId.replaceAll("[^A-Za-z0-9_]", "_");
		this.jobDesc = new JobDescriptor(jobId, jobName);
		createInputs();
		createOutputs();
		createOptions();
		if (jobDesc.getVariable(JOB_OUTPUT_FOLDER) == null) {
			jobDesc.addVariable(createInputOutputFolderVar());
		}
		initJobFromDesc(jobDesc);
		createRules();
	}

	/** Registers the Input (and Internal) descriptors. */
	protected abstract void createInputs();

	/** Registers the Output descriptors. */
	protected abstract void createOutputs();

	/** Registers the Option descriptors. */
	protected abstract void createOptions();

	/** Makes the VariablesRule objects; the variables exist already. */
	protected abstract void createRules();

	/** Appends this job's bash text; ${outputFolder} and every variable are defined by the script. */
	protected abstract void generateCommand(StringBuilder builder);

	/**
	 * Runs right before generateCommand when a script is made; the base does nothing. The
	 * variables are declared in the script from their values after generateCommand, so values a
	 * job fills before or after the base call both reach the script.
	 */
	protected void generateCommandInit() {
	}

	/** The required output folder variable (Folder, Input, key {@link #JOB_OUTPUT_FOLDER}). */
	public static VariableDescriptor createInputOutputFolderVar() {
		VariableDescriptor var = VariableDescriptor.Folder(JOB_OUTPUT_FOLDER, VariableRole.Input);
		var.isRequired = true;
		var.setVariableName("Output Folder");
		var.setHelpMsg("Folder on the server where the job writes its results. Drop here a folder from FTP viewer.");
		var.setShortHelpMsg("Drop here a folder from FTP viewer");
		var.setVariableGroup("Output");
		return var;
	}

	/**
	 * Builds a variable for every descriptor of desc. A variable whose descriptor is unchanged is
	 * kept with its value and rules, so calling this again after adding descriptors is safe.
	 */
	protected void initJobFromDesc(JobDescriptor desc) {
		Map<String, JobVariable> old = new LinkedHashMap<String, JobVariable>(variables);
		variables.clear();
		for (VariableDescriptor d : desc.getVariables()) {
			JobVariable var = old.get(d.getKey());
			if (var == null || var.getDescriptor() != d) {
				var = JobVariable.create(d, this);
			}
			variables.put(d.getKey(), var);
		}
	}

	/** The variable with the key, or null. */
	public JobVariable getVariable(String key) {
		return variables.get(key);
	}

	/** All variables in descriptor order. */
	public List<JobVariable> getVariables() {
		return Collections.unmodifiableList(new ArrayList<JobVariable>(variables.values()));
	}

	/** The variable's value, "" when it has none or does not exist. */
	public String getValue(String key) {
		JobVariable var = getVariable(key);
		String value = var == null ? null : var.getValue();
		return value == null ? "" : value;
	}

	/** Sets a variable's value by key; list values hold one item per line. */
	public void setValue(String key, String value) {
		JobVariable var = getVariable(key);
		if (var != null) {
			var.setValue(value);
		}
	}

	/** Sets the value of the variable found by its command switch. */
	public void setValueByCMDSwitch(String cmdSwitch, String value) {
		JobVariable var = getVariableByCMDSwitch(cmdSwitch);
		if (var != null) {
			var.setValue(value);
		}
	}

	/**
	 * The variable whose command parameter is cmdSwitch (compared trimmed), preferring one bound to
	 * no sub-program; null when none has it.
	 */
	protected JobVariable getVariableByCMDSwitch(String cmdSwitch) {
		JobVariable found = null;
		for (JobVariable var : variables.values()) {
			if (sameSwitch(var.getDescriptor().getCommandParamater(), cmdSwitch)) {
				if (var.getDescriptor().getSubProgName() == null) {
					return var;
				}
				if (found == null) {
					found = var;
				}
			}
		}
		return found;
	}

	/** The variable with the command parameter cmdSwitch bound to the sub-program; null when none. */
	protected JobVariable getVariableByCMDSwitch(String cmdSwitch, String subProgName) {
		for (JobVariable var : variables.values()) {
			if (sameSwitch(var.getDescriptor().getCommandParamater(), cmdSwitch)
					&& subProgName != null && subProgName.equals(var.getDescriptor().getSubProgName())) {
				return var;
			}
		}
		return null;
	}

	private static boolean sameSwitch(String param, String cmdSwitch) {
		return param != null && cmdSwitch != null && param.trim().equals(cmdSwitch.trim());
	}

	/** The job type id (JOB_ID). */
	public String getJobDescID() {
		return jobId;
	}

	/** The display name (JOB_NAME). */
	public String getFriendlyName() {
		return jobName;
	}

	public JobDescriptor getJobDesc() {
		return jobDesc;
	}

	/**
	 * The signed-in user: the one set on the job, else the parent workflow's, else inside OSGi
	 * the UserManager of the application context; null when none is found.
	 */
	public UserManager getUserManager() {
		if (userManager != null) {
			return userManager;
		}
		if (parent != null && parent.getUserManager() != null) {
			return parent.getUserManager();
		}
		if (FrameworkUtil.getBundle(WorkflowJob.class) != null) {
			try {
				return Activator.getEclipseContext().get(UserManager.class);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/** The workflow this job belongs to, or null for a job run on its own. */
	protected Workflow getParent() {
		return parent;
	}

	/** The parent workflow for callers outside the job's own code. */
	public Workflow getWorkflow() {
		return parent;
	}

	void setParent(Workflow parent) {
		this.parent = parent;
	}

	/** Prefix of the bash names of this job's variables: the job id, made unique in a workflow. */
	public String getBashPrefix() {
		return bashPrefix;
	}

	void setBashPrefix(String bashPrefix) {
		this.bashPrefix = bashPrefix;
	}

	/**
	 * Validates every variable (see JobVariable.validate); false when any fails. The messages are
	 * kept on the variables (JobVariable.getErrMsg).
	 */
	public boolean isValid() {
		boolean valid = true;
		for (JobVariable var : variables.values()) {
			valid &= var.validate();
		}
		return valid;
	}

	/**
	 * Called when a variable's value changes in the GUI (typing, drops, selections). The base
	 * stores the value when it differs from the variable's, which applies its rules. Returns false
	 * when the job has no variable with the key.
	 */
	public boolean notifyVarValueChanged(String varKey, String value) {
		JobVariable var = getVariable(varKey);
		if (var == null) {
			return false;
		}
		String current = var.getValue();
		if (current == null ? value != null : !current.equals(value)) {
			var.setValue(value);
		}
		return true;
	}

	/**
	 * The whole bash script that runs this job on its own. Check {@link #isValid()} first: a job
	 * may fail while generating when a required value is missing.
	 */
	public String generateScript() {
		List<WorkflowJob> jobs = new ArrayList<WorkflowJob>();
		jobs.add(this);
		return ScriptGenerator.generate(jobs);
	}

	/** One shell line: text + "\n". */
	protected static String st(String text) {
		return text + "\n";
	}

	/** The text in double quotes, so that bash still expands the references in it. */
	protected static String qt(String text) {
		return "\"" + text + "\"";
	}

	/** A reference to the bash variable named name: ${name}. */
	protected static String $(String name) {
		return "${" + name + "}";
	}

	/**
	 * The command-line options: for every enabled variable with a command parameter and no
	 * sub-program whose value is set, " switch" + separator + a reference to its bash variable.
	 * "" when there is none, else the text starts and ends with a space. See
	 * {@link OptionRenderer} for check boxes, lists and the " " switch.
	 */
	protected String getOptionParamatersStrAs$() {
		return OptionRenderer.render(variables.values(), null, null, true);
	}

	/** As {@link #getOptionParamatersStrAs$()}, for the variables bound to the sub-program. */
	protected String getOptionParamatersStrAs$(String subProgName) {
		return OptionRenderer.render(variables.values(), subProgName, null, true);
	}

	/**
	 * The options of the enabled variables whose key starts with keyPrefix, with their literal
	 * values (quoted for bash where needed), whatever their sub-program. Same shape as
	 * getOptionParamatersStrAs$().
	 */
	protected String getOptionParameters(String keyPrefix) {
		return OptionRenderer.render(variables.values(), null, keyPrefix, false);
	}

	/**
	 * The lines of the bundled text resource resources/jobs/&lt;folder&gt;/&lt;resourceName&gt;; empty
	 * when it does not exist.
	 */
	protected List<String> loadJobResource(String folder, String resourceName) {
		return JobResources.load(folder, resourceName);
	}
}
