/*
 * Maps one-letter amino acid codes to indices and derives normalized Henikoff weights, one per
 * sequence, from an alignment given as one list of letters per sequence. The twenty standard
 * residues take indices 0 to 19, and the ambiguous letters share index AATYPENUM (21). The
 * weighting counts only indices below 21, so any column holding a gap, an ambiguous letter or an
 * unmapped character is left out. The pssm array has room for index 21, so setPSSM can also store
 * a value for ambiguous letters.
 */
import java.util.ArrayList;
import java.util.HashMap;

class AAProfile {
	double[] pssm = new double[AAProfile.AATYPENUM + 1];
	int position;

	public final static int AATYPENUM = 21;//ambigrous is AATYPENUM
	String aaType;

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

    public void setPSSM(String aa, double val){
        // Unmapped codes, lowercase letters included, are reported on standard error and the array
        // is left unchanged.
        if(AAProfile.AAMap.get(aa) == null){
            System.err.println(aa + " is not valid aa.");
        } else {
            this.pssm[ AAProfile.AAMap.get(aa) ] = val;
        }
    }
	/**
		calcHenikoffWeight<br>
		Positions containing gaps or unknown amino acids are skipped.
		@param seqAAs Amino acids of each aligned sequence.
		@return normalized Henikoff weight for each sequence.
	 */
	public static ArrayList<Double> calcHenikoffWeight(ArrayList<ArrayList<String>> seqAAs) {
		// The column count comes from the first sequence, so every other sequence must be at least
		// that long or get throws.
		int[][] aanum = new int[seqAAs.get(0).size()][AAProfile.AATYPENUM];
		int[] aatypenum = new int[seqAAs.get(0).size() ];
		int[] unknownaa = new int[seqAAs.get(0).size() ];

		for(int i = 0; i < aanum.length; i++){
			for(int j = 0; j < aanum[0].length; j++){
				aanum[i][j] = 0;
			}
			unknownaa[i] = 0;
		}

		for(int i = 0; i < seqAAs.size(); i++){
			ArrayList<String> seqAminos = seqAAs.get(i);

			for(int j = 0; j < aanum.length; j++){
				String aa = seqAminos.get(j);

				// Ambiguous letters map to 21 and fail the bound, so they count as unknown just
				// like gaps and unmapped characters.
				if( AAMap.containsKey(aa) && AAMap.get(aa) < AAProfile.AATYPENUM ){
					aanum[j][ AAMap.get(aa) ]++;
				} else {
					unknownaa[j]++;
				}
			}
		}

		for(int i = 0; i < aanum.length; i++){
			aatypenum[i] = 0;
			for(int j = 0; j < AAProfile.AATYPENUM; j++){
				if(aanum[i][j] > 0){
					aatypenum[i]++;
				}
			}
		}
		
		ArrayList<Double> henikoff_weight_array = new ArrayList<Double>();
		double henikoff_weight_sum = 0.0;
		for(int i = 0; i < seqAAs.size(); i++){
			ArrayList<String> seqAminos = seqAAs.get(i);
			double henikoff_weight = 0.0;

			// Each sequence earns 1/(copies of its residue)/(distinct residue types) per fully
			// known column. For a column A, A, C that is 0.25 for each A and 0.5 for the C, so
			// each column adds 1 in total across sequences.
			for(int j = 0; j < aanum.length; j++){
				String aa = seqAminos.get(j);
				
				if( unknownaa[j] != 0 ){//position has unknown aa
					continue;
				}
				
				if( AAMap.containsKey(aa)) {
					henikoff_weight += 1.0/aanum[j][ AAMap.get(aa) ]/aatypenum[j];
				}
			}
			
			henikoff_weight_array.add(henikoff_weight);
			henikoff_weight_sum += henikoff_weight;
		}
		
		ArrayList<Double> result = new ArrayList<Double>();
		for(double w : henikoff_weight_array){
			// Dividing by the sum makes the returned weights add to 1.
			result.add(w/henikoff_weight_sum);
		}
		
		return result;
	}
}
