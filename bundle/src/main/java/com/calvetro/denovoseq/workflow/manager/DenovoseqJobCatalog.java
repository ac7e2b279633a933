/*
 * Registers the de novo sequencing jobs with the workflow job catalog and builds the nested menu
 * tree that groups them in the workflow toolbox. When the class is initialized, a static block
 * builds the whole tree once through createDenovoseqMainViewToolbox. It stores the tree in the
 * shared toolboxPerApp map under PRTOCOL_A and makes that key the default toolbox id. The main
 * builder calls four static builders, for preprocessing, assembly, gene prediction and annotation,
 * and copies each one's top-level items into a labelled list. Separately, initCatalog fills the
 * inherited jobsItems list with JobCatalogItem entries that name job classes by their fully
 * qualified class name.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.denovoseq.annotation.BlastCompileDatabaseJob;
import com.calvetro.denovoseq.annotation.BlastImportDatabaseJob;
import com.calvetro.denovoseq.annotation.BlastParseResultJob;
import com.calvetro.denovoseq.annotation.BlastQueryJob;
import com.calvetro.denovoseq.annotation.BlastQueryPipelineStartJob;
import com.calvetro.denovoseq.annotation.BlastRetrieveSequenestJob;
import com.calvetro.denovoseq.annotation.HMMCreateDatabaseJob;
import com.calvetro.denovoseq.annotation.HMMER3QueryJob;
import com.calvetro.denovoseq.annotation.HMMEditeDatabaseJob;
import com.calvetro.denovoseq.assembly.AssemblyCanuJob;
import com.calvetro.denovoseq.assembly.AssemblyOasesJob;
import com.calvetro.denovoseq.assembly.AssemblySoapDeNovoJob;
import com.calvetro.denovoseq.assembly.AssemblySoapDeNovoTransJob;
import com.calvetro.denovoseq.assembly.AssemblySpadesJob;
import com.calvetro.denovoseq.assembly.AssemblyVelvetJob;
import com.calvetro.denovoseq.assembly.GapCloserJob;
import com.calvetro.denovoseq.assembly.ScaffoldingBESSTJob;
import com.calvetro.denovoseq.assembly.ScaffoldingBESSTStartJob;
import com.calvetro.denovoseq.assembly.ScaffoldingOperaLongReadsJob;
import com.calvetro.denovoseq.jobs.AssemblyStartJob;
import com.calvetro.denovoseq.prediction.AugustusHintsEstJob;
import com.calvetro.denovoseq.prediction.AugustusHintsProteinJob;
import com.calvetro.denovoseq.prediction.AugustusHintsRnaseqBlatJob;
import com.calvetro.denovoseq.prediction.AugustusHintsRnaseqGsnapJob;
import com.calvetro.denovoseq.prediction.AugustusHintsRnaseqPacbioJob;
import com.calvetro.denovoseq.prediction.AugustusHintsRnaseqTophatJob;
import com.calvetro.denovoseq.prediction.AugustusJob;
import com.calvetro.denovoseq.prediction.AugustusPredictionJob;
import com.calvetro.denovoseq.prediction.AugustusTrainingJob;
import com.calvetro.denovoseq.prediction.ImportAugustusConfigJob;
import com.calvetro.denovoseq.prediction.OrfFinderJob;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/**
 * Catalog entries and toolbox items are built independently, so a job listed in one place is not
 * added to the other by this class. ScaffoldingOperaLongReadsJob, for example, appears only in the
 * toolbox, and AssemblyStartJob appears only in the catalog.
 */
public class DenovoseqJobCatalog extends JobsCatalog {
	/**
	 * Key under which the toolbox is stored in JobsCatalog.toolboxPerApp and the value given to
	 * defaultToolBoxId. As a compile-time constant it is already set when the static block below
	 * reads it.
	 */
	public static final String PRTOCOL_A = "PRTOCOL_A";
	
	static {
		// Runs once, when the class is first initialized, so the tree is built before any instance
		// exists rather than once per constructor call.
		JobsCatalog.toolboxPerApp.put(PRTOCOL_A, DenovoseqJobCatalog.createDenovoseqMainViewToolbox());
		// Overwrites the inherited static defaultToolBoxId with PRTOCOL_A at class initialization,
		// whether or not a constructor ever runs.
		defaultToolBoxId = PRTOCOL_A;
	}

    /**
     * Only forwards the class loader to JobsCatalog; this class adds its own entries in
     * initCatalog.
     */
    public DenovoseqJobCatalog(ClassLoader classLoader) {
		super(classLoader);
	}

