/*
 * Builds WorkflowTemplate objects for preprocessing, mapping, assembly, gap-closing, BLAST search
 * and BESST scaffolding pipelines through static factory methods. Each method starts from a base
 * numeric template id and adds offsets for paired-end reads and, where relevant, for the
 * Trimmomatic preprocessing set and the mapper choice. It then fills the name, description,
 * default workflow name and metadata. Finally it adds a starter task, the tool tasks, and mappings
 * that route a named output of one task to a named input of the next. Preprocessing stages come
 * from the inherited SharedCatalog helpers, and the task id they return is where the downstream
 * assembler gets wired in. The methods share no mutable state, and each call builds and returns a
 * new template.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.shared.jobs.PreprocessingPipelineStarter;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * <p> Denovo Seq WorkFlow Creator Helper</p>
 * <p>
 * Builds workflow templates. A workflow consists of modules (tasks) and mappings from the output of
 * one module to the input of the next one. It also has a starter task which represents the input module.
 */
public class DenovoseqPipelinesCreatorHelper extends SharedCatalog {

	/**
	 * Tag strings attached to assembly template metadata with addTag: the Oases and
	 * SOAPdenovo-Trans templates use the transcriptome tag, while the Velvet, Canu, Spades and
	 * GapCloser templates use the genomes tag.
	 */
	public static final String ASSEMBLER_TRANS = "Transcriptome";
	public static final String ASSEMBLER_GENOMES = "Genomes";

