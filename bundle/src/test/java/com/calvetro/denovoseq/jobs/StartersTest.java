/*
 * Checks how PipelineStarter validates experiment inputs. It then places starters in a Workflow
 * and runs the whole script, to check that mapped jobs read the starter's file lists when bash
 * runs. The last test builds a script from the starter's own output plus BashHelper batch loops.
 * It checks how paired lists are split, named, and referenced by column and row.
 */
package com.calvetro.denovoseq.jobs;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.filled;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.denovoseq.annotation.BlastCompileDatabaseJob;
import com.calvetro.denovoseq.workflow.manager.PipelineStarter;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

/** The startup jobs of the pipelines, and how the jobs after them read their inputs. */
class StartersTest {

	/**
	 * Two pairs, one per line, each written as first mate, comma, second mate; the second pair
	 * uses _1 and _2 endings.
	 */
	private static final String PAIRS = "/r/a_R1.fq,/r/a_R2.fq\n/r/b_1.fq,/r/b_2.fq\n";

	@TempDir
	Path home;

	@Test
	void experimentNeedsOneGroupPerInputAndTwoFilesPerPair() {
		PipelineStarter starter = filled(new PipelineStarter());
		starter.setValue(PipelineStarter.INPUT_FASTQ_FILE, PAIRS);
		// One group label for two inputs is rejected, and the label variable carries an error
		// message.
		starter.setValue(PipelineStarter.INPUT_GROUP_LABLES, "control\n");
		assertFalse(starter.isValid());
		assertNotNull(starter.getVariable(PipelineStarter.INPUT_GROUP_LABLES).getErrMsg());
		starter.setValue(PipelineStarter.INPUT_GROUP_LABLES, "control\ntreated\n");
		assertTrue(starter.isValid());
		// Two files on separate lines make two inputs without mates, which is invalid while
		// paired-end is on; turning it off makes them valid, and the outputs then equal the input
		// list.
		starter.setValue(PipelineStarter.INPUT_FASTQ_FILE, "/r/a_R1.fq\n/r/b_1.fq\n");
		assertFalse(starter.isValid());
		starter.setForPE(false);
		assertTrue(starter.isValid());
		assertEquals(starter.getValue(PipelineStarter.INPUT_FASTQ_FILE), starter.getValue(PipelineStarter.OUTPUT_FILES));
	}

	@Test
	void mappedInputsReadTheStarterListsAtRunTime() throws Exception {
		BlastPipelineStarter blast = filled(new BlastPipelineStarter());
		PipelineStarter experiment = filled(new PipelineStarter());
		experiment.setValue(PipelineStarter.INPUT_FASTQ_FILE, PAIRS);
		BlastCompileDatabaseJob fromFasta = filled(new BlastCompileDatabaseJob());
		BlastCompileDatabaseJob fromPairs = filled(new BlastCompileDatabaseJob());
		Workflow workflow = new Workflow();
		for (com.calvetro.workflow.WorkflowJob job : new com.calvetro.workflow.WorkflowJob[] { blast, experiment, fromFasta, fromPairs }) {
			workflow.addJob(job);
		}
		// addMapping returns true when the link is accepted; the BLAST starter's INPUT_FILES feeds
		// one compile job, and the experiment's OUTPUT_FILES feeds the other.
		assertTrue(workflow.addMapping(blast, "INPUT_FILES", fromFasta, BlastCompileDatabaseJob.INPUT_FASTA_FILES));
		assertTrue(workflow.addMapping(experiment, PipelineStarter.OUTPUT_FILES, fromPairs, BlastCompileDatabaseJob.INPUT_FASTA_FILES));
		// The second compile job writes to /out2, so its calls can be told apart from the first
		// job's.
		fromPairs.setValue(BlastCompileDatabaseJob.JOB_OUTPUT_FOLDER, "/out2");
		// A second job of the same type gets _2 added to its bash prefix, which keeps the two
		// jobs' variables apart in one script.
		assertEquals("compile_database_2", fromPairs.getBashPrefix());
		assertTrue(workflow.isValid());
		String calls = run(checked(workflow.generateScript()), home, "formatdb");
		// The calls show the BLAST starter's inputs as a.fa and b.fa under data.
		for (String in : new String[] { "data/a.fa", "data/b.fa" }) {
			assertTrue(calls.contains("-i " + home + "/" + in + " -n " + home + "/out/"), calls);
		}
		// The pairs are flattened, so each of the four files gets its own formatdb call under
		// /out2.
		for (String in : new String[] { "a_R1", "a_R2", "b_1", "b_2" }) {
			assertTrue(calls.contains("-i " + home + "/r/" + in + ".fq -n " + home + "/out2/" + in + "\n"), calls);
		}
	}

	/**
	 * Pairs are batched with their two files and base names; a name settled in the first loop is
	 * read back by index in the second one (the OPERA-LG pattern); "col,row" references name one
	 * file of a pair, also through "eval echo" of a config line.
	 */
	@Test
	void pairedListsAreBatchedAndReferencedByColumnAndRow() throws Exception {
		PipelineStarter starter = filled(new PipelineStarter());
		starter.setValue(PipelineStarter.INPUT_FASTQ_FILE, PAIRS);
		// An empty name list means the first loop has to derive every name.
		starter.setValue(PipelineStarter.INPUT_LIBRARY_NAMES, "\n");
		FileListVariable pairs = (FileListVariable) starter.getVariable(PipelineStarter.INPUT_FASTQ_FILE);
		JobVariable names = starter.getVariable(PipelineStarter.INPUT_LIBRARY_NAMES);
		// The first loop builds a name from the two base names wherever row $_i has none, using
		// hlp_lncName, and stores it with arrayAdd. The second loop reads each name back by the
		// same index, so a_R1 and a_R2 give a. Then "0,1" and "1,1" name columns 0 and 1 of row 1,
		// b_1.fq and b_2.fq. Finally "1,0" is written unexpanded in single quotes into lib.config
		// and expanded by eval echo: column 1 of row 0, a_R2.fq.
		String script = starter.generateScript()
				+ BashHelper.Batcher_noLog(pairs, "", "", BashHelper.If(BashConditions.emptyStr(names.$("$_i")))
						.Then("outputFileName=$(hlp_lncName \"$inputFile1BaseName\" \"$inputFile2BaseName\")").toString(),
						BashHelper.arrayAdd(names, "${outputFileName}"), true)
				+ BashHelper.BatcherParallelSingleton(pairs, "outputFileName=\"" + names.$("$_i") + "\"", "",
						"echo \"tool ${outputFileName} ${_inputFile1} ${_inputFile2}\" >> \"$HOME/calls.log\"")
				+ "echo \"ref " + pairs.$("0,1") + " " + pairs.$("1,1") + "\" >> \"$HOME/calls.log\"\n"
				+ "echo 'q1=" + pairs.$("1,0") + "' > lib.config\n"
				+ "while read line; do eval echo ${line}; done < lib.config >> \"$HOME/calls.log\"\n";
		String calls = run(checked(script), home);
		assertTrue(calls.contains("tool a " + home + "/r/a_R1.fq " + home + "/r/a_R2.fq\n"), calls);
		assertTrue(calls.contains("tool b " + home + "/r/b_1.fq " + home + "/r/b_2.fq\n"), calls);
		// endsWith checks that the two direct references are logged after both loops, followed by
		// the line read back from the config.
		assertTrue(calls.endsWith("ref " + home + "/r/b_1.fq " + home + "/r/b_2.fq\nq1=" + home + "/r/a_R2.fq\n"), calls);
	}
}
