/*
 * Describes the wig2hints job as a set of variable descriptors. The constructor passes the id and
 * name to ISWFJob and sets a description on the inherited jobDesc. createInputs registers two
 * required inputs: a file list, and a species selection whose choices are read from a
 * tab-separated job resource. createOptions registers seventeen optional parameters of six
 * descriptor kinds, each with a command-line flag and the "=" separator. Every checked flag also
 * carries a postfix that names the pair of words written for its two states.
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

import java.util.List;

/**
 * Job descriptor for wig2hints: declares the inputs and options that are rendered as command-line
 * parameters, each joined to its value with "=".
 */
public class Wig2HintsJob extends ISWFJob {
	/**
	 * JOB_ID and JOB_NAME hold the same string, and the constructor passes both to super as the
	 * job's id and name.
	 */
	public static final String JOB_ID = "wig2hints";
	public static final String JOB_NAME = "wig2hints";

	/**
	 * The constant name and the key "INPUT_FILES" differ; other code must use the key string when
	 * looking this input up.
	 */
	public static final String INPUT_FASTA_FILES = "INPUT_FILES";

	/**
	 * Unlike INPUT_FASTA_FILES, this constant's name and value match, so either can be used as the
	 * species input's key.
	 */
	public static final String INPUT_SPECIES = "INPUT_SPECIES";

	public Wig2HintsJob() {
		super(JOB_ID, JOB_NAME);
		// jobDesc is inherited from ISWFJob and is used right after super(...) returns, so it must
		// already be set by then.
		jobDesc.setDesc(
				"AUGUSTUS is a gene prediction tool.");
	}

	@Override
	protected void createInputs() {
		// The generic factory is used here because only base VariableDescriptor setters are needed
		// for a plain file-list input.
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(
				INPUT_FASTA_FILES, //
				VariableType.Files, //
				VariableRole.Input);
		// isRequired is a public field written directly, with no setter involved.
		inputVar.isRequired = true;
		inputVar.setVariableName("Input query FASTA files");
		inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
		// This input gets no command parameter or separator, unlike the species input and every
		// option below.
		jobDesc.addVariable(inputVar);

		// The species descriptor is created as a SelectionList so that loadSupportedSpecies can
		// fill it before it is registered.
		VariableDescriptor varInputSpecies = VariableDescriptor.createDescriptorFor(
				INPUT_SPECIES, //
				VariableType.SelectionList, //
				VariableRole.Input);
		varInputSpecies.isRequired = true;
		varInputSpecies.setVariableName("Select Species");
		varInputSpecies.setHelpMsg("Choose species from the avialable one in augustus");
		// The cast relies on createDescriptorFor returning a SelectionListVariableDescriptor for
		// VariableType.SelectionList; any other type would throw ClassCastException here.
		loadSupportedSpecies((SelectionListVariableDescriptor) varInputSpecies);
		varInputSpecies.setCommandParamater("--species");
		// With "=" the option is emitted as "--species=<value>", where the value is column 0 of
		// the species resource line.
		varInputSpecies.setCommandParamaterSep("=");
		jobDesc.addVariable(varInputSpecies);
	}

	/**
	 * Fills the species list from the "augustus"/"species" job resource. Lines starting with "#"
	 * are skipped. Every other line, blank lines included, must hold at least two tab-separated
	 * fields, or tokens[1] throws ArrayIndexOutOfBoundsException. Fields after the second are
	 * ignored.
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
		// If the resource has no usable lines, the species list ends up with no choices, yet the
		// descriptor is still marked required.
		List<String> text = loadJobResource("augustus", "species");
		for (String line : text) {
			if (line.startsWith("#"))
				continue;
			// String.split drops trailing empty strings, so a line like "id\t" yields one token
			// and fails at tokens[1], just as a blank line does. Fields are not trimmed, so spaces
			// next to a tab stay in both the value and the label.
			String[] tokens = line.split("\t");
			String optionValue = tokens[0];
			// Column 1 is the shown label and column 0 the value passed to the command. For
			// "id\tName" the label is "Name", the value is "id" and the description is "Name
			// Species".
			varSpecies.addOptionValue(tokens[1], optionValue, tokens[1] + " Species");
		}
	}

	@Override
	protected void createOutputs() {

	}

	/**
	 * Registers the optional parameters. Each descriptor is added to jobDesc before its local
	 * variable is reused, so every option keeps its own object.
	 */
	@Override
	protected void createOptions() {
		// Every option in this method is created with the same first argument "auto" and the
		// Option role; the setters that follow are what make each one different.
		SelectionListVariableDescriptor optionalVarSelection = VariableDescriptor.SelectionList("auto", //
				VariableRole.Option);
		optionalVarSelection.setVariableName("strand");
		// The one-argument addOptionValue gives only a value, while the gene model list below
		// passes the label, value and description separately. With the "=" separator set below,
		// choosing "forward" renders as "--strand=forward".
		optionalVarSelection.addOptionValue("both");
		optionalVarSelection.addOptionValue("forward");
		optionalVarSelection.addOptionValue("backward");
		optionalVarSelection.setCommandParamater("--strand");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);

