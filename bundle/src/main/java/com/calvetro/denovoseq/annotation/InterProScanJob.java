/*
 * Describes an InterProScan protein-annotation step as a workflow job. The constructor passes a
 * fixed id and display name to the base class, then fills the inherited job descriptor with
 * description and citation text. createInputs registers one file-list input for FASTA query files.
 * createOptions registers fourteen checkbox options, one per analysis constant, each checked by
 * default and using the same string as key and label. The remaining overrides add nothing to the
 * descriptor or the command builder.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class InterProScanJob extends ISWFJob {
	/**
	 * Passed to the base constructor as the job's id, with JOB_NAME as its display name.
	 */
	public static final String JOB_ID = "inter_proscan";
	public static final String JOB_NAME = "InterProScan";
	/**
	 * The constant's name differs from its value: the key actually registered for the input
	 * variable is the value, so code that looks up this input must use that string.
	 */
	public static final String INPUT_FASTA_FILES = "INPUT_FILES";

	/**
	 * Each of these private constants is used twice in createOptions, as the option's key and as
	 * its visible name, so renaming one changes both.
	 */
	private static final String Gene3d = "Gene3d";
	private static final String HmmPanther = "HmmPanther";
	private static final String TmHmm = "TmHmm";
	private static final String SignalPHmm = "SignalPHmm";
	private static final String SuperFamily = "SuperFamily";
	private static final String PatternScan = "PatternScan";
	private static final String Hamap = "Hamap";
	private static final String ProfileScan = "ProfileScan";
	private static final String HmmTigr = "HmmTigr";
	private static final String HmmSmart = "HmmSmart";
	private static final String HmmPfam = "HmmPfam";
	private static final String HmmPir = "HmmPir";
	private static final String FPrintScan = "FPrintScan";
	private static final String BlastProDom = "BlastProDom";

	public InterProScanJob() {
		// Java requires the super call first, so jobDesc is written to only after the base
		// constructor has run.
		super(JOB_ID, JOB_NAME);
		this.jobDesc
				.setDesc("InterPro provides functional analysis of proteins by classifying them into families and predicting domains and important sites. We combine protein signatures from a number of member databases into a single searchable resource, capitalising on their individual strengths to produce a powerful integrated database and diagnostic tool.");
		this.jobDesc
				.setRef("Philip Jones, David Binns, Hsin-Yu Chang, Matthew Fraser, Weizhong Li, Craig McAnulla, Hamish McWilliam, John Maslen, Alex Mitchell, Gift Nuka, Sebastien Pesseat, Antony F. Quinn, Amaia Sangrador-Vegas, Maxim Scheremetjew, Siew-Yit Yong, Rodrigo Lopez, and Sarah Hunter (2014). InterProScan 5: genome-scale protein function classification. Bioinformatics, Jan 2014; doi:10.1093/bioinformatics/btu031");

	}

	@Override
	protected void createInputs() {
		// The Files factory with the Input role makes this a file-list variable; it is labelled
		// "optional" locally, but no code here sets whether it is required.
		VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_FASTA_FILES, VariableDescriptor.VariableRole.Input);
		optionalVarFile.setVariableName("Input Fasta Query Files");
		optionalVarFile.setHelpMsg("Input files can be provided directly by adding FASTA files");
		optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
		// The descriptor affects the job only after it is added to jobDesc; the setters above must
		// run before this line so the added variable carries its name and help texts.
		jobDesc.addVariable(optionalVarFile);
		
	}

	@Override
	protected void createOutputs() {

	}

	@Override
	protected void createOptions() {

		// One local variable is reused for every option, but each block assigns it a new
		// descriptor from Checked before setting fields, so descriptors already added are not
		// changed by later blocks.
		CheckedVariableDescriptor checkVar = VariableDescriptor.Checked(BlastProDom, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(BlastProDom);
		// A default of true means every analysis starts selected, so a user who changes nothing
		// gets all fourteen.
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(FPrintScan, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(FPrintScan);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);


		checkVar = VariableDescriptor.Checked(HmmPir, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(HmmPir);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(HmmPfam, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(HmmPfam);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(HmmSmart, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(HmmSmart);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(HmmTigr, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(HmmTigr);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(ProfileScan, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(ProfileScan);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(Hamap, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(Hamap);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(PatternScan, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(PatternScan);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(SuperFamily, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(SuperFamily);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(SignalPHmm, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(SignalPHmm);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(TmHmm, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(TmHmm);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		checkVar = VariableDescriptor.Checked(HmmPanther, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(HmmPanther);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);

		// Options are added from BlastProDom to Gene3d, the reverse of the order the constants are
		// declared; any list built from jobDesc in insertion order would show them in this order.
		checkVar = VariableDescriptor.Checked(Gene3d, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName(Gene3d);
		checkVar.setDefaultValue(true);
		jobDesc.addVariable(checkVar);
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder sb) {

	}

}
