/*
 * Builds each BLAST and HMMER annotation job, fills it with ScriptCheck.filled, sets the inputs a
 * case needs, and generates its bash script. Some tests only read the script text. Others pass the
 * script to ScriptCheck.run along with the names of tools whose calls are logged, then compare the
 * returned call lines and the .tracking file under home/out. Input paths are written from the
 * root, and the expected calls show them under home, so home stands in as the root for each run.
 */
package com.calvetro.denovoseq.annotation;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.filled;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.workflow.WorkflowJob;

/** Scripts of the Annotation menu's tools (BLAST and HMMER), as a run with their inputs set makes them. */
class AnnotationScriptTest {

	/**
	 * Each test gets its own home, so call logs and output folders from one run cannot mix with
	 * another's.
	 */
	@TempDir
	Path home;

	@Test
	void everyToolGivesValidBashThatDeclaresWhatItUses() {
		BlastImportDatabaseJob importDb = new BlastImportDatabaseJob();
		// The database is chosen before the loop fills the job; the symlink line checked after the
		// loop reads this choice through the job's bash variable.
		importDb.setValue(BlastImportDatabaseJob.DB_SELECTION, "nr");
		List<WorkflowJob> jobs = Arrays.asList(new BlastCompileDatabaseJob(), importDb, new BlastParseResultJob(),
				new BlastRetrieveSequenestJob(), new HMMCreateDatabaseJob(), new HMMEditeDatabaseJob(), hmmer("hmmsearch"));
		for (WorkflowJob job : jobs) {
			// Every script goes through checked; the loop also requires each job to be valid and
			// to set outputFolder from its own prefixed output-folder variable.
			String script = checked(filled(job).generateScript());
			assertTrue(job.isValid(), job.getFriendlyName());
			assertTrue(script.contains("outputFolder=\"${" + job.getBashPrefix() + "_JOB_OUTPUT_FOLDER}\""));
		}
		// Generates importDb a second time and checks the symlink line, which reads the selection
		// through the import_db prefix.
		assertTrue(importDb.generateScript().contains("ln -s /home/gpro/db/${import_db_DB_SELECTION}* ${outputFolder}"));
	}

	@Test
	void formatdbRunsOncePerFastaWithTheDatabaseType() throws Exception {
		BlastCompileDatabaseJob job = filled(new BlastCompileDatabaseJob());
		job.setValue(BlastCompileDatabaseJob.DB_TYPE, "T");
		// Two FASTA files, one per line; the trailing newline must not produce a third call, which
		// the START and END counts below confirm.
		job.setValue(BlastCompileDatabaseJob.INPUT_FASTA_FILES, "/db/uniprot.sprot.fasta\n/db/pdb.fa\n");
		String calls = run(job.generateScript(), home, "formatdb");
		// The -n name drops the extension and turns the remaining dot into an underscore:
		// uniprot.sprot.fasta becomes uniprot_sprot and pdb.fa becomes pdb.
		assertTrue(calls.contains("formatdb -p T -i " + home + "/db/uniprot.sprot.fasta -n " + home + "/out/uniprot_sprot\n"), calls);
		assertTrue(calls.contains("formatdb -p T -i " + home + "/db/pdb.fa -n " + home + "/out/pdb\n"), calls);
		String tracking = Files.readString(home.resolve("out/.tracking"));
		// A split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts the matches: two START records and two END records with status 0, one pair for
		// each FASTA.
		assertEquals(2, tracking.split("\tSTART\t\tCompile Blast Database\t", -1).length - 1, tracking);
		assertEquals(2, tracking.split("\tEND\t0\tCompile Blast Database\t", -1).length - 1, tracking);
	}

