/*
 * Fills each gene-prediction job, generates its bash, and then either reads the text or runs it
 * with ScriptCheck.run and compares the returned log of calls to the named tools. The stub helper
 * puts an executable under home/bin so a test can feed fixed output into the steps that read it,
 * such as an AUGUSTUS intron line or a samtools count. Other tests change one variable through
 * notifyVarValueChanged, then check which inputs are enabled and whether the job validates.
 */
package com.calvetro.denovoseq.prediction;

import static com.calvetro.workflow.ScriptCheck.checked;
import static com.calvetro.workflow.ScriptCheck.filled;
import static com.calvetro.workflow.ScriptCheck.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

/** Scripts, rules and validation of the Gene Prediction tools (ORF finder and AUGUSTUS). */
class PredictionScriptTest {

	@TempDir
	Path home;

	@Test
	void everyToolGivesValidBashThatDeclaresWhatItUses() {
		List<WorkflowJob> jobs = Arrays.asList(new OrfFinderJob(), new ImportAugustusConfigJob(), new AugustusJob(),
				new AugustusHintsRnaseqBlatJob(), new AugustusHintsRnaseqGsnapJob(), new AugustusHintsRnaseqTophatJob(),
				new AugustusHintsRnaseqPacbioJob(), new AugustusHintsProteinJob(), new AugustusHintsEstJob(),
				new AugustusTrainingJob(), new AugustusPredictionJob(), new AugustusHintsJob(), new Bam2HitsJob(),
				new FilterBamJob(), new Intron2ExexJob(), new Wig2HintsJob());
		for (WorkflowJob job : jobs) {
			// These are only checked; the tests below run selected branches.
			checked(filled(job).generateScript());
			assertTrue(job.isValid(), job.getFriendlyName());
		}
	}

	@Test
	void speciesComeFromTheBundledAugustusList() {
		List<String[]> species = ((SelectionListVariableDescriptor) new AugustusJob().getVariable(AugustusJob.INPUT_SPECIES)
				.getDescriptor()).getOptions();
		// The first option must be Homo sapiens with human, and the bundled list must hold more
		// than 50 species.
		assertEquals(Arrays.asList("Homo sapiens", "human"), Arrays.asList(species.get(0)[0], species.get(0)[1]));
		assertTrue(species.size() > 50);
	}

	@Test
	void augustusRunsOncePerGenomeWithTheChosenSpecies() throws Exception {
		AugustusJob job = filled(new AugustusJob());
		job.setValue(AugustusJob.INPUT_SPECIES, "fly");
		for (JobVariable var : job.getVariables()) {
			String flag = var.getDescriptor().getCommandParamater();
			// Each variable is matched by its command switch: --gff3 is set to true, --UTR to
			// false, and every other variable keeps its value; the calls show true and false
			// written as on and off.
			var.setValue("--gff3".equals(flag) ? "true" : "--UTR".equals(flag) ? "false" : var.getValue());
		}
		String calls = run(job.generateScript(), home, "augustus");
		assertTrue(calls.contains("augustus --species=fly --gff3=on --UTR=off " + home + "/data/a.fa\n"), calls);
		assertTrue(calls.contains("augustus --species=fly --gff3=on --UTR=off " + home + "/data/b.fa\n"), calls);
		// Each genome gets its own GTF named after its base name, so a.fa gives a.gtf.
		assertTrue(Files.exists(home.resolve("out/a.gtf")) && Files.exists(home.resolve("out/b.gtf")));
	}

