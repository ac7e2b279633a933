/*
 * Builds a workflow job that runs AUGUSTUS gene prediction on a genome FASTA file for a chosen
 * species. The create methods register descriptors on jobDesc: a required genome file, a required
 * species list loaded from a job resource, and optional settings, each tied to an AUGUSTUS flag,
 * mostly with an "=" separator. generateCommand then writes a bash script in a fixed order. It
 * exports the config path, runs autoAugPred.pl to fill the working folder, runs every generated
 * aug* shell in the background, waits for all of them, and finally runs autoAugPred.pl again with
 * --useexisting.
 */
package com.calvetro.denovoseq.prediction;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

import java.util.List;

// AUGUSTUS prediction

public class AugustusPredictionJob extends ISWFJob {
  /**
   * Identity handed to the ISWFJob constructor.
   */
  public static final String JOB_ID = "augustus_prediction";
  public static final String JOB_NAME = "Augustus Prediction";

  /**
   * Key of the genome descriptor; generateCommand fetches the variable with this same key, so the
   * two uses must stay equal.
   */
  public static final String INPUT_FASTA_FILES = "INPUT_FILES";
  public static final String INPUT_SPECIES = "INPUT_SPECIES";

  private static final String OPTION_STRAND = "OPTION_STRAND";
  private static final String OPTION_PARTIAL = "OPTION_PARTIAL";

  private static final String OPTION_GENEMODEL = "OPTION_GENEMODEL";

  private static final String OPTION_INTRONLESS = "OPTION_INTRONLESS";
  private static final String OPTION_COMPLETE = "OPTION_COMPLETE";
  private static final String OPTION_ATLEASTONE = "OPTION_ATLEASTONE";
  private static final String OPTION_EXACTLYONE = "OPTION_EXACTLYONE";



  private static final String OPTION_SINGLESTRAND = "OPTION_SINGLESTRAND";
  private static final String OPTION_ALTERNATIVESFROMEVIDENCE = "OPTION_ALTERNATIVESFROMEVIDENCE";
  private static final String OPTION_ALTERNATIVESFROMSAMPLING = "OPTION_ALTERNATIVESFROMSAMPLING";

  private static final String OPTION_SAMPLE = "OPTION_SAMPLE";
  private static final String OPTION_MINEXONINTRONPROB = "OPTION_MINEXONINTRONPROB";
  private static final String OPTION_MAXTRACKS = "OPTION_MAXTRACKS";
  private static final String OPTION_PROTEINPROFILE = "OPTION_PROTEINPROFILE";
  private static final String OPTION_GFF3 = "OPTION_GFF3";
  private static final String OPTION_PREDICTIONSTART = "OPTION_PREDICTIONSTART";
  private static final String OPTION_PREDICTIONEND = "OPTION_PREDICTIONEND";
  private static final String OPTION_NOINFRAMESTOP = "OPTION_NOINFRAMESTOP";
  private static final String OPTION_UNIQUEGENEID = "OPTION_UNIQUEGENEID";