	@Test
	void parseResultLoopsOverSubfoldersAndMergesEveryReport() throws Exception {
		Files.createDirectories(home.resolve("res/q1"));
		Files.createDirectories(home.resolve("res/q2"));
		BlastParseResultJob job = filled(new BlastParseResultJob());
		// INPUT_FILES names the parent folder, and the job loops over the q1 and q2 subfolders
		// created above.
		job.setValue("INPUT_FILES", "/res");
		String calls = run(job.generateScript(), home, "ParseBlastXml.php", "merge_csv.php", "process_multi_hsp_csv.php");
		String out = home + "/out/";
		// The subfolder name becomes the report suffix, so q1 gives report_q1.csv; -n 1 and -e
		// 0.0001 come from the filled values.
		assertTrue(calls.contains("ParseBlastXml.php -i " + home + "/res/q1/ -o " + out + "report_q1.csv -n 1 -e 0.0001\n"), calls);
		assertTrue(calls.contains("ParseBlastXml.php -i " + home + "/res/q2/ -o " + out + "report_q2.csv -n 1 -e 0.0001\n"), calls);
		// endsWith fixes the order: the merge runs after every parse and lists the reports in
		// folder order, then the multi-HSP step runs on the merged raw file.
		assertTrue(calls.endsWith("merge_csv.php " + out + "report_q1.csv " + out + "report_q2.csv " + out + "report_merged_raw.csv\n"
				+ "process_multi_hsp_csv.php -i " + out + "report_merged_raw.csv -o " + out + "report_merged.csv\n"), calls);
	}

	@Test
	void hmmBuildOutputsCollectedInTheLoopFeedTheLaterSteps() throws Exception {
		HMMCreateDatabaseJob job = filled(new HMMCreateDatabaseJob());
		job.setValue(HMMCreateDatabaseJob.OPTION_CONSENSUS, "true");
		// Turning on consensus and merge adds the hmmemit and cat steps that the assertions below
		// look for.
		job.setValue(HMMCreateDatabaseJob.OPTION_MERGE, "true");
		String calls = run(job.generateScript(), home, "hmmbuild", "hmmemit");
		String out = home + "/out/";
		assertTrue(calls.contains("hmmemit -c " + out + "a.hmm\n") && calls.contains("hmmemit -c " + out + "b.hmm\n"), calls);
		// hmmemit must first appear after the last hmmbuild, which holds only if the script waits
		// for every build before it uses the collected outputs.
		assertTrue(calls.indexOf("hmmemit") > calls.lastIndexOf("hmmbuild"), "barrier before hmmemit: " + calls);
		String tracking = Files.readString(home.resolve("out/.tracking"));
		// The merge is recorded in tracking as cat, with the collected outputs joined by commas in
		// loop order.
		assertTrue(tracking.contains("\tcat\t" + out + "a.hmm," + out + "b.hmm\n"), tracking);
	}

	@Test
	void hmmscanPressesTheDroppedDatabaseAndQueriesIt() throws Exception {
		HMMER3QueryJob job = filled(hmmer("hmmscan"));
		job.setValue(HMMER3QueryJob.INPUT_FASTA_FILES, "/q/a.fa\n");
		// Changing INPUT_DB_FILE through the change notifier also sets DB_SELECTION to the same
		// path.
		job.notifyVarValueChanged(HMMER3QueryJob.INPUT_DB_FILE, "/db/pf.hmm");
		assertEquals("/db/pf.hmm", job.getValue(HMMER3QueryJob.DB_SELECTION));
		String calls = run(job.generateScript(), home, "hmmpress", "java");
		// The output name joins the query's base name and the database's base name: a.fa with
		// pf.hmm gives a_pf.
		String out = home + "/out/a_pf";
		// assertEquals on the whole log fixes both the order and the number of calls: hmmpress on
		// the database, then the batch scan into a_pf, then the parser that writes report_a.csv.
		assertEquals("hmmpress " + home + "/db/pf.hmm\n"
				+ "java -jar " + home + "/bin/HMMScanBatch.jar -d " + home + "/db/pf.hmm -e 0.0001 -x " + home + "/bin/hmmscan -o "
				+ out + " -i " + home + "/q/a.fa\n"
				+ "java -jar " + home + "/bin/HMM3Parser.jar -i " + out + " -c " + home + "/out/report_a.csv -e 0.0001 -n 1\n", calls);
		assertTrue(Files.isDirectory(home.resolve("out/a_pf")));
	}

