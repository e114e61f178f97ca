/**
 * BLOSUM62 scores stored as CSV text in the same form as MIQSScore. The header row lists column
 * letters, and each later row starts with its own row letter.
 */
class BLOSUM62Score extends ScoringMatrix{

	/**
	 * One header row of 23 column letters, then one row per letter whose first field is that
	 * letter and whose next 23 fields are scores in header order; the comma after the last element
	 * is allowed in a Java array initialiser.
	 */
	String[] lines = {
			"A,R,N,D,C,Q,E,G,H,I,L,K,M,F,P,S,T,W,Y,V,B,Z,X"
			,"A,4,-1,-2,-2,0,-1,-1,0,-2,-1,-1,-1,-1,-2,-1,1,0,-3,-2,0,-2,-1,0"
			,"R,-1,5,0,-2,-3,1,0,-2,0,-3,-2,2,-1,-3,-2,-1,-1,-3,-2,-3,-1,0,-1"
			,"N,-2,0,6,1,-3,0,0,0,1,-3,-3,0,-2,-3,-2,1,0,-4,-2,-3,3,0,-1"
			,"D,-2,-2,1,6,-3,0,2,-1,-1,-3,-4,-1,-3,-3,-1,0,-1,-4,-3,-3,4,1,-1"
			,"C,0,-3,-3,-3,9,-3,-4,-3,-3,-1,-1,-3,-1,-2,-3,-1,-1,-2,-2,-1,-3,-3,-2"
			,"Q,-1,1,0,0,-3,5,2,-2,0,-3,-2,1,0,-3,-1,0,-1,-2,-1,-2,0,3,-1"
			,"E,-1,0,0,2,-4,2,5,-2,0,-3,-3,1,-2,-3,-1,0,-1,-3,-2,-2,1,4,-1"
			,"G,0,-2,0,-1,-3,-2,-2,6,-2,-4,-4,-2,-3,-3,-2,0,-2,-2,-3,-3,-1,-2,-1"
			,"H,-2,0,1,-1,-3,0,0,-2,8,-3,-3,-1,-2,-1,-2,-1,-2,-2,2,-3,0,0,-1"
			,"I,-1,-3,-3,-3,-1,-3,-3,-4,-3,4,2,-3,1,0,-3,-2,-1,-3,-1,3,-3,-3,-1"
			,"L,-1,-2,-3,-4,-1,-2,-3,-4,-3,2,4,-2,2,0,-3,-2,-1,-2,-1,1,-4,-3,-1"
			,"K,-1,2,0,-1,-3,1,1,-2,-1,-3,-2,5,-1,-3,-1,0,-1,-3,-2,-2,0,1,-1"
			,"M,-1,-1,-2,-3,-1,0,-2,-3,-2,1,2,-1,5,0,-2,-1,-1,-1,-1,1,-3,-1,-1"
			,"F,-2,-3,-3,-3,-2,-3,-3,-3,-1,0,0,-3,0,6,-4,-2,-2,1,3,-1,-3,-3,-1"
			,"P,-1,-2,-2,-1,-3,-1,-1,-2,-2,-3,-3,-1,-2,-4,7,-1,-1,-4,-3,-2,-2,-1,-2"
			,"S,1,-1,1,0,-1,0,0,0,-1,-2,-2,0,-1,-2,-1,4,1,-3,-2,-2,0,0,0"
			,"T,0,-1,0,-1,-1,-1,-1,-2,-2,-1,-1,-1,-1,-2,-1,1,5,-2,-2,0,-1,-1,0"
			,"W,-3,-3,-4,-4,-2,-2,-3,-2,-2,-3,-2,-3,-1,1,-4,-3,-2,11,2,-3,-4,-3,-2"
			,"Y,-2,-2,-2,-3,-2,-1,-2,-3,2,-1,-1,-2,-1,3,-3,-2,-2,2,7,-1,-3,-2,-1"
			,"V,0,-3,-3,-3,-1,-2,-2,-3,-3,3,1,-2,1,-1,-2,-2,0,-3,-1,4,-3,-2,-1"
			,"B,-2,-1,3,4,-3,0,1,-1,0,-3,-4,0,-3,-3,-2,0,-1,-4,-3,-3,4,1,-1"
			,"Z,-1,0,0,1,-3,3,4,-2,0,-3,-3,1,-1,-3,-1,0,-1,-3,-2,-2,1,4,-1"
			,"X,0,-1,-1,-1,-2,-1,-1,-1,-1,-1,-1,-1,-1,-1,-2,0,0,-2,-1,-1,-1,-1,-1",
	};
	
	BLOSUM62Score(){
		super();
	
		// The lines field is already filled here, because instance field initialisers run right
		// after super() returns and before the rest of this body.
		String[] firstLine = lines[0].split(",");
		for(int i=1;i<lines.length;i++){
			String[] tmp = lines[i].split(",");
			// Field j of a row lines up with header field j-1 because field 0 holds the row
			// letter; for the A row, j=1 pairs A with A and parses 4.
			for(int j=1;j<tmp.length;j++){
				// A pair is stored only when both its row letter and its column letter are keys of
				// AAMap; every other pair is skipped.
				if(AAMap.containsKey(tmp[0]) && AAMap.containsKey(firstLine[j-1])){
					this.setScore(tmp[0], firstLine[j-1], Double.parseDouble(tmp[j]));
				}
			}
		}
		
		// The implied distribution of the scores: sum over i of p_i*exp(lambda*s_ik) is 1 for every
		// residue k, and lambda is the value at which p sums to 1.
		background.put("A", 0.078374845);
		background.put("C", 0.024406884);
		background.put("D", 0.053636103);
		background.put("E", 0.047412902);
		background.put("F", 0.055932014);
		background.put("G", 0.070053388);
		
		background.put("H", 0.024857417);
		background.put("I", 0.067341629);
		background.put("K", 0.050077539);
		background.put("L", 0.089288857);
		background.put("M", 0.031143400);
		background.put("N", 0.038975208);
		
		background.put("P", 0.049129881);
		background.put("Q", 0.042560404);
		background.put("R", 0.067616136);
		background.put("S", 0.053254347);
		background.put("T", 0.053515686);
		background.put("V", 0.058940918);
		
		background.put("W", 0.013735746);
		background.put("Y", 0.029746697);
		
		// Set after the background values and before the prob loop below, which reads both of
		// them.
		lambda=0.3240;
		
		// Must run after the scores are parsed, since prob reads score; each index from 0 to 19
		// becomes a letter through AAMap_rev, and a letter with no background entry would make the
		// unboxing of null throw NullPointerException.
		for(int i=0;i<20;i++){
			for(int j=0;j<20;j++){
				// Target frequency exp(lambda*s)*p_i*p_j: for A with A, exp(0.324*4) is about
				// 3.655, and times 0.07837*0.07837 this gives about 0.0224.
				this.prob[i][j] = Math.exp(this.lambda*this.score[i][j]) * this.background.get(this.AAMap_rev.get(i)) * this.background.get(this.AAMap_rev.get(j));
			}
		}
		// Copies each background value into the array slot that AAMap gives its letter.
		for(String aa : this.background.keySet()){
			this.backgroundFreq[ this.AAMap.get(aa) ] = this.background.get(aa);
		}
	}
}
