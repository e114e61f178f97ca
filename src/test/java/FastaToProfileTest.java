/*
 * Tests FastaToProfile end to end and checks its helpers on their own. Alignments are written to
 * temporary FASTA files, and a profile is produced through main or one of the makeProfile
 * variants. The rows helper then reads the written file back, taking the third line as the header
 * and each later line as values after its first two fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaToProfileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String write(String fasta) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), fasta);
		return f.getPath();
	}

	// The header, then one array of values per row.
	List<double[]> rows(String file, List<String> header) throws Exception {
		List<String> lines = Files.readAllLines(new File(file).toPath());
		header.addAll(Arrays.asList(lines.get(2).trim().split("\\s+")));
		List<double[]> ret = new ArrayList<double[]>();
		for(String line : lines.subList(3, lines.size())){
			String[] f = line.trim().split("\\s+");
			// Only fields from index 2 on are parsed, so a line of n fields gives n-2 values.
			double[] v = new double[f.length-2];
			for(int i=0;i<v.length;i++){
				v[i] = Double.parseDouble(f[i+2]);
			}
			ret.add(v);
		}
		return ret;
	}

	@Test
	public void mainWritesARowPerResidueOfTheFirstSequenceInEachMode() throws Exception {
		for(String mode : new String[]{"blosum62", "miqs", "none"}){
			String out = tmp.getRoot() + "/" + mode + ".prf";
			// Runs the whole command once per pseudocount mode, each mode writing its own file
			// under the temporary folder.
			FastaToProfile.main(new String[]{"-i", "src/test/resources/example.fa", "-o", out, "-pseudocount", mode});
			List<String> header = new ArrayList<String>();
			List<double[]> rows = rows(out, header);
			assertEquals(Arrays.asList("A R N D C Q E G H I L K M F P S T W Y V GapFreq GapPrev GapNext".split(" ")), header);
			assertEquals(6, rows.size());
			for(double[] row : rows){
				double sum = 0;
				for(int i=0;i<20;i++){
					sum += row[i];
				}
				// The 20 residue values of each row must sum to 1 within 0.011, and the mode name
				// is the failure message.
				assertEquals(mode, 1.0, sum, 0.011);
			}
			// Row 1 is the column M, M, *, *: W only comes in through pseudocounts.
			assertEquals(mode.equals("none") ? 1.0 : 0.3, rows.get(0)[12], 0.1);
			// Index 17 is W, which must stay at 0 only in the none mode.
			assertEquals(mode, !mode.equals("none"), rows.get(0)[17] > 0);
		}
	}

	@Test
	public void mainGivesFrequenciesWhereTheFirstSequenceHasAnAmbiguousLetter() throws Exception {
		String out = tmp.getRoot() + "/x.prf";
		// Only b has a residue under the X of a, and b has no weight at the last anchor.
		FastaToProfile.main(new String[]{"-i", write(">a\nMXKLV\n>b\nMAKL-\n>c\nMXKIV\n"), "-o", out, "-pseudocount", "none"});
		// Row 1 is the column under X, and index 0 is A, the residue b has there.
		assertEquals(1.0, rows(out, new ArrayList<String>()).get(1)[0], 0.001);
	}

	@Test
	public void makeProfileWeighsSequencesOverColumnsUnderTheGapThreshold() throws Exception {
		String out = tmp.getRoot() + "/out.prf";
		FastaToProfile.makeProfile(write(">a\nACDE\n>b\nACDE\n>c\nGC-E\n"), out);
		List<String> header = new ArrayList<String>();
		List<double[]> rows = rows(out, header);
		// Twenty header fields show that this variant writes no gap columns.
		assertEquals(20, header.size());
		// Four rows, so the gapped column still gets a row although it is left out of the weights.
		assertEquals(4, rows.size());
		// The gapped column is left out: a and b weigh (1/4+1/3+1/3)/3 = 11/36, c (1/2+1/3+1/3)/3 = 14/36.
		assertEquals(22.0/36, rows.get(0)[0], 0.001);
		// Index 0 is A, shared by a and b (2*11/36); index 7 is G, held only by c.
		assertEquals(14.0/36, rows.get(0)[7], 0.001);
	}

	@Test
	public void makeProfile_AverageScoreGivesTheBlosum62RowOfAConservedColumn() throws Exception {
		String out = tmp.getRoot() + "/out.prf";
		FastaToProfile.makeProfile_AverageScore(write(">a\nWA\n>b\nWG\n"), out);
		List<double[]> rows = rows(out, new ArrayList<String>());
		assertEquals(2, rows.size());
		// Both sequences have W in the first column, so its row matches the BLOSUM62 W row in A to
		// V order, with 11 at index 17.
		assertArrayEquals(new double[]{-3,-3,-4,-4,-2,-2,-3,-2,-2,-3,-2,-3,-1,1,-4,-3,-2,11,2,-3}, rows.get(0), 0.001);
		// Equal weights: the mean of the A and G rows.
		assertEquals(2.0, rows.get(1)[0], 0.001);
		assertEquals(3.0, rows.get(1)[7], 0.001);
	}

	@Test
	public void getAAArrayMarksEndGapsAndKeepsInnerOnes() {
		// The header line is dropped, letters are uppercased and sequence lines are joined;
		// leading and trailing runs of - or . become *, while the - between a and C stays.
		assertEquals(Arrays.asList("*", "*", "A", "-", "C", "*", "*"), FastaToProfile.getAAArray(">s desc\n--a-\nC..\n"));
	}

	@Test
	public void removeGapColumnDropsColumnsWithoutALetter() {
		ArrayList<ArrayList<String>> fastas = new ArrayList<ArrayList<String>>();
		fastas.add(new ArrayList<String>(Arrays.asList("A", "-", "C", "*")));
		fastas.add(new ArrayList<String>(Arrays.asList("G", ".", "-", "*")));
		FastaToProfile.removeGapColumn(fastas);
		assertEquals(Arrays.asList("A", "C"), fastas.get(0));
		assertEquals(Arrays.asList("G", "-"), fastas.get(1));
	}
}
