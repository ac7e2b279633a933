/*
 * Checks DropManager's two static filters on a folder listing, which return full paths under the
 * given folder.
 */
package com.calvetro.commons.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The database filters that the BLAST database dialog applies to a dropped folder. */
class DropManagerTest {

	@Test
	void keepsBlastDatabasesButNotTheVolumesOfAListedOne() {
		// nr.pal makes nr one entry and drops its numbered volumes, est's two files give one
		// entry, swissprot.00 has no .pal so it stays as it is, and reads.fa and notes.pin.txt are
		// dropped.
		String[] names = { "nr.pal", "nr.00.pin", "nr.00.phr", "nr.01.pin", "est.nin", "est.nsq", "reads.fa",
				"swissprot.00.pin", "notes.pin.txt" };
		assertArrayEquals(new String[] { "/db/est", "/db/nr", "/db/swissprot.00" },
				DropManager.filterDatabase("/db", names));
	}

	@Test
	void keepsHmmProfiles() {
		String[] names = { "Pfam.hmm", "Pfam.h3i", "Pfam.h3m", "aln.sto", "mine.hmm" };
		// The folder already ends in "/" and no slash is doubled.
		assertArrayEquals(new String[] { "/db/hmm/Pfam.hmm", "/db/hmm/mine.hmm" },
				DropManager.filterHMM("/db/hmm/", names));
	}
}