		optionalVarSelection = VariableDescriptor.SelectionList("auto", //
				VariableRole.Option);
		optionalVarSelection.setVariableName("Gene Model");
		optionalVarSelection.setHelpMsg("Gene Model. Default partial");
		optionalVarSelection.setCommandParamater("--genemodel");
		// For the first three gene model choices, the label and the command value are the same
		// string.
		optionalVarSelection.addOptionValue("partial", "partial",
				"Allow prediction of incomplete genes at the sequence boundaries");
		optionalVarSelection.addOptionValue("intronless", "intronless",
				"only predict single-exon genes like in prokaryotes and some eukaryotes");
		optionalVarSelection.addOptionValue("complete", "complete", "only predict complete genes");
		// The label may contain spaces, but the value written to the command ("atleastone") may
		// not.
		optionalVarSelection.addOptionValue("at least one", "atleastone", "predict at least one complete gene");
		optionalVarSelection.addOptionValue("exactly one", "exactlyone", "predict exactly one complete gene");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);

		// This is the first of eight checked options; six use the true_false postfix and two use
		// "on_off".
		CheckedVariableDescriptor optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("Single Strand");
		optionalVarChecked.setHelpMsg(
				"Predict genes independently on each strand, allow overlapping genes on opposite strands. Default turned off");
		optionalVarChecked.setCommandParamater("--singlestrand");
		optionalVarChecked.setCommandParamaterSep("=");
		// true_false is the postfix constant used by the boolean flags that take true or false.
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		// The hints file is passed as a path option, "--hintsfile=<path>", and is separate from
		// the required input files.
		FileVariableDescriptor optionalVarFile = VariableDescriptor.File("auto", //
				VariableRole.Option);
		optionalVarFile.setVariableName("Hints File");
		optionalVarFile.setHelpMsg(
				"Hints file contains the hints in gff format. When this option is used the prediction considering hints (extrinsic information) is turned on");
		optionalVarFile.setCommandParamater("--hintsfile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);

		// A Folder descriptor is used here, so the value is a directory path rendered as
		// "--AUGUSTUS_CONFIG_PATH=<dir>".
		FolderVariableDescriptor optionalVarFolder = VariableDescriptor.Folder("auto", //
				VariableRole.Option);
		optionalVarFolder.setVariableName("AUGUSTUS CONFIG PATH");
		optionalVarFolder.setHelpMsg("Path to config directory");
		optionalVarFolder.setCommandParamater("--AUGUSTUS_CONFIG_PATH");
		optionalVarFolder.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFolder);

		// This variable is given a new descriptor before it is configured, so the single-strand
		// option already added to jobDesc keeps its own settings.
		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Evidence");
		optionalVarChecked.setHelpMsg("Report alternative transcripts when they are suggested by hints");
		optionalVarChecked.setCommandParamater("--alternatives-from-evidence");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Sampling");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--alternatives-from-sampling");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		// No minimum, maximum or default is set on this integer here, so any bounds checking has
		// to come from the descriptor class itself.
		IntVariableDescriptor optionalVarInt = VariableDescriptor.Int("auto", //
				VariableRole.Option);
		optionalVarInt.setVariableName("sample");
		optionalVarInt.setCommandParamater("--sample");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);

		// Like the integers, both probability options are Double descriptors with no range set
		// here. Their only differences are the label and the flag.
		DoubleVariableDescriptor optionalVarDouble = VariableDescriptor.Double("auto", //
				VariableRole.Option);
		optionalVarDouble.setVariableName("Min Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);

		optionalVarDouble = VariableDescriptor.Double("auto", //
				VariableRole.Option);
		optionalVarDouble.setVariableName("Min Mean Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minmeanexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);

		// This reuses the integer variable after "sample" has been added, so each option still
		// keeps its own object.
		optionalVarInt = VariableDescriptor.Int("auto", //
				VariableRole.Option);
		optionalVarInt.setVariableName("Max tracks");
		optionalVarInt.setCommandParamater("--maxtracks");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);

		// A second File option; each file option has its own flag, so the hints file and the
		// protein profile do not conflict.
		optionalVarFile = VariableDescriptor.File("auto", //
				VariableRole.Option);
		optionalVarFile.setVariableName("Protein Profile");
		optionalVarFile.setHelpMsg(
				"When this option is used the prediction will consider the protein profile provided as parameter.");
		optionalVarFile.setCommandParamater("--proteinprofile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);

		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("output in gff3 format");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--gff3");
		optionalVarChecked.setCommandParamaterSep("=");
		// AUGUSTUS expects on/off rather than true/false for --gff3 and --UTR, so these two use
		// the "on_off" postfix; keep each flag's postfix matched to what the tool accepts.
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);

		// This option's display name also serves as its full description, and the help message
		// adds the species limitation.
		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
		optionalVarChecked.setHelpMsg(
				"predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
		optionalVarChecked.setCommandParamater("--UTR");
		optionalVarChecked.setCommandParamaterSep("=");
		// A plain string literal is used here, whereas the true_false flags use the constant from
		// CheckedVariableDescriptor.
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);

		// The remaining three checked options all go back to the true_false postfix.
		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("Do not report transcripts with in-frame stop codons");
		optionalVarChecked.setHelpMsg(
				"Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur. Default: false");
		optionalVarChecked.setCommandParamater("--noInFrameStop");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
		optionalVarChecked.setVariableName("No Prediction");
		optionalVarChecked.setHelpMsg(
				"If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences.");
		optionalVarChecked.setCommandParamater("--noprediction");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);

		// This is the last of the seventeen options, and jobDesc holds them in the order they were
		// added.
		optionalVarChecked = VariableDescriptor.Checked("auto", //
				VariableRole.Option);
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

	}

}
