/*
 * Unit tests for AAProfile: Henikoff sequence weights over an alignment held as lists of
 * one-letter strings, and where setPSSM stores a letter outside the usual residues.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AAProfileTest {

	@Test
	public void calcHenikoffWeightSkipsGapColumnsAndSumsToOne() {
		ArrayList<ArrayList<String>> seqs = new ArrayList<ArrayList<String>>();
		seqs.add(new ArrayList<String>(Arrays.asList("A", "C", "L")));
		seqs.add(new ArrayList<String>(Arrays.asList("A", "C", "-")));
		seqs.add(new ArrayList<String>(Arrays.asList("G", "C", "L")));
		// Column 3 holds a gap and is dropped: A gets 1/2/2 + 1/3, G gets 1/1/2 + 1/3, over a sum of 2.
		assertEquals(Arrays.asList(7.0/24, 7.0/24, 10.0/24), AAProfile.calcHenikoffWeight(seqs));
	}

	@Test
	public void setPSSMStoresAnAmbiguousLetterAtItsOwnIndex() {
		AAProfile profile = new AAProfile();
		profile.setPSSM("X", 0.5);
		// X is expected at index AATYPENUM itself, with zero tolerance on the stored value.
		assertEquals(0.5, profile.pssm[AAProfile.AATYPENUM], 0);
	}
}
