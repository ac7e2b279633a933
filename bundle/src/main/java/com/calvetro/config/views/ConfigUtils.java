/*
 * Reads a line-based library configuration file into a ConfigModel, converts that model into a
 * SOAPdenovo configuration text, and stages and uploads configuration text. parseConfigModelFile
 * walks the file line by line. It uses the tag constants to tell settings from file names and the
 * get* lookups to map setting values onto the enums. The values gathered in each library block
 * become one ConfigLibrary. toSoapDeNovo reads those libraries back and pairs separate mate files
 * through getMatePairFile, while uploadConfig writes text to the temp folder and sends it with an
 * injected FTP helper.
 */
package com.calvetro.config.views;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.denovoseq.Activator;
import com.calvetro.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;

public class ConfigUtils {

	/**
	 * Each constant carries the exact text a configuration line holds after its tag, and
	 * getReadType compares keys against that text.
	 */
	public static enum LibraryReadType {
		SHORT("SHORT"), LONG("LONG"), REFERENCE("REFERENCE");

		String readType;

		LibraryReadType(String readType) {
			this.readType = readType;
		}

		public String getReadType() {
			return readType;
		}
	};

	/**
	 * The display text, such as "Forward/Reverse", is what an orientation line must hold for
	 * getOrientation to pick FR.
	 */
	public static enum LibraryOrientation {
		FR("Forward/Reverse"), RF("Reverse/Forward");

		String orientation;

		LibraryOrientation(String orientation) {
			this.orientation = orientation;
		}

		public String getOrientation() {
			return orientation;
		}
	};

	/**
	 * The texts hold spaces, not underscores, so a format line reads, for example,
	 * #library_format=PAIR END SEPARATE.
	 */
	public static enum LibraryLibraryFormat {
		SINGLE_END("SINGLE END"), PAIR_END_SEPARATE("PAIR END SEPARATE"), PAIR_END_INTERLEAVED("PAIR END INTERLEAVED"),
		MATE_PAIR_SEPARATE("MATE PAIR SEPARATE"), MATE_PAIR_INTERLEAVED("MATE PAIR INTERLEAVED");

		String libraryFormat;

		LibraryLibraryFormat(String libraryFormat) {
			this.libraryFormat = libraryFormat;
		}

		public String getLibraryFormat() {
			return libraryFormat;
		}

	}

	public static enum LibraryInputFormat {
		FASTA("FASTA"), FASTQ("FASTQ"), BAM("BAM");

		String fileFormat;

		LibraryInputFormat(String fileFormat) {
			this.fileFormat = fileFormat;
		}

		public String getFileFormat() {
			return fileFormat;
		}
	};

	/**
	 * Tags are matched with startsWith against each whole line, so a tag must begin the line with
	 * no leading spaces. No tag here is a prefix of another, so the order of checks in the parser
	 * does not change which tag matches.
	 */
	public static String TAG_PROJECT_NAME = "#project_name=";
	public static String TAG_LIBRARY_START = "#LIBRARY_START";
	public static String TAG_LIBRARY_END = "#LIBRARY_END";
	public static String TAG_LIBRARY_INPUT_FORMAT = "#input_format=";
	public static String TAG_LIBRARY_READ_TYPE = "#read_type=";
	public static String TAG_LIBRARY_FORMAT = "#library_format=";
	public static String TAG_LIBRARY_ORIENTATION = "#library_orientation=";
	public static String TAG_LIBRARY_INSERT_SIZE = "#insert_size=";
	public static String TAG_LIBRARY_INSERT_SIZE_STD_DEV = "#insert_size_std_dev=";
	public static String TAG_LIBRARY_MAX_READ_LEN = "#max_read_len=";
	
	//SOAP DE NOVO
	public static String TAG_LIBRARY_AVG_INS = "#avg_ins=";
	public static String TAG_LIBRARY_REVERSE_SEQ =  "#reverse_seq=";
	public static String TAG_LIBRARY_ASM_FLAGS = "#asm_flags=";
	public static String TAG_LIBRARY_RD_LEN_CUTOFF = "#rd_len_cutoff=";
	public static String TAG_LIBRARY_RANK = "#rank=";
	public static String TAG_LIBRARY_PAIR_NUM_CUTOFF = "#pair_num_cutoff=";
	public static String TAG_LIBRARY_MAP_LEN = "#map_len=";
	public static String FILE_INACTIVE_PREFIX = "!";

