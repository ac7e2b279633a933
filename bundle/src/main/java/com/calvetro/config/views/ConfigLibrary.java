/*
 * Holds the settings and file list of one sequencing library and writes them out as a tagged text
 * block. The constructor sets the input format, read type and library format. Orientation and the
 * numeric and text parameters are optional: -1 or null means unset, and unset values are left out
 * of both text outputs. Files can be added, with duplicates skipped and the list re-sorted, or
 * removed after construction. The is... predicates read the three format fields and back
 * printInfo, and getPairedFiles groups the files into pairs through ConfigUtils.
 */
package com.calvetro.config.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigLibrary {

    private ConfigUtils.LibraryInputFormat libraryInputFormat;
    private ConfigUtils.LibraryReadType libraryReadType;
    private ConfigUtils.LibraryLibraryFormat libraryFormat;
    /**
     * Stays null until setLibraryOrientation is called, so toString and getLibraryParamsAsString
     * skip the orientation line by default.
     */
    private ConfigUtils.LibraryOrientation libraryOrientation = null;
    /**
     * One path per entry, written one per line between the start and end tags by toString;
     * getFiles hands out this same list object, so callers' changes show up here.
     */
    private List<String> libraryFiles;

    /**
     * -1 marks insertSize, insertSizeStdDev and maxReadLen as unset; setting one of them to -1
     * drops its line from the output.
     */
    private int insertSize = -1;
    private float insertSizeStdDev = -1;
    private int maxReadLen = -1;
    private String averageInsertSize;
    /**
     * When true, the outputs write the reverse-sequence tag with the value "1"; when false, they
     * write nothing, never "0".
     */
    private boolean reverseSequence = false;
    /**
     * The remaining String parameters are written verbatim after their tag when not null, so their
     * format is up to the caller.
     */
    private String asmFlags = null;
    private String rdLenCutoff = null;
    private String rank = null;
    private String pairNumCutoff = null;
    private String mapLen = null;


    /**
     * Copies arrayFiles in order without removing duplicates or sorting; only addFiles sorts. A
     * null arrayFiles throws NullPointerException in the loop.
     */
    public ConfigLibrary(String[] arrayFiles, ConfigUtils.LibraryInputFormat libraryInputFormat, ConfigUtils.LibraryReadType libraryReadType, ConfigUtils.LibraryLibraryFormat libraryFormat) {
        // The field has no initializer, so this check always creates the list here.
        if (libraryFiles == null) {
            libraryFiles = new ArrayList<String>();
        }
        for (String lib : arrayFiles) {
            libraryFiles.add(lib);
        }
        this.libraryInputFormat = libraryInputFormat;
        this.libraryReadType = libraryReadType;
        this.libraryFormat = libraryFormat;

    }

    /**
     * Adds only paths not already present, then sorts the whole list, including constructor files.
     * Example: [b, a] plus {a, c} gives [a, b, c]. A null or empty array returns before sorting,
     * so the order stays unchanged.
     */
    public void addFiles(String[] arrayNewFiles) {
        if (libraryFiles == null) {
            libraryFiles = new ArrayList<String>();
        }
        if (arrayNewFiles == null || arrayNewFiles.length <= 0) {
            return;
        }
        for (String nf : arrayNewFiles) {
            if (!libraryFiles.contains(nf)) {
                libraryFiles.add(nf);
            }
        }
        // Natural String order, so "lib10" sorts before "lib2".
        Collections.sort(libraryFiles);
    }

    /**
     * Removes each listed path that is present; paths that are not present are ignored.
     */
    public void deleteFiles(String[] arrayDeleteFiles) {
        if (libraryFiles == null) {
            libraryFiles = new ArrayList<String>();
            return;
        }
        if (arrayDeleteFiles == null || arrayDeleteFiles.length <= 0) {
            return;
        }
        for (String df : arrayDeleteFiles) {
            // remove(Object) drops only the first matching entry, so a path the constructor added
            // twice keeps one copy after a single delete.
            if (libraryFiles.contains(df)) {
                libraryFiles.remove(df);
            }
        }
    }

    /**
     * Returns 0 instead of failing if the list is null.
     */
    public int getFileCount() {
        if (libraryFiles == null) {
            return 0;
        }
        return libraryFiles.size();
    }

    public List<String> getFiles() {
        return libraryFiles;
    }

    public ConfigUtils.LibraryInputFormat getLibraryInputFormat() {
        return libraryInputFormat;
    }

    public ConfigUtils.LibraryReadType getLibraryReadType() {
        return libraryReadType;
    }

    public ConfigUtils.LibraryLibraryFormat getLibraryLibraryFormat() {
        return libraryFormat;
    }

    public ConfigUtils.LibraryOrientation getLibraryOrientation() {
        return libraryOrientation;
    }

    public void setLibraryOrientation(ConfigUtils.LibraryOrientation libraryOrientation) {
        this.libraryOrientation = libraryOrientation;
    }

    /**
     * Emits the start tag, one tag line for each set parameter in a fixed order, every file path,
     * then the end tag; each line ends in "\n". ConfigModel.toString joins these blocks.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ConfigUtils.TAG_LIBRARY_START);
        builder.append("\n");
        if (libraryInputFormat != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_INPUT_FORMAT + libraryInputFormat.getFileFormat());
            builder.append("\n");
        }
        if (libraryReadType != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_READ_TYPE + libraryReadType.getReadType());
            builder.append("\n");
        }
        if (libraryFormat != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_FORMAT + libraryFormat.getLibraryFormat());
            builder.append("\n");
        }
        if (libraryOrientation != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_ORIENTATION + libraryOrientation.getOrientation());
            builder.append("\n");
        }
        // insertSizeStdDev is a float, so its -1 check compares against -1.0f.
        if (insertSize != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_INSERT_SIZE + String.valueOf(insertSize));
            builder.append("\n");
        }
        if (insertSizeStdDev != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_INSERT_SIZE_STD_DEV + String.valueOf(insertSizeStdDev));
            builder.append("\n");
        }
        if (maxReadLen != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_MAX_READ_LEN + String.valueOf(maxReadLen));
            builder.append("\n");
        }
        if (averageInsertSize != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_AVG_INS + averageInsertSize);
            builder.append("\n");
        }
        if (reverseSequence) {
            builder.append(ConfigUtils.TAG_LIBRARY_REVERSE_SEQ + String.valueOf("1"));
            builder.append("\n");
        }
        if (asmFlags != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_ASM_FLAGS + asmFlags);
            builder.append("\n");
        }
        if (rdLenCutoff != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_RD_LEN_CUTOFF + rdLenCutoff);
            builder.append("\n");
        }
        if (rank != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_RANK + rank);
            builder.append("\n");
        }
        if (pairNumCutoff != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_PAIR_NUM_CUTOFF + pairNumCutoff);
            builder.append("\n");
        }
        if (mapLen != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_MAP_LEN + mapLen);
            builder.append("\n");
        }
        // Files go after all parameter lines and before the end tag, in the list's current order.
        for (String lf : libraryFiles) {
            builder.append(lf);
            builder.append("\n");
        }
        builder.append(ConfigUtils.TAG_LIBRARY_END);
        builder.append("\n");


        return builder.toString();
    }

    /**
     * Produces the same parameter lines as toString, without the start and end tags and without
     * file paths.
     */
    public String getLibraryParamsAsString() {
        StringBuilder builder = new StringBuilder();
        // Unlike toString, this line is not null-guarded, so libraryInputFormat must be set before
        // calling.
        builder.append(ConfigUtils.TAG_LIBRARY_INPUT_FORMAT + libraryInputFormat.getFileFormat());
        builder.append("\n");
        if (libraryReadType != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_READ_TYPE + libraryReadType.getReadType());
            builder.append("\n");
        }
        if (libraryFormat != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_FORMAT + libraryFormat.getLibraryFormat());
            builder.append("\n");
        }
        if (libraryOrientation != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_ORIENTATION + libraryOrientation.getOrientation());
            builder.append("\n");
        }
        if (insertSize != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_INSERT_SIZE + String.valueOf(insertSize));
            builder.append("\n");
        }
        if (insertSizeStdDev != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_INSERT_SIZE_STD_DEV + String.valueOf(insertSizeStdDev));
            builder.append("\n");
        }
        if (maxReadLen != -1) {
            builder.append(ConfigUtils.TAG_LIBRARY_MAX_READ_LEN + String.valueOf(maxReadLen));
            builder.append("\n");
        }
        if (averageInsertSize != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_AVG_INS + averageInsertSize);
            builder.append("\n");
        }
        if (reverseSequence) {
            builder.append(ConfigUtils.TAG_LIBRARY_REVERSE_SEQ + String.valueOf("1"));
            builder.append("\n");
        }
        if (asmFlags != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_ASM_FLAGS + asmFlags);
            builder.append("\n");
        }
        if (rdLenCutoff != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_RD_LEN_CUTOFF + rdLenCutoff);
            builder.append("\n");
        }
        if (rank != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_RANK + rank);
            builder.append("\n");
        }
        if (pairNumCutoff != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_PAIR_NUM_CUTOFF + pairNumCutoff);
            builder.append("\n");
        }
        if (mapLen != null) {
            builder.append(ConfigUtils.TAG_LIBRARY_MAP_LEN + mapLen);
            builder.append("\n");
        }
        return builder.toString();
    }

    public int getInsertSize() {
        return insertSize;
    }

    public void setInsertSize(int insertSize) {
        this.insertSize = insertSize;
    }

    public float getInsertSizeStdDev() {
        return insertSizeStdDev;
    }

    public void setInsertSizeStdDev(float insertSizeStdDev) {
        this.insertSizeStdDev = insertSizeStdDev;
    }

    public int getMaxReadLen() {
        return maxReadLen;
    }

    public void setMaxReadLen(int maxReadLen) {
        this.maxReadLen = maxReadLen;
    }

    public String getAverageInsertSize() {
        return averageInsertSize;
    }

    public void setAverageInsertSize(String averageInsertSize) {
        this.averageInsertSize = averageInsertSize;
    }

    public boolean isReverseSequence() {
        return reverseSequence;
    }

    public void setReverseSequence(boolean reverseSequence) {
        this.reverseSequence = reverseSequence;
    }

    public String getAsmFlags() {
        return asmFlags;
    }

    public void setAsmFlags(String asmFlags) {
        this.asmFlags = asmFlags;
    }

    public String getRdLenCutoff() {
        return rdLenCutoff;
    }

    public void setRdLenCutoff(String rdLenCutoff) {
        this.rdLenCutoff = rdLenCutoff;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPairNumCutoff() {
        return pairNumCutoff;
    }

    public void setPairNumCutoff(String pairNumCutoff) {
        this.pairNumCutoff = pairNumCutoff;
    }

    public String getMapLen() {
        return mapLen;
    }

    public void setMapLen(String mapLen) {
        this.mapLen = mapLen;
    }

    /**
     * isFasta, isFastq and isBam call equals on libraryInputFormat, so they throw
     * NullPointerException when it is null.
     */
    public boolean isFasta() {
        return libraryInputFormat.equals(ConfigUtils.LibraryInputFormat.FASTA);
    }

    public boolean isFastq() {
        return libraryInputFormat.equals(ConfigUtils.LibraryInputFormat.FASTQ);
    }

    public boolean isBam() {
        return libraryInputFormat.equals(ConfigUtils.LibraryInputFormat.BAM);
    }


    /**
     * The library-format predicates likewise need a non-null libraryFormat; the read-type ones
     * need a non-null libraryReadType.
     */
    public boolean isSingleEnd() {
        return libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.SINGLE_END);
    }

    /**
     * Paired-end and mate-pair each have an interleaved and a separate variant; isInterleaved and
     * isSeparated cut across both kinds.
     */
    public boolean isPairedEnd() {
        if (libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED) ||
                libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE)
                )
            return true;
        return false;
    }

    public boolean isMatePair() {
        if (libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED)
                || libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE))
            return true;
        return false;
    }

    public boolean isShort() {
        return libraryReadType.equals(ConfigUtils.LibraryReadType.SHORT);
    }

    public boolean isLong() {
        return libraryReadType.equals(ConfigUtils.LibraryReadType.LONG);
    }

    public boolean isReference() {
        return libraryReadType.equals(ConfigUtils.LibraryReadType.REFERENCE);
    }

    public boolean isInterleaved() {
        if (libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED) ||
                libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED))
            return true;
        return false;
    }

    public boolean isSeparated() {
        if (libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE) ||
                libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE))
            return true;
        return false;
    }

    /**
     * Any orientation other than RF maps to "fr", a library without an orientation too.
     */
    public String getOrientationShortCode() {
        if (ConfigUtils.LibraryOrientation.FR.equals(libraryOrientation))
            return "fr";
        if (ConfigUtils.LibraryOrientation.RF.equals(libraryOrientation))
            return "rf";
        return "fr";
    }

    /**
     * Calls every predicate, so it needs all three format fields to be non-null.
     */
    public void printInfo() {
        System.out.println("Is fasta: " + String.valueOf(isFasta()));
        System.out.println("Is fastq: " + String.valueOf(isFastq()));
        System.out.println("Is bam: " + String.valueOf(isBam()));
        System.out.println("Is single-end: " + String.valueOf(isSingleEnd()));
        System.out.println("Is paired-end: " + String.valueOf(isPairedEnd()));
        System.out.println("Is mate-pair: " + String.valueOf(isMatePair()));
        System.out.println("Is short: " + String.valueOf(isShort()));
        System.out.println("Is long: " + String.valueOf(isLong()));
        System.out.println("Is reference: " + String.valueOf(isReference()));
        System.out.println("Is interleaved: " + String.valueOf(isInterleaved()));
        System.out.println("Is separated: " + String.valueOf(isSeparated()));

    }

    /**
     * Walks the files in list order. Each file not yet seen becomes the first of a pair, with
     * ConfigUtils.getMatePairFile supplying the second.
     */
    public List<String[]> getPairedFiles() {
        List<String[]> fileList = new ArrayList<String[]>();
        ArrayList<String> listDoneFiles = new ArrayList<String>();
        for (String inputFile1 : getFiles()) {
            // Both members go into listDoneFiles, so the partner is not reused as the start of a
            // new pair. Example: with [x_1, x_2] and x_2 returned for x_1, the result is one pair
            // {x_1, x_2}, and x_2 is skipped.
            if (!listDoneFiles.contains(inputFile1)) {
                listDoneFiles.add(inputFile1);
                String inputFile2 = ConfigUtils.getMatePairFile(this, inputFile1);
                listDoneFiles.add(inputFile2);
                String[] pair = new String[]{inputFile1, inputFile2};
                fileList.add(pair);
            }
        }
        return fileList;
    }
}
