package com.calvetro.workflow.template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.WorkflowMetadata;

/**
 * The recipe of a pipeline: a starter task, the tasks in order, the mappings from one task's
 * variable to another's and the values some task variables are given. A task id is the id of the
 * job that runs it (its JOB_ID), which the jobs catalog turns into a job.
 */
public class WorkflowTemplate {

	/** Read-layout tags, given to the metadata of a template whose starter has the paired flag. */
	public static final String TAG_SINGLE_END = "Single-End";
	public static final String TAG_PAIRED_END = "Paired-End";

	/** One mapping: the target task's variable reads the source task's variable. */
	public static class Mapping {
		public final String fromTask;
		public final String fromVar;
		public final String toTask;
		public final String toVar;

		public Mapping(String fromTask, String fromVar, String toTask, String toVar) {
			this.fromTask = fromTask;
			this.fromVar = fromVar;
			this.toTask = toTask;
			this.toVar = toVar;
		}
	}

	private String templateId;
	private String defaultWorkflowName;
	private final WorkflowMetadata metadata = new WorkflowMetadata();
	private String starterTask;
	private Boolean starterPaired;
	private final List<String> tasks = new ArrayList<String>();
	private final Map<String, String> taskNames = new LinkedHashMap<String, String>();
	private final List<Mapping> mappings = new ArrayList<Mapping>();
	private final List<String[]> customValues = new ArrayList<String[]>();

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getDefaultWorkflowName() {
		return defaultWorkflowName;
	}

	public void setDefaultWorkflowName(String defaultWorkflowName) {
		this.defaultWorkflowName = defaultWorkflowName;
	}

	public WorkflowMetadata getMetadata() {
		return metadata;
	}

	/**
	 * The starter task; its job is made with the paired flag (its (boolean) constructor). The
	 * metadata gets the read-layout tag of the flag.
	 */
	public void addStarterTask(String jobId, boolean paired) {
		starterTask = jobId;
		starterPaired = paired;
		metadata.addTag(paired ? TAG_PAIRED_END : TAG_SINGLE_END);
	}

	/** The starter task; its job is made with its no-argument constructor. */
	public void addStarterTask(String jobId) {
		starterTask = jobId;
		starterPaired = null;
	}

	public String getStarterTask() {
		return starterTask;
	}

	/** The starter's paired flag, null when it was added without one. */
	public Boolean getStarterPaired() {
		return starterPaired;
	}

	/** Appends a task after the ones added before. */
	public void addTask(String jobId) {
		tasks.add(jobId);
	}

	/** The tasks after the starter, in order. */
	public List<String> getTasks() {
		return tasks;
	}

	/** The display name of a task (see SharedCatalog.addTaskMetaInfo); null when none was given. */
	public String getTaskName(String taskId) {
		return taskNames.get(taskId);
	}

	public void setTaskName(String taskId, String name) {
		taskNames.put(taskId, name);
	}

	/** The toTask's variable toVar reads the fromTask's variable fromVar. */
	public void addMapping(String fromTask, String fromVar, String toTask, String toVar) {
		mappings.add(new Mapping(fromTask, fromVar, toTask, toVar));
	}

	public List<Mapping> getMappings() {
		return mappings;
	}

	/** The task's variable starts with this value. */
	public void setCustomVariableValue(String task, String var, String value) {
		customValues.add(new String[] { task, var, value });
	}

	/** Each entry: task, variable, value. */
	public List<String[]> getCustomVariableValues() {
		return customValues;
	}
}
