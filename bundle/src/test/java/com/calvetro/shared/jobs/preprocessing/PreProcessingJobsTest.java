/*
 * Builds preprocessing jobs two ways and checks their bash. Each tool reachable from the
 * preprocessing toolbox menu is filled by ScriptCheck, syntax-checked and must loop over its input
 * list. A cutadapt, PRINSEQ, Trimmomatic, FASTQC chain wired output-to-input must carry a read
 * pair as a pair, and a single file as a single file, through every stage. The chain's script runs
 * with stub tools under a temporary HOME, and the assertions read the commands those stubs logged.
 */
package com.calvetro.shared.jobs.preprocessing;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.filled;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.denovoseq.workflow.manager.DenovoseqJobCatalog;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.ui.menus.JobsToolBoxItem;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/** The preprocessing tools' commands, on single files and on read pairs. */
class PreProcessingJobsTest {

	/**
	 * One line per sample: a comma joins the two files of a pair, so this list holds pair a and
	 * single file b.
	 */
	private static final String READS = "/data/a_1.fq,/data/a_2.fq\n/data/b.fq\n";

	@TempDir
	Path home;

	@Test
	void everyToolOfTheMenuRunsPerFileOrPair() throws Exception {
		List<JobsToolBoxJobItemTool> tools = new ArrayList<JobsToolBoxJobItemTool>();
		// Menus nest, so collect walks them recursively. The count of 22 pins the toolbox's leaf
		// tools, so adding or removing one fails this test until the number changes.
		for (JobsToolBoxItemList menu : DenovoseqJobCatalog.createPreProcessingToolbox().items) {
			collect(menu, tools);
		}
		assertEquals(22, tools.size());
		for (JobsToolBoxJobItemTool tool : tools) {
			// Each tool class needs a public no-argument constructor and must be a
			// PreProcessingJob, else the reflection or the cast throws.
			PreProcessingJob job = (PreProcessingJob) tool.getJobClass().getConstructor().newInstance();
			job.setValue(PreProcessingJob.INPUT_FILES, READS);
			// filled supplies the remaining required values and the output folder, so the validity
			// check that follows tests the job itself and not missing user input.
			String script = checked(filled(job).generateScript());
			assertTrue(job.isValid(), tool.getLabel());
			// The loop bound ${#prefix_INPUT_FILES[@]} shows the command runs once per list entry,
			// whether that entry is a pair or a single file.
			assertTrue(script.contains("for (( _i=0; _i<${#" + job.getBashPrefix() + "_INPUT_FILES[@]}"), tool.getLabel());
		}
	}

	private static void collect(JobsToolBoxItemList list, List<JobsToolBoxJobItemTool> tools) {
		for (JobsToolBoxItem item : list.getItems()) {
			// Anything that is not a sublist is taken to be a job tool; any other item kind would
			// fail the cast.
			if (item instanceof JobsToolBoxItemList) {
				collect((JobsToolBoxItemList) item, tools);
			} else {
				tools.add((JobsToolBoxJobItemTool) item);
			}
		}
	}

	@Test
	void pairsStayPairedThroughAChain() throws Exception {
		Workflow workflow = new Workflow();
		List<WorkflowJob> chain = List.of(new PreProcessingCUTADAPTJob(), new PreProcessingPRINSEQJob(),
				new PreProcessingTrimmomaticJob(), new PreProcessingFASTAQCJob());
		for (WorkflowJob job : chain) {
			// All jobs write to /out, so the stages are told apart in the log by their file-name
			// suffixes alone.
			job.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, "/out");
			workflow.addJob(job);
		}
		// Only the first job gets files; the mappings below feed each later job the previous job's
		// OUTPUT_FILES.
		chain.get(0).setValue(PreProcessingJob.INPUT_FILES, READS);
		for (int i = 1; i < chain.size(); i++) {
			workflow.addMapping(chain.get(i - 1), PreProcessingJob.OUTPUT_FILES, chain.get(i), PreProcessingJob.INPUT_FILES);
		}
		PreProcessingPRINSEQJob prinseq = (PreProcessingPRINSEQJob) chain.get(1);
		// The appended echo logs PRINSEQ's OUTPUT_FILES at entries "0,0" and "1,0" as they expand
		// at run time; the check line below expects the pair's _1 and _2 files.
		String script = workflow.generateScript() + "echo check " + prinseq.getVariable(PreProcessingJob.OUTPUT_FILES).$("0,0")
				+ " " + prinseq.getVariable(PreProcessingJob.OUTPUT_FILES).$("1,0") + " >> \"$HOME/calls.log\"\n";
		String calls = run(checked(script), home, "cutadapt", "prinseq-lite.pl", "trimmomatic", "fastqc");
		String h = home.toString(), o = h + "/out/";
		assertTrue(calls.contains("cutadapt -o " + o + "a_1_cutadapt.fastq -p " + o + "a_2_cutadapt.fastq " + h + "/data/a_1.fq " + h + "/data/a_2.fq\n"), calls);
		assertTrue(calls.contains("cutadapt -o " + o + "b_cutadapt.fastq " + h + "/data/b.fq\n"), calls);
		// PRINSEQ is given only a prefix through -out_good; the later stages read its _1 and _2
		// files for a pair and its .fastq for a single file.
		assertTrue(calls.contains("prinseq-lite.pl -fastq " + o + "a_1_cutadapt.fastq -fastq2 " + o + "a_2_cutadapt.fastq -out_good " + o + "a_1_cutadapt_prinseq\n"), calls);
		assertTrue(calls.contains("prinseq-lite.pl -fastq " + o + "b_cutadapt.fastq -out_good " + o + "b_cutadapt_prinseq\n"), calls);
		assertTrue(calls.contains("check " + o + "a_1_cutadapt_prinseq_1.fastq " + o + "a_1_cutadapt_prinseq_2.fastq\n"), calls);
		assertTrue(calls.contains("trimmomatic PE " + o + "a_1_cutadapt_prinseq_1.fastq " + o + "a_1_cutadapt_prinseq_2.fastq " + o
				+ "a_1_cutadapt_prinseq_1_trimmed.fastq " + o + "a_1_cutadapt_prinseq_1_unpaired.fastq " + o
				+ "a_1_cutadapt_prinseq_2_trimmed.fastq " + o + "a_1_cutadapt_prinseq_2_unpaired.fastq SLIDINGWINDOW:4:20\n"), calls);
		assertTrue(calls.contains("trimmomatic SE " + o + "b_cutadapt_prinseq.fastq " + o + "b_cutadapt_prinseq_trimmed.fastq SLIDINGWINDOW:4:20\n"), calls);
		assertTrue(calls.contains("fastqc -o " + h + "/out " + o + "a_1_cutadapt_prinseq_1_trimmed.fastq\n"), calls);
		assertTrue(calls.contains("fastqc -o " + h + "/out " + o + "a_1_cutadapt_prinseq_2_trimmed.fastq\n"), calls);
		assertTrue(calls.contains("fastqc -o " + h + "/out " + o + "b_cutadapt_prinseq_trimmed.fastq\n"), calls);
	}
}