    /**
     * SharedCatalog.initCatalog(this) is called first, and then fourteen bundle-specific entries
     * are appended to the inherited jobsItems list in the order written.
     */
    @Override
    protected void initCatalog() {
    	// Runs before the local additions below, so whatever it records on this catalog happens
    	// ahead of them.
    	SharedCatalog.initCatalog(this);
    	
    	
    	// One variable is reused, but each step assigns a new JobCatalogItem, so the list receives
    	// fourteen distinct objects.
    	JobCatalogItem jobItem;
        // The arguments are this catalog, two strings (here "BESST" and "ScaffoldingBESST") and
        // the job's fully qualified class name from getName(), e.g.
        // com.calvetro.denovoseq.assembly.ScaffoldingBESSTJob. The job is referenced by name
        // rather than passed as a Class object.
        jobItem = new JobCatalogItem(this,
                "BESST",
                "ScaffoldingBESST",
                ScaffoldingBESSTJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "BLAST search with fasta file query",
                "blast_search",
                BlastQueryJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "Process BLAST output",
                "process_result",
                BlastParseResultJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "Retrieve sequences from BLAST output",
                "retrieve_sequences",
                BlastRetrieveSequenestJob.class.getName());
        jobsItems.add(jobItem);
        
        // The pipeline start jobs are registered alongside the individual BLAST and BESST jobs
        // whose names they share. The two BESST entries differ in their second string,
        // "ScaffoldingBESST" versus "BESST_Scaffolding", and all fourteen second strings are
        // distinct.
        jobItem = new JobCatalogItem(this,
                "BLAST Query Pipeline",
                "BlAST_Query_Pipeline",
                BlastQueryPipelineStartJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "BESST Scaffolding",
                "BESST_Scaffolding",
                ScaffoldingBESSTStartJob.class.getName());
        jobsItems.add(jobItem);
        
        // The assembler entries reuse the exact labels that createDenovoAssemblyToolbox gives the
        // same job classes, e.g. "Oases (short and long reads)".
        jobItem = new JobCatalogItem(this,
                "Oases (short and long reads)",
                "assemblyOases",
                AssemblyOasesJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "SOAPdenovo-Trans",
                "assemblySoapDeNovoTrans",
                AssemblySoapDeNovoTransJob.class.getName());
        jobsItems.add(jobItem);
        jobItem = new JobCatalogItem(this,
                "SOAPdenovo2 (short reads)",
                "AssemblySoapDeNovo",
                AssemblySoapDeNovoJob.class.getName());
        jobsItems.add(jobItem);
        jobItem = new JobCatalogItem(this,
                "Velvet (short and long reads)",
                "velvet",
                AssemblyVelvetJob.class.getName());
        jobsItems.add(jobItem);
        jobItem = new JobCatalogItem(this,
                "CANU (long Pacbio reads)",
                "assemblyCanu",
                AssemblyCanuJob.class.getName());
        jobsItems.add(jobItem);
        jobItem = new JobCatalogItem(this,
                "SPAdes (short reads)",
                "assemblySpades",
                AssemblySpadesJob.class.getName());
        jobsItems.add(jobItem);
        
        jobItem = new JobCatalogItem(this,
                "GapCloser",
                "GapCloser",
                GapCloserJob.class.getName());
        jobsItems.add(jobItem);
        
        // AssemblyStartJob is registered only here; none of the toolbox builders below offers it.
        jobItem = new JobCatalogItem(this,
                "Assembly Pipeline configuratio",
                "assembly_pipeline_configuratio",
                AssemblyStartJob.class.getName());
        jobsItems.add(jobItem);
    }
    
    
    /**
     * Builds a fresh tree on every call. Each sub-builder returns a new JobsToolBox whose own name
     * is not carried over, because only its items are copied into a list labelled here, e.g.
     * "DeNovo assembly" rather than the builder's "DeNovo Assembly". The four lists are added in
     * the order Preprocessing, DeNovo assembly, Gene Prediction, Annotation.
     */
    public static JobsToolBox createDenovoseqMainViewToolbox(){
    	JobsToolBox jobToolbox = new JobsToolBox();
    	jobToolbox.setName("Denovoseq");
    	JobsToolBoxItemList menu;
    	
    	menu = new JobsToolBoxItemList("Preprocessing");
    	// Reads the items field of the temporary toolbox, which must be public since JobsToolBox
    	// lives in another package. The temporary toolbox itself is not kept.
    	menu.addItems(createPreProcessingToolbox().items);
    	jobToolbox.addItem(menu);
    	
    	menu = new JobsToolBoxItemList("DeNovo assembly");
    	menu.addItems(createDenovoAssemblyToolbox().items);
    	jobToolbox.addItem(menu);
    	
    	menu = new JobsToolBoxItemList("Gene Prediction");
    	menu.addItems(createGenePredictionToolbox().items);
    	jobToolbox.addItem(menu);
    	
    	menu = new JobsToolBoxItemList("Annotation");
    	menu.addItems(createAnnotationToolbox().items);
    	jobToolbox.addItem(menu);
    	
    	return jobToolbox;
    } 
    