	/**
	 * Create preprocessing workflow without mapping
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_CP(boolean paired) {
		// Ids for this family are 60010 for single-end and 60020 for paired; the Trimmomatic
		// variant below uses 60110 and 60120, so the two families produce distinct ids.
		int pipelineID = 60010;

		if (paired) {
			pipelineID += 10;
		}
		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		if (paired) {

			// The default workflow name and the display name both switch on the same paired flag,
			// giving PCPO_SE / "Preprocessing - SE" or PCPO_PE / "Preprocessing - PE".
			template.setDefaultWorkflowName("PCPO_PE");
		} else {
			template.setDefaultWorkflowName("PCPO_SE");
		}
		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only");
		if (paired) {
			metaData.setName("Preprocessing - PE");
		} else {
			metaData.setName("Preprocessing - SE");
		}

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		// The paired flag is forwarded both to the starter task and to the shared preprocessing
		// chain built on the next line.
		template.addStarterTask(PreprocessingPipelineStarter.JOB_ID, paired);
		// The modules are given in array order, CUTADAPT then PRINSEQ; the task id returned by the
		// helper is ignored because no further task is attached after preprocessing here.
		SharedCatalog.createSharedPreprocessingModules(template, new String[] { "CUTADAPT", "PRINSEQ" }, paired);

		return template;
	}

	/**
	 * Create preprocessing workflow with Trimmomatic, without mapping
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_T(boolean paired) {
		// Same layout as the CUTADAPT/PRINSEQ variant, but the base is 60110, so ids are 60110
		// single-end and 60120 paired.
		int pipelineID = 60110;

		if (paired) {
			pipelineID += 10;
		}
		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		if (paired) {

			template.setDefaultWorkflowName("PTO_PE");
		} else {
			template.setDefaultWorkflowName("PTO_SE");
		}
		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only");
		if (paired) {
			metaData.setName("Preprocessing - PE");
		} else {
			metaData.setName("Preprocessing - SE");
		}

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		template.addStarterTask(PreprocessingPipelineStarter.JOB_ID, paired);
		// Uses the single trimmomatic module as the whole preprocessing chain; the returned task
		// id is not needed since nothing follows it.
		SharedCatalog.createSharedPreprocessingModules(template, new String[] { "trimmomatic" }, paired);

		return template;
	}

	/**
	 * 
	 * Create Preprocessing and Mapping
	 *
	 * @param mapperIndex 1-based index into the mapper ids
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping(String[] prepocessingModules, int mapperIndex, boolean paired) {
		// The id is composed as 11000000 + 1 if paired + mapperIndex*100 + 10000 for the
		// Trimmomatic set; for example mapperIndex 2, paired, Trimmomatic gives
		// 11000000+1+200+10000 = 11010201.
		int pipelineID = 11000000;

		if (paired) {
			pipelineID += 1;
		}

		// The raw 1-based index goes into the id before it is decremented and clamped below, so
		// the id reflects the value the caller passed.
		pipelineID += mapperIndex * 100;

		// Array equals compares identity, so the offset applies only when the caller passes the
		// very PrePocessingModules_T array instance, not a separate array with the same contents.
		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		// Converts the index to 0-based and sends zero or negative input to the first mapper;
		// mapperIndex 0 and 1 both select mappersId[0], but their ids differ by 100.
		if (--mapperIndex < 0) {
			mapperIndex = 0;
		}
		// An index past the end falls back to mappersId[1], which requires mappersId to hold at
		// least two entries.
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			mapperIndex = 1;
		}

		String mapperJobId = SharedCatalog.mappersId[mapperIndex];

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PMP";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Mapping (" + mapperJobId + ")";

		String title = "Preprocessing & Mapping";

		// The comparison is exact and case-sensitive; only these two mapper ids add the GTF/GFF
		// tag and the "with GTF/GFF" wording.
		if (mapperJobId.equals("Tophat") || mapperJobId.equals("STAR")) {
			desc += " with GTF/GFF";
			metaData.addTag("GTF/GFF");
		} else {
			desc += " without GTF/GFF";

		}

		// Example: mapper STAR with paired reads gives the description "Preprocessing and Mapping
		// (STAR) with GTF/GFF - PE" and the default name PMP_PE.
		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		template.addStarterTask(MappingPipelineStarter.JOB_ID, paired);
		// The inherited get_PM_Module adds the preprocessing modules and the chosen mapper to the
		// template; it runs after the mapping starter task has been added.
		get_PM_Module(template, prepocessingModules, mapperJobId, paired);

		return template;
	}

	/**
	 * The BLAST template has a fixed id of 102000000, with no paired or preprocessing variants.
	 */
	public static WorkflowTemplate createBlastWorkfflow() {

		WorkflowTemplate template = new WorkflowTemplate();

		int pipelineID = 102000000;
		template.setTemplateId(Integer.toString(pipelineID));
		String defaultWN = "bl_search";

		WorkflowMetadata metaData = template.getMetadata();
		metaData.setName("Blast Pipeline");
		metaData.setDesc("Blast Search Pipeline");

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		// This starter uses the overload without a paired flag, and its id string must match
		// exactly the source name used in the mappings below.
		template.addStarterTask("BlAST_Query_Pipeline");
		// Mappings refer to tasks by these id strings, so each name given to addMapping must equal
		// the one passed to addTask or addStarterTask.
		template.addTask("blast_search");
		SharedCatalog.addTaskMetaInfo(template, "blast_search");
		template.addMapping("BlAST_Query_Pipeline", "INPUT_FILES", "blast_search", "INPUT_FILES");

		// The search task takes two inputs from the starter: the query files and the database
		// selection control.
		template.addMapping("BlAST_Query_Pipeline", "DB_SELECTION_CONTROL", "blast_search",
				"DB_SELECTION_CONTROL");

		template.addTask("process_result");
		SharedCatalog.addTaskMetaInfo(template, "process_result");
		// The search job's output folder becomes the input files of result processing, whose
		// reports then feed sequence retrieval, forming a linear three-stage chain.
		template.addMapping("blast_search", "JOB_OUTPUT_FOLDER", "process_result", "INPUT_FILES");

		template.addTask("retrieve_sequences");
		SharedCatalog.addTaskMetaInfo(template, "retrieve_sequences");
		template.addMapping("process_result", "OUTPUT_REPORTS_FILES", "retrieve_sequences",
				"INPUT_REPORTS_FILES");
		return template;
	}