	@Test
	void eachQueryGetsItsOwnReportWithTheParserOptionsAndTheReportsAreMerged() throws Exception {
		HMMER3QueryJob job = filled(hmmer("hmmsearch"));
		job.setValue(HMMER3QueryJob.INPUT_FASTA_FILES, "/q/a.fa\n/q/b.fa\n");
		job.notifyVarValueChanged(HMMER3QueryJob.INPUT_DB_FILE, "/db/pf.hmm");
		// The best-hits setting of 5 must reach every parser call as -n 5.
		job.setValue("HMM_N_BEST_VAR", "5");
		String calls = run(job.generateScript(), home, "java", "merge_csv.php");
		String out = home + "/out/";
		for (String q : new String[] { "a", "b" }) {
			assertTrue(calls.contains("HMM3Parser.jar -i " + out + q + "_pf -c " + out + "report_" + q + ".csv -e 0.0001 -n 5\n"), calls);
		}
		assertTrue(calls.endsWith("merge_csv.php " + out + "report_*.csv " + out + "report.csv\n"), calls);
	}

	@Test
	void eachBlastReportGetsItsOwnRetrievedSequences() throws Exception {
		// With only the filled values, the calls show two inputs under home/data, a and b; each
		// gets its own matching-sequences file, which reverseFrame then reads.
		String calls = run(filled(new BlastRetrieveSequenestJob()).generateScript(), home, "extractSequencesFastaDatabase", "reverseFrame");
		for (String r : new String[] { "a", "b" }) {
			String fa = home + "/out/" + r + "_matching_sequences.fa";
			assertTrue(calls.contains("extractSequencesFastaDatabase -c " + home + "/data/" + r + ".fa -o " + fa + " "), calls);
			assertTrue(calls.contains("reverseFrame --csv " + home + "/data/" + r + ".fa --fasta " + fa + "\n"), calls);
		}
	}

	@Test
	void blastGetsTheChosenMatrix() throws Exception {
		BlastQueryJob job = filled(new BlastQueryJob());
		job.setValue(BlastQueryJob.BLAST_MATRIX_VAR, "PAM70");
		String calls = run(job.generateScript(), home, "php");
		// The spaces on both sides make the check match the -M flag followed by the whole matrix
		// name.
		assertTrue(calls.contains(" -M PAM70 "), calls);
	}

	@Test
	void paddingMustBeAWholeNumberNotBelowZero() {
		BlastRetrieveSequenestJob job = filled(new BlastRetrieveSequenestJob());
		assertTrue(job.isValid());
		// A negative, a fractional, an empty and a non-numeric value must each make the job
		// invalid on its own.
		for (String bad : new String[] { "-1", "2.5", "", "x" }) {
			job.notifyVarValueChanged(BlastRetrieveSequenestJob.UP_DOWN_OPTION_VAR, bad);
			assertFalse(job.isValid(), bad);
		}
		job.notifyVarValueChanged(BlastRetrieveSequenestJob.UP_DOWN_OPTION_VAR, "30");
		assertTrue(job.isValid());
		// The padding reaches the command through its prefixed bash variable rather than as the
		// literal 30.
		assertTrue(job.generateScript().contains(" -f ${retrieve_sequences_SEQ_DB_VAR} -p ${retrieve_sequences_UP_DOWN_OPTION_VAR} \n"));
	}

	/**
	 * SEARCH_MODE selects the program these tests use, hmmscan or hmmsearch.
	 */
	private static HMMER3QueryJob hmmer(String mode) {
		HMMER3QueryJob job = new HMMER3QueryJob();
		job.setValue("SEARCH_MODE", mode);
		return job;
	}
}