    /**
     * Groups the preprocessing jobs into four top-level lists. The lists are created and filled
     * first and attached to the toolbox only at the end, in the order Quality Analysis,
     * Demultiplex, Trimming && Cleaning, PrepSeq. Each leaf is a JobsToolBoxJobItemTool that pairs
     * a menu label with the job's Class object.
     */
    public static JobsToolBox createPreProcessingToolbox() {
		JobsToolBox preProcessingToolbox = new JobsToolBox();
		preProcessingToolbox.setName("PreProcessing");
		
		
		JobsToolBoxItemList qualityAnalysis = new JobsToolBoxItemList("Quality Analysis");
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("FASTQC", PreProcessingFASTAQCJob.class);
		qualityAnalysis.addItem(item);
		
		
		JobsToolBoxItemList demultiplex = new JobsToolBoxItemList("Demultiplex");
		item = new JobsToolBoxJobItemTool("FastqMidCleaner", PreProcessingFastqMidCleanerJob.class);
		demultiplex.addItem(item);
		
		JobsToolBoxItemList TrimmingandCleaning = new JobsToolBoxItemList("Trimming && Cleaning");
		item = new JobsToolBoxJobItemTool("CUTADAPT", PreProcessingCUTADAPTJob.class);
		TrimmingandCleaning.addItem(item);
		
		item = new JobsToolBoxJobItemTool("PRINSEQ", PreProcessingPRINSEQJob.class);
		TrimmingandCleaning.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Trimmomatic", PreProcessingTrimmomaticJob.class);
		TrimmingandCleaning.addItem(item);
		
		// Fastx Toolkit is a nested list. It sits inside Trimming && Cleaning as its fourth entry,
		// after CUTADAPT, PRINSEQ and Trimmomatic, and receives the fifteen FASTX jobs below.
		JobsToolBoxItemList fastax = new JobsToolBoxItemList("Fastx Toolkit");
		TrimmingandCleaning.addItem(fastax);
		
		
		// The shared "FASTXTOOLKIT: " prefix separates these labels from similar PrepSeq entries,
		// e.g. "FASTXTOOLKIT: FASTX Collapser" versus "FastqCollapser".
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ to FASTA", FastxtoolkitFastqToFastaJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Formatter", FastxtoolkitFastaFormatterJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Clipping Histogram", FastxtoolkitFastaClippingHistogramJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Nucleotides Changer", FastxtoolkitFastaNucleotidesChangerJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Chart", FastxtoolkitFastqQualityChartJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Filter", FastxtoolkitFastqQualityFilterJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Artifacts Filter", FastxtoolkitFastxArtifactsFilterJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Barcode Splitter", FastxtoolkitFastxBarcodeSplitterJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Clipper", FastxtoolkitFastxClipperJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Collapser", FastxtoolkitFastxCollapserJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Nucleotide Distribution", FastxtoolkitFastxNucleotideDistJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Renamer", FastxtoolkitFastxRenamerJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Reverse Complement", FastxtoolkitFastxReverseComplementjOB.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Statistics", FastxtoolkitFastxStatisticsJob.class);
		fastax.addItem(item);
		
		item = new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Trimmer", FastxtoolkitFastxTrimmerJob.class);
		fastax.addItem(item);
		
		
		JobsToolBoxItemList prepSeq = new JobsToolBoxItemList("PrepSeq");
		item = new JobsToolBoxJobItemTool("FastqCollapser", PreProcessingFastqCollapserJob.class);
		prepSeq.addItem(item);

		item = new JobsToolBoxJobItemTool("FastqIntersect", PreProcessingFastqIntersectJob.class);
		prepSeq.addItem(item);


