/*
 * Signs one user in to a local ProcessingServer once for all tests, over a file tree under a
 * shared temporary root, and stops the server after the last test. Each test then builds a job
 * from the catalog's toolbox by menu and label, and fills its variables. It runs the job through
 * ScriptRunner and waits on the job's tracking file until the expected steps have both started and
 * ended. The static root, server and context are shared by every test, so signIn must complete
 * before any test and stop runs only after all of them.
 */
package com.calvetro.workflow.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.annotation.BlastImportDatabaseJob;
import com.calvetro.denovoseq.prediction.OrfFinderJob;
import com.calvetro.denovoseq.workflow.manager.DenovoseqJobCatalog;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.shared.jobs.preprocessing.PreProcessingJob;
import com.calvetro.stub.server.ProcessingServer;
import com.calvetro.users.UserManager;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.ui.menus.JobsToolBoxItem;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/**
 * A tool of each menu of the jobs view, its job created as the view creates it, its values set as
 * the form sets them (through notifyVarValueChanged), run on the processing-server stand-in by
 * ScriptRunner.
 */
class StepByStepRunTest {

	/**
	 * A static TempDir is created once for the class, so the server's home, the input files and
	 * every job's output folder live under the same root.
	 */
	@TempDir
	static Path root;
	static ProcessingServer server;
	static IEclipseContext context;

	@BeforeAll
	static void signIn() throws Exception {
		// The user and password written here are the ones UserManager signs in with below.
		Files.writeString(root.resolve("users.properties"), "u=p\n");
		// The ports used below are read back from the server's getters, never fixed in the test.
		server = ProcessingServer.start(root, 0, 0, 0);
		// home/u is the user's root: a job path such as /data/a.fastq resolves to
		// root/home/u/data/a.fastq, as run and the tracking assertions rely on.
		Files.createDirectories(root.resolve("home/u/data"));
		for (String name : new String[] { "a.fastq", "b.fastq", "contigs.fa" }) {
			Files.writeString(root.resolve("home/u/data/" + name), ">x\nACGT\n");
		}
		// The annotation test expects exactly these two names, nr then swissprot, among the
		// server's databases.
		Files.writeString(root.resolve("db/blast/nr"), "");
		Files.writeString(root.resolve("db/blast/swissprot"), "");
		RemoteServerInfo info = new RemoteServerInfo("127.0.0.1", "127.0.0.1");
		info.setFtpPort(server.getFtpPort());
		info.setSshPort(server.getSshPort());
		UserManager user = new UserManager("u", "p", info);
		// A failed sign-in fails the BeforeAll method, and with it every test of the class.
		assertTrue(user.connect());
		context = EclipseContextFactory.create();
		// ScriptRunner.run receives this context, which is how each job reaches the signed-in
		// user.
		context.set(UserManager.class, user);
		PreferenceManager.getInstance().set("ssh_host", "127.0.0.1:" + server.getHttpPort());
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** The job of the tool with the label under the top-level menu, created as the jobs view does. */
	private static WorkflowJob tool(String menu, String label) throws Exception {
		// Each call builds a fresh toolbox and a new job, so no test sees values set by another.
		// Only top-level lists are matched against the menu; find searches within them.
		for (JobsToolBoxItemList list : DenovoseqJobCatalog.createDenovoseqMainViewToolbox().items) {
			JobsToolBoxJobItemTool tool = list.getLabel().equals(menu) ? find(list, label) : null;
			if (tool != null) {
				// The job is created reflectively through the tool's public no-argument
				// constructor.
				return (WorkflowJob) tool.getJobClass().getConstructor().newInstance();
			}
		}
		throw new AssertionError(menu + " > " + label);
	}

	private static JobsToolBoxJobItemTool find(JobsToolBoxItemList list, String label) {
		for (JobsToolBoxItem item : list.getItems()) {
			// Depth-first: a nested list is searched before its later siblings, and the first
			// match wins. A non-list item whose label matches is cast to JobsToolBoxJobItemTool,
			// so a matching item of any other type throws ClassCastException.
			JobsToolBoxJobItemTool found = item instanceof JobsToolBoxItemList ? find((JobsToolBoxItemList) item, label)
					: item.getLabel().equals(label) ? (JobsToolBoxJobItemTool) item : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the job in the folder; returns the tracking lines once its tracked steps have all started and ended. */
	private static List<String> run(WorkflowJob job, String folder, int steps) throws Exception {
		// The output folder is set before isValid, so the assertion covers every required value,
		// this one included.
		job.notifyVarValueChanged(WorkflowJob.JOB_OUTPUT_FOLDER, folder);
		assertTrue(job.isValid());
		String script = ScriptRunner.run(context, folder, job.getJobDescID(), job.generateScript());
		// Folders start with "/", so "/fastqc" gives root/home/u/fastqc, the folder where the
		// returned script name must exist.
		Path out = root.resolve("home/u" + folder);
		assertTrue(Files.isRegularFile(out.resolve(script)), script);
		Path tracking = out.resolve(Tracking.TRACK_FILE_NAME);
		List<String> lines = List.of();
		// Polls up to 200 times, 50 ms apart, for roughly 10 seconds. With steps = 2 it stops once
		// there are 2 START and 2 END lines. On timeout the last lines read are returned and the
		// caller's assertions fail on them.
		for (int i = 0; i < 200; i++) {
			lines = Files.exists(tracking) ? Files.readAllLines(tracking) : List.of();
			long started = lines.stream().filter(l -> l.contains("\tSTART\t")).count();
			// Both counts must equal steps, so a file whose steps have all started but not ended
			// keeps the loop waiting.
			if (started == steps && started == lines.stream().filter(l -> l.contains("\tEND\t")).count()) {
				break;
			}
			Thread.sleep(50);
		}
		assertTrue(Files.exists(out.resolve(ScriptRunner.logName(script))));
		return lines;
	}

	@Test
	void preprocessingFastqcOnTwoFiles() throws Exception {
		WorkflowJob job = tool("Preprocessing", "FASTQC");
		// A fresh job has no input files, so it is invalid and the variable carries the form's
		// error message.
		assertFalse(job.isValid());
		assertEquals("Input FASTQ files is required", job.getVariable(PreProcessingJob.INPUT_FILES).getErrMsg());
		// The form's value is newline-separated paths, here two with a trailing newline, one
		// FASTQC step each.
		job.notifyVarValueChanged(PreProcessingJob.INPUT_FILES, "/data/a.fastq\n/data/b.fastq\n");
		List<String> lines = run(job, "/fastqc", 2);
		// One START and one END line per input file gives 4 lines.
		assertEquals(4, lines.size(), lines.toString());
		String home = root.resolve("home/u").toString();
		// A START line ends with an empty field, the step's name and the input path made absolute
		// under the user's home.
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("\tSTART\t\tFASTQC\t" + home + "/data/a.fastq")), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("\tSTART\t\tFASTQC\t" + home + "/data/b.fastq")), lines.toString());
	}

