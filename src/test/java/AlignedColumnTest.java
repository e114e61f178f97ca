/*
 * Tests AlignedColumn on small alignments: the three gap statistics of each column and the PSSM of
 * a column that holds no residue. The columns helper splits each string into one-letter strings
 * and hands them to AlignedColumn.generate, and the tests index the result by position.
 */
import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AlignedColumnTest {

	ArrayList<AlignedColumn> columns(String... seqs) {
		ArrayList<ArrayList<String>> arrays = new ArrayList<ArrayList<String>>();
		for(String seq : seqs){
			arrays.add(new ArrayList<String>(Arrays.asList(seq.split(""))));
		}
		return AlignedColumn.generate(arrays);
	}

	@Test
	public void calcGapStatAroundAGapOfTheFirstSequence() {
		ArrayList<AlignedColumn> cols = columns("A-C", "AGC", "**C");
		ArrayList<Double> w = new ArrayList<Double>(Arrays.asList(0.5, 0.25, 0.25));
		// Only the second sequence fills the gap; "*" is left out of the gap frequency.
		assertArrayEquals(new double[]{0, 0, 0.25}, cols.get(0).calcGapStat(w, cols, 0), 1e-9);
		// Gap frequency of the middle column: the weight 0.5 of the gapped first sequence over
		// 0.75, the weight of the two sequences that are not *.
		assertArrayEquals(new double[]{0.5/0.75, 0, 0}, cols.get(1).calcGapStat(w, cols, 1), 1e-9);
		assertArrayEquals(new double[]{0, 0.25, 0}, cols.get(2).calcGapStat(w, cols, 2), 1e-9);
	}

	@Test
	public void calcPSSMMarksAColumnWithoutResiduesByMinusOne() {
		double[] pssm = columns("-", "*").get(0).calcPSSM(new ArrayList<Double>(Arrays.asList(0.5, 0.5)), false, new MIQSScore());
		double[] expected = new double[AlignedColumn.AATYPENUM];
		// Each of the AATYPENUM entries is expected to be -1.
		Arrays.fill(expected, -1);
		assertArrayEquals(expected, pssm, 0);
	}
}
