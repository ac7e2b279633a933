/*
 * Writes a .gprolib project that holds one paired FASTQ library plus any extra blocks a test
 * passes, parses it, and gives the model to an assembly or scaffolding job before filling that
 * job. The tests then check the generated script for the per-library switches each tool builds, or
 * run it and compare the logged calls. Library paths stay as ${HOME}/r/... in the file, so they
 * expand only when bash runs the script.
 */
package com.calvetro.denovoseq.assembly;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.filled;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.workflow.WorkflowJob;

/**
 * Scripts of the DeNovo assembly tools with a loaded library configuration. SOAPdenovo2,
 * SOAPdenovo-Trans and GapCloser upload a config file through the session's FTP connection while
 * generating, so they need the running application and are not run here.
 */
class AssemblyScriptTest {

	@TempDir
	Path home;

	/**
	 * One paired-end library with insert size 300 and standard deviation 30; tests make more
	 * libraries from it by string replacement, for example FASTQ to BAM or 300 to 500.
	 */
	private static final String LIB = "#LIBRARY_START\n#input_format=FASTQ\n#read_type=SHORT\n"
			+ "#library_format=PAIR END SEPARATE\n#library_orientation=Forward/Reverse\n#insert_size=300\n"
			+ "#insert_size_std_dev=30\n${HOME}/r/s1_R1.fq\n${HOME}/r/s1_R2.fq\n#LIBRARY_END\n";

	/**
	 * Extra blocks are appended after LIB, so LIB is library 1 and each extra block takes the next
	 * number; the fixed file name means each call overwrites the previous project.
	 */
	private ConfigModel config(String... more) throws Exception {
		Path file = home.resolve("p1.gprolib");
		Files.writeString(file, "#project_name=p1\n\n" + LIB + String.join("", more));
		return ConfigUtils.parseConfigModelFile(file.toString());
	}

	/**
	 * Sets the parsed project on the job and then fills it; a job that does not implement
	 * IWithProjectConfig fails the cast with a ClassCastException.
	 */
	private <T extends WorkflowJob> T configured(T job, String... more) throws Exception {
		((IWithProjectConfig) job).setProjectConfig(config(more));
		return filled(job);
	}

	@Test
	void everyToolGivesValidBashThatDeclaresWhatItUses() throws Exception {
		List<WorkflowJob> jobs = Arrays.asList(new AssemblyOasesJob(), new AssemblyVelvetJob(), new AssemblyCanuJob(),
				new AssemblySpadesJob(), new ScaffoldingOperaLongReadsJob(), new ScaffoldingBESSTJob());
		for (WorkflowJob job : jobs) {
			// These scripts are checked but not run; the later tests run selected ones.
			String script = checked(configured(job).generateScript());
			assertTrue(job.isValid(), job.getFriendlyName());
		}
	}

	@Test
	void velvetBuildsOneChannelPerLibraryAndPassesTheInsertSizesToVelvetg() throws Exception {
		String script = configured(new AssemblyVelvetJob()).generateScript();
		// velveth gets one channel for the library: -shortPaired, the -fastq format, and -separate
		// because the two mates are in separate files.
		assertTrue(script.contains("\n/opt/gpro/velvet/velveth ${outputFolder} ${velvet_HashLength}  -shortPaired  -fastq  -separate"
				+ " ${HOME}/r/s1_R1.fq ${HOME}/r/s1_R2.fq\n"), script);
		// velvetg gets the insert size as written and the deviation as a decimal, so 30 becomes
		// 30.0.
		assertTrue(script.contains("\n/opt/gpro/velvet/velvetg ${outputFolder}  -ins_length 300 -ins_length_sd 30.0 \n"), script);
		// Replacing FASTQ with BAM and R1.fq with m.bam adds a BAM library after LIB, so its
		// channel is numbered -shortPaired2.
		script = configured(new AssemblyVelvetJob(), LIB.replace("FASTQ", "BAM").replace("R1.fq", "m.bam")).generateScript();
		assertTrue(script.contains("-shortPaired2  -bam  -separate ${HOME}/r/s1_m.bam"), script);
	}

	@Test
	void laterLibrariesGetTheirNumberInTheirChannelName() throws Exception {
		// Library 2 is LIB with s2_ files, and library 3 is a single-end FASTA reference.
		String[] more = { LIB.replace("s1_", "s2_"), "#LIBRARY_START\n#input_format=FASTA\n#read_type=REFERENCE\n"
				+ "#library_format=SINGLE END\n${HOME}/r/ref.fa\n#LIBRARY_END\n" };
		String velvet = configured(new AssemblyVelvetJob(), more).generateScript();
		// The reference is third in the file, so its channel is -reference3.
		assertTrue(velvet.contains(" ${HOME}/r/s2_R2.fq -reference3  -fasta ${HOME}/r/ref.fa\n"), velvet);
		String oases = configured(new AssemblyOasesJob(), more).generateScript();
		// Oases orders each library's switches as channel, -separate, then format, unlike velvet's
		// channel, format, -separate.
		assertTrue(oases.contains(" ${HOME}/r/s1_R2.fq -shortPaired2 -separate -fastq ${HOME}/r/s2_R1.fq ${HOME}/r/s2_R2.fq"
				+ " -reference3 -fasta ${HOME}/r/ref.fa\""), oases);
		// Three libraries are passed: LIB, a BAM copy, and a copy with 300 changed to 500; the
		// expected options hold the sizes 300 and 500, followed by their deviations.
		oases = configured(new AssemblyOasesJob(), LIB.replace("FASTQ", "BAM"), LIB.replace("300", "500")).generateScript();
		assertTrue(oases.contains("\"-ins_length 300 -ins_length2 500 -ins_length_sd 30.0 -ins_length2_sd 30.0 \""), oases);
	}

