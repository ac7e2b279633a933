/*
 * Declares the inputs and options for a SOAPdenovo2 short-read assembly step, checks them, and
 * turns them into a bash script. The sparse-pregraph checkbox drives the rules that enable its
 * tagged options, and it also picks the shape of the generated command. isValid combines the base
 * check, the project-config check and a paired-end insert-size check over configModel. That field
 * holds whatever setProjectConfig last stored, while notifyVarValueChanged passes each new
 * INPUT_CONFIG_FILE value to IWithProjectConfig.loadConfiguration. generateCommand uploads the
 * SOAP config, expands the variables in it, picks the 63 or 127 binary and wraps the command in
 * BashHelper.command_withTrack.
 */
package com.calvetro.denovoseq.assembly;

import com.calvetro.config.views.ConfigLibrary;
import com.calvetro.config.views.ConfigModel;
import com.calvetro.config.views.ConfigUtils;
import com.calvetro.config.views.IWithProjectConfig;
import com.calvetro.denovoseq.workflow.manager.DenovoseqVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.io.IOException;

public class AssemblySoapDeNovoJob extends ISWFJob implements IWithProjectConfig {

	public static final String JOB_ID = "AssemblySoapDeNovo";
	public static final String JOB_NAME = "SOAPdenovo2 (short reads)";
	/**
	 * Key of the K-mer input; generateCommand appends its "-K" switch itself rather than through
	 * the option string.
	 */
	public static final String OPTION_K_MER = "OPTION_K_MER";
	public static final String OPTION_SOAP_BUILD = "OPTION_SOAP_BUILD";
	/**
	 * Both build names serve as option value and label, and generateCommand compares the selected
	 * value against SOAP_TOOL_127 to choose the binary.
	 */
	public static final String SOAP_TOOL_63 = "SOAP-denovo-63";
	public static final String SOAP_TOOL_127 = "SOAP-denovo-127";

	/**
	 * Key of the sparse-pregraph checkbox; the createRules rules read it, and generateCommand
	 * tests its value against the literal "true".
	 */
	public static final String SPARE_PREGRAPH_MODE_VAR = "SPARE_PREGRAPH_MODE_VAR";

	public static final String PREGRAPH_MODE_OPTION_PREGRAPH = "pregraph";
	public static final String PREGRAPH_MODE_OPTION_SPARSE_PREGRAPH = "sparse_pregraph";

	/**
	 * Sub-program words written into the command lines; PROG_SPARE_PREGRAPH also tags options by
	 * group and sub-program so their switches can be told apart from untagged options that share
	 * them.
	 */
	public static final String PROG_PREGRAPH = "pregraph";
	public static final String PROG_SPARE_PREGRAPH = "sparse_pregraph";
	public static final String PROG_CONTIG = "contig";
	public static final String PROG_MAP = "map";
	public static final String PROG_SCAFF = "scaff";
	public static final String PROG_ALL = "all";

