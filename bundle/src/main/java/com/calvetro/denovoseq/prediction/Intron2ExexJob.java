package com.calvetro.denovoseq.prediction;

import static com.calvetro.workflow.descriptors.VariableDescriptor.*;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

import java.util.List;

/**
 * Job description exposing the AUGUSTUS gene prediction options.
 * No command is generated for this job.
 */
public class Intron2ExexJob extends ISWFJob {
	
	public final static String JOB_ID = "intron2exex";
	public final static String JOB_NAME = "intron2exex";
	
	/**
	 * The key text is "INPUT_FILES", not the constant's name. OrfFinderJob uses the same text for
	 * its input.
	 */
	public final static String INPUT_FASTA_FILES= "INPUT_FILES";
	public final static String INPUT_SPECIES= "INPUT_SPECIES";

	public Intron2ExexJob( ) {
		super(JOB_ID, JOB_NAME);
		
		jobDesc.setDesc("AUGUSTUS is a gene prediction tool.");
		
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inputVar=createDescriptorFor(INPUT_FASTA_FILES, 
				VariableType.Files, 
				VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input query FASTA files");
		inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
		jobDesc.addVariable(inputVar);
		
		VariableDescriptor varInputSpecies=createDescriptorFor(INPUT_SPECIES, 
				VariableType.SelectionList, 
				VariableRole.Input);
		varInputSpecies.isRequired = true;
		varInputSpecies.setVariableName("Select Species");
		varInputSpecies.setHelpMsg("Choose species from the avialable one in augustus");
		
		// The cast holds only because the descriptor was made with VariableType.SelectionList; any
		// other type would fail here with ClassCastException. The choices are filled before the
		// variable is added to jobDesc.
		loadSupportedSpecies( (SelectionListVariableDescriptor)varInputSpecies);
		
		
		// With the "=" separator, the choice follows the --name=value form that every option below
		// uses.
		varInputSpecies.setCommandParamater("--species");
		varInputSpecies.setCommandParamaterSep("=");
		
		jobDesc.addVariable(varInputSpecies);
		
		
		
	}

	

	

	/**
	 * Adds one choice per data line of the augustus/species job resource. Column 0 is the value
	 * passed on, and column 1 is both the label and the base of the description. For example, the
	 * line "a<TAB>b" yields label "b", value "a" and description "b Species". Columns after the
	 * second are ignored.
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies ){

		// load from resources: tab separated lines of value and species name, '#' starts a comment line
		List<String> text=  loadJobResource("augustus", "species");
		
		// An empty resource adds no choices, leaving the required species list with nothing to
		// pick.
		for(String line : text)
		{
			// Only lines whose first character is '#' are skipped; blank lines and indented '#'
			// lines still go on to the split.
			if(line.startsWith("#") )
				continue;
			
			// A line with no tab, including an empty one, splits into a single token, so tokens[1]
			// throws ArrayIndexOutOfBoundsException and aborts createInputs.
			String[] tokens= line.split("\t");
			
			String optionValue=tokens[0];
			varSpecies.addOptionValue(
					tokens[1],
					optionValue,
					
					tokens[1] + " Species"
																);
			
		
				
		}	
		 
		
		
	}
	
	/**
	 * No output variables are declared for this job.
	 */
	@Override
	protected void createOutputs() {
		
	}

	@Override
	protected void createOptions() {
		
		// These six locals are reassigned for every option. Each option is created with the key
		// "auto", so none has a constant of its own to look it up by.
		SelectionListVariableDescriptor optionalVarSelection;
		CheckedVariableDescriptor optionalVarChecked;
		FileVariableDescriptor optionalVarFile;
		FolderVariableDescriptor optionalVarFolder;
		IntVariableDescriptor optionalVarInt;
		DoubleVariableDescriptor optionalVarDouble;
		
		
		
		
		//--strand: both, forward, backward
		optionalVarSelection=SelectionList("auto",VariableRole.Option);
		optionalVarSelection.setVariableName("strand");
		optionalVarSelection.addOptionValue("both");
		optionalVarSelection.addOptionValue("forward");
		optionalVarSelection.addOptionValue("backward");
		optionalVarSelection.setCommandParamater("--strand");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);
		
		
		
		//--genemodel=GENEMODEL				predict only genes of given gene model type (partial, intronless, complete, atleastone, exactlyone)
		optionalVarSelection=SelectionList("auto",VariableRole.Option);
		optionalVarSelection.setVariableName("Gene Model");
		optionalVarSelection.setHelpMsg("Gene Model. Default partial");
		optionalVarSelection.setCommandParamater("--genemodel");
		// In the three-argument addOptionValue the first string is the label and the second is the
		// value, as in loadSupportedSpecies. So "at least one" is shown, but "atleastone" is what
		// is passed.
		optionalVarSelection.addOptionValue("partial",
				"partial",
				
				"Allow prediction of incomplete genes at the sequence boundaries");
		optionalVarSelection.addOptionValue("intronless",
				"intronless",
				
				"only predict single-exon genes like in prokaryotes and some eukaryotes");
		optionalVarSelection.addOptionValue("complete",
				"complete",
				
				"only predict complete genes");
		optionalVarSelection.addOptionValue( "at least one",
				"atleastone",
				
				"predict at least one complete gene");
		optionalVarSelection.addOptionValue( "exactly one",
				"exactlyone",
				
				"predict exactly one complete gene");
		optionalVarSelection.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarSelection);
		
		
		//--singlestrand=BOOL				Predict genes independently on each strand, allow overlapping genes on opposite strands.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Single Strand");
		optionalVarChecked.setHelpMsg("Predict genes independently on each strand, allow overlapping genes on opposite strands. Default turned off");
		optionalVarChecked.setCommandParamater("--singlestrand");
		optionalVarChecked.setCommandParamaterSep("=");
		// The true_false postfix matches the BOOL form of this flag; compare the "on_off" postfix
		// on --gff3 and --UTR.
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
		