	/**
	 * Fixed id 103000000; the graph is starter to bwa to ScaffoldingBESST, with the starter also
	 * feeding ScaffoldingBESST directly.
	 */
	public static WorkflowTemplate createScaffoldingBESSTWorkfflow() {

		WorkflowTemplate template = new WorkflowTemplate();

		int pipelineID = 103000000;
		template.setTemplateId(Integer.toString(pipelineID));
		String defaultWN = "besst_scaffolding";

		WorkflowMetadata metaData = template.getMetadata();
		metaData.setName("BESST-Scaffolding");
		metaData.setDesc("Scaffolding genomic assemblies with BESST");

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("BESST - Efficient scaffolding of large fragmented assemblies. Kristoffer Sahlin, Francesco Vezzi, Bj\ufffd\ufffdrn Nystedt, Joakim Lundeberg and Lars Arvestad. BMC Bioinformatics 2014 15:281. DOI: 10.1186/1471-2105-15-281");
		metaData.addCategory(TAG_All);
		template.addStarterTask("BESST_Scaffolding");
		
		template.addTask("bwa");
		SharedCatalog.addTaskMetaInfo(template, "bwa");
		// Custom variable values are passed as strings, including the boolean "true", and are set
		// on the bwa task right after it is added.
		template.setCustomVariableValue("bwa","INPUT_INDEX_CHOICE", "true");
		template.setCustomVariableValue("bwa","INPUT_INDEX_PREFIX", "db");
		// The starter's contig file is used twice: here as the FASTA from which bwa builds its
		// index, and again below as the contig input of ScaffoldingBESST.
		template.addMapping("BESST_Scaffolding", "INPUT_CONTIG_FILE", "bwa", "INPUT_INDEX_FASTA_FILE");
		template.addMapping("BESST_Scaffolding", "INPUT_FILES", "bwa", "INPUT_FILES");

		
		template.addTask("ScaffoldingBESST");
		SharedCatalog.addTaskMetaInfo(template, "ScaffoldingBESST");
		
		
		// ScaffoldingBESST receives the bwa output files together with the original contig file
		// from the starter.
		template.addMapping("bwa", "OUTPUT_FILES", "ScaffoldingBESST", "INPUT_FILES");
		template.addMapping("BESST_Scaffolding", "INPUT_CONTIG_FILE", "ScaffoldingBESST", "INPUT_CONTIG_FASTA_FILE");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblyOases(String[] prepocessingModules,
			boolean paired) {
		// The id is 104000000 + 1 if paired + 10000 for the Trimmomatic array instance; for
		// example paired with Trimmomatic gives 104010001.
		int pipelineID = 104000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PAO";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly Oases - Transcriptome";

		String title = "Preprocessing & Assembly Oases - Transcriptome";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_TRANS);
		// The starter id is used exactly as spelled here in the config mapping below; changing it
		// in one place alone would leave the mapping pointing at a missing task.
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		// The returned string is the id of the last preprocessing task, and it is used as the
		// mapping source for the assembler's read input.
		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("assemblyOases");
		SharedCatalog.addTaskMetaInfo(template, "assemblyOases");
		// The assembler takes two inputs: the configuration file from the starter and the
		// preprocessed reads from the end of the preprocessing chain.
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "assemblyOases",
				"INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "assemblyOases", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblySoapDeNovoTrans(String[] prepocessingModules,
			boolean paired) {
		// Same id scheme with base 105000000, giving 105000000 to 105010001.
		int pipelineID = 105000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PAST";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly SOAPdenovo - Transcriptome ";

		String title = "Preprocessing & Assembly SOAPdenovo - Transcriptome ";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_TRANS);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		// The preprocessing chain is built after the starter and before the assembler, so the
		// returned task id exists by the time the mapping at the end uses it.
		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("assemblySoapDeNovoTrans");
		SharedCatalog.addTaskMetaInfo(template, "assemblySoapDeNovoTrans");
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "assemblySoapDeNovoTrans",
				"INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "assemblySoapDeNovoTrans", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblySoapDeNovo(String[] prepocessingModules,
			boolean paired) {
		// Same id scheme with base 106000000, giving 106000000 to 106010001.
		int pipelineID = 106000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PASG";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly SOAPdenovo - Genomes ";

		String title = "Preprocessing & Assembly SOAPdenovo - Genomes ";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("AssemblySoapDeNovo");
		SharedCatalog.addTaskMetaInfo(template, "AssemblySoapDeNovo");
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "AssemblySoapDeNovo",
				"INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "AssemblySoapDeNovo", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblyVelvet(String[] prepocessingModules,
			boolean paired) {
		// Same id scheme with base 107000000; a paired Trimmomatic call gives 107010001.
		int pipelineID = 107000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PAVG";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly Velvet - Genomes ";

		String title = "Preprocessing & Assembly Velvet - Genomes ";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_GENOMES);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("velvet");
		SharedCatalog.addTaskMetaInfo(template, "velvet");
		// Velvet is wired like the other assemblers: config from the starter and reads from the
		// last preprocessing task.
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "velvet", "INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "velvet", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblyCanu(String[] prepocessingModules,
			boolean paired) {
		// Same id scheme with base 108000000, giving 108000000 to 108010001.
		int pipelineID = 108000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PACG";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly Canu - Genomes ";

		String title = "Preprocessing & Assembly Canu - Genomes ";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_GENOMES);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("assemblyCanu");
		SharedCatalog.addTaskMetaInfo(template, "assemblyCanu");
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "assemblyCanu", "INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "assemblyCanu", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_AssemblySpades(String[] prepocessingModules,
			boolean paired) {
		// Same id scheme with base 109000000, giving 109000000 to 109010001.
		int pipelineID = 109000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PASpG";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Assembly Spades - Genomes ";

		String title = "Preprocessing & Assembly Spades - Genomes ";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_GENOMES);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("assemblySpades");
		SharedCatalog.addTaskMetaInfo(template, "assemblySpades");
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "assemblySpades",
				"INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "assemblySpades", "INPUT_FILES");

		return template;
	}

	public static WorkflowTemplate createWorkflow_Preprocessing_GapCloser(String[] prepocessingModules,
			boolean paired) {
		// Base 110000000; the largest id it can produce is 110010001, well within int range.
		int pipelineID = 110000000;

		if (paired) {
			pipelineID += 1;
		}

		if (PrePocessingModules_T.equals(prepocessingModules)) {
			pipelineID += 10000;
		}

		WorkflowTemplate template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		String defaultWN = "PGaps";
		WorkflowMetadata metaData = template.getMetadata();

		String desc = "Preprocessing and Gap closing";

		String title = "Preprocessing & Gap closing";

		if (paired) {
			desc += " - PE";
			defaultWN += "_PE";
		} else {
			desc += " - SE";
			defaultWN += "_SE";
		}

		metaData.setName(title);
		metaData.setDesc(desc);

		template.setDefaultWorkflowName(defaultWN);

		metaData.setAuthor("Example Labs");

		metaData.setRef("http://workflows.example/");
		metaData.addCategory(TAG_All);
		metaData.addTag(ASSEMBLER_GENOMES);
		template.addStarterTask("assembly_pipeline_configuratio", paired);

		String fastqc_post = createSharedPreprocessingModules(template, prepocessingModules, paired);

		template.addTask("GapCloser");
		SharedCatalog.addTaskMetaInfo(template, "GapCloser");
		// GapCloser receives the same config and preprocessed-read inputs as the assembler
		// templates, with the read source taken from the returned preprocessing task id.
		template.addMapping("assembly_pipeline_configuratio", "OUTPUT_CONFIG_FILE", "GapCloser", "INPUT_CONFIG_FILE");
		template.addMapping(fastqc_post, "OUTPUT_FILES", "GapCloser", "INPUT_FILES");

		return template;
	}


}