	@Test
	void oasesPassesTheFilledLibrariesThroughItsInternalSwitches() throws Exception {
		String script = configured(new AssemblyOasesJob()).generateScript();
		// The filled values reach the pipeline through numbered auto variables: opts takes auto_8,
		// and auto_9 holds the library switches that -d passes.
		assertTrue(script.contains("opts=\"${assemblyOases_auto_8}\""), script);
		assertTrue(script.contains("assemblyOases_auto_9=\" -shortPaired -separate -fastq ${HOME}/r/s1_R1.fq ${HOME}/r/s1_R2.fq\""));
		assertTrue(script.contains("oases_pipeline.py  --kmin=${assemblyOases_auto_1} --kmax=${assemblyOases_auto_2}  -d \"${assemblyOases_auto_9}\""
				+ " -p \"${opts}\" -o  ${outputFolder}/output"), script);
	}

	@Test
	void canuRunsOnceForEveryFileOfTheConfiguration() throws Exception {
		AssemblyCanuJob job = configured(new AssemblyCanuJob());
		for (com.calvetro.workflow.variables.JobVariable var : job.getVariables()) {
			// The genome-size variable is found by its command switch on each descriptor and set
			// to 4.7m.
			if ("genomeSize".equals(var.getDescriptor().getCommandParamater())) {
				var.setValue("4.7m");
			}
		}
		String calls = run(job.generateScript(), home, "canu");
		// Each file of the configuration gets its own run, named after the file's base name
		// without its extension and writing to a folder of that name under out.
		for (String name : new String[] { "s1_R1", "s1_R2" }) {
			assertTrue(calls.contains("canu genomeSize=4.7m -p " + name + " -pacbio-raw " + home + "/r/" + name + ".fq -d " + home
					+ "/out/" + name + "\n"), calls);
		}
	}

	@Test
	void operaNamesEachPairThenRunsOncePerPair() throws Exception {
		ScaffoldingOperaLongReadsJob job = configured(new ScaffoldingOperaLongReadsJob());
		// Two pairs, one per line, with the two files of a pair separated by a comma.
		job.setValue(ScaffoldingOperaLongReadsJob.INPUT_FASTQ_FILES, "/r/a_R1.fq,/r/a_R2.fq\n/r/lib_x.fq,/r/other.fq\n");
		String calls = run(job.generateScript(), home, "OPERA-long-read.pl");
		String common = "OPERA-long-read.pl --contig-file " + home + "/data/in.fa --kmer 1 --opera " + home + "/bin/bin --blasr "
				+ home + "/bin/blasr --illumina-read1 " + home + "/r/";
		// a_R1 and a_R2 give the prefix a; lib_x.fq and other.fq give lib_x_other, the two base
		// names joined.
		assertTrue(calls.contains(common + "a_R1.fq --illumina-read2 " + home + "/r/a_R2.fq --output-directory " + home
				+ "/out --output-prefix a\n"), calls);
		assertTrue(calls.contains(common + "lib_x.fq --illumina-read2 " + home + "/r/other.fq --output-directory " + home
				+ "/out --output-prefix lib_x_other\n"), calls);
	}

	@Test
	void besstGetsEachLibraryListOnceAfterItsSwitch() throws Exception {
		ScaffoldingBESSTJob job = configured(new ScaffoldingBESSTJob());
		job.setValue(ScaffoldingBESSTJob.INPUT_BAM_FILES, "/m/l1.bam\n/m/l2.bam\n");
		// Per-library values are given one per line, matching the two BAM files in order.
		job.setValueByCMDSwitch("-m", "300\n500");
		job.setValueByCMDSwitch("-s", "30.0\n50.0");
		job.setValueByCMDSwitch("--orientation", "fr\nrf");
		// -r is set to empty and is missing from the expected call, while each other list follows
		// its switch once, with values separated by spaces in input order.
		job.setValueByCMDSwitch("-r", "");
		String calls = run(job.generateScript(), home, "runBESST");
		assertEquals("runBESST -o " + home + "/out -c " + home + "/data/in.fa -f " + home + "/m/l1.bam " + home + "/m/l2.bam"
				+ " --orientation fr rf -m 300 500 -s 30.0 50.0\n", calls);
	}
}
