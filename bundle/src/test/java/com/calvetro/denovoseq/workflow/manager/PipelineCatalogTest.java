package com.calvetro.denovoseq.workflow.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.calvetro.denovoseq.jobs.AssemblyStartJob;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;

/** The denovoseq catalogs as the workflow manager fills them. */
public class PipelineCatalogTest {

	/** The manager as WorkflowManagerCreationFunction makes it, without injection. */
	public static WorkflowManager manager() {
		JobsCatalog jobs = new DenovoseqJobCatalog(DenovoseqJobCatalog.class.getClassLoader());
		return new WorkflowManager(jobs, new DenovoseqWorkflowCatalog(), new PipelinesCreatorHelper(jobs));
	}

	@Test
	void thirtyFourTemplatesWhoseTasksAreJobsOfTheCatalog() {
		WorkflowManager manager = manager();
		List<String> expected = new ArrayList<String>(List.of("60010", "60020", "60110", "60120", "102000000", "103000000"));
		// per module set (CP, then T): the seven assemblers single-end, then paired-end
		for (int set : new int[] { 0, 10000 }) {
			for (int paired = 0; paired <= 1; paired++) {
				for (int base : new int[] { 104, 105, 106, 107, 109, 108, 110 }) {
					expected.add(Integer.toString(base * 1000000 + set + paired));
				}
			}
		}
		List<String> ids = new ArrayList<String>();
		for (WorkflowTemplate template : manager.getWorkflowCatalog().getTemplates()) {
			ids.add(template.getTemplateId());
			// throws when a task id is no job of the catalog or a mapping names a missing variable
			Workflow workflow = manager.createWorkflow(template);
			List<WorkflowJob> jobs = workflow.getAllJobs();
			assertEquals(template.getStarterTask(), jobs.get(0).getJobDescID());
			for (int i = 0; i < template.getTasks().size(); i++) {
				assertEquals(template.getTasks().get(i), jobs.get(i + 1).getJobDescID());
			}
			if (AssemblyStartJob.JOB_ID.equals(template.getStarterTask())) {
				// AssemblyStartJob.fillInputs reads the job third from the end
				boolean trimmomatic = template.getTemplateId().charAt(4) == '1';
				assertEquals(trimmomatic ? "trimmomatic" : "PRINSEQ", jobs.get(jobs.size() - 3).getJobDescID());
			}
		}
		assertEquals(34, ids.size());
		assertEquals(expected, ids);
	}
}
