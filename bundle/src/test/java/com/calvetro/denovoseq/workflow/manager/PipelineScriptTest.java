package com.calvetro.denovoseq.workflow.manager;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.Activator;
import com.calvetro.denovoseq.annotation.BlastQueryJob;
import com.calvetro.denovoseq.jobs.AssemblyStartJob;
import com.calvetro.stub.server.ProcessingServer;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.variables.JobVariable;

/** The scripts of pipelines, made from their templates as the pipelines view makes them. */
class PipelineScriptTest {

	@TempDir
	Path home;

	private static SimpleWorkflowConfiguration configuration(String templateId) {
		WorkflowManager manager = PipelineCatalogTest.manager();
		return (SimpleWorkflowConfiguration) manager.createConfiguration(manager.getWorkflowCatalog().getTemplate(templateId));
	}

	@Test
	void tasksRunInOrderEachMappedInputReadingTheMappedOutput() throws Exception {
		SimpleWorkflowConfiguration configuration = configuration("102000000");
		Workflow workflow = configuration.getWorkflow();
		workflow.setUserManager(new UserManager("u", "p", null));
		WorkflowJob starter = configuration.getStarter();
		starter.setValue(BlastQueryJob.INPUT_FASTA_FILES, "/q/a.fa\n/q/b.fa\n");
		starter.setValue(BlastQueryJob.DB_SELECTION_CONTROL, "/db");
		// what "Select BD" stores in the parent workflow
		workflow.getJobById(BlastQueryJob.JOB_ID).setValue(BlastQueryJob.DB_SELECTION, "/db/nr");
		workflow.getJobById("retrieve_sequences").setValue("SEQ_DB_VAR", "/db/nr.fa");
		for (JobVariable var : workflow.getJobById("process_result").getVariables()) {
			if (var.getDescriptor().getVariableName().equals("Decimal separator")) {
				var.setValue(""); // the user picks "Dot", whose value is empty
			}
		}
		starter.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, "/run");
		configuration.fillOutputFolders();
		assertTrue(workflow.isValid());

		String script = checked(workflow.generateScript());
		int blast = script.indexOf("(blast_search)\n");
		int parse = script.indexOf("(process_result)\n");
		int retrieve = script.indexOf("(retrieve_sequences)\n");
		assertTrue(script.indexOf("(BlAST_Query_Pipeline)\n") < blast && blast < parse && parse < retrieve, script);
		assertTrue(script.contains("blast_search_INPUT_FILES=(\"${BlAST_Query_Pipeline_INPUT_FILES[@]}\")\n"), script);
		assertTrue(script.contains("process_result_INPUT_FILES=\"${blast_search_JOB_OUTPUT_FOLDER}\"\n"), script);
		assertTrue(script.contains("retrieve_sequences_INPUT_REPORTS_FILES=(\"${process_result_OUTPUT_REPORTS_FILES[@]}\")\n"), script);