		// Lists are attached only after being filled; a list built above but not added here would
		// not reach the toolbox.
		preProcessingToolbox.addItem(qualityAnalysis);
		preProcessingToolbox.addItem(demultiplex);
		preProcessingToolbox.addItem(TrimmingandCleaning);
		preProcessingToolbox.addItem(prepSeq);

		
		return preProcessingToolbox;
	}
    
    
    /**
     * Builds three top-level lists. Assembly nests Transcriptomes (Oases, SOAPdenovo-Trans) and
     * Genomes (Velvet, SOAPdenovo2, CANU, SPAdes). Gap filling holds GapCloser, and Scaffolding
     * holds OPERA-LG and BESST.
     */
    public static JobsToolBox createDenovoAssemblyToolbox(){
    	JobsToolBox denovoAssemblyToolbox = new JobsToolBox();
    	denovoAssemblyToolbox.setName("DeNovo Assembly");
    	
    	
    	JobsToolBoxItemList assemblyMenu = new JobsToolBoxItemList("Assembly");
    	
    	JobsToolBoxItemList transcriptomesMenu = new JobsToolBoxItemList("Transcriptomes");
    	JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Oases (short and long reads)", AssemblyOasesJob.class);
    	transcriptomesMenu.addItem(item);
    	item = new JobsToolBoxJobItemTool("SOAPdenovo-Trans", AssemblySoapDeNovoTransJob.class);
    	transcriptomesMenu.addItem(item);
    	
    	JobsToolBoxItemList genomesMenu = new JobsToolBoxItemList("Genomes");
    	item = new JobsToolBoxJobItemTool("Velvet (short and long reads)", AssemblyVelvetJob.class);
    	genomesMenu.addItem(item);
    	item = new JobsToolBoxJobItemTool("SOAPdenovo2 (short reads)", AssemblySoapDeNovoJob.class);
    	genomesMenu.addItem(item);
    	item = new JobsToolBoxJobItemTool("CANU (long Pacbio reads)", AssemblyCanuJob.class);
    	genomesMenu.addItem(item);
    	item = new JobsToolBoxJobItemTool("SPAdes (short reads)", AssemblySpadesJob.class);
    	genomesMenu.addItem(item);
    	
    	assemblyMenu.addItem(transcriptomesMenu);
    	assemblyMenu.addItem(genomesMenu);
    	
    	JobsToolBoxItemList gapFillingMenu = new JobsToolBoxItemList("Gap filling");
    	item = new JobsToolBoxJobItemTool("GapCloser", GapCloserJob.class);
    	gapFillingMenu.addItem(item);
    	
    	
    	JobsToolBoxItemList scaffoldingMenu = new JobsToolBoxItemList("Scaffolding");
    	// ScaffoldingOperaLongReadsJob is reachable only through this menu, since initCatalog
    	// registers BESST but has no OPERA-LG entry.
    	item = new JobsToolBoxJobItemTool("OPERA-LG long reads", ScaffoldingOperaLongReadsJob.class);
    	scaffoldingMenu.addItem(item);
    	item = new JobsToolBoxJobItemTool("BESST", ScaffoldingBESSTJob.class);
    	scaffoldingMenu.addItem(item);
    	
    	
    	// The attachment order sets the top-level order as Assembly, then Gap filling, then
    	// Scaffolding.
    	denovoAssemblyToolbox.addItem(assemblyMenu);
    	denovoAssemblyToolbox.addItem(gapFillingMenu);
    	denovoAssemblyToolbox.addItem(scaffoldingMenu);
    	
    	return denovoAssemblyToolbox;
    }
    
    /**
     * Splits gene prediction by organism. Prokaryotes holds only ORF Finder, while Eukaryotes
     * holds the Augustus list. The deepest path runs from Eukaryotes through Augustus and Hints to
     * Augustus Hints RNASeq and its four jobs.
     */
    public static JobsToolBox createGenePredictionToolbox(){
    	JobsToolBox genePredictionToolbox = new JobsToolBox();
    	genePredictionToolbox.setName("Gene Prediction");
    	
    	
    	JobsToolBoxItemList prokaryotesMenu = new JobsToolBoxItemList("Prokaryotes");
    	JobsToolBoxItemList eukaryotesMenu = new JobsToolBoxItemList("Eukaryotes");
    	
    	JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("ORF Finder", OrfFinderJob.class);
    	prokaryotesMenu.addItem(item);
    	
    	// Augustus entries are added in this order: Import Augustus Config, augustus, the Hints
    	// sub-list, Augustus Training, Augustus Prediction. The Hints list is attached before
    	// Training, so it sits between the plain run and training.
    	JobsToolBoxItemList agustusMenu = new JobsToolBoxItemList("Augustus");

		item = new JobsToolBoxJobItemTool("Import Augustus Config", ImportAugustusConfigJob.class);
		agustusMenu.addItem(item);

		item = new JobsToolBoxJobItemTool("augustus", AugustusJob.class);
		agustusMenu.addItem(item);

		JobsToolBoxItemList agustusHints = new JobsToolBoxItemList("Hints");
		agustusMenu.addItem(agustusHints);
		
		// RNASeq hints get their own sub-list with four variants (BLAT, GSNAP, Tophat, Pacbio). It
		// is placed inside Hints ahead of the protein and EST hint jobs, which are added directly
		// to Hints.
		JobsToolBoxItemList agustusHintsRnaseq = new JobsToolBoxItemList("Augustus Hints RNASeq");
		agustusHints.addItem(agustusHintsRnaseq);
		agustusHintsRnaseq.addItem(new JobsToolBoxJobItemTool("Augustus Hints RNASeq - BLAT", AugustusHintsRnaseqBlatJob.class));
		agustusHintsRnaseq.addItem(new JobsToolBoxJobItemTool("Augustus Hints RNASeq - GSNAP", AugustusHintsRnaseqGsnapJob.class));
		agustusHintsRnaseq.addItem(new JobsToolBoxJobItemTool("Augustus Hints RNASeq - Tophat", AugustusHintsRnaseqTophatJob.class));
		agustusHintsRnaseq.addItem(new JobsToolBoxJobItemTool("Augustus Hints RNASeq - Pacbio", AugustusHintsRnaseqPacbioJob.class));
		
		agustusHints.addItem(new JobsToolBoxJobItemTool("Augustus Hints Protein", AugustusHintsProteinJob.class));
		agustusHints.addItem(new JobsToolBoxJobItemTool("Augustus Hints EST", AugustusHintsEstJob.class));
		
		item = new JobsToolBoxJobItemTool("Augustus Training", AugustusTrainingJob.class);
		agustusMenu.addItem(item);

		item = new JobsToolBoxJobItemTool("Augustus Prediction", AugustusPredictionJob.class);
		agustusMenu.addItem(item);

		// Eukaryotes receives only the Augustus list, so every eukaryote job sits somewhere under
		// Augustus.
		eukaryotesMenu.addItem(agustusMenu);
		
		
		genePredictionToolbox.addItem(prokaryotesMenu);
		genePredictionToolbox.addItem(eukaryotesMenu);
    	
    	return genePredictionToolbox;
    } 
    
    /**
     * Builds two lists, NCBI-BLAST with five jobs and HMMER with three, each holding only job
     * items and no nested lists.
     */
    public static JobsToolBox createAnnotationToolbox(){
    	JobsToolBox annotationToolbox = new JobsToolBox();
    	annotationToolbox.setName("Annotation");
    	
    	JobsToolBoxItemList blastMenu = new JobsToolBoxItemList("NCBI-BLAST");
    	JobsToolBoxItemList hmmerMenu = new JobsToolBoxItemList("HMMER");
    	
    	blastMenu.addItem(new JobsToolBoxJobItemTool("Format BLAST databases", BlastCompileDatabaseJob.class));
    	blastMenu.addItem(new JobsToolBoxJobItemTool("Import reference BLAST databases", BlastImportDatabaseJob.class));
    	// The three BLAST query and result jobs reuse the labels of their initCatalog entries. The
    	// two BLAST database jobs and all three HMMER jobs have no catalog entry in this class.
    	blastMenu.addItem(new JobsToolBoxJobItemTool("BLAST search with fasta file query", BlastQueryJob.class));
    	blastMenu.addItem(new JobsToolBoxJobItemTool("Process BLAST output", BlastParseResultJob.class));
    	blastMenu.addItem(new JobsToolBoxJobItemTool("Retrieve sequences from BLAST output", BlastRetrieveSequenestJob.class));
    	
    	hmmerMenu.addItem(new JobsToolBoxJobItemTool("Create HMMER databases", HMMCreateDatabaseJob.class));
    	hmmerMenu.addItem(new JobsToolBoxJobItemTool("Edit HMMER databases", HMMEditeDatabaseJob.class));
    	hmmerMenu.addItem(new JobsToolBoxJobItemTool("HMMER Search with fasta file query", HMMER3QueryJob.class));
    	
    	// BLAST is attached before HMMER, which sets their order in the annotation toolbox and,
    	// through the copied items, in the main Annotation list.
    	annotationToolbox.addItem(blastMenu);
    	annotationToolbox.addItem(hmmerMenu);
    	
    	return annotationToolbox;
    }
}