	/**
	 * Registers the job ID and display name with the base job, then fills in the description and
	 * reference text.
	 */
	public AssemblySoapDeNovoJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("SOAPdenovo2 is a short-read assembler designed to assemble Illumina GA short reads. "
				+ "SOAPdenovo aims to reduces memory consumption in graph construction resolving repeat regions in contig assembly, "
				+ "increasing coverage and length in scaffold construction and improving gap closing.");
		jobDesc.setRef("Luo et al.: SOAPdenovo2: an empirically improved memory-efficient short-read de novo assembler. \n"
				+ "GigaScience 2012 1:18.");
	}

	@Override
	protected void createInputs() {
		
		VariableDescriptor inputConfigVFile = DenovoseqVariableBag.createInputConfigVFile(this);
		jobDesc.addVariable(inputConfigVFile);

		VariableDescriptor internalInputFiles = DenovoseqVariableBag.createInternalInputFiles();
		jobDesc.addVariable(internalInputFiles);

		// The min and max setters bound the accepted K-mer range to 13..127.
		IntVariableDescriptor varDescInt = VariableDescriptor.Int(OPTION_K_MER, VariableDescriptor.VariableRole.Input);
		varDescInt.setVariableName("K-mer size:");
		varDescInt.setHelpMsg(
				"The program accepts odd numbers between 13 and 127. Larger K-mers would have higher rate of uniqueness in the genome"
						+ " and would make the graph simpler, but it requires deep sequencing depth and longer read length to guarantee the overlap at any genomic location. Default 23");
		varDescInt.setCommandParamater("-K");
		varDescInt.setMaxValue(127);
		varDescInt.setMinValue(13);
		jobDesc.addVariable(varDescInt);

		// Required selection; default index 0 is the first option added, so the 63 build is
		// preselected.
		SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor
				.SelectionList(OPTION_SOAP_BUILD, VariableDescriptor.VariableRole.Input);
		optionalVarSelectionList.isRequired = true;
		optionalVarSelectionList.setVariableName("SOAP de Novo Tool version");
		optionalVarSelectionList.setHelpMsg("Select SOAP de Novo Tool version.");
		optionalVarSelectionList.addOptionValue(SOAP_TOOL_63, SOAP_TOOL_63, "The 63mer version support kmer only \ufffd\ufffd\ufffd63");
		optionalVarSelectionList.addOptionValue(SOAP_TOOL_127, SOAP_TOOL_127,
				"The 127mer version support kmer only \ufffd\ufffd\ufffd127 and double the memory consumption than 63mer version,"
						+ " even being used with kmer \ufffd\ufffd\ufffd63.");
		optionalVarSelectionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionalVarSelectionList);

		isParallelJob = false;

	}

	@Override
	protected void createOutputs() {

	}

	@Override
	protected void createOptions() {
		// The checkbox carries the sparse group but has no command switch, so it feeds the rules
		// and the branch in generateCommand but is not emitted as a parameter itself.
		VariableDescriptor checkVarDesc = VariableDescriptor.Checked(SPARE_PREGRAPH_MODE_VAR, VariableDescriptor.VariableRole.Option);
		checkVarDesc.setVariableName("Sparse Pregraph mode");
		checkVarDesc.setHelpMsg(
				"Sparse pregraph is a pregraph method which can reduce considerable computational comsumption");
		checkVarDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(checkVarDesc);

		// Options tagged with setSubProgName(PROG_SPARE_PREGRAPH) are the ones generateCommand
		// requests through getOptionParamatersStrAs$(PROG_SPARE_PREGRAPH) for the sparse_pregraph
		// line; every option in this method is created with the key "auto".
		VariableDescriptor varDesc = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc.isRequired = true;
		varDesc.setVariableName("genome size");
		varDesc.setHelpMsg("Estimated genome size");
		varDesc.setCommandParamater("-z");
		varDesc.setSubProgName(PROG_SPARE_PREGRAPH);
		varDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(varDesc);

		IntVariableDescriptor varDescInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDescInt.setVariableName("max Kmer Edge Length");
		varDescInt.setHelpMsg(
				"maxKmerEdgeLength(min 1, max 25): number of skipped intermediate kmers. Default 15");
		varDescInt.setCommandParamater("-g");
		varDescInt.setMaxValue(25);
		varDescInt.setMinValue(1);
		varDescInt.setVariableGroup(PROG_SPARE_PREGRAPH);
		varDescInt.setSubProgName(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(varDescInt);

		varDesc = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc.setVariableName("kmer Freq Cutoff");
		varDesc.setHelpMsg("kmerFreqCutoff : delete kmers with frequency no larger than given value. Default 1");
		varDesc.setCommandParamater("-d");
		varDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		varDesc.setSubProgName(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(varDesc);

		varDesc = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc.setVariableName("kmer Edge Freq Cutoff");
		varDesc.setHelpMsg("kmerEdgeFreqCutoff: delete kmers' related edge with frequency no larger than given value. Default 1");
		varDesc.setCommandParamater("-e");
		varDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		varDesc.setSubProgName(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(varDesc);

		// Switch -R, like -d and -e, appears twice in this method, once tagged for sparse_pregraph
		// and once untagged; createRules looks these up by switch plus sub-program name so it
		// reaches the tagged copy.
		varDesc = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
		varDesc.setVariableName("Output extra information for resolving repeats in contig step");
		varDesc.setCommandParamater("-R");
		varDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		varDesc.setSubProgName(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(varDesc);

		// Run mode values run from "0" to "4"; default index 0 selects "0", build graph plus edges
		// and preArcs.
		SelectionListVariableDescriptor selectionVarDesc = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		selectionVarDesc.setVariableName("Run mode");
		selectionVarDesc.addOptionValue("0", "0", "Build graph & build edge and preArc");
		selectionVarDesc.addOptionValue("1", "1", "Load graph by prefix & build edge and preArc");
		selectionVarDesc.addOptionValue("2", "2", "Build graph only");
		selectionVarDesc.addOptionValue("3", "3", "Build edges only");
		selectionVarDesc.addOptionValue("4", "4", "Build preArcs only");
		selectionVarDesc.setDefaultIndexValue(0);
		selectionVarDesc.setCommandParamater("-r");
		selectionVarDesc.setVariableGroup(PROG_SPARE_PREGRAPH);
		selectionVarDesc.setSubProgName(PROG_SPARE_PREGRAPH);
		jobDesc.addVariable(selectionVarDesc);

		// Options from here on have no group or sub-program tag; the no-argument
		// getOptionParamatersStrAs$ appends them to the contig, map and scaff lines, or to the
		// single "all" line.
		VariableDescriptor varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("InitMemoryAssumption");
		varDesc1.setHelpMsg(
				"initMemoryAssumption: memory assumption initialized to avoid further reallocation, unit G, [0]");
		varDesc1.setCommandParamater("-a");
		jobDesc.addVariable(varDesc1);

		// Untagged twin of the sparse -d option; it shares the switch and differs only in lacking
		// the sub-program tag.
		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("kmer Freq Cutoff");
		varDesc1.setHelpMsg("kmerFreqCutoff : delete kmers with frequency no larger than given value. Default 1");
		varDesc1.setCommandParamater("-d");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("Resolve repeats by reads");
		varDesc1.setCommandParamater("-R");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("EdgeCovCutoff");
		varDesc1.setHelpMsg(
				"edgeCovCutoff: edges with coverage no larger than EdgeCovCutoff will be deleted, [1]");
		varDesc1.setCommandParamater("-D");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("MergeLevel");
		varDesc1.setHelpMsg(
				"mergeLevel(min 0, max 3): the strength of merging similar sequences during contiging, [1]");
		varDesc1.setCommandParamater("-M");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("Max k when using multi kmer");
		varDesc1.setHelpMsg("maxKmer (max 127): maximum kmer size used for multi-kmer, Default not used");
		varDesc1.setCommandParamater("-m");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("Weight to filter arc when linearize two edges");
		varDesc1.setHelpMsg("arcWeight: two edges, between which the arc's weight is larger than arcWeight, "
				+ "will be linerized, Default 0");
		varDesc1.setCommandParamater("-e");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("Merge clean bubble before iterate");
		varDesc1.setHelpMsg("Merge clean bubble before iterate, works only if -M is set when using multi-kmer");
		varDesc1.setCommandParamater("-E");
		jobDesc.addVariable(varDesc1);

		varDesc1 = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		varDesc1.setVariableName("kmer_R2C");
		varDesc1.setHelpMsg("kmer_R2C(min 13, max 127): kmer size used for mapping reads to contigs, [K]");
		varDesc1.setCommandParamater("-k");
		jobDesc.addVariable(varDesc1);
	}

	@Override
	protected void createRules() {
		// Each rule enables one sparse-tagged option, found by its switch and sub-program, when
		// the checkbox condition is True; only this first rule passes the extra trailing true
		// argument.
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-z", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-g", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable);
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-d", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable);
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-e", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable);
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-R", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable);
		new VariablesRule(getVariable(SPARE_PREGRAPH_MODE_VAR),
				getVariableByCMDSwitch("-r", PROG_SPARE_PREGRAPH), VariablesRule.Condition.True, VariablesRule.Action.Enable);

	}
	
	
	@Override
	public boolean isValid() {
		// All three checks are computed before they are combined, so validateSoapConfig still runs
		// and can set its error message even when an earlier check fails.
		boolean superValid = super.isValid();
		boolean isConfigValid = IWithProjectConfig.validateConfigFile(this);
		boolean isSoapConfigValid = validateSoapConfig();
		if(superValid && isConfigValid && isSoapConfigValid) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when no config model has been set. Otherwise it returns true only if every
	 * paired-end library, separate or interleaved, has a non-null average insert size. Other
	 * formats are skipped, and an empty library list gives true. Example: libraries [single-end,
	 * paired with 300, paired with null] pass the first two, then the third sets the error on
	 * INPUT_CONFIG_FILE and returns false at once.
	 */
	private boolean validateSoapConfig() {
		if(configModel != null) {
			for(ConfigLibrary configLibrary:configModel.getLibraries()) {
				if(configLibrary.getLibraryLibraryFormat() == ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE
						|| configLibrary.getLibraryLibraryFormat() == ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED) {
					if(configLibrary.getAverageInsertSize() != null) {
						continue;
					}else {
						getVariable("INPUT_CONFIG_FILE").setExternalErrMsg("Pair End Libray need average insert length");
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		// The base handler runs first and its result is returned unchanged; a config-file change
		// additionally reloads the project configuration from the new value.
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		if(varKey.equals("INPUT_CONFIG_FILE")) {
			IWithProjectConfig.loadConfiguration(value,this);
		}
		return baseReturn;
	}
	
	/**
	 * Name of the graph files inside the output folder; the -o of the first step and the -g of
	 * each later step must use this same value so the steps find each other's output.
	 */
	private final String graph_prefix = "graph_prefix";
	/**
	 * Null until setProjectConfig is called; while it is null, validateSoapConfig returns false.
	 */
	private ConfigModel configModel;
	
	@Override
	protected void generateCommand(StringBuilder builder) {
		// A failed upload is rethrown as IllegalArgumentException, so no script is produced
		// without the config file.
		String remoteSoapFile = null;
		try {
			remoteSoapFile = IWithProjectConfig.uploadSoapConfigFile(this);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		// The shell loop reads the uploaded config line by line and runs eval echo on each, which
		// expands shell variables such as ${outputFolder} inside it. The result goes into a
		// dot-prefixed copy: for remoteSoapFile "soap.cfg" it reads ${outputFolder}/soap.cfg and
		// writes ${outputFolder}/.soap.cfg. Every -s argument below points at that copy, so this
		// loop must be emitted first.
		builder.append(st("while read line") + st("do") + 
				st("eval echo "+" ${line}") + 
				st("done < ${outputFolder}/"+remoteSoapFile + " > ${outputFolder}/."+remoteSoapFile));
		
		StringBuilder command = new StringBuilder();

		// Starts with the 63 binary; only an exact match with SOAP_TOOL_127 switches to the 127
		// binary.
		String binaryVersion = Constants.PIPELINE_SOAP_63_EXE;
		if (getValue(OPTION_SOAP_BUILD).equals(SOAP_TOOL_127)) {
			binaryVersion = Constants.PIPELINE_SOAP_127_EXE;
		}
		if (getValue(SPARE_PREGRAPH_MODE_VAR).equals("true")) {
			command.append(binaryVersion + " " + PROG_SPARE_PREGRAPH + " ");
			command.append(" -s ${outputFolder}/."+remoteSoapFile);
			// The K-mer switch is added only for a non-empty value, so an empty field leaves the
			// tool's own default in effect.
			if (!getValue(OPTION_K_MER).isEmpty()) {
				command.append(" -K " + getVariable(OPTION_K_MER).$());
			}
			command.append(" -o ${outputFolder}/"+graph_prefix);
			// Only the sparse-tagged options go on the pregraph line, because the sub-program name
			// is passed here.
			command.append(getOptionParamatersStrAs$(PROG_SPARE_PREGRAPH));
			command.append("\n");
			
			// Contig, map and scaff each read the graph through -g with the same prefix, and each
			// receives the same untagged option string; map additionally rereads the expanded
			// config through -s.
			command.append(binaryVersion + " " + PROG_CONTIG + " -g ${outputFolder}/"+graph_prefix+" ");
			command.append(getOptionParamatersStrAs$());
			command.append("\n");
			
			command.append(binaryVersion + " " + PROG_MAP + " -s ${outputFolder}/."+remoteSoapFile+" -g ${outputFolder}/"+graph_prefix+" ");
			command.append(getOptionParamatersStrAs$());
			command.append("\n");
			
			command.append(binaryVersion + " " + PROG_SCAFF + " -g ${outputFolder}/"+graph_prefix+" ");
			command.append(getOptionParamatersStrAs$());
			command.append("\n");
		} else {
			// Without sparse mode the whole pipeline is one "all" run, which writes under the same
			// graph prefix via -o.
			command.append(binaryVersion + " " + PROG_ALL + " ");
			command.append(" -s ${outputFolder}/." +remoteSoapFile);
			if (!getValue(OPTION_K_MER).isEmpty()) {
				command.append(" -K " + getVariable(OPTION_K_MER).$());
			}
			command.append(" -o ${outputFolder}/"+graph_prefix+" ");
			command.append(getOptionParamatersStrAs$());
		}
		// The assembled lines, one or four, are wrapped as a single tracked command run in the
		// output folder under the label "soap DeNovo".
		builder.append(BashHelper.command_withTrack("${outputFolder}", command.toString(), "soap DeNovo"));

	}

	@Override
	public void setProjectConfig(ConfigModel configModel) {
		// Stores the model that validateSoapConfig reads; passing null makes validation fail.
		this.configModel = configModel;
	}

	@Override
	public ConfigModel getProjectConfig() {
		return this.configModel;
	}

}