	@Test
	void predictionRunsEveryGeneratedShellInTheBackgroundBeforeCollecting() throws Exception {
		AugustusPredictionJob job = filled(new AugustusPredictionJob());
		// The shells folder is created ahead of the run, holding two scripts that each log their
		// own name.
		Path shells = Files.createDirectories(home.resolve("out/autoAugPred_abinitio/shells"));
		for (String name : new String[] { "aug1", "aug2" }) {
			Files.writeString(shells.resolve(name), "echo \"shell " + name + "\" >> \"$HOME/calls.log\"\n");
		}
		String calls = run(job.generateScript(), home, "autoAugPred.pl");
		String options = " --genome " + home + "/data/in.fa --species=human --strand=both --genemodel=partial"
				+ " --singlestrand=false --alternatives-from-evidence=false --alternatives-from-sampling=false --sample=100"
				+ " --minmeanexonintronprob=0.1 --maxtracks=-1 --gff3=on --noInFrameStop=false --uniqueGeneId=false"
				+ " --workingdir=" + home + "/out\n";
		// The first logged call is the plain pass and the last is the --useexisting pass, both
		// with the same options, so the shells run between the two passes.
		assertTrue(calls.startsWith("autoAugPred.pl" + options), calls);
		assertTrue(calls.endsWith("autoAugPred.pl --useexisting" + options), calls);
		assertTrue(calls.contains("shell aug1\n") && calls.contains("shell aug2\n"), calls);
		// Tracking must hold an END with status 0 for aug2, under an id of 1_aug2_ followed by
		// digits and underscores; (?s) lets .* match across newlines.
		assertTrue(Files.readString(home.resolve("out/.tracking")).matches("(?s).*\t1_aug2_[0-9_]+\tEND\t0\taugustus\t.*"));
	}

	@Test
	void hintsOptionGroupsReachTheirOwnCommands() {
		String script = filled(new AugustusHintsRnaseqBlatJob()).generateScript();
		// Each option group must reach its own command: the blat2hints options, the filterPSL
		// options, the pslMap flank, and the spliced filter.
		assertTrue(script.contains("blat2hints.pl --priority=4 --maxgaplen=14 --minintronlen=41 --maxintronlen=350000 --maxQgaplen=5"
				+ " --ep_cutoff=10 --source E --intronsonly --maxcoverage=2000 --coloffset=0 --score 0 --maxgenelen=400000  --in="));
		assertTrue(script.contains("filterPSL.pl --uniq  --minId=20 --minCover=80 --uniq --uniqthresh=0.96 --maxintronlen=500000  > "));
		assertTrue(script.contains("--map=${outputFolder}/map.psl --flank=75 \n"));
		assertTrue(script.contains("--out=${outputFolder}/spliced.psl  --filterunspliced --minmatch=60 \n"));
		// With the filled values, all six frames are on, and minlen is passed through its prefixed
		// variable.
		assertTrue(filled(new OrfFinderJob()).generateScript().contains("OrfFinder.jar  -frame1plus=true -frame2plus=true"
				+ " -frame3plus=true -frame1minus=true -frame2minus=true -frame3minus=true -minlen=${orffinder_minlen}"
				+ " -exportfragments=true  -input"));
	}

	@Test
	void pairEndFlagEnablesTheSecondFastqAndItsValidation() {
		AugustusHintsRnaseqBlatJob job = filled(new AugustusHintsRnaseqBlatJob());
		String pair = AugustusHintsRnaseqBlatJob.INPUT_FASTQ_PAIR;
		// With paired-end off, an empty second file leaves the job valid because that input is
		// disabled.
		job.setValue("INPUT_FASTQ_FILE2", "");
		assertFalse(job.getVariable("INPUT_FASTQ_FILE2").isEnabled());
		assertTrue(job.isValid());
		// Turning paired-end on enables the second file, so its empty value now fails validation
		// with a message.
		job.notifyVarValueChanged(pair, "true");
		assertTrue(job.getVariable("INPUT_FASTQ_FILE2").isEnabled() && job.getVariable("INPUT_FASTQ_FILE1").isEnabled());
		assertFalse(job.isValid());
		assertNotNull(job.getVariable("INPUT_FASTQ_FILE2").getErrMsg());
		job.notifyVarValueChanged(pair, "false");
		assertTrue(job.getVariable("INPUT_FASTQ_FILE1").isEnabled() && !job.getVariable("INPUT_FASTQ_FILE2").isEnabled());
		// With paired-end off again, an empty genome still makes the job invalid.
		job.setValue(AugustusHintsRnaseqBlatJob.INPUT_GENOME, "");
		assertFalse(job.isValid());
	}