	/**
	 * Prints the SOAPdenovo text built from a local configuration file. An IOException is printed,
	 * while a malformed file ends main with the parser's IllegalArgumentException.
	 */
	public static void main(String[] args) {
		ConfigModel config;
		try {
			config = ConfigUtils.parseConfigModelFile("/home/jdoe/Escritorio/soap.gprolib");

			System.out.println(ConfigUtils.toSoapDeNovo(config));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only the exact values "FASTA" and "BAM" yield FASTA and BAM. Every other key, including null,
	 * yields FASTQ.
	 */
	public static LibraryInputFormat getFileFormat(String key) {
		if (LibraryInputFormat.FASTA.getFileFormat().equals(key))
			return LibraryInputFormat.FASTA;
		else if (LibraryInputFormat.BAM.getFileFormat().equals(key))
			return LibraryInputFormat.BAM;
		else
			return LibraryInputFormat.FASTQ;
	}

	/**
	 * Unlike getFileFormat, this calls equals on the key, so a null key throws;
	 * getProjectConfigValue returns null for a line like "#read_type=". Any other unknown text
	 * maps to REFERENCE.
	 */
	public static LibraryReadType getReadType(String key) {
		if (key.equals(LibraryReadType.SHORT.getReadType()))
			return LibraryReadType.SHORT;
		else if (key.equals(LibraryReadType.LONG.getReadType()))
			return LibraryReadType.LONG;
		else
			return LibraryReadType.REFERENCE;
	}

	/**
	 * Unknown text falls through to MATE_PAIR_INTERLEAVED, and a null key throws as it does in
	 * getReadType.
	 */
	public static LibraryLibraryFormat getLibraryFormat(String key) {
		if (key.equals(LibraryLibraryFormat.SINGLE_END.getLibraryFormat()))
			return LibraryLibraryFormat.SINGLE_END;
		else if (key.equals(LibraryLibraryFormat.PAIR_END_SEPARATE.getLibraryFormat()))
			return LibraryLibraryFormat.PAIR_END_SEPARATE;
		else if (key.equals(LibraryLibraryFormat.PAIR_END_INTERLEAVED.getLibraryFormat()))
			return LibraryLibraryFormat.PAIR_END_INTERLEAVED;
		else if (key.equals(LibraryLibraryFormat.MATE_PAIR_SEPARATE.getLibraryFormat()))
			return LibraryLibraryFormat.MATE_PAIR_SEPARATE;
		else
			return LibraryLibraryFormat.MATE_PAIR_INTERLEAVED;
	}

	/**
	 * Only "Forward/Reverse" gives FR; any other text gives RF, and null throws.
	 */
	public static LibraryOrientation getOrientation(String key) {
		if (key.equals(LibraryOrientation.FR.getOrientation()))
			return LibraryOrientation.FR;
		else
			return LibraryOrientation.RF;
	}

	/**
	 * Returns null when the file has neither a project-name line nor a library end. A missing file
	 * throws from the reader before the try. Input format, read type and library format are not
	 * reset at #LIBRARY_END, so a block that omits one of them inherits the previous block's
	 * value.
	 */
	public static ConfigModel parseConfigModelFile(String fileConfigPath) throws IOException {

		ConfigModel configModel = null;
		BufferedReader reader = new BufferedReader(new FileReader(new File(fileConfigPath)));

		try {

			String line;
			LibraryInputFormat libraryInputFormat = null;
			LibraryReadType libraryReadType = null;
			LibraryLibraryFormat libraryFormat = null;
			LibraryOrientation libraryOrientation = null;
			List<String> libraryFiles = new ArrayList<>();
			int insertSize = -1;
			float insertSizeStdDev = -1; 
			int maxReadLen = -1;
			
			String avgIns = null;
			String reverseSequences = "0";
			String asmFlags = null;
			String rdLenCutoff = null;
			String rank = null;
			String pairNumCutoff = null;
			String mapLen = null;
			
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty() && !line.isBlank()) {
					if (line.startsWith(TAG_PROJECT_NAME)) {
						// Only the first project-name line names the model, so the libraries of
						// files joined after it are kept.
						if (configModel == null)
							configModel = new ConfigModel(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_END)) {

						// Values still null or -1 here mean the block gave no such line, so only
						// the set ones are copied onto the library. A #LIBRARY_END before any
						// project-name line has no model to add to and ends in the format error
						// below.
						ConfigLibrary configLibrary = new ConfigLibrary(
								libraryFiles.toArray(new String[libraryFiles.size()]), libraryInputFormat,
								libraryReadType, libraryFormat);
						if (libraryOrientation != null)
							configLibrary.setLibraryOrientation(libraryOrientation);
						if(insertSize != -1)
							configLibrary.setInsertSize(insertSize);
						if(insertSizeStdDev != -1)
							configLibrary.setInsertSizeStdDev(insertSizeStdDev);
						if(maxReadLen != -1)
							configLibrary.setMaxReadLen(maxReadLen);
						if(avgIns != null)
							configLibrary.setAverageInsertSize(avgIns);
						// Only the exact value 1 sets the flag; 0, true or any other text leaves
						// it off.
						if(reverseSequences.equals("1"))
							configLibrary.setReverseSequence(true);
						if(asmFlags != null)
							configLibrary.setAsmFlags(asmFlags);
						if(rdLenCutoff != null)
							configLibrary.setRdLenCutoff(rdLenCutoff);
						if(rank != null)
							configLibrary.setRank(rank);
						if(pairNumCutoff != null)
							configLibrary.setPairNumCutoff(pairNumCutoff);
						if(mapLen != null)
							configLibrary.setMapLen(mapLen);
						configModel.addLibrary(configLibrary);
						
						// Reset vars
						libraryOrientation = null;
						// Orientation, the numeric fields, the SOAPdenovo string fields and the
						// reverse flag are reset, since a block writes no line for an unset one.
						insertSize = -1;
						insertSizeStdDev = -1;
						maxReadLen = -1;
						avgIns = null;
						reverseSequences = "0";
						asmFlags = null;
						rdLenCutoff = null;
						rank = null;
						pairNumCutoff = null;
						mapLen = null;

					} else if (line.startsWith(TAG_LIBRARY_START)) {
						// A fresh list drops any file lines seen since the last block ended.
						// Without a start tag, the next block would also keep the earlier block's
						// files.
						libraryFiles = new ArrayList<>();
					} else if (line.startsWith(TAG_LIBRARY_INPUT_FORMAT)) {
						libraryInputFormat = getFileFormat(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_READ_TYPE)) {
						libraryReadType = getReadType(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_FORMAT)) {
						libraryFormat = getLibraryFormat(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_ORIENTATION)) {
						libraryOrientation = getOrientation(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_INSERT_SIZE)) {
						// A non-numeric value, or a null one from a malformed line, throws here
						// and surfaces as the format error below.
						insertSize = Integer.parseInt(getProjectConfigValue(line));						
					} else if (line.startsWith(TAG_LIBRARY_INSERT_SIZE_STD_DEV)) {
						insertSizeStdDev = Float.parseFloat(getProjectConfigValue(line));								
					} else if (line.startsWith(TAG_LIBRARY_MAX_READ_LEN)) {
						maxReadLen = Integer.parseInt(getProjectConfigValue(line));
					} else if (line.startsWith(TAG_LIBRARY_AVG_INS)) {
						avgIns = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_REVERSE_SEQ)) {
						reverseSequences = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_ASM_FLAGS)) {
						asmFlags = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_RD_LEN_CUTOFF)) {
						rdLenCutoff = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_RANK)) {
						rank = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_PAIR_NUM_CUTOFF)) {
						pairNumCutoff = getProjectConfigValue(line);
					} else if (line.startsWith(TAG_LIBRARY_MAP_LEN)) {
						mapLen = getProjectConfigValue(line);
					} else {
						// Every non-blank line that matches no tag, including an unrecognised
						// #-line, is taken as a file of the current library.
						libraryFiles.add(line);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure inside the loop, including an IOException from reading, is replaced by
			// this one message, and the cause is not kept.
			throw new IllegalArgumentException("Invalid Configuration file format");
		}finally {
			reader.close();
		}

		return configModel;
	}

	/**
	 * The line must split into exactly two parts on "=". "#rank=3" gives "3", while "#rank=" gives
	 * null because split drops the trailing empty part. "#asm_flags=a=b" has three parts and also
	 * gives null, as does a line with no "=".
	 */
	public static String getProjectConfigValue(String configLine) {
		String value = null;
		if (configLine != null && configLine.contains("=")) {
			String[] parts = configLine.split("=");
			if (parts.length == 2) {
				value = parts[1];
			}
		}

		return value;
	}
	
	/**
	 * Returns the other file in the library whose base name scores highest against fileMate1's
	 * base name under StringUtils.longestCommonSubStrLen. If reads_2 scores 6 and other scores 1,
	 * reads_2 is returned. Ties keep the earlier file because the test is strictly greater. Null
	 * comes back when every other file scores 0. A file equal to fileMate1 as a string is skipped,
	 * even a second copy of it.
	 */
	public static String getMatePairFile(ConfigLibrary configLibrary, String fileMate1) {
		
		int maxMatch = 0;
		int maxMatchIndex = -1;
		String targetFileName = FilenameUtils.getBaseName(fileMate1);
		
		int index = 0;
		for(String filename: configLibrary.getFiles()) {
			if(!fileMate1.equals(filename)) {
				String f2Name = FilenameUtils.getBaseName(filename);
				int iLCS = StringUtils.longestCommonSubStrLen(targetFileName, f2Name);
				if(iLCS > maxMatch ){
					maxMatch = iLCS;
					maxMatchIndex = index;
				}
			}
			
			index++;
		}
		
		if(maxMatchIndex != -1) {
			return configLibrary.getFiles().get(maxMatchIndex);
		}
		else
			return null;
	}
	
	/**
	 * Output begins with one max_rd_len line taken over all libraries. Each library then gets a
	 * [LIB] header, its optional settings, a reverse_seq line that is always written, and its file
	 * lines.
	 */
	public static String toSoapDeNovo(ConfigModel configModel) {
		StringBuilder builder = new StringBuilder();
		
		String maxReadLen = getMaxReadLenthInAllLibraries(configModel);
		if(maxReadLen != null) {
			builder.append("max_rd_len=" + maxReadLen);
		}
		builder.append("\n");
		for(ConfigLibrary configLibrary: configModel.getLibraries()) {
			builder.append("[LIB]");
			builder.append("\n");
			// Holds second mates already written so the loop below does not list them again as
			// first mates. It is rebuilt for each library, so pairing never crosses libraries.
			ArrayList<String> listDonePairs = new ArrayList<String>();
			
			if(configLibrary.getAverageInsertSize() != null) {
				builder.append("avg_ins=" + configLibrary.getAverageInsertSize());
				builder.append("\n");
			}
			
			if(configLibrary.isReverseSequence()) {
				builder.append("reverse_seq=1");
				builder.append("\n");
			}
			else {
				builder.append("reverse_seq=0");
				builder.append("\n");
			}
			
			if(configLibrary.getAsmFlags()!= null) {
				builder.append("asm_flags=" + configLibrary.getAsmFlags());
				builder.append("\n");
			}
			
			if(configLibrary.getRdLenCutoff() != null) {
				builder.append("rd_len_cutoff=" + configLibrary.getRdLenCutoff());
				builder.append("\n");
			}
			
			if(configLibrary.getRank() != null) {
				builder.append("rank=" + configLibrary.getRank());
				builder.append("\n");
			}
			
			if(configLibrary.getPairNumCutoff() != null) {
				builder.append("pair_num_cutoff=" + configLibrary.getPairNumCutoff());
				builder.append("\n");
			}
			
			if(configLibrary.getMapLen() != null) {
				builder.append("map_len=" + configLibrary.getMapLen());
				builder.append("\n");
			}
			
			// The key letter for file lines is q for FASTQ, f for FASTA and b for BAM, giving
			// forms such as q=, f1=/f2= or b1=/b2=.
			String prefix = "q";
			if(configLibrary.getLibraryInputFormat().equals(LibraryInputFormat.FASTQ))
				prefix = "q";
			else if(configLibrary.getLibraryInputFormat().equals(LibraryInputFormat.FASTA))
				prefix = "f";
			else if(configLibrary.getLibraryInputFormat().equals(LibraryInputFormat.BAM)) {
				prefix = "b";
			}
			
			boolean libraryIsPaired = false;
			// Only the separate formats count as paired, so their files are matched as mates. An
			// interleaved file holds both mates and is listed on its own, as a single-end one is.
			if(configLibrary.isSeparated()) {
				libraryIsPaired = true;
			}
			
			for(String inputFile: configLibrary.getFiles()) {
				if(!listDonePairs.contains(inputFile)) {
					if(libraryIsPaired) {
						// Each file not yet written takes its best match as mate 2. With reads_1
						// first, the lines are q1=reads_1 and q2=reads_2, and reads_2 is then
						// skipped. A file for which no mate is found writes no line.
						String inputFileMate2 = getMatePairFile(configLibrary, inputFile);
						if(inputFileMate2 != null) {
							listDonePairs.add(inputFileMate2);
							builder.append(prefix + "1=" + inputFile);
							builder.append("\n");
							builder.append(prefix + "2=" + inputFileMate2);
							builder.append("\n");
						}
					}
					else {
						builder.append(prefix + "=" + inputFile);
						builder.append("\n");
					}
				}
			}
		}
		
		
		return builder.toString();
	}
	
	/**
	 * Starts from 0 and keeps the largest max read length, so libraries at 100 and 150 give "150".
	 * With no libraries, or only lengths of 0 or below, the result is "0".
	 */
	public static String getMaxReadLenthInAllLibraries(ConfigModel configModel) {
		
		int maxValue = 0;
		
		
		for(ConfigLibrary configLibrary: configModel.getLibraries()) {
			int value = configLibrary.getMaxReadLen();
			if(value > maxValue)
				maxValue = value;
 		}
		
		return String.valueOf(maxValue);
	}
	
	/**
	 * Make valid names
	 */
	public static String sanitizeProjectName(String projectName) {
		// The character class replaces each whitespace character and each '|', '(' or ')' with one
		// underscore, so "My Proj (v2)" becomes "My_Proj__v2_".
		return projectName.replaceAll("[\\s|\\(|\\)]", "_");
	}
	
	/**
	 * Writes contents to the temp folder as the base name of outputPath plus .gprolib, then
	 * uploads that file to the directory part of outputPath. For "/data/run/libs.txt", the local
	 * file is libs.gprolib and the target directory is "/data/run/". The writer is closed before
	 * the upload so the file holds all the text.
	 */
	public static void uploadConfig(String outputPath, String contents) throws IOException {
		
		String property = "java.io.tmpdir";
		String tempDir = System.getProperty(property);
		String downloadedFile = tempDir + "/" + FilenameUtils.getBaseName(outputPath) + ".gprolib";
		System.out.println("temparary: " + downloadedFile);
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(downloadedFile)));
		try {
			writer.append(contents);
		}finally {
			writer.close();
		}
		System.out.println("upload path: "+ FilenameUtils.getFullPath(outputPath));
		// The FTP helper is created through the Eclipse context injector on each call, so the
		// activator's context must be available.
		FTPHelper ftpManager = ContextInjectionFactory.make(FTPHelper.class, Activator.getEclipseContext());
		// A failed upload throws, so the caller does not take the configuration as uploaded.
		if (!ftpManager.uploadFile(downloadedFile, FilenameUtils.getFullPath(outputPath))) {
			throw new IOException("Cannot upload file");
		}
		
		
	}
}
