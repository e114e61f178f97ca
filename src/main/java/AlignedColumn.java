/*
 * Represents one alignment column holding every sequence's character at that position, and
 * computes weighted residue profiles, gap statistics and Henikoff sequence weights from it.
 * generate builds the columns and fills the raw counts (aanum, aatypenum, gapCount) that the
 * instance Henikoff methods read. calcWeightedGapCount sets gapCount_Weighted, which
 * calcHenikoffWeight_DoubleThreshold reads. Weight lists are indexed by sequence in the same order
 * as aminoAcids, and calcGapStat treats sequence 0 as the reference.
 */
import java.util.ArrayList;
import java.util.HashMap;

class AlignedColumn{

	/**
	 * Covers indices 0 to 21, and calcPSSM adds slot 22 for gaps when includeGap is set.
	 */
	public final static int AATYPENUM = 22;//ambigrous is AATYPENUM-1

	public final static HashMap<String, Integer> AAMap = new HashMap<String, Integer>();
	static {
		AAMap.put("A", 0);
		AAMap.put("R", 1);
		AAMap.put("N", 2);
		AAMap.put("D", 3);
		AAMap.put("C", 4);
		AAMap.put("Q", 5);
		AAMap.put("E", 6);
		AAMap.put("G", 7);
		AAMap.put("H", 8);
		AAMap.put("I", 9);
		AAMap.put("L", 10);
		AAMap.put("K", 11);
		AAMap.put("M", 12);
		AAMap.put("F", 13);
		AAMap.put("P", 14);
		AAMap.put("S", 15);
		AAMap.put("T", 16);
		AAMap.put("W", 17);
		AAMap.put("Y", 18);
		AAMap.put("V", 19);
		
		AAMap.put("B", AAProfile.AATYPENUM);
		AAMap.put("O", AAProfile.AATYPENUM);
		AAMap.put("J", AAProfile.AATYPENUM);
		AAMap.put("U", AAProfile.AATYPENUM);
		AAMap.put("X", AAProfile.AATYPENUM);
		AAMap.put("Z", AAProfile.AATYPENUM);
	}

    public final static BLOSUM62Score blosum62 = new BLOSUM62Score();
	ArrayList<String> aminoAcids;
	/**
	 * Raw number of '-' or '.' characters, set by generate.
	 */
	double gapCount;
	/**
	 * Fraction of total sequence weight on characters that are not standard residues, set by
	 * calcWeightedGapCount.
	 */
	double gapCount_Weighted;
	int position;

	int aatypenum;
	/**
	 * Unweighted count per map index, with ambiguous letters counted at 21; aatypenum is the
	 * number of nonzero entries.
	 */
	double[] aanum;

	//public constructor
	public AlignedColumn(){
		aminoAcids = new ArrayList<String>();
		gapCount = 0.0;
		position = -1;

		aanum = new double[AlignedColumn.AATYPENUM];
		aatypenum = 0;
		gapCount_Weighted = 0.0;
	}
	
	public static boolean isValidAA(String aminoAcid){
		// Only the twenty standard residues pass; ambiguous letters (21), gaps and lowercase
		// letters do not.
		if( AAMap.containsKey(aminoAcid) && AAMap.get(aminoAcid) < 20){
			return true;
		} else {
			return false;
		}
	}

	public double[] calcPSSM(ArrayList<Double> weights, boolean includeGap) {
		return calcPSSM(weights, includeGap, null);
	}

