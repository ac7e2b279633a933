/*
 * Writes library definitions to a temporary .gprolib file, parses them with ConfigUtils, and
 * checks both the parsed model and the SOAPdenovo configuration text built from it. The library
 * helper makes one #LIBRARY_START to #LIBRARY_END block, so a test builds a file by joining a
 * project line with one or more blocks.
 */
package com.calvetro.config.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Library files as the parser reads them and the SOAPdenovo configuration made of them. */
class ConfigUtilsTest {

	/**
	 * JUnit gives each test a new directory, so each test's p.gprolib starts fresh.
	 */
	@TempDir
	Path dir;

	/**
	 * Files.writeString returns the path it wrote, so one expression writes the text and hands
	 * that path to the parser; a second call in the same test overwrites the same file.
	 */
	private ConfigModel parse(String text) throws Exception {
		return ConfigUtils.parseConfigModelFile(Files.writeString(dir.resolve("p.gprolib"), text).toString());
	}

	/**
	 * Each file path goes on its own line before #LIBRARY_END; with no files given, the block
	 * still has a blank line before the end marker.
	 */
	private static String library(String format, String libraryFormat, String... files) {
		return "#LIBRARY_START\n#input_format=" + format + "\n#read_type=SHORT\n#library_format=" + libraryFormat + "\n"
				+ String.join("\n", files) + "\n#LIBRARY_END\n";
	}

	@Test
	void soapConfigurationListsTheFileOfAnInterleavedLibrary() throws Exception {
		String soap = ConfigUtils.toSoapDeNovo(parse("#project_name=p\n" + library("FASTQ", "PAIR END INTERLEAVED", "/r/s1.fq")));
		// The newlines on both sides make the check match a whole q= line, so a longer path that
		// contains this one does not pass.
		assertTrue(soap.contains("\nq=/r/s1.fq\n"), soap);
	}

	@Test
	void bamLibraryIsReadAsBam() throws Exception {
		ConfigModel model = parse("#project_name=p\n" + library("BAM", "SINGLE END", "/r/a.bam"));
		assertEquals(ConfigUtils.LibraryInputFormat.BAM, model.getLibraries().get(0).getLibraryInputFormat());
		assertTrue(ConfigUtils.toSoapDeNovo(model).contains("\nb=/r/a.bam\n"));
	}

	/** A folder's library files are downloaded one after the other into the file that is parsed. */
	@Test
	void librariesOfJoinedFilesAreAllKept() throws Exception {
		// The second #project_name line sits between the two blocks, which is how joined files
		// look; both blocks must still be parsed as libraries.
		ConfigModel model = parse("#project_name=p\n" + library("FASTQ", "SINGLE END", "/r/a.fq") + "#project_name=q\n"
				+ library("FASTA", "SINGLE END", "/r/b.fa"));
		assertEquals(2, model.getLibraries().size());
	}
}
