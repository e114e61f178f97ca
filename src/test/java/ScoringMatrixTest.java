/*
 * Checks that BLOSUM62Score.getScore throws a RuntimeException when given B.
 */
import org.junit.Test;

public class ScoringMatrixTest {

	@Test(expected = RuntimeException.class)
	public void getScoreThrowsForALetterOutsideTheTwentyResidues() {
		new BLOSUM62Score().getScore("B", "A");
	}
}