		// at run time each task finds what the task before it wrote into its own folder
		String calls = run(script, home, "php", "ParseBlastXml.php", "merge_csv.php", "process_multi_hsp_csv.php",
				"extractSequencesFastaDatabase", "reverseFrame");
		String blastOut = home + "/run/1_blast_search/";
		String parseOut = home + "/run/2_process_result/";
		assertTrue(calls.contains("ParseBlastXml.php -i " + blastOut + "a_nr/ -o " + parseOut + "report_a_nr.csv"), calls);
		assertTrue(calls.contains("ParseBlastXml.php -i " + blastOut + "b_nr/ -o " + parseOut + "report_b_nr.csv"), calls);
		assertTrue(calls.startsWith("php "), calls);
		assertTrue(calls.contains("\nextractSequencesFastaDatabase -c " + parseOut + "report_merged_raw.csv -o " + home
				+ "/run/3_retrieve_sequences/report_merged_raw_matching_sequences.fa"), calls);
	}

	@Test
	void besstScaffoldsWithTheBamsBwaMappedToTheContigs() throws Exception {
		SimpleWorkflowConfiguration configuration = configuration("103000000");
		WorkflowJob starter = configuration.getStarter();
		// what the starter takes from a loaded library configuration
		starter.setValue("INPUT_FILES", "/r/a_1.fq,/r/a_2.fq\n");
		starter.setValue("INPUT_CONTIG_FILE", "/asm/contigs.fa");
		starter.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, "/run");
		configuration.fillOutputFolders();
		String calls = run(checked(configuration.getWorkflow().generateScript()), home, "bwa", "samtools", "runBESST");
		String bam = home + "/run/1_bwa/a_1.bam";
		String index = home + "/run/1_bwa/db";
		assertTrue(calls.startsWith("bwa index -p " + index + " " + home + "/asm/contigs.fa\n"), calls);
		// bwa mem and samtools sort run in one pipe, so their lines come in either order
		assertTrue(calls.contains("\nbwa mem " + index + " " + home + "/r/a_1.fq " + home + "/r/a_2.fq\n"), calls);
		assertTrue(calls.contains("\nsamtools sort -o " + bam + " -\n"), calls);
		assertTrue(calls.contains("\nsamtools index " + bam + "\nrunBESST -o " + home + "/run/2_ScaffoldingBESST -c " + home
				+ "/asm/contigs.fa"), calls);
		assertTrue(calls.contains(" -f " + bam), calls);
	}

	/**
	 * Trimmomatic, FASTQC, Velvet on a PE library. The starter's drop of the configuration loads it
	 * in the browser session and uploads the rewritten copy through the running program, so the
	 * test gives the values and the configuration the starter leaves: the library's pair named as
	 * the trimmomatic job's outputs.
	 */
	@Test
	void trimmomaticVelvetPipelineAssemblesTheTrimmedPairOfTheLibrary() throws Exception {
		SimpleWorkflowConfiguration configuration = configuration("107010001");
		Workflow workflow = configuration.getWorkflow();
		JobVariable trimmed = workflow.getJobById("trimmomatic").getVariable("OUTPUT_FILES");
		Path config = Files.writeString(home.resolve("post_p1.gprolib"), "#project_name=post_p1\n#LIBRARY_START\n"
				+ "#input_format=FASTQ\n#read_type=SHORT\n#library_format=PAIR END SEPARATE\n"
				+ "#library_orientation=Forward/Reverse\n#insert_size=300\n#insert_size_std_dev=30\n"
				+ trimmed.$("0,0") + "\n" + trimmed.$("1,0") + "\n#LIBRARY_END\n");
		WorkflowJob starter = configuration.getStarter();
		starter.setValue(AssemblyStartJob.INPUT_FILES, "/reads/s1_R1.fq,/reads/s1_R2.fq\n");
		starter.setValue(AssemblyStartJob.OUTPUT_CONFIG_FILE, "/post_p1.gprolib");
		starter.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, "/out");
		configuration.fillOutputFolders();
		((IWithProjectConfig) workflow.getJobById("velvet")).setProjectConfig(ConfigUtils.parseConfigModelFile(config.toString()));
		String calls = run(checked(workflow.generateScript()), home, "trimmomatic", "fastqc", "velveth", "velvetg");
		String out = home + "/out/1_trimmomatic/";
		assertTrue(calls.startsWith("trimmomatic PE " + home + "/reads/s1_R1.fq " + home + "/reads/s1_R2.fq " + out), calls);
		assertTrue(calls.contains("\nvelveth " + home + "/out/3_velvet 21 -shortPaired -fastq -separate " + out
				+ "s1_R1_trimmed.fastq " + out + "s1_R2_trimmed.fastq\n"), calls);
	}

	/** Gives the program's Activator the test's running framework, where its own bundle would stand. */
	public static class RunningBundle implements FrameworkUtilHelper {
		static Bundle bundle;

		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			return Optional.ofNullable(bundle).filter(running -> classFromBundle == Activator.class);
		}
	}

	/**
	 * PRINSEQ, FASTQC, Velvet on a PE library without an orientation line. The starter's drop loads
	 * the configuration through the UI's progress dialog, so the test sets what that load leaves and
	 * goes on as the drop does; the rewritten configuration is uploaded through the workbench's
	 * context to the processing-server stand-in, and Velvet's load reads it back from there.
	 */
	@Test
	void assemblyStarterFillsThePairOfALibraryWithoutOrientation(@TempDir Path root) throws Exception {
		Files.writeString(root.resolve("users.properties"), "u=p\n");
		ProcessingServer server = ProcessingServer.start(root, 0, 0, 0);
		RemoteServerInfo info = new RemoteServerInfo("127.0.0.1", "127.0.0.1");
		info.setFtpPort(server.getFtpPort());
		UserManager user = new UserManager("u", "p", info);
		assertTrue(user.connect());
		IEclipseContext context = EclipseContextFactory.create();
		context.set(UserManager.class, user);
		ClassLoader loader = Thread.currentThread().getContextClassLoader(); // the framework sets its own
		Framework osgi = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, root.resolve("osgi").toString()));
		osgi.start();
		// the workbench is its own application, whose context holds the signed-in user
		osgi.getBundleContext().registerService(IWorkbench.class, (IWorkbench) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbench.class, MApplication.class },
				(proxy, method, args) -> method.getName().equals("getApplication") ? proxy : context), null);
		RunningBundle.bundle = osgi;
		try {
			Path config = Files.writeString(root.resolve("noorient.gprolib"), "#project_name=noorient\n#LIBRARY_START\n"
					+ "#input_format=FASTQ\n#read_type=SHORT\n#library_format=PAIR END SEPARATE\n#insert_size=250\n"
					+ "#insert_size_std_dev=25\n/reads/s1_R1.fq\n/reads/s1_R2.fq\n#LIBRARY_END\n");
			SimpleWorkflowConfiguration configuration = configuration("107000001");
			Workflow workflow = configuration.getWorkflow();
			AssemblyStartJob starter = (AssemblyStartJob) configuration.getStarter();
			starter.setValue("INPUT_CONFIG_FILE", "/reads/noorient.gprolib");
			starter.setProjectConfig(ConfigUtils.parseConfigModelFile(config.toString()));
			Method fillInputs = AssemblyStartJob.class.getDeclaredMethod("fillInputs");
			fillInputs.setAccessible(true);
			fillInputs.invoke(starter);
			assertEquals("/reads/s1_R1.fq,/reads/s1_R2.fq\n", starter.getValue(AssemblyStartJob.INPUT_FILES));
			starter.setValue(WorkflowJob.JOB_OUTPUT_FOLDER, "/out");
			configuration.fillOutputFolders();
			((IWithProjectConfig) workflow.getJobById("velvet"))
					.setProjectConfig(ConfigUtils.parseConfigModelFile(root.resolve("home/u/post_noorient.gprolib").toString()));
			String calls = run(checked(workflow.generateScript()), home, "prinseq-lite.pl", "fastqc", "velveth", "velvetg");
			String out = home + "/out/1_PRINSEQ/s1_R1_prinseq_";
			assertTrue(calls.contains("\nvelveth " + home + "/out/3_velvet 21 -shortPaired -fastq -separate " + out + "1.fastq "
					+ out + "2.fastq\n"), calls);
		} finally {
			RunningBundle.bundle = null;
			Thread.currentThread().setContextClassLoader(loader);
			osgi.stop();
			osgi.waitForStop(0);
			server.stop();
		}
	}
}