  /**
   * The description is set on jobDesc only after super(JOB_ID, JOB_NAME) has run.
   */
  public AugustusPredictionJob() {
    super(JOB_ID, JOB_NAME);
    this.jobDesc.setDesc(
        "AUGUSTUS prediction: Predict genes using AUGUSTUS. It can integrate evidence (hints), e.g. from RNA-Seq, ESTs, proteomics, but can also predict genes ab initio.");


  }
  @Override
  protected void createInputs() {
    // Declared as a File variable, which is why generateCommand can cast the fetched value to
    // FileVariable. Unlike the other descriptors, no "=" separator is set for --genome.
    VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FASTA_FILES, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
    inputVar.isRequired = true;
    inputVar.setVariableName("Input genome FASTA file");
    inputVar.setHelpMsg("Files containing the query sequence(s) in fasta format");
    inputVar.setCommandParamater("--genome");
    jobDesc.addVariable(inputVar);

    // select species
    VariableDescriptor varInputSpecies = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Input);
    varInputSpecies.isRequired = true;
    varInputSpecies.setVariableName("Select Species");
    varInputSpecies.setHelpMsg("Choose species from the avialable one in augustus");
    loadSupportedSpecies((SelectionListVariableDescriptor) varInputSpecies);
    varInputSpecies.setCommandParamater("--species");
    varInputSpecies.setCommandParamaterSep("=");
    jobDesc.addVariable(varInputSpecies);


  }

  // Each resource line is "<value>\t<name>"; lines starting with '#' are skipped.
  private void loadSupportedSpecies(SelectionListVariableDescriptor varSpecies) {
    List<String> text = loadJobResource("augustus", "species");
    for (String line : text) {
      if (line.startsWith("#"))
        continue;

      String[] tokens = line.split("\t");
      String optionValue = tokens[0];
      varSpecies.addOptionValue(tokens[1], optionValue, tokens[1] + " Species");
    }
  }
  @Override
  protected void createOutputs() {

  }
  @Override
  protected void createOptions() {

    // Evidence inputs: an optional hints file and its extrinsic configuration file, passed as
    // --hints=... and --extrinsiccfg=....
    FileVariableDescriptor optionalVarFile = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Option);
    optionalVarFile.setVariableName("Hints File");
    optionalVarFile.setHelpMsg("run AUGUSTUS using extrinsic information from hintsfile");
    optionalVarFile.setCommandParamater("--hints");
    optionalVarFile.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarFile);

    FileVariableDescriptor optionalVarFolder = VariableDescriptor.File("auto", VariableDescriptor.VariableRole.Option);
    optionalVarFolder.setVariableName("Extrinsic Configuration");
    optionalVarFolder.setHelpMsg("configuration file with parameters (boni/mali) for hints");
    optionalVarFolder.setCommandParamater("--extrinsiccfg");
    optionalVarFolder.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarFolder);

    // Checked descriptors hold an on/off choice rather than a value, here for --utr and, below,
    // --useexisting.
    CheckedVariableDescriptor optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
    optionalVarChecked.setVariableName("Predict the untranslated regions in addition to the coding sequence");
    optionalVarChecked.setHelpMsg("predict the untranslated regions in addition to the coding sequence. This currently works only for a subset of species.");
    optionalVarChecked.setCommandParamater("--utr");
    optionalVarFile.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarChecked);

    optionalVarChecked = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
    optionalVarChecked.setVariableName("Use existing");
    optionalVarChecked.setHelpMsg("use and change the present config and parameter files if they exist for selected species");
    optionalVarChecked.setCommandParamater("--useexisting");
    optionalVarFile.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarChecked);

    // Index 0 is the default, so the strand starts as "both". Options are indexed in the order
    // they are added: both=0, forward=1, backward=2.
    SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_STRAND, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Strand");
    optionalVarSelectionList.setHelpMsg("Strand");
    optionalVarSelectionList.setCommandParamater("--strand");
    optionalVarSelectionList.addOptionValue("both");
    optionalVarSelectionList.addOptionValue("forward");
    optionalVarSelectionList.addOptionValue("backward");
    optionalVarSelectionList.setDefaultIndexValue(0);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    // The default index 0 selects "partial", the first of the five gene-model values.
    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_GENEMODEL, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Gene model");
    optionalVarSelectionList.setHelpMsg("Gene model");
    optionalVarSelectionList.setCommandParamater("--genemodel");
    optionalVarSelectionList.addOptionValue("partial");
    optionalVarSelectionList.addOptionValue("intronless");
    optionalVarSelectionList.addOptionValue("complete");
    optionalVarSelectionList.addOptionValue("atleastone");
    optionalVarSelectionList.addOptionValue("exactlyone");
    optionalVarSelectionList.setDefaultIndexValue(0);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    // Yes/no settings are offered as "true"/"false" selection lists, so the flag always carries an
    // explicit value. Default index 1 selects "false".
    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_SINGLESTRAND, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Singe strand");
    optionalVarSelectionList.setHelpMsg("Singe strand");
    optionalVarSelectionList.setCommandParamater("--singlestrand");
    optionalVarSelectionList.addOptionValue("true");
    optionalVarSelectionList.addOptionValue("false");
    optionalVarSelectionList.setDefaultIndexValue(1);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_ALTERNATIVESFROMEVIDENCE, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Alternatives from evidence");
    optionalVarSelectionList.setHelpMsg("Alternatives from evidence");
    optionalVarSelectionList.setCommandParamater("--alternatives-from-evidence");
    optionalVarSelectionList.addOptionValue("true");
    optionalVarSelectionList.addOptionValue("false");
    optionalVarSelectionList.setDefaultIndexValue(1);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_ALTERNATIVESFROMSAMPLING, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Alternatives from sampling");
    optionalVarSelectionList.setHelpMsg("Report alternative transcripts generated through probabilistic sampling.");
    optionalVarSelectionList.setCommandParamater("--alternatives-from-sampling");
    optionalVarSelectionList.addOptionValue("true");
    optionalVarSelectionList.addOptionValue("false");
    optionalVarSelectionList.setDefaultIndexValue(1);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    // Defaults are given as strings. Per the help text, 100 samples cost about 100/30 ≈ 3.3 runs
    // without sampling.
    IntVariableDescriptor optionalVarInt = VariableDescriptor.Int(OPTION_SAMPLE, VariableDescriptor.VariableRole.Option);
    optionalVarInt.setVariableName("Sample");
    optionalVarInt.setHelpMsg("Adjust the number of sampling iterations. The higher 'n' is the more accurate is\n" +
        "the estimation but it usually isn't important that the posterior probability is very accurate.\n" +
        "Every 30 sample iterations take about the same time as one run without sampling,\n" +
        "e.g. --sample=60 takes about 3 times as much time as --sample=0 (which was standard up to version 1.6).\n" +
        " The default is --sample=100. If you do not need the posterior probabilities or alternative transcripts, say --sample=0.");
    optionalVarInt.setCommandParamater("--sample");
    optionalVarInt.setDefaultValue("100");
    optionalVarInt.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarInt);

    // Stored as a double, with default 0.1 sent as --minmeanexonintronprob=0.1.
    DoubleVariableDescriptor optionalVarDouble = VariableDescriptor.Double(OPTION_MINEXONINTRONPROB, VariableDescriptor.VariableRole.Option);
    optionalVarDouble.setVariableName("Min exon intron probability");
    optionalVarDouble.setHelpMsg("The posterior probability of every exon and every intron in a transcript must be at least this value, \n" +
        "otherwise the transcript is nor reportes. 0.1 is a reasonable value.");
    optionalVarDouble.setCommandParamater("--minmeanexonintronprob");
    optionalVarDouble.setDefaultValue("0.1");
    optionalVarDouble.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarDouble);

    // The default -1 means no track limit, per the help text.
    optionalVarInt = VariableDescriptor.Int(OPTION_MAXTRACKS, VariableDescriptor.VariableRole.Option);
    optionalVarInt.setVariableName("Max trancks");
    optionalVarInt.setHelpMsg("Maximum number of tracks when displayed in a genome browser. Default -1, no limit. Increasing this parameter nimprove the sensitivity. Setting 'maxtracks' to 1 and increasing minmeanexonintronprob and/or minexonintronprob in order to \n" +
        "improve specificity.");
    optionalVarInt.setCommandParamater("--maxtracks");
    optionalVarInt.setDefaultValue("-1");
    optionalVarInt.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarInt);

    // Reusing optionalVarFile is harmless because the hints descriptor was already added to
    // jobDesc. The variable now refers to a new protein-profile descriptor.
    optionalVarFile = VariableDescriptor.File(OPTION_PROTEINPROFILE, VariableDescriptor.VariableRole.Option);
    optionalVarFile.setVariableName("Protein profile");
    optionalVarFile.setHelpMsg(
        "When this option is used, the prediction will consider the protein profile provided as parameter. \n" +
            "The profile consists of a set of position-specific frequency matrices that model conserved regions in a MSA, \n" +
            "without deletions or insertions. When equipped with a profile, AUGUSTUS will make extra effort to predict genes \n" +
            "that are similar to the profile. Prediction accuracy for these genes is generally enhanced by the extra information \n" +
            "from the protein model, while other genes are predicted identically to the ab-initio version. Use prfl files."
    );
    optionalVarFile.setCommandParamater("--proteinprofile");
    optionalVarFile.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarFile);

    // Unlike the true/false lists, default index 0 picks "on", so GFF3 output is the preselected
    // choice.
    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_GFF3, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("GFF3");
    optionalVarSelectionList.setHelpMsg("Output in gff3 format.");
    optionalVarSelectionList.setCommandParamater("--gff3");
    optionalVarSelectionList.addOptionValue("on");
    optionalVarSelectionList.addOptionValue("off");
    optionalVarSelectionList.setDefaultIndexValue(0);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    // Prediction start and end have no default value, unlike the other numeric options.
    optionalVarInt = VariableDescriptor.Int(OPTION_PREDICTIONSTART, VariableDescriptor.VariableRole.Option);
    optionalVarInt.setVariableName("Prediction start");
    optionalVarInt.setHelpMsg("Define the position of the sequence for which prediction should start.");
    optionalVarInt.setCommandParamater("--predictionStart");
    optionalVarInt.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarInt);

    optionalVarInt = VariableDescriptor.Int(OPTION_PREDICTIONEND, VariableDescriptor.VariableRole.Option);
    optionalVarInt.setVariableName("Prediction end");
    optionalVarInt.setHelpMsg("Sefine the position of the sequence for which prediction should end.");
    optionalVarInt.setCommandParamater("--predictionEnd");
    optionalVarInt.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarInt);

    // The default index 1 selects "false".
    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_NOINFRAMESTOP, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("No in frame stop");
    optionalVarSelectionList.setHelpMsg("Do not reports transcripts with in-frame stop codons. Otherwise, intron-spanning stop codons could occur.");
    optionalVarSelectionList.setCommandParamater("--noInFrameStop");
    optionalVarSelectionList.addOptionValue("true");
    optionalVarSelectionList.addOptionValue("false");
    optionalVarSelectionList.setDefaultIndexValue(1);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);

    // The default index 1 selects "false".
    optionalVarSelectionList = VariableDescriptor.SelectionList(OPTION_UNIQUEGENEID, VariableDescriptor.VariableRole.Option);
    optionalVarSelectionList.setVariableName("Output gene identifyers");
    optionalVarSelectionList.setHelpMsg("Output gene identifyers like this: sename.gN.");
    optionalVarSelectionList.setCommandParamater("--uniqueGeneId");
    optionalVarSelectionList.addOptionValue("true");
    optionalVarSelectionList.addOptionValue("false");
    optionalVarSelectionList.setDefaultIndexValue(1);
    optionalVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionalVarSelectionList);


  }
  @Override
  protected void createRules() {
  }
  /**
   * Emits the bash script in order: export, setup run, parallel shells plus wait, final run. Each
   * step depends on files or variables produced by the step before it.
   */
  @Override
  protected void generateCommand(StringBuilder builder) {

    // Looked up by the same key used in createInputs. The cast holds because that descriptor is of
    // File type.
    FileVariable inputFiles = (FileVariable) getVariable(INPUT_FASTA_FILES);

    // The export is appended first, so the AUGUSTUS config path is set for both autoAugPred.pl
    // runs and for the sub shells launched later in this script.
    builder.append(st("export AUGUSTUS_CONFIG_PATH=" + qt(Constants.PIPELINE_AUGUSTUS_CONFIG)));


    // The first run, tracked as "initate augustus", gets the option string and the working folder.
    // ${outputFolder} is a shell variable expanded when the script runs, not a Java value.
    builder.append(BashHelper.command_withTrack(inputFiles.$(), "perl " + Constants.PIPELINE_AUGUSTUS_SCRIPT_PATH + "/autoAugPred.pl " + this.getOptionParamatersStrAs$()
        + "  --workingdir=${outputFolder}", "initate augustus"));

    // Collects the aug* shells that the first run wrote under autoAugPred_abinitio/shells into a
    // bash array. If nothing matches, the array is empty and the loop below runs zero times.
    builder.append(st("subShells=($(ls ${outputFolder}/autoAugPred_abinitio/shells/aug* ))"));
    // Names of shell variables assigned inside the loop. inVarBaseName must match the
    // ${inputFileBaseName} reference in back_commandID.
    String inVar = "_inputFile";
    String inVarBaseName = "inputFileBaseName";
    // run every generated sub shell in the background, then wait for all of them
    String template = BashHelper.forIndex("_i", "${#subShells[@]}", "_i++",
        st(BashHelper.assign(inVar, "${subShells[$_i]}")) +
            st(BashHelper.assign(inVarBaseName, BashHelper.getBaseName("_inputFile"))) +
            st("back_commandID=\"${_i}_${inputFileBaseName}_${" + Tracking.SCRIPT_ID_VARNAME + "}\"") +
            BashHelper.command_background_withTrack("${_inputFile}", "bash ${_inputFile}", "back_commandID", "augustus"));
    // The wait after the loop blocks until every background shell finishes. Without it, the final
    // run could start before the sub-shell results exist.
    template = template + "wait \n";
    builder.append(template);

    // The second run repeats the user options but adds --useexisting, so it continues with the
    // config and parameter files already present for the selected species rather than starting
    // over.
    builder.append(BashHelper.command_withTrack(inputFiles.$(), "perl " + Constants.PIPELINE_AUGUSTUS_SCRIPT_PATH + "/autoAugPred.pl --useexisting " + this.getOptionParamatersStrAs$()
        + "  --workingdir=${outputFolder}", "augustus prediction"));

  }
}
