package com.calvetro.utils;

/**
 * Module id of the running application and the server-side paths of the tools that the generated
 * scripts call.
 */
public class Constants {

	public static String MODULE_ID = "";

	/** Folder of the pipeline's own scripts, jars and HMMER binaries; ends with a path separator. */
	public static String PIPELINE_BASE_PATH = "/opt/gpro/bin/";
	/** AUGUSTUS installation root, without a trailing separator. */
	public static String PIPELINE_AUGUSTUS_EXE = "/opt/gpro/augustus";
	public static String PIPELINE_AUGUSTUS_SCRIPT_PATH = "/opt/gpro/augustus/scripts";
	public static String PIPELINE_AUGUSTUS_CONFIG = "/opt/gpro/augustus/config";
	/** GMAP/GSNAP installation root, without a trailing separator. */
	public static String PIPELINE_GMAP = "/opt/gpro/gmap";
	public static String PIPELINE_SOAP_63_EXE = "/opt/gpro/soapdenovo2/SOAPdenovo-63mer";
	public static String PIPELINE_SOAP_127_EXE = "/opt/gpro/soapdenovo2/SOAPdenovo-127mer";
	public static String PIPELINE_SOAP_TRANS_31_EXE = "/opt/gpro/soapdenovo-trans/SOAPdenovo-Trans-31kmer";
	public static String PIPELINE_SOAP_TRANS_127_EXE = "/opt/gpro/soapdenovo-trans/SOAPdenovo-Trans-127mer";
	public static String PIPELINE_VELVETH_PATH = "/opt/gpro/velvet/velveth";
	public static String PIPELINE_VELVETG_PATH = "/opt/gpro/velvet/velvetg";
	public static String PIPELINE_OASES_PIPELINE_PATH = "/opt/gpro/oases/scripts/oases_pipeline.py";
	public static String PIPELINE_CANU_EXE = "/opt/gpro/canu/bin/canu";
	public static String PIPELINE_SPADES_EXE = "/opt/gpro/spades/bin/spades.py";
	public static String PIPELINE_GAPCLOSER_EXE = "/opt/gpro/gapcloser/GapCloser";
	public static String PIPELINE_BESST_EXE = "/opt/gpro/besst/runBESST";
	public static String PIPELINE_OPERALG_EXE = "/opt/gpro/opera-lg/bin/OPERA-long-read.pl";
	public static String PIPELINE_OPERALG_BIN_FOLDER = "/opt/gpro/opera-lg/bin";
	public static String PIPELINE_BLASR_EXE = "/opt/gpro/blasr/bin/blasr";
	public static String PIPELINE_FORMATDB_EXE = "/opt/gpro/blast/bin/formatdb";
	public static String PIPELINE_EXTRACT_SEQUENCES_FASTA_DATABASE_EXE = "/opt/gpro/bin/extractSequencesFastaDatabase";
	public static String PIPELINE_REVERSE_FRAME_EXE = "/opt/gpro/bin/reverseFrame";
	/** Folders of the system BLAST and HMMER databases, without a trailing separator. */
	public static String PIPELINE_BLAST_DB_PATH = "/opt/gpro/db/blast";
	public static String PIPELINE_HMM_DB_PATH = "/opt/gpro/db/hmm";
}
