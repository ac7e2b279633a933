/*
 * Builds one bash pipeline that turns FASTQ reads and a genome into AUGUSTUS intron and exon hint
 * files under ${outputFolder}. The create methods register the genome, the species list, the
 * pair-end checkbox and the FASTQ inputs, plus an internal BAM variable, the StartAlign and
 * align2hints options shared with AugustusHintsJob, and enable rules tied to the checkbox.
 * generateCommand passes through runRNASeq to getBlatCmd, which reads those same variables by key.
 * getBlatCmd then chains four tracked shell blocks: map reads with blat, derive intron hints,
 * realign reads over exon-exon junctions, and write the final hints.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.VariablesRule.Condition;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.List;

public class AugustusHintsEstJob extends ISWFJob {
	
	public static final String JOB_ID="augustus_hints";
	public static final String JOB_NAME="Augustus Hints EST";
	
	public static final String INPUT_FASTQ_FILE1 = "INPUT_FASTQ_FILE1";
	
	public static final String INPUT_FASTQ_FILE2 = "INPUT_FASTQ_FILE2";
	
	/**
	 * Key of the pair-end checkbox. Its state decides, both in the enable rules and in the
	 * generated bash, whether the second FASTQ is used and whether --paired is passed to
	 * filterPSL.pl.
	 */
	public static final String INPUT_FASTQ_PAIR="INPUT_FASTQ_PAIR";
	public static final String INPUT_FASTQ_MAPPER="INPUT_FASTQ_MAPPER";
	
	public static final String INPUT_PROTEIN_FILES = "INPUT_PROTEIN_FILES";
	public static final String INPUT_PROTEIN_ALIGNER = "INPUT_PROTEIN_ALIGNER";
	public static final String INPUT_REPEAT_FILES = "INPUT_REPEAT_FILES";
	public static final String INPUT_EST_FILES = "INPUT_EST_FILES";
	public static final String INPUT_SPECIES = "INPUT_SPECIES";
	public static final String INPUT_GENOME = "INPUT_GENOME";
	public static final String INPUT_HINTS_METHOD = "INPUT_HINTS_METHOD";
	
	public static final String OPTION_HINTS_METHOD_RNASEQ="RNASeq";
	public static final String OPTION_MAPPER_BLAT="BLAT";
	
	/**
	 * Registered with the Internal role in createOutputs rather than as a user input.
	 */
	public static final String INT_BAM_FILE="INT_BAM_FILE";
	
	private static final String PROGRAM_STARTALIGN = "startalign";
	
	private static final String PROGRAM_ALIG2NHINTS ="align2hints";
	
	public AugustusHintsEstJob() {
		super(JOB_ID,JOB_NAME,true,false);
		jobDesc.setDesc("AUGUSTUS hints: AUGUSTUS may also incorporate hints on the gene structure coming from extrinsic sources such as EST, MS/MS, protein alignments and syntenic genomic alignments.");
	}

	@Override
	protected void createInputs() {
		
		// Input Genome
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_GENOME, VariableType.File, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input Genome File");
		inputVar.setHelpMsg("Input Genome File");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableType.SelectionList, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Species name");
		// The species list is filled from the job's augustus/species resource before the
		// descriptor is added, so a malformed resource line throws out of createInputs.
		loadSupportedSpecies((SelectionListVariableDescriptor) inputVar);
		inputVar.setHelpMsg("Species name");
		jobDesc.addVariable(inputVar);
		
		// pair end
		CheckedVariableDescriptor isPairEnd=VariableDescriptor.Checked(INPUT_FASTQ_PAIR, VariableRole.Input);
		isPairEnd.setVariableName("Pair End mode");
		isPairEnd.setHelpMsg("FASTQ file is pair-end. if not selected then input is single-end");
		jobDesc.addVariable(isPairEnd);
		
		// Input data
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE1, VariableType.File, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ");
		inputVar.setHelpMsg("Input FASTQ File");
		jobDesc.addVariable(inputVar);
		
		// Input data
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE2, VariableType.File, VariableRole.Input);
		// Marked required like FILE1. In pair-end mode getBlatCmd concatenates it after FILE1 into
		// reads.fastq.
		inputVar.isRequired = true;
		inputVar.setVariableName("Input FASTQ 2");
		inputVar.setHelpMsg("Input FASTQ File 2, in case of pair end");
		jobDesc.addVariable(inputVar);
		
	}

	/**
	 * Each line that is not a comment must be tab-separated with at least two columns. Column 1 is
	 * the stored value and column 2 is the label. A line without a tab, including an empty one,
	 * makes tokens[1] throw. For example, "human\tHomo sapiens" gives the value "human" and the
	 * label "Homo sapiens Species".
	 */
	private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
		//load speciesList
		List<String> text=loadJobResource("augustus", "species");
		for (String line : text) {
			// A line counts as a comment only when '#' is its first character; a line with spaces
			// before the '#' is parsed as data.
			if(line.startsWith("#")) continue; //comment
			
			// String.split drops trailing empty strings, so "human\t" yields a single token and
			// tokens[1] throws, just as for a line with no tab.
			String[] tokens=line.split("\t");
			String optionValue=tokens[0];//config directory
			
			varSpecies.addOptionValue(tokens[1], optionValue, tokens[1]+" Species");
			
		}
	}

	@Override
	protected void createOutputs() {
		
		VariableDescriptor intVar= VariableDescriptor.createDescriptorFor(INT_BAM_FILE, VariableType.File, VariableRole.Internal);
		intVar.setVariableName("tmp bam");
		jobDesc.addVariable(intVar);
	}

	@Override
	protected void createOptions() {
		
		// The option definitions come from AugustusHintsJob, so both jobs expose the same
		// StartAlign and align2hints settings.
		AugustusHintsJob.createOptionsStartAlign(jobDesc);
		AugustusHintsJob.createOptionsAlign2Hints(jobDesc);
		
	}

	@Override
	protected void createRules() {
		
		// This rule and the next enable FILE1 for both the False and the True state of the
		// checkbox, so FILE1 stays enabled in either mode.
		new VariablesRule(
				getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1),
				Condition.False, Action.Enable, false);
		new VariablesRule(
				getVariable(INPUT_FASTQ_PAIR), getVariable(INPUT_FASTQ_FILE1),
				Condition.True, Action.Enable, false);

		// The second FASTQ is enabled only when pair-end mode is checked.
		new VariablesRule(
				getVariable(INPUT_FASTQ_PAIR),getVariable(INPUT_FASTQ_FILE2),
				Condition.True, Action.Enable, true);

	}

	/**
	 * This always emits the BLAT-based RNA-Seq pipeline; INPUT_HINTS_METHOD is not read here.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		
		// All command text comes from runRNASeq, which appends the result of getBlatCmd to the
		// builder.
		runRNASeq(builder);
	}
	
	private void runRNASeq(StringBuilder builder) {
		
		String augustusScriptBasePath=getUserManager().getBinPath()+"augustus_gpro/";
		
		
		
			JobVariable varInputGenome=getVariable(INPUT_GENOME);
			JobVariable varSpecies=getVariable(INPUT_SPECIES);
			JobVariable varInputFastq1=getVariable(INPUT_FASTQ_FILE1);
			JobVariable varInputFastq2=getVariable(INPUT_FASTQ_FILE2);
			JobVariable varOutBamFile=getVariable(INT_BAM_FILE);
			
			// getBlatCmd fetches its own variables by key, so nothing read above is passed in; the
			// whole pipeline arrives as one string.
			builder.append( getBlatCmd());
	}

	/**
	 * Round one maps ${reads} to the genome with blat (stepSize 5, minIdentity 92). filterPSL.pl
	 * then keeps unique hits, after a sort by query name (PSL column 10) and with --paired in
	 * pair-end mode. The hits are sorted numerically by target start (column 16), then stably by
	 * target name (column 14); for example, chr2:500, chr1:900, chr1:100 becomes chr1:100,
	 * chr1:900, chr2:500. Round two realigns the reads to exex.fa (minIdentity 93, minScore 60)
	 * and maps them back. It then merges them with round-one lines whose eighth column is at most
	 * 35.
	 */
	private String getBlatCmd() {
		
		String augustusScriptBasePath=getUserManager().getBinPath()+"augustus_gpro/";
		
		
		
			// The $() text of each variable is spliced into the shell commands. The genome appears
			// in the first blat run, the augustus run and intron2exex.pl.
			JobVariable varInputGenome=getVariable(INPUT_GENOME);
			JobVariable varSpecies=getVariable(INPUT_SPECIES);
			JobVariable varInputFastq1=getVariable(INPUT_FASTQ_FILE1);
			JobVariable varInputFastq2=getVariable(INPUT_FASTQ_FILE2);
			
			// These prefixes select which registered options go to each script. They must match
			// the option names created in createOptions.
			String optionsBlat2Hints = getOptionParameters("BLAT2HINTS_");
			// FILTERPSL_ options reach every filterPSL.pl call, in both branches of the first blat
			// block and in the remap step.
			String optionsFilterPsl=getOptionParameters("FILTERPSL_");
			// intron2exex.pl reads introns.lst, whose lines come from columns 1, 4 and 5 of both
			// intron GFF files. A blat hint and an AUGUSTUS intron at chr1 1200 to 1350 therefore
			// collapse under sort -u into one chr1:1200-1350 line.
			String optionsIntron2Exec=getOptionParameters("INTRON2EXEX_");
			// pslMap.pl translates exex.blat.psl through map.psl into spliced.psl. The last block
			// rewrites output.hints.introns.gff from remap.fs.psl, replacing the round-one intron
			// hints. wig2hints.pl turns the aln2wig coverage into output.hints.exons.gff.
			String optionsPslMap=getOptionParameters("PSLMAP_");
			// The four tracked blocks must stay in this order, since each reads files the previous
			// one wrote: output.psl, then output.f.psl and output.fs.psl, then introns.lst,
			// exex.fa and map.psl, then spliced.psl and remap.f.psl.
			return BashHelper.command_withTrack(
					 varInputGenome.$(),
					   st(BashHelper.assign("reads", varInputFastq1.$()))+
					   BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
					        .Then(st("cat "+varInputFastq1.$()+" "+varInputFastq2.$()+" > ${outputFolder}/reads.fastq")+st(BashHelper.assign("reads", "${outputFolder}/reads.fastq")))+
					   st(getUserManager().getBinPath()+"/blat -noHead -stepSize=5 -minIdentity=92  "+varInputGenome.$()+" ${reads} ${outputFolder}/output.psl")+
					   BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
					        .Then("cat  ${outputFolder}/output.psl | sort -k 10,10 | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq   --paired "+optionsFilterPsl+" > ${outputFolder}/output.f.psl")
					   	.Else("cat  ${outputFolder}/output.psl | perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq "+optionsFilterPsl+" > ${outputFolder}/output.f.psl ")+
					   	st("cat  ${outputFolder}//output.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/output.fs.psl"),   
					    "blat Mapping")+
					   BashHelper.command_withTrack("${outputFolder}/output.fs.psl", 
					   
					   
					  st(	"perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl"+optionsBlat2Hints +" --in=${outputFolder}//output.fs.psl --out=${outputFolder}/output.hints.introns.gff") +
					 
					  st(Constants.PIPELINE_AUGUSTUS_EXE+"/bin/augustus --species="+varSpecies.$()+" --introns=on "+
							         varInputGenome.$()+
							         
						   	   " | tee ${outputFolder}/aug.prelim.gff | grep -P \"\\tintron\\t\" > ${outputFolder}/aug.introns.gff")+
					  st("cat  ${outputFolder}/output.hints.introns.gff  ${outputFolder}/aug.introns.gff | perl -ne '@_ = split; print \"@_[0]:@_[3]-@_[4]\\n\";' | sort -u > ${outputFolder}/introns.lst")+
					  st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/intron2exex.pl --introns=${outputFolder}/introns.lst --seq="+varInputGenome.$()+" --exex=${outputFolder}/exex.fa --map=${outputFolder}/map.psl"+optionsIntron2Exec),
					 "hints")+
					  
					   BashHelper.command_withTrack("${outputFolder}/introns.lst",
					   st(getUserManager().getBinPath()+"/blat  -noHead -stepSize=5 -minIdentity=93 -minScore=60 ${outputFolder}/exex.fa ${reads} ${outputFolder}/exex.blat.psl")+
					   st("perl " +Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/pslMap.pl --in=${outputFolder}/exex.blat.psl --map=${outputFolder}/map.psl --out=${outputFolder}/spliced.psl "+optionsPslMap)+
					   BashHelper.If(BashConditions.True(getVariable(INPUT_FASTQ_PAIR)))
					   	   		.Then(BashHelper.assign("pairOpt", " --paired "))+ 
					   	   	  
					   st ("cat ${outputFolder}/output.fs.psl | perl -ne '@_ = split; print if ($_[7] <= 35);' | cat /dev/stdin ${outputFolder}/spliced.psl | sort -k 10,10 | perl "+
					   		Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/filterPSL.pl --uniq"+optionsFilterPsl +" $pairOpt > ${outputFolder}/remap.f.psl"), 
					   		"blat mapping")+

					   BashHelper.command_withTrack("${outputFolder}/output.fs.psl", 
					   		st("cat  ${outputFolder}/remap.f.psl | sort -n -k 16,16 | sort -s -k 14,14 > ${outputFolder}/remap.fs.psl")+
					   		st("perl "+Constants.PIPELINE_AUGUSTUS_EXE+"/scripts/blat2hints.pl"+ optionsBlat2Hints+" --in=${outputFolder}/remap.fs.psl --out=${outputFolder}/output.hints.introns.gff")+
					   		st(Constants.PIPELINE_AUGUSTUS_EXE+"/bin/aln2wig -f ${outputFolder}/remap.fs.psl > ${outputFolder}/cov.wig")+
					   		st("cat ${outputFolder}/cov.wig | perl "+ Constants.PIPELINE_AUGUSTUS_EXE+ "/scripts/wig2hints.pl --width=10 --margin=10 --minthresh=2 --minscore=4 --prune=0.1 --src=W --type=ep --UCSC=unstranded.track --radius=4.5 --pri=4 --strand=\".\" > ${outputFolder}/output.hints.exons.gff")	 
								
								,"hints");
	}

	
	
	
	
}
