/*
 * Describes an ORF-finding step for the workflow framework and builds the shell command that runs
 * OrfFinder.jar on each input FASTA file. The overridden hooks register descriptors on the
 * inherited jobDesc: a required Files input under INPUT_FASTA_FILES, checkbox options for the six
 * reading frames and the export choices, and an integer minimum length. generateCommand later
 * looks that input up again by the same key and wraps a per-file java command in a parallel batch
 * helper. No outputs or rules are declared.
 */
package com.calvetro.denovoseq.prediction;

import static com.calvetro.workflow.descriptors.VariableDescriptor.*;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class OrfFinderJob extends ISWFJob{
	
	public final static String JOB_ID = "orffinder"; 
	public final static String JOB_NAME = "ORF Finder"; 
	
	/**
	 * Key shared by createInputs, which registers the descriptor, and generateCommand, which
	 * fetches the variable by it; renaming it in one place alone breaks the lookup.
	 */
	public final static String INPUT_FASTA_FILES= "INPUT_FILES";
	
	
	

	/**
	 * Descriptor ids for the frame options; the command-line flags are set separately in
	 * createOptions, so these strings never reach the command themselves.
	 */
	private static final String FRAME1PLUS = "frame1plus";
	private static final String FRAME2PLUS = "frame2plus";
	private static final String FRAME3PLUS = "frame3plus";
	
	private static final String FRAME1MINUS = "frame1minus";
	private static final String FRAME2MINUS = "frame2minus";
	private static final String FRAME3MINUS = "frame3minus";
	
	private static final String MINLEN = "minlen";
	
	/**
	 * Descriptor ids of the export checkboxes, each paired in createOptions with a flag of the
	 * same text prefixed by a dash.
	 */
	private static final String EXPORT_FRAGMENTS= "exportfragments";
	private static final String EXPORT_FULL_SEQ= "exportfullseq";
	private static final String EXPORT_COORDS="exportcoords";
	private static final String EXPORT_PROTS= "exportprot";
	
	
	


	

	
	
	public OrfFinderJob( ) {
		super(JOB_ID, JOB_NAME);
		
		jobDesc.setDesc("Find ORFs in sequence files");
		
	}

	@Override
	protected void createInputs() {
		// Typed as Files so that generateCommand can cast the fetched variable to FilesVariable.
		VariableDescriptor inputVar=createDescriptorFor(INPUT_FASTA_FILES, 
				VariableType.Files, 
				VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input query FASTA files");
		inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
		jobDesc.addVariable(inputVar);
		
		
		
	}


	@Override
	protected void createOutputs() {
		
	}

	@Override
	protected void createOptions() {
		
		// Every frame option follows the same pattern: a "-frameN..." flag, "=" as separator, the
		// true_false postfix and a default of true, so all six frames are searched unless the user
		// clears them.
		CheckedVariableDescriptor optionFrame1plus = Checked(FRAME1PLUS,VariableRole.Option);
		optionFrame1plus.setVariableName("Frame 1 Plus");
		optionFrame1plus.setHelpMsg("Frame1plus");
		optionFrame1plus.setCommandParamater("-frame1plus");
		optionFrame1plus.setCommandParamaterSep("=");
		optionFrame1plus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame1plus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame1plus);
		
		CheckedVariableDescriptor optionFrame2plus = Checked(FRAME2PLUS,VariableRole.Option);
		optionFrame2plus.setVariableName("Frame 2 Plus");
		optionFrame2plus.setHelpMsg("Frame2plus");
		optionFrame2plus.setCommandParamater("-frame2plus");
		optionFrame2plus.setCommandParamaterSep("=");
		optionFrame2plus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame2plus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame2plus);
		
		CheckedVariableDescriptor optionFrame3plus = Checked(FRAME3PLUS,VariableRole.Option);
		optionFrame3plus.setVariableName("Frame 3 Plus");
		optionFrame3plus.setHelpMsg("Frame2plus");
		optionFrame3plus.setCommandParamater("-frame3plus");
		optionFrame3plus.setCommandParamaterSep("=");
		optionFrame3plus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame3plus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame3plus);
		
		CheckedVariableDescriptor optionFrame1minus = Checked(FRAME1MINUS,VariableRole.Option);
		optionFrame1minus.setVariableName("Frame 1 Minus");
		optionFrame1minus.setHelpMsg("Frame1minus");
		optionFrame1minus.setCommandParamater("-frame1minus");
		optionFrame1minus.setCommandParamaterSep("=");
		optionFrame1minus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame1minus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame1minus);
		
		CheckedVariableDescriptor optionFrame2minus = Checked(FRAME2MINUS,VariableRole.Option);
		optionFrame2minus.setVariableName("Frame 2 Minus");
		optionFrame2minus.setHelpMsg("Frame2minus");
		optionFrame2minus.setCommandParamater("-frame2minus");
		optionFrame2minus.setCommandParamaterSep("=");
		optionFrame2minus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame2minus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame2minus);
		
		CheckedVariableDescriptor optionFrame3minus = Checked(FRAME3MINUS,VariableRole.Option);
		optionFrame3minus.setVariableName("Frame 3 Minus");
		optionFrame3minus.setHelpMsg("Frame3minus");
		optionFrame3minus.setCommandParamater("-frame3minus");
		optionFrame3minus.setCommandParamaterSep("=");
		optionFrame3minus.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionFrame3minus.setDefaultValue(true);
		jobDesc.addVariable(optionFrame3minus);
		
		
		// The default is passed as the string "75", unlike the boolean defaults of the checkbox
		// options.
		IntVariableDescriptor optionMinLen=Int(MINLEN,VariableRole.Option);
		optionMinLen.setVariableName("Minimum lenght");
		optionMinLen.setCommandParamater("-minlen");
		optionMinLen.setCommandParamaterSep("=");
		optionMinLen.setDefaultValue("75");
		jobDesc.addVariable(optionMinLen);
		
		
		// Fragment export is the only export option given a default (true); full sequence,
		// coordinates and protein export below have none set.
		CheckedVariableDescriptor optionExportFragments = Checked(EXPORT_FRAGMENTS,VariableRole.Option);
		optionExportFragments.setVariableName("Export ORF fragments");
		optionExportFragments.setCommandParamater("-exportfragments");
		optionExportFragments.setCommandParamaterSep("=");
		optionExportFragments.setCommandPostfix(CheckedVariableDescriptor.true_false);
		optionExportFragments.setDefaultValue(true);
		jobDesc.addVariable(optionExportFragments);
		
		
		CheckedVariableDescriptor optionExportFullSequence = Checked(EXPORT_FULL_SEQ,VariableRole.Option);
		optionExportFullSequence.setVariableName("Export full sequences");
		optionExportFullSequence.setCommandParamater("-exportfullseq");
		optionExportFullSequence.setCommandParamaterSep("=");
		optionExportFullSequence.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionExportFullSequence);
		
		
		CheckedVariableDescriptor optionExportCoordinates = Checked(EXPORT_COORDS,VariableRole.Option);
		optionExportCoordinates.setVariableName("Export coordinates");
		optionExportCoordinates.setCommandParamater("-exportcoords");
		optionExportCoordinates.setCommandParamaterSep("=");
		optionExportCoordinates.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionExportCoordinates);
		
		
		CheckedVariableDescriptor optionExportTranslate = Checked(EXPORT_PROTS,VariableRole.Option);
		optionExportTranslate.setVariableName("Export translated proteins");
		optionExportTranslate.setCommandParamater("-exportprot");
		optionExportTranslate.setCommandParamaterSep("=");
		// The true_false postfix is shared with the other export and frame checkboxes.
		optionExportTranslate.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionExportTranslate);
		
	}

	/**
	 * No rules are defined, so nothing here constrains how options combine.
	 */
	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		
		// This cast relies on INPUT_FASTA_FILES having been created with VariableType.Files in
		// createInputs.
		FilesVariable inputFiles=(FilesVariable) getVariable(INPUT_FASTA_FILES);

		 
		
		
		// The ${_inputFile}, ${outputFolder} and ${inputFileBaseName} parts are literal text,
		// since Java does not expand them, so they reach the generated script as shell variables.
		// Each input file gets its own output named by its base name inside outputFolder. Option
		// flags come from getOptionParamatersStrAs$(), so they follow the flag, separator and
		// postfix set in createOptions.
		builder.append(
				BashHelper.BatcherParallelSingleton(
						inputFiles, 
						
						"",
						st("java -jar "+ Constants.PIPELINE_BASE_PATH +"OrfFinder.jar " +getOptionParamatersStrAs$()+" -input  ${_inputFile} -output ${outputFolder}/${inputFileBaseName}" )
				,"ORF Finder"
						
						));
		
		
	}

}