	public double[] calcPSSM(ArrayList<Double> weights, boolean includeGap, ScoringMatrix sm) {
		double[] count = new double[AlignedColumn.AATYPENUM + (includeGap ? 1 : 0) ];
		double weights_sum = 0.0;

		for(int i = 0; i < AlignedColumn.AATYPENUM; i++){
			count[i] = 0;
		}

		int num = 0;
		// The loop runs over weights, so aminoAcids must hold at least that many entries.
		for(int i = 0; i < weights.size(); i++){

			String aminoAcid = aminoAcids.get(i);

			if( AAMap.containsKey(aminoAcid) ){
				// Ambiguous letters map to 21 and are skipped, so num counts only standard
				// residues.
				if( AAMap.get(aminoAcid) <= 20 ){
					//aa
					num++;
					count[ AAMap.get(aminoAcid) ] += weights.get(i);
					weights_sum += weights.get(i);
				}
			} else if (includeGap) {
				if( isGap(aminoAcid) ){
					//gap
					count[ AlignedColumn.AATYPENUM ] += weights.get(i);
					weights_sum += weights.get(i);
				}
			}
		}

		// A column with no counted weight returns -1 in every slot as a marker.
		if(weights_sum == 0){
			for(int i = 0; i < count.length; i++){
				count[i] = -1;
			}
		} else {
			for(int i = 0; i < count.length; i++){
				count[i] /= weights_sum;
			}
			
			if(sm != null){
				// Observed frequencies get weight num-1 against a fixed pseudocount weight of 10.
				// With a single residue alpha is 0 and the result is purely the pseudocount; with
				// 11 residues the two weigh equally.
				double alpha = num-1;
				double beta = 10;
	
				//mix observed frequencies with pseudocounts from the substitution probabilities
				double[] mixed = new double[count.length];
				// Copying first keeps the slots past 19, such as the gap frequency, unchanged.
				System.arraycopy(count, 0, mixed, 0, count.length);
				for(int index = 0; index < 20; index++){
					double temp = 0.0;
					for(int k = 0; k < 20; k++){
						// The pseudocount for this residue is each observed frequency divided by
						// its background frequency, times the substitution probability
						// prob[index][k].
						temp += count[k] / sm.backgroundFreq[k] * sm.prob[index][k];
					}
					mixed[index] = (alpha*count[index] + beta*temp)/(alpha+beta);
				}
				
				return mixed;
			}
		}

		return count;
	}

	public double[] calcGapStat(ArrayList<Double> weights, ArrayList<AlignedColumn> alncols, int index){
		// Slot 0 holds the weighted gap fraction. Slot 1 holds the weight share of sequences that
		// have residues inside a gap of sequence 0 ending just before this column, and slot 2 the
		// same for a gap starting just after it.
		double[] gapcount = new double[3];
		double sumWeight = 0.0;

		for(int i = 0; i < 3; i++){
			gapcount[i] = 0.0;
		}

		for(int i = 0; i < weights.size(); i++){
			String aminoAcid = aminoAcids.get(i);
			if( isGap(aminoAcid) ){
				gapcount[0] += weights.get(i);
			}

			// Sequences with '*' here drop out of the denominator.
			if( ! aminoAcid.equals("*") ){
				sumWeight += weights.get(i);
			}
		}

		if(sumWeight == 0){
			gapcount[0] = 0;
		} else {
			gapcount[0] /= sumWeight;
		}

		//gap open penalty
		if(index == 0){
			gapcount[1] = 0;
		} else if(isGap( alncols.get(index-1).aminoAcids.get(0) ) ){
			// Walks back to the nearest earlier column where sequence 0 has a mapped letter; the
			// columns after that one and before this one form sequence 0's gap run.
			int num = -1;
			for(int i = index-2; i >= 0; i--){
				if( AAMap.containsKey( alncols.get(i).aminoAcids.get(0) ) ){
					num = i;
					break;
				}
			}

			if(num == -1){//all gaps
				gapcount[1] = 0;
			} else {
				//calculate subfamily
				
				double wh = 0;
				double wt = weights.get(0);

				// Sequence 0 is gapped throughout the run, so only the other sequences are tested.
				// A sequence adds to wh if it has a mapped letter in any column of the run, while
				// wt sums every sequence's weight, sequence 0 included.
				for(int aindex = 1; aindex < weights.size(); aindex++){
					boolean gapRegion = false;
					for(int r = index-1; r > num; r--){
						if( AAMap.containsKey(alncols.get(r).aminoAcids.get(aindex) ) ){
							gapRegion = true;
							break;
						}
					}
					
					if(gapRegion){
						wh += weights.get(aindex);
					}
					
					wt += weights.get(aindex);
				}
				
				if(wt <= 0){
					//no weight: leave as 0
				} else {
					gapcount[1] = wh/wt;
				}			
			}
		}


		// The mirror case scans forward from index+1 to the next column where sequence 0 has a
		// mapped letter.
		if(index == (alncols.size()-1)){
			gapcount[2] = 0;
		} else if(isGap( alncols.get(index+1).aminoAcids.get(0) ) ){
			int num = -1;
			for(int i = index+2; i < alncols.size(); i++){
				if( AAMap.containsKey( alncols.get(i).aminoAcids.get(0) ) ){
					num = i;
					break;
				}
			}

			if(num == -1){//all gaps
				gapcount[2] = 0;
				return gapcount;
			}

			//calculate subfamily
			
			double wh = 0;
			double wt = weights.get(0);

			for(int aindex = 1; aindex < weights.size(); aindex++){
				boolean gapRegion = false;
				for(int r = index+1; r < num; r++){
					if( AAMap.containsKey(alncols.get(r).aminoAcids.get(aindex) ) ){
						gapRegion = true;
						break;
					}
				}
				if(gapRegion){
					wh += weights.get(aindex);
				}
				wt += weights.get(aindex);
			}
			if(wt <= 0){
				//no weight: leave as 0
			} else {
				gapcount[2] = wh/wt;
			}
		}

		return gapcount;
	}
	