	@Test
	void deNovoAssemblyVelvetWithALibraryConfiguration() throws Exception {
		WorkflowJob job = tool("DeNovo assembly", "Velvet (short and long reads)");
		String config = "#project_name=p1\n#LIBRARY_START\n#input_format=FASTQ\n#read_type=SHORT\n"
				+ "#library_format=PAIR END SEPARATE\n#library_orientation=Forward/Reverse\n#insert_size=300\n"
				+ "#insert_size_std_dev=30\n/data/a.fastq\n/data/b.fastq\n#LIBRARY_END\n";
		Files.writeString(root.resolve("home/u/data/p1.gprolib"), config);
		// The form's change loads the file through the UI's progress dialog, so the test sets the
		// value and loads the parsed configuration itself, as that load ends.
		job.setValue(DenovoseqVariableBag.INPUT_CONFIG_FILE, "/data/p1.gprolib");
		((IWithProjectConfig) job).setProjectConfig(ConfigUtils.parseConfigModelFile(root.resolve("home/u/data/p1.gprolib").toString()));
		List<String> lines = run(job, "/velvet", 2);
		String home = root.resolve("home/u").toString();
		assertTrue(lines.get(0).endsWith("\tSTART\t\tVELVETH\t" + home + "/data/p1.gprolib"), lines.toString());
		assertTrue(lines.get(2).endsWith("\tSTART\t\tVELVETG\t" + home + "/velvet"), lines.toString());
	}

	@Test
	void genePredictionOrfFinder() throws Exception {
		WorkflowJob job = tool("Gene Prediction", "ORF Finder");
		job.notifyVarValueChanged(OrfFinderJob.INPUT_FASTA_FILES, "/data/contigs.fa\n");
		// One step gives one START and one END line.
		List<String> lines = run(job, "/orfs", 1);
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.get(0).contains("\tSTART\t\tORF Finder\t"), lines.toString());
	}

	@Test
	void annotationImportsADatabaseOfTheServersList() throws Exception {
		WorkflowJob job = tool("Annotation", "Import reference BLAST databases");
		// Each option is an array whose index 1 holds the database name. The order is expected to
		// match nr, swissprot.
		List<String> names = ((SelectionListVariableDescriptor) job.getVariable(BlastImportDatabaseJob.DB_SELECTION)
				.getDescriptor()).getOptions().stream().map(o -> o[1]).collect(Collectors.toList());
		assertEquals(List.of("nr", "swissprot"), names);
		job.notifyVarValueChanged(BlastImportDatabaseJob.DB_SELECTION, "swissprot");
		List<String> lines = run(job, "/db", 1);
		assertTrue(lines.get(0).endsWith("\tSTART\t\tImporting Blast Database\tswissprot"), lines.toString());
		// An END line fills the field that a START line leaves empty; here it must be 0.
		assertTrue(lines.get(1).contains("\tEND\t0\tImporting Blast Database\t"), lines.toString());
	}
}
