/*
 * Builds a workflow job that runs a BLAST search of one or more FASTA query files against a chosen
 * database by writing a shell command. createInputs registers the query files, a database folder
 * control and an internal database path. Either the folder control's "Select BD" button or
 * notifyVarValueChanged opens a picker dialog for that folder, and the picker's choice is stored
 * in DB_SELECTION. createOptions ties program, matrix, genetic codes, low-complexity filter and
 * E-value to command flags, and createRules links the program choice to the two genetic-code
 * lists. generateCommand then emits a parallel per-file batch that calls blastxml.php once per
 * query file.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.piplinestools.dialogs.BLASTDatabaseSelectDialog;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class BlastQueryJob extends ISWFJob {
	public static final String JOB_ID = "blast_search";
	public static final String JOB_NAME = "BLAST search with fasta file query";
	
	/**
	 * Keys used with getVariable; the key stored here is "INPUT_FILES", not the constant's own
	 * name.
	 */
	public static final String INPUT_FASTA_FILES  = "INPUT_FILES";
	/**
	 * DB_SELECTION_CONTROL holds the folder the user drops or picks, while DB_SELECTION holds the
	 * single database path chosen from that folder and is the value sent with -d.
	 */
	public static final String DB_SELECTION_CONTROL  = "DB_SELECTION_CONTROL";
	public static final String DB_SELECTION  = "DB_SELECTION";
	
	public static final String BLAST_PROGRAM_VAR  = "BLAST_PROGRAM_VAR";
	public static final String BLAST_MATRIX_VAR  = "BLAST_MATRIX_VAR";
	public static final String BLAST_GENETIC_CODE_VAR  = "BLAST_GENETIC_CODE_VAR";
	public static final String BLAST_E_VALUE_VAR  = "BLAST_E_VALUE_VAR";
	public static final String BLAST_COMPLEXITY_VAR  = "BLAST_COMPLEXITY_VAR";
	public static final String BLAST_DB_GENETIC_CODE_VAR  = "BLAST_DB_GENETIC_CODE_VAR";
	
	private static final String PROGRAMS_BLASTP = "blastp";
	private static final String PROGRAMS_BLASTN = "blastn";
	private static final String PROGRAMS_BLASTX = "blastx";
	private static final String PROGRAMS_TBLASTN = "tblastn";
	private static final String PROGRAMS_TBLASTX = "tblastx";
	
	private static final String MATRICES_BLOSUM62 = "BLOSUM62";
	private static final String MATRICES_BLOSUM80 = "BLOSUM80";
	private static final String MATRICES_PAM70 = "PAM70";
	
	/**
	 * Each label ends with its numeric code in parentheses, and getIndexOfGeneticCode reads that
	 * number as the option value. List position and code differ, because codes 7 and 8 are absent:
	 * "Echinoderm Mitochondrial(9)" is at position 6 but yields 9.
	 */
	private static final String[] GENETIC_CODES = {
		"Standard(1)", "Vertebrate Mitochondrial(2)", "Yeast Mitochondrial(3)", 
		"Mold Mitochondrial(4)", "Invertebrate Mitochondrial(5)", "Ciliate Nuclear(6)", 
		"Echinoderm Mitochondrial(9)", "Euplotid Nuclear(10)", "Bacterial(11)", 
		"Alternative Yeast Nuclear(12)", "Ascidian Mitochondrial(13)", "Flatworm Mitochondrial(14)", 
		"Blepharisma Macronuclear(15)"
	} ;

	public BlastQueryJob() {
		super(JOB_ID, JOB_NAME);
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("NCBI BLAST is a software package that finds regions of local similarity between nucleotide and protein sequences. The package implements five search tools");
        sbuilder.append("\n\n");
        sbuilder.append("\n");
        sbuilder.append("1. Blastp searches protein subject databases using protein queries");
        sbuilder.append("\n\n");
        sbuilder.append("2. Blastn searches nucleotide subject databases using nucleotide queries");
        sbuilder.append("\n\n");
        sbuilder.append("3. Blastx searches protein subject databases using translated nucleotide queries");
        sbuilder.append("\n\n");
        sbuilder.append("4. tBlastn searches nucleotide subject databases using protein queries");
        sbuilder.append("\n\n");
        sbuilder.append("5. tBlastx searches translated nucleotide database using translated nucleotide queries.");
        sbuilder.append("\n\n");
        sbuilder.append("The current implementation of NCBI BLAST in DeNovoSeq permits comparisons between sequence files. If you only have one query sequence you can also compare it with the subjected database but you can upload it to the interface within a file. The accepted format for the query file is fasta. The subject database can also be a fasta file that must be previously formatted in blast format using the \"format databases\" script also accesible via the annotation tab of this menu.");
		jobDesc.setDesc(sbuilder.toString());
	}
	
	@Override
	protected void createInputs() {
		//Query file
				final VariableDescriptor optionalVarFile = VariableDescriptor.Files(INPUT_FASTA_FILES, VariableDescriptor.VariableRole.Input);
				optionalVarFile.setVariableName("Input Fasta Query Files");
				optionalVarFile.setHelpMsg("BLAST accepts both protein and nucleotide fasta files.");
				optionalVarFile.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
				jobDesc.addVariable(optionalVarFile);
		
		//blast database folder
				final FolderVariableDescriptor optionalVarFiles = VariableDescriptor.Folder(DB_SELECTION_CONTROL, VariableDescriptor.VariableRole.Input);
				optionalVarFiles.setVariableName("BLAST Database");
				optionalVarFiles.setHelpMsg("BLAST accepts both protein and nucleotide fasta files.");
				optionalVarFiles.setShortHelpMsg("Drop here one or multiple files from FTP viewer");
				jobDesc.addVariable(optionalVarFiles);
				// The button re-runs the database picker for whatever folder the control currently
				// holds, so the user can change the chosen database without dropping the folder
				// again.
				optionalVarFiles.addCustomAction(new VariableCustomAction("Select BD", VariableCustomAction.Button, 
					new VariableCustomAction.CustomActionCallback() {
						
						@Override
						public void call(JobVariable var) {
							String dbFolder = var.getValue();
							// A null or empty folder gives a warning and returns before any dialog
							// is built, so DB_SELECTION keeps its previous value.
							if( dbFolder == null || dbFolder.isEmpty()) {
								MessageDialog.openWarning(WorkspaceUtils.getShell(), "Select BLAST Database", "Please, select/drop database folder first."); 
								return;
							}
							BLASTDatabaseSelectDialog dialog;
							try {
								dialog = new BLASTDatabaseSelectDialog(WorkspaceUtils.getShell(), dbFolder, 6);
								// When no database is found, the error goes onto the folder
								// control and no picker is opened, so an empty list is never
								// shown.
								if( dialog.dbCount() == 0) {
									getVariable(DB_SELECTION_CONTROL).setExternalErrMsg("NO Blast Database Found");
									return;
								}
								// Only OK copies the selection; cancelling leaves the earlier
								// DB_SELECTION untouched.
								if( dialog.open() == Window.OK) {
									getVariable(DB_SELECTION).setValue(dialog.getSelectedDatabase());
								}
								dialog.close();
							} catch (Exception e) {
								// Any exception from building or opening the dialog ends up as a
								// warning showing its message, not a failed job.
								MessageDialog.openWarning(WorkspaceUtils.getShell(), "BLAST", e.getMessage());
							}
						}
				}));
				
				//blast database file
				final FileVariableDescriptor dbSelectedFile = VariableDescriptor.File(DB_SELECTION, VariableDescriptor.VariableRole.Internal);
				dbSelectedFile.isRequired= true;
				dbSelectedFile.setVariableName("BLAST Database");
				dbSelectedFile.setCommandParamater("-d");
				jobDesc.addVariable(dbSelectedFile);
				
	}

	@Override
	protected void createOutputs() {
	}
	
	@Override
	protected void createOptions() {
		// Program list; default index 0 makes blastp the initial choice. The chosen name is passed
		// after -p.
		SelectionListVariableDescriptor selectVar = VariableDescriptor.SelectionList(BLAST_PROGRAM_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Program");
		selectVar.isRequired = true;
		selectVar.addOptionValue(PROGRAMS_BLASTP);
		selectVar.addOptionValue(PROGRAMS_BLASTN);
		selectVar.addOptionValue(PROGRAMS_BLASTX);
		selectVar.addOptionValue(PROGRAMS_TBLASTN);
		selectVar.addOptionValue(PROGRAMS_TBLASTX);
		selectVar.setDefaultIndexValue(0);
		selectVar.setCommandParamater("-p");
		jobDesc.addVariable(selectVar);
		
		
		selectVar = VariableDescriptor.SelectionList(BLAST_MATRIX_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.isRequired = true;
		selectVar.setVariableName("Matrix");
		selectVar.addOptionValue(MATRICES_BLOSUM62);
		selectVar.addOptionValue(MATRICES_BLOSUM80);
		selectVar.addOptionValue(MATRICES_PAM70);
		selectVar.setDefaultIndexValue(0);
		selectVar.setCommandParamater("-M");
		jobDesc.addVariable(selectVar);
		
		// Each option shows the full label and carries only the code number as its value. For
		// example, "Bacterial(11)" puts 11 after -Q.
		selectVar = VariableDescriptor.SelectionList(BLAST_GENETIC_CODE_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Query Genetic Codes (blastx only):");
		for(String gc: GENETIC_CODES) {
			selectVar.addOptionValue(gc, "" + getIndexOfGeneticCode(gc), gc);
		}
		selectVar.setCommandParamater("-Q");
		jobDesc.addVariable(selectVar);
				
		
		// Same list as above, sent with -D. Its label limits it to the tblastn and tblastx
		// programs, which the rules below tie to it.
		selectVar = VariableDescriptor.SelectionList(BLAST_DB_GENETIC_CODE_VAR, VariableDescriptor.VariableRole.Option);
		selectVar.setVariableName("Database Genetic Codes (tblast[nx] only):");
		for(String gc: GENETIC_CODES) {
			selectVar.addOptionValue(gc, "" + getIndexOfGeneticCode(gc), gc);
		}
		selectVar.setCommandParamater("-D");
		jobDesc.addVariable(selectVar);
				
		
		final CheckedVariableDescriptor checkVar = VariableDescriptor.Checked(BLAST_COMPLEXITY_VAR, VariableDescriptor.VariableRole.Option);
		checkVar.setVariableName("Low complexity filter");
		checkVar.setCommandParamater("-F");
		checkVar.setCommandPostfix("T_F");
		jobDesc.addVariable(checkVar);
				
		
		// The default E-value 0.0001 is passed after -e unless the user changes it.
		final DoubleVariableDescriptor dVar = VariableDescriptor.Double(BLAST_E_VALUE_VAR, VariableDescriptor.VariableRole.Option);
		dVar.setVariableName("E-value cutoff");
		dVar.setDefaultValue(0.0001d);
		dVar.setCommandParamater("-e");
		jobDesc.addVariable(dVar);
		
	}

	@Override
	protected void createRules() {
		// Each rule watches the program list and applies the Enable action to a target when the
		// program equals the given name. The query code list gets one rule (blastx), and the
		// database code list gets two, one for each tblast variant.
		new VariablesRule(getVariable(BLAST_PROGRAM_VAR), getVariable(BLAST_GENETIC_CODE_VAR), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, PROGRAMS_BLASTX, true);
		new VariablesRule(getVariable(BLAST_PROGRAM_VAR), getVariable(BLAST_DB_GENETIC_CODE_VAR), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, PROGRAMS_TBLASTN, true);
		new VariablesRule(getVariable(BLAST_PROGRAM_VAR), getVariable(BLAST_DB_GENETIC_CODE_VAR), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, PROGRAMS_TBLASTX, true);
	}
	
	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		// The base handler runs first and its result is returned unchanged; this override only
		// adds the picker side effect.
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		// Any change to the folder value opens the picker at once, so dropping a folder asks for a
		// database without the button. Here the value goes straight to the dialog with no empty
		// check.
		if(varKey.equals(DB_SELECTION_CONTROL)) {
			BLASTDatabaseSelectDialog dialog;
			try {
				dialog = new BLASTDatabaseSelectDialog(WorkspaceUtils.getShell(), value, 6);
				// This mirrors the button callback: zero databases sets the error message, and
				// otherwise the picker opens and is closed afterwards.
				if( dialog.dbCount() == 0) {
					getVariable(DB_SELECTION_CONTROL).setExternalErrMsg("NO Blast Database Found");
				}else {
					if( dialog.open() == Window.OK) {
						getVariable(DB_SELECTION).setValue(dialog.getSelectedDatabase());
					}
					dialog.close();
				}
			} catch (Exception e) {
				MessageDialog.openWarning(WorkspaceUtils.getShell(), "BLAST", e.getMessage());
			}
		}
		return baseReturn;
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFiles = (FilesVariable) getVariable(INPUT_FASTA_FILES);
		// For each query file the batch assigns databaseBasename from DB_SELECTION, creates
		// <inputFileBaseName>_<databaseBasename> under the output folder with mkdir -p, and runs
		// blastxml.php with the option flags, -i, -o and -u. For base names sample and nr, results
		// go to ${outputFolder}/sample_nr. The ${...} names are left for the shell to expand, and
		// -u takes the ssh_user preference, or an empty string when it is unset.
		builder.append(BashHelper.BatcherParallelSingleton(inputFiles, "", 
					st(BashHelper.assign("databaseBasename", BashHelper.getBaseName(getVariable(DB_SELECTION)))) 
				+ st("mkdir -p ${outputFolder}/${inputFileBaseName}_${databaseBasename}") 
				+ st(	"php " + Constants.PIPELINE_BASE_PATH + "blastxml.php" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o ${outputFolder}/${inputFileBaseName}_${databaseBasename} -u " +
						PreferenceManager.getInstance().get("ssh_user", "")
				)
				,"Blast Query"));
	}
	
	/**
	 * The regex finds the first run of digits that has a non-digit on both sides, e.g.
	 * "Bacterial(11)" gives 11. When nothing matches, for example digits at the very end with no
	 * closing character, the result is 1. A digit run too large for int also throws
	 * NumberFormatException and falls back to 1.
	 */
	private static int getIndexOfGeneticCode(String code) {
		int index = 1;
		Pattern p = Pattern.compile("\\D(\\d+)\\D");
		Matcher m = p.matcher(code);
		if( m.find()) {
			try {
				index = Integer.parseInt(m.group(1));
			}catch(NumberFormatException ex) {
				index = 1;
			}
		}
		return index;
	}

}