	public static boolean isGap(String aa){
		if( aa.equals("-") || aa.equals(".") ){
			return true;
		} else {
			return false;
		}
	}
	
	public double[] calcPSSM_AverageScore(ArrayList<Double> weights, ScoringMatrix sm) {
		// For each standard residue, the result holds the weighted mean substitution score against
		// the residues seen here; slots 20 and 21 stay 0.
		double[] count = new double[AlignedColumn.AATYPENUM];
		double weights_sum = 0.0;

		for(int i = 0; i < AlignedColumn.AATYPENUM; i++){
			count[i] = 0;
		}

		for(int i = 0; i < weights.size(); i++){

			String aminoAcid = aminoAcids.get(i);
			
			double w = weights.get(i);
			if( AAMap.containsKey(aminoAcid) && AAMap.get(aminoAcid) <= 20 ){
				// Keys with an index above 20 are ambiguous letters, so only the twenty standard
				// residues serve as targets.
				for(String a2 : AAMap.keySet()){
					if (AAMap.get(a2) > 20) {
						continue;
					}
					
					count[ AAMap.get(a2) ] += w * sm.getScore(aminoAcid, a2);
				}
				
				weights_sum += w;
			}
		}

		if(weights_sum == 0){
			for(int i = 0; i < count.length; i++){
				count[i] = -1;
			}
		} else {
			for(int i = 0; i < count.length; i++){
				count[i] /= weights_sum;
			}
		}

		return count;
	}
	
	public double calcHenikoffWeight(String aa){
		return calcHenikoffWeight(aa, false);
	}

	public double calcHenikoffWeight(String aa, boolean with_gap){
		
		if(aatypenum == 0){
			return 0;
		} else {
			int num = aatypenum;
			// Gaps count as one extra type. For a column A, A, - num is 2, so each A gets 1/2/2 =
			// 0.25 and the gap gets 1/1/2 = 0.5.
			if(with_gap && gapCount > 0){
				//gapも独立のタイプとしてみなす
				num++;
			}
			
			if( this.AAMap.containsKey(aa) ){
				// A mapped letter with zero count cannot have come from this column's characters
				// as counted by generate.
				if(aanum[ this.AAMap.get(aa) ] == 0){
					throw new RuntimeException(aa + " was not found in position " + position + ".");
				}
				return 1/aanum[ this.AAMap.get(aa) ]/num;
			} else if( with_gap && isGap(aa)) {
				return 1/gapCount/num;
			} else {
				return 0;
			}
		}
	}

	public static double calcHenikoffWeight(
			ArrayList<String> aminoAcids,
			ArrayList<AlignedColumn> alncols,
			int gapThreshold,
			boolean with_gap){
		
		if(aminoAcids.size() != alncols.size()){
			throw new RuntimeException("Size of the sequence and the alignment are different.");
		}
	
		double h = 0;
		int cnt = 0;

		for(int i = 0; i < aminoAcids.size(); i++){
			
			// Skips positions where more than gapThreshold sequences have '-' or '.', or where
			// this sequence lacks a standard residue. The result is the mean over the remaining
			// positions, or 0 if none remain.
			if( alncols.get(i).gapCount <= gapThreshold &&
					AlignedColumn.isValidAA( aminoAcids.get(i) ) ){
				h += alncols.get(i).calcHenikoffWeight(aminoAcids.get(i), with_gap);
				cnt++;
			}
		}
		if(cnt == 0){
			return 0;
		} else {
			return h/cnt; //weighted count number as Henikoff
		}
	}
	
