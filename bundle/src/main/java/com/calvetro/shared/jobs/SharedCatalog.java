package com.calvetro.shared.jobs;

import com.calvetro.shared.jobs.mapping.BwaJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.JobsCatalog.JobCatalogItem;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * The jobs and template parts that several applications share: the preprocessing modules, the
 * quality check after them, the bwa mapper and the pipeline starters.
 */
public class SharedCatalog {

	/** The category every template belongs to. */
	public static final String TAG_All = "All";

	/** The preprocessing module sets: CUTADAPT then PRINSEQ, Trimmomatic alone, PRINSEQ alone. */
	public static final String[] PrePocessingModules_CP = { "CUTADAPT", "PRINSEQ" };
	public static final String[] PrePocessingModules_T = { "trimmomatic" };
	public static final String[] PrePocessingModules_P = { "PRINSEQ" };

	/** Mapper job ids; only "bwa" is a job of the catalog. */
	public static String[] mappersId = { "bwa", "Tophat", "STAR" };

	/** The manager whose jobs catalog gives the task names. */
	public static IWorkflowManager manager;

	/** The task that checks the reads after the preprocessing modules. */
	static final String QC_TASK = "FASTQC";

	static final String INPUT_FILES = "INPUT_FILES";
	static final String OUTPUT_FILES = "OUTPUT_FILES";

	/**
	 * Adds the shared jobs that the registered templates name: the preprocessing modules, the
	 * quality check, bwa and the preprocessing starter.
	 */
	public static void initCatalog(JobsCatalog catalog) {
		add(catalog, "CUTADAPT", "CUTADAPT", PreProcessingCUTADAPTJob.class.getName());
		add(catalog, "PRINSEQ", "PRINSEQ", PreProcessingPRINSEQJob.class.getName());
		add(catalog, "Trimmomatic", "trimmomatic", PreProcessingTrimmomaticJob.class.getName());
		add(catalog, "FASTQC", QC_TASK, PreProcessingFASTAQCJob.class.getName());
		add(catalog, BwaJob.JOB_NAME, BwaJob.JOB_ID, BwaJob.class.getName());
		add(catalog, PreprocessingPipelineStarter.JOB_NAME, PreprocessingPipelineStarter.JOB_ID,
				PreprocessingPipelineStarter.class.getName());
	}

	private static void add(JobsCatalog catalog, String name, String id, String className) {
		catalog.jobsItems.add(new JobCatalogItem(catalog, name, id, className));
	}

	/**
	 * Appends the modules and then the quality check to the template, each reading the reads of
	 * the one before (the first reads the starter's INPUT_FILES, the others the OUTPUT_FILES
	 * before them), and tags the metadata with each module's name. Returns the quality check's
	 * task id, whose OUTPUT_FILES are the preprocessed reads. The modules take each input line
	 * as a pair or a single file when they run, so paired changes nothing here.
	 */
	public static String createSharedPreprocessingModules(WorkflowTemplate template, String[] moduleIds,
			boolean paired) {
		String previous = template.getStarterTask();
		String previousOutput = INPUT_FILES;
		for (String module : moduleIds) {
			template.addTask(module);
			addTaskMetaInfo(template, module);
			template.getMetadata().addTag(template.getTaskName(module));
			template.addMapping(previous, previousOutput, module, INPUT_FILES);
			previous = module;
			previousOutput = OUTPUT_FILES;
		}
		template.addTask(QC_TASK);
		addTaskMetaInfo(template, QC_TASK);
		template.addMapping(previous, previousOutput, QC_TASK, INPUT_FILES);
		return QC_TASK;
	}

	/** Gives the task the name of its job in the manager's jobs catalog. */
	public static void addTaskMetaInfo(WorkflowTemplate template, String taskId) {
		JobCatalogItem item = manager.getJobsCatalog().getItem(taskId);
		template.setTaskName(taskId, item.getName());
	}

	/** The preprocessing modules, then the mapper reading their reads. */
	public static void get_PM_Module(WorkflowTemplate template, String[] modules, String mapperJobId,
			boolean paired) {
		String last = createSharedPreprocessingModules(template, modules, paired);
		template.addTask(mapperJobId);
		addTaskMetaInfo(template, mapperJobId);
		template.addMapping(last, OUTPUT_FILES, mapperJobId, INPUT_FILES);
	}
}