	@Test
	void hintsMethodEnablesOnlyTheInputsOfTheChosenMethod() {
		AugustusHintsJob job = new AugustusHintsJob();
		// The job is not filled because only the enabled states are checked; choosing ESTs enables
		// the EST files and disables the protein files.
		job.notifyVarValueChanged(AugustusHintsJob.INPUT_HINTS_METHOD, AugustusHintsJob.OPTION_HINTS_METHOD_ESTs);
		assertTrue(job.getVariable(AugustusHintsJob.INPUT_EST_FILES).isEnabled());
		assertFalse(job.getVariable(AugustusHintsJob.INPUT_PROTEIN_FILES).isEnabled());
		// Choosing proteins enables the protein files and the aligner, and disables both the EST
		// files and the FASTQ mapper.
		job.notifyVarValueChanged(AugustusHintsJob.INPUT_HINTS_METHOD, AugustusHintsJob.OPTION_HINTS_METHOD_PROTEINS);
		assertTrue(job.getVariable(AugustusHintsJob.INPUT_PROTEIN_FILES).isEnabled()
				&& job.getVariable(AugustusHintsJob.INPUT_PROTEIN_ALIGNER).isEnabled());
		assertFalse(job.getVariable(AugustusHintsJob.INPUT_EST_FILES).isEnabled());
		assertFalse(job.getVariable(AugustusHintsJob.INPUT_FASTQ_MAPPER).isEnabled());
	}

	@Test
	void blatHintsJobsAlignBothMatesAndReadTheirOwnIntermediateFiles() throws Exception {
		Files.createDirectories(home.resolve("data"));
		// Each mate holds one record header, so the joined reads file shows the order: mate 1,
		// then mate 2.
		Files.writeString(home.resolve("data/r1.fq"), "@a/1\n");
		Files.writeString(home.resolve("data/r2.fq"), "@a/2\n");
		// The augustus stub prints one intron line from 100 to 200, which must come out in
		// introns.lst as chr1:100-200.
		stub("augustus", "printf 'chr1\\tAUGUSTUS\\tintron\\t100\\t200\\n'");
		String out = home + "/out/";
		for (WorkflowJob job : Arrays.asList(new AugustusHintsRnaseqBlatJob(), new AugustusHintsProteinJob(), new AugustusHintsEstJob())) {
			// filled returns the job, so the first mate is set on the filled job in the same
			// statement.
			filled(job).setValue("INPUT_FASTQ_FILE1", "/data/r1.fq");
			job.notifyVarValueChanged("INPUT_FASTQ_PAIR", "true");
			job.setValue("INPUT_FASTQ_FILE2", "/data/r2.fq");
			String calls = run(job.generateScript(), home, "blat", "aln2wig");
			assertEquals("@a/1\n@a/2\n", Files.readString(home.resolve("out/reads.fastq")));
			assertTrue(calls.contains(" " + out + "reads.fastq " + out + "output.psl\n")
					&& calls.contains("exex.fa " + out + "reads.fastq " + out + "exex.blat.psl\n"), calls);
			assertTrue(calls.contains("aln2wig -f " + out + "remap.fs.psl\n"), calls);
			assertEquals("chr1:100-200\n", Files.readString(home.resolve("out/introns.lst")));
			// The call log is deleted after each job, so the next job's assertions see only its
			// own calls.
			Files.delete(home.resolve("calls.log"));
		}
	}

	@Test
	void hintsJobRunsOnlyTheChosenMethodWithEachMapper() throws Exception {
		// Each mapper option is paired with call text that only its branch produces.
		String[][] mappers = { { "BLAT", "blat -noHead" }, { "GSNAP", "gsnap " }, { "TOPHAT/BOWTIE", "tophat " }, { "PacBio", "gmap -D" } };
		for (String[] mapper : mappers) {
			AugustusHintsJob job = filled(new AugustusHintsJob());
			job.setValue(AugustusHintsJob.INPUT_FASTQ_MAPPER, mapper[0]);
			// Each mapper gets its own home, named from the first four letters of the option:
			// BLAT, GSNA, TOPH, PacB.
			Path dir = home.resolve(mapper[0].substring(0, 4));
			String calls = run(job.generateScript(), dir, "blat", "gsnap", "tophat", "gmap", "startAlign.pl", "pslCDnaFilter");
			// Only the chosen mapper's call appears; startAlign.pl and pslCDnaFilter are not
			// called, and no repeats.gff is written.
			assertTrue(calls.contains(mapper[1]) && !calls.contains("startAlign.pl") && !calls.contains("pslCDnaFilter"), calls);
			assertFalse(Files.exists(dir.resolve("out/repeats.gff")));
		}
	}

