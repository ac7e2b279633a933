/*
 * Wraps the AUGUSTUS gene predictor as a workflow job by overriding the ISWFJob hooks.
 * createInputs and createOptions register variable descriptors on the inherited jobDesc: a
 * required list of FASTA files, a required species choice filled from a tab-separated job
 * resource, and a set of optional flags, each with a command parameter and an "=" separator.
 * generateCommand reads the file list back by its key and hands BashHelper a per-file command
 * template that runs augustus once per input and sends its output to a .gtf file in the output
 * folder.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

import java.util.List;

public class AugustusJob extends ISWFJob {

	/**
	 * JOB_ID is used three ways: as the folder key for loadJobResource, as the executable name at
	 * the start of the command template, and as the last argument to BatcherParallelSingleton.
	 */
	public final static String JOB_ID = "augustus";
	public final static String JOB_NAME = "augustus";

	// Inputs
	public static final String INPUT_FASTA_FILES = "INPUT_FILES";
	/**
	 * The species value chosen here reaches augustus through the "--species" parameter set in
	 * createInputs.
	 */
	public static final String INPUT_SPECIES = "INPUT_SPECIES";

	public AugustusJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc(
				"AUGUSTUS: AUGUSTUS is a program that predicts genes in eukaryotic genomic sequences based on Hidden Markov Models (HMMs).");
	}

	@Override
	protected void createInputs() {
		// One local is reused for both descriptors; reassigning it does not affect a descriptor
		// already passed to addVariable.
		VariableDescriptor inputVar;

		// createDescriptorFor returns the base VariableDescriptor type, so the same call with
		// VariableType.SelectionList must yield a SelectionListVariableDescriptor for the cast on
		// the species descriptor to succeed.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILES, VariableType.Files, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input query FASTA files");
		inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableType.SelectionList, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Select Species");
		inputVar.setHelpMsg("Choose species from the avialable one in augustus");
		// Options are filled in before the descriptor is added to jobDesc.
		loadSupportedSpecies((SelectionListVariableDescriptor) inputVar);
		inputVar.setCommandParamater("--species");
		inputVar.setCommandParamaterSep("=");
		jobDesc.addVariable(inputVar);
	}

	/**
	 * Each line of the "species" resource that does not start with "#" becomes one option: the
	 * first tab-separated column is the value passed to augustus, the second is the label, and the
	 * description is the label plus " Species". For example, "human\tHomo sapiens" yields label
	 * "Homo sapiens", value "human" and description "Homo sapiens Species". A line with no tab,
	 * including a blank line, has no terms[1] and throws ArrayIndexOutOfBoundsException. Columns
	 * after the second are ignored.
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor var) {
		List<String> text = loadJobResource(JOB_ID, "species");
		String[] terms;
		String value;
		for (String line : text) {
			if (line.startsWith("#"))
				continue;
			terms = line.split("\t");
			value = terms[0];
			var.addOptionValue(terms[1], value, terms[1] + " Species");
		}
	}

	/**
	 * No output descriptors are registered; where results go is set only by ${outputFolder} in the
	 * command template.
	 */
	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		// One local per descriptor subclass, each reused for several options; a descriptor is
		// always added to jobDesc before its local is overwritten.
		SelectionListVariableDescriptor optionalVarSelection;
		CheckedVariableDescriptor optionalVarChecked;
		FileVariableDescriptor optionalVarFile;
		FolderVariableDescriptor optionalVarFolder;
		IntVariableDescriptor optionalVarInt;
		DoubleVariableDescriptor optionalVarDouble;

		// possible values both,forward,backward
		optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionalVarSelection.setVariableName("strand");
		optionalVarSelection.addOptionValue("both");
		optionalVarSelection.addOptionValue("forward");
		optionalVarSelection.addOptionValue("backward");
		optionalVarSelection.setCommandParamater("--strand");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);

		// Labels and values differ where the label has spaces: "at least one" is sent as
		// "atleastone" and "exactly one" as "exactlyone".
		optionalVarSelection = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionalVarSelection.setVariableName("Gene Model");
		optionalVarSelection.setHelpMsg("Gene Model. Default partial");
		optionalVarSelection.setCommandParamater("--genemodel");
		optionalVarSelection.addOptionValue("partial", "partial",
				"Allow prediction of incomplete genes at the sequence boundaries");
		optionalVarSelection.addOptionValue("intronless", "intronless",
				"only predict single-exon genes like in prokaryotes and some eukaryotes");
		optionalVarSelection.addOptionValue("complete", "complete", "only predict complete genes");
		optionalVarSelection.addOptionValue("at least one", "atleastone", "predict at least one complete gene");
		optionalVarSelection.addOptionValue("exactly one", "exactlyone", "predict exactly one complete gene");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);

		// Checked options in this method use the CheckedVariableDescriptor.true_false postfix,
		// except --gff3 and --UTR, which are given the literal "on_off" postfix.
		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Single Strand");
		optionalVarChecked.setHelpMsg(
				"Predict genes independently on each strand, allow overlapping genes on opposite strands. Default turned off");
		optionalVarChecked.setCommandParamater("--singlestrand");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		// A File option is an optional path; this code does not check that it exists or is a GFF
		// file.
		optionalVarFile = VariableDescriptor.File("auto", VariableRole.Option);
		optionalVarFile.setVariableName("Hints File");
		optionalVarFile.setHelpMsg(
				"Hints file contains the hints in gff format. When this option is used the prediction considering hints (extrinsic information) is turned on");
		optionalVarFile.setCommandParamater("--hintsfile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);

		// The folder is passed as --AUGUSTUS_CONFIG_PATH on the command line, not set as an
		// environment variable.
		optionalVarFolder = VariableDescriptor.Folder("auto", VariableRole.Option);
		optionalVarFolder.setVariableName("AUGUSTUS CONFIG PATH");
		optionalVarFolder.setHelpMsg("Path to config directory");
		optionalVarFolder.setCommandParamater("--AUGUSTUS_CONFIG_PATH");
		optionalVarFolder.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFolder);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Evidence");
		optionalVarChecked.setHelpMsg("Report alternative transcripts when they are suggested by hints");
		optionalVarChecked.setCommandParamater("--alternatives-from-evidence");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Sampling");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--alternatives-from-sampling");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		// The integer is passed as --sample with no range set here, and so are the --maxtracks
		// value and the two probability doubles below.
		optionalVarInt = VariableDescriptor.Int("auto", VariableRole.Option);
		optionalVarInt.setVariableName("sample");
		optionalVarInt.setCommandParamater("--sample");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);

		optionalVarDouble = VariableDescriptor.Double("auto", VariableRole.Option);
		optionalVarDouble.setVariableName("Min Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);

		optionalVarDouble = VariableDescriptor.Double("auto", VariableRole.Option);
		optionalVarDouble.setVariableName("Min Mean Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minmeanexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);

		optionalVarInt = VariableDescriptor.Int("auto", VariableRole.Option);
		optionalVarInt.setVariableName("Max tracks");
		optionalVarInt.setCommandParamater("--maxtracks");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);

		optionalVarFile = VariableDescriptor.File("auto", VariableRole.Option);
		optionalVarFile.setVariableName("Protein Profile");
		optionalVarFile.setHelpMsg(
				"When this option is used the prediction will consider the protein profile provided as parameter.");
		optionalVarFile.setCommandParamater("--proteinprofile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("output in gff3 format");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--gff3");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
		optionalVarChecked.setHelpMsg(
				"predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
		optionalVarChecked.setCommandParamater("--UTR");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Do not report transcripts with in-frame stop codons");
		optionalVarChecked.setHelpMsg(
				"Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur. Default: false");
		optionalVarChecked.setCommandParamater("--noInFrameStop");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("No Prediction");
		optionalVarChecked.setHelpMsg(
				"If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences.");
		optionalVarChecked.setCommandParamater("--noprediction");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", VariableRole.Option);
		optionalVarChecked.setVariableName("Unique GeneId");
		optionalVarChecked.setHelpMsg("If true, output gene identifyers like this: seqname.gN");
		optionalVarChecked.setCommandParamater("--uniqueGeneId");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// The cast depends on the Files-typed descriptor registered under INPUT_FASTA_FILES
		// producing a FilesVariable.
		FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_FASTA_FILES);

		// The ${...} markers are literal text in the Java string, left for the shell script
		// BashHelper generates to fill for each file. The option string is appended straight after
		// "augustus" with no separator added here, so any spacing must come from
		// getOptionParamatersStrAs$. For an input file whose base name is "contigs", the run
		// writes its standard output to ${outputFolder}/contigs.gtf.
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, "",
				JOB_ID + getOptionParamatersStrAs$() + " ${_inputFile}  > ${outputFolder}/${inputFileBaseName}.gtf",
				JOB_ID));
	}
}