	public void calcWeightedGapCount(ArrayList<Double> weights) {
		gapCount_Weighted = 0.0;
		double weights_sum = 0.0;

		for(int i = 0; i < aminoAcids.size(); i++){
			// Ambiguous, lowercase and other nonstandard characters count as gaps here, not just
			// '-' and '.'.
			if( ! isValidAA(aminoAcids.get(i)) ){
				gapCount_Weighted += weights.get(i);
			}
			weights_sum += weights.get(i);
		}
		
		// With zero total weight the raw sum, which is then 0, is kept.
		if(weights_sum != 0){
			gapCount_Weighted /= weights_sum;
		}
	}
	
	/**
	 * Henikoff weight averaged over positions whose weighted gap count is at most
	 * (mean - min) * 2 * double_threshold + min.
	 * @param aminoAcids amino acids of the sequence
	 * @param alncols aligned columns, one per position
	 * @param double_threshold scale of the gap count threshold
	 * @return averaged Henikoff weight
	 */
	public static double calcHenikoffWeight_DoubleThreshold(
			ArrayList<String> aminoAcids,
			ArrayList<AlignedColumn> alncols,
			double double_threshold ){
		
		if(aminoAcids.size() != alncols.size()){
			throw new RuntimeException("Size of the sequence and the alignment are different.");
		}
	
		double h = 0;
		int cnt = 0;

		double min = 99999;
		double sum = 0;
		int num = 0;
		// Only positions where this sequence has a standard residue feed the minimum and the mean.
		for(int i = 0; i < aminoAcids.size(); i++){
			if(alncols.get(i).gapCount_Weighted < 0){
				throw new RuntimeException("Weighted gap count has not been calculated.");
			}
			
			if( AlignedColumn.isValidAA( aminoAcids.get(i) ) ){
				double a = alncols.get(i).gapCount_Weighted;
				sum += a;
				num++;
				min = Math.min(min, a);
			}
		}
		
		if( num == 0 ){
			throw new RuntimeException("Please check sequences. Lowercase letters are not calculated.");
		}
		
		double mean = sum/num;
		
		// With double_threshold 0.5 the threshold equals the mean; with min 0.1, mean 0.3 and
		// double_threshold 1 it is 0.5.
		double threshold = (mean - min) * 2 * double_threshold + min;
		
		for(int i = 0; i < aminoAcids.size(); i++){
			if( alncols.get(i).gapCount_Weighted <= threshold &&
					AlignedColumn.isValidAA( aminoAcids.get(i) ) ){
				// Uses the gap-free instance weight, which reads the counts filled in by generate.
				h += alncols.get(i).calcHenikoffWeight(aminoAcids.get(i));
				cnt++;
			}
		}

		if(cnt == 0){
			System.out.println(threshold);
			System.out.println(min);
			System.err.println("Sequence has zero weight.");
			return 0;
		} else {
			return h/cnt; //weighted count number as Henikoff
		}
	}


	public static ArrayList<AlignedColumn> generate(ArrayList<ArrayList<String>> seqAAs) {
		ArrayList<AlignedColumn> alncols = new ArrayList<AlignedColumn>();

		// Builds one column per position of the first sequence, so every sequence must be at least
		// that long.
		for(int i = 0; i < seqAAs.get(0).size(); i++){
			AlignedColumn ac = new AlignedColumn();
			ac.position = i;
			for(int j = 0; j < seqAAs.size(); j++){
				ac.aminoAcids.add(seqAAs.get(j).get(i));
			}
			
			//setting amino acid composition
			for(int j = 0; j < ac.aanum.length; j++){
				ac.aanum[j] = 0;
			}
			
			for(String aa : ac.aminoAcids){
				// Ambiguous letters land at index 21 and count as a type in aatypenum; characters
				// that are neither mapped nor gaps, such as lowercase letters, are ignored.
				if( AlignedColumn.AAMap.containsKey(aa) ){
					ac.aanum[ AlignedColumn.AAMap.get(aa) ]++;
				} else if( AlignedColumn.isGap(aa) ){
					ac.gapCount++;
				}
			}
			
			for(int j = 0; j < ac.aanum.length; j++){
				if(ac.aanum[j] > 0){
					ac.aatypenum++;
				}
			}
			
			alncols.add(ac);
		}
		
		return alncols;
	}
}