	@Test
	void hintsJobMapsBothMatesWithEachMapper() throws Exception {
		// %s takes the run's home: BLAT reads the joined reads.fastq, TOPHAT/BOWTIE gets both
		// rnaseq files, and PacBio gets the second mate directly.
		String[][] mappers = { { "BLAT", "/data/in.fa %s/out/reads.fastq " }, { "TOPHAT/BOWTIE", "/out/rnaseq.fastq %s/out/rnaseq2.fastq\n" },
				{ "PacBio", "/data/in.fa %s/data/r2.fq --min-intronlength" } };
		for (String[] mapper : mappers) {
			AugustusHintsJob job = filled(new AugustusHintsJob());
			job.setValue(AugustusHintsJob.INPUT_FASTQ_MAPPER, mapper[0]);
			job.setValue(AugustusHintsJob.INPUT_FASTQ_PAIR, "true");
			job.setValue(AugustusHintsJob.INPUT_FASTQ_FILE2, "/data/r2.fq");
			Path dir = home.resolve(mapper[0].substring(0, 4));
			String calls = run(job.generateScript(), dir, "blat", "tophat", "gmap");
			assertTrue(calls.contains(String.format(mapper[1], dir)), calls);
		}
	}

	@Test
	void tophatMapsBothMatesAndPredictsAgainWithTheJunctionHints() throws Exception {
		// The samtools stub logs its arguments and prints 3, which the script reads as the count
		// before the second pass.
		stub("samtools", "echo \"samtools $*\" >> \"$HOME/calls.log\"; echo 3");
		AugustusHintsRnaseqTophatJob job = filled(new AugustusHintsRnaseqTophatJob());
		job.notifyVarValueChanged(AugustusHintsRnaseqTophatJob.INPUT_FASTQ_PAIR, "true");
		String calls = run(job.generateScript(), home, "tophat", "bowtie2", "augustus", "intron2exex.pl");
		String out = home + "/out/";
		// Both mates go to tophat as two files and to bowtie2 as one comma-joined -U list; a later
		// augustus run reads hints.2.gff.
		assertTrue(calls.contains("genome_database " + out + "rnaseq.fastq " + out + "rnaseq2.fastq\n"), calls);
		assertTrue(calls.contains("-U " + out + "rnaseq.fastq," + out + "rnaseq2.fastq -S"), calls);
		assertTrue(calls.contains("--map=" + out + "map.psl --flank=75\n"), calls);
		assertTrue(calls.contains("--hintsfile=" + out + "hints.2.gff"), calls);
	}

	@Test
	void gsnapAndPacbioStepsGiveSamtoolsAndWig2hintsTheirOwnArguments() throws Exception {
		String gsnap = filled(new AugustusHintsRnaseqGsnapJob()).generateScript();
		// Sort, merge and wig2hints each get their own option group, and no view options appear in
		// the sort command.
		assertTrue(gsnap.contains("samtools  sort -o  ${outputFolder}/${tmpName}.fs.bam  ${outputFolder}/${tmpName}.f.bam\n"));
		assertTrue(gsnap.contains("wig2hints.pl  --width=10 ") && gsnap.contains(" --prune=0.1 ") && !gsnap.contains("view  sort"));
		assertTrue(gsnap.contains("samtools  merge  ${outputFolder}/join_bams.bam  ${outputFolder}/${tmpName}.2.global.h.bam "));
		// The gmap stub prints two lines, with 150 and 99 in the first column; only the 150 line
		// may reach blat2hints, whose stub copies its input into the log.
		stub("gmap", "echo \"gmap $*\" >> \"$HOME/calls.log\"; printf '150\\tx\\n99\\ty\\n'");
		stub("blat2hints.pl", "cat >> \"$HOME/calls.log\"");
		AugustusHintsRnaseqPacbioJob job = filled(new AugustusHintsRnaseqPacbioJob());
		job.notifyVarValueChanged(AugustusHintsRnaseqPacbioJob.INPUT_FASTQ_PAIR, "true");
		job.setValue(AugustusHintsRnaseqPacbioJob.INPUT_FASTQ_FILE2, "/data/r2.fq");
		String calls = run(job.generateScript(), home, "samtools");
		// The second mate reaches gmap right after the genome.
		assertTrue(calls.contains("index " + home + "/data/in.fa " + home + "/data/r2.fq --min-intronlength"), calls);
		assertTrue(calls.contains("\n150\tx\n") && !calls.contains("99\ty"), calls);
		assertTrue(calls.contains("samtools sort -o " + home + "/out/reads.ss.bam " + home + "/out/reads.s.bam\n"), calls);
	}