		//--hintsfile=FILE					When this option is used the prediction considering hints (extrinsic information) is turned on. The <FILE> contains the hints in gff format.
		optionalVarFile =File("auto",VariableRole.Option);
		optionalVarFile.setVariableName("Hints File");
		optionalVarFile.setHelpMsg("Hints file contains the hints in gff format. When this option is used the prediction considering hints (extrinsic information) is turned on");
		optionalVarFile.setCommandParamater("--hintsfile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);
		
		//--AUGUSTUS_CONFIG_PATH=PATH		Path to config directory.
		optionalVarFolder=Folder("auto",VariableRole.Option);
		optionalVarFolder.setVariableName("AUGUSTUS CONFIG PATH");
		optionalVarFolder.setHelpMsg("Path to config directory");
		optionalVarFolder.setCommandParamater("--AUGUSTUS_CONFIG_PATH");
		optionalVarFolder.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFolder);
		 
		//--alternatives-from-evidence=BOOL	report alternative transcripts when they are suggested by hints.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Evidence");
		optionalVarChecked.setHelpMsg("Report alternative transcripts when they are suggested by hints");
		optionalVarChecked.setCommandParamater("--alternatives-from-evidence");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
		//--alternatives-from-sampling=BOOL	report alternative transcripts generated through probabilistic sampling.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Alternatives From Sampling");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--alternatives-from-sampling");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
		//--sample=N							 if --sample > 0 sample N number of paths through the hidden markov model.
		optionalVarInt=Int("auto",VariableRole.Option);
		// No range is set. Per the comment above, only values above 0 request sampling.
		optionalVarInt.setVariableName("sample");
		optionalVarInt.setCommandParamater("--sample");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);
		

		
		//--minexonintronprob=P			 if --alternatives-from-sampling is true, then this value is the lower bound for an exon intron probability the exon or intron has to reach at least one time to be reported.
		optionalVarDouble=Double("auto",VariableRole.Option);
		// Per the comment above, this is read only when --alternatives-from-sampling is true.
		optionalVarDouble.setVariableName("Min Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);
		
		//--minmeanexonintronprob=P		 if --alternatives-from-sampling is true, then this is the lower bound for the average exon intron probability of exons or introns to be reported.
		optionalVarDouble=Double("auto",VariableRole.Option);
		optionalVarDouble.setVariableName("Min Mean Exon Intron Prob");
		optionalVarDouble.setCommandParamater("--minmeanexonintronprob");
		optionalVarDouble.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarDouble);
		
		
		
		//--maxtracks=N						 if --alternatives-from-sampling is true, then this value is the maximum number of optimal paths in the exon intron graph that are reported in the gff output.
		optionalVarInt=Int("auto",VariableRole.Option);
		optionalVarInt.setVariableName("Max tracks");
		optionalVarInt.setCommandParamater("--maxtracks");
		optionalVarInt.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarInt);
		

		
		
		//	--proteinprofile=PROFILE			When this option is used the prediction will consider the protein profile provided as parameter.
		optionalVarFile=File("auto",VariableRole.Option);
		optionalVarFile.setVariableName("Protein Profile");
		optionalVarFile.setHelpMsg("When this option is used the prediction will consider the protein profile provided as parameter.");
		optionalVarFile.setCommandParamater("--proteinprofile");
		optionalVarFile.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVarFile);
		
		

		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("output in gff3 format");
		optionalVarChecked.setHelpMsg("Report alternative transcripts generated through probabilistic sampling");
		optionalVarChecked.setCommandParamater("--gff3");
		optionalVarChecked.setCommandParamaterSep("=");
		// This uses the literal "on_off" postfix, not the true_false constant used by the BOOL
		// options. --UTR uses the same literal, so the two must change together.
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);
		
		
		
		
		//--UTR								 predict the untranslated regions in addition to the coding sequence.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
		optionalVarChecked.setHelpMsg("predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
		optionalVarChecked.setCommandParamater("--UTR");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix("on_off");
		jobDesc.addVariable(optionalVarChecked);
		
		//--noInFrameStop=BOOL				 Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Do not report transcripts with in-frame stop codons");
		optionalVarChecked.setHelpMsg("Do not report transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur. Default: false");
		optionalVarChecked.setCommandParamater("--noInFrameStop");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
		//--noprediction=BOOL				 If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences.
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("No Prediction");
		optionalVarChecked.setHelpMsg("If true and input is in genbank format, no prediction is made. Useful for getting the annotated protein sequences.");
		optionalVarChecked.setCommandParamater("--noprediction");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
		//--uniqueGeneId=BOOL					If true, output gene identifyers like this: seqname.gN
		optionalVarChecked=Checked("auto",VariableRole.Option);
		optionalVarChecked.setVariableName("Unique GeneId");
		optionalVarChecked.setHelpMsg("If true, output gene identifyers like this: seqname.gN");
		optionalVarChecked.setCommandParamater("--uniqueGeneId");
		optionalVarChecked.setCommandParamaterSep("=");
		optionalVarChecked.setCommandPostfix(CheckedVariableDescriptor.true_false);
		jobDesc.addVariable(optionalVarChecked);
		
	}

	/**
	 * No rules are added, so options that depend on others, such as the sampling thresholds on
	 * --alternatives-from-sampling, are offered unconditionally.
	 */
	@Override
	protected void createRules() {

	}

	/**
	 * The builder is left unchanged, so none of the options set above ever reach a command line.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		
	}



}