	@Test
	void hintsJobBlatBranchFiltersRemapsAndTakesPredictedIntrons() throws Exception {
		// The stub's intron from 5 to 9 must come out in introns.lst as chr1:5-9.
		stub("augustus", "printf 'chr1\\tAUGUSTUS\\tintron\\t5\\t9\\n'");
		String calls = run(filled(new AugustusHintsJob()).generateScript(), home, "blat", "filterPSL.pl", "pslMap.pl", "blat2hints.pl", "aln2wig");
		assertTrue(Files.exists(home.resolve("out/output.f.psl")), calls);
		assertTrue(calls.contains("pslMap.pl --filterunspliced"), calls);
		assertTrue(calls.contains("blat2hints.pl --intronsonly --in=" + home + "/out/remap.fs.psl "), calls);
		assertTrue(calls.contains("aln2wig -f " + home + "/out/remap.fs.psl\n"), calls);
		assertTrue(Files.readString(home.resolve("out/aug.introns.gff")).contains("intron"));
		assertTrue(Files.readString(home.resolve("out/introns.lst")).contains("chr1:5-9\n"));
	}

	@Test
	void hintsJobGsnapBranchWritesEachFileOnce() throws Exception {
		AugustusHintsJob job = filled(new AugustusHintsJob());
		job.setValue(AugustusHintsJob.INPUT_FASTQ_MAPPER, AugustusHintsJob.OPTION_MAPPER_GSNAP);
		Path single = home.resolve("single");
		// A single-end run in its own home comes first and checks the genome index call.
		String calls = run(job.generateScript(), single, "gsnap");
		assertTrue(calls.contains("genoma_index " + single + "/data/in.fa\n"), calls);
		// Paired-end is turned on for the second run, which adds the sort, merge and filterBam
		// steps on the joined BAM.
		job.setValue(AugustusHintsJob.INPUT_FASTQ_PAIR, "true");
		stub("augustus", "printf 'chr1\\tAUGUSTUS\\tintron\\t5\\t9\\n'");
		calls = run(job.generateScript(), home, "samtools", "filterBam");
		String out = home + "/out/";
		assertTrue(calls.contains("samtools sort -o " + out + "reads.fs.bam " + out + "reads.f.bam\n"), calls);
		assertTrue(calls.contains("samtools merge " + out + "join_bams.bam " + out + "reads.2.global.h.bam"), calls);
		assertTrue(calls.contains("--in " + out + "join_bams.s.bam --out " + out + "join_bams.sf.bam\n"), calls);
		assertTrue(Files.readString(home.resolve("out/introns.lst")).contains("chr1:5-9\n"));
	}

	@Test
	void hintsJobTophatBranchCountsJunctionReadsForTheSecondPass() throws Exception {
		AugustusHintsJob job = filled(new AugustusHintsJob());
		job.setValue(AugustusHintsJob.INPUT_FASTQ_MAPPER, AugustusHintsJob.OPTION_MAPPER_TOPHAT_BOWTIE);
		// This stub prints 3 only when -c is among its arguments, so only the counting call
		// returns a number; with that count, augustus is called again with hints.2.gff.
		stub("samtools", "[[ \" $* \" == *\" -c \"* ]] && echo 3");
		String calls = run(job.generateScript(), home, "augustus");
		assertTrue(calls.contains("--hintsfile=" + home + "/out/hints.2.gff"), calls);
	}

	/** A tool in home/bin that prints instead of logging its call. */
	private void stub(String tool, String body) throws Exception {
		Path file = Files.createDirectories(home.resolve("bin")).resolve(tool);
		Files.writeString(file, "#!/bin/bash\n" + body + "\n");
		// Setting the executable bit lets the script run the stub by name from home/bin.
		file.toFile().setExecutable(true);
	}
}
