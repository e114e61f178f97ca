/*
 * Builds a position-specific scoring profile from a FASTA alignment and writes it as a text table.
 * main reads the -i, -o and -pseudocount options and calls makeProfile_WindowWeight with a window
 * of 10. That method loads records with loadFasta, turns each into one letter per position with
 * getAAArray, drops all-gap columns with removeGapColumn, builds AlignedColumn objects and gets
 * per-column sequence weights from calcWeight_Window. Each column whose aminoAcids entry 0 is in
 * AlignedColumn.AAMap then yields a row of twenty scores plus three gap statistics. makeProfile
 * and makeProfile_AverageScore follow the same path with one weight per sequence and print no gap
 * statistics.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastaToProfile {

	public static final int PSEUDOCOUNT_NONE = 0;
	public static final int PSEUDOCOUNT_BLOSUM62 = 1;
	public static final int PSEUDOCOUNT_MIQS = 2;

	/**
	 * Splits the file into records at each line whose first non-blank character is '>'. Each
	 * record keeps its defline and newlines. Whitespace-only text is dropped, but non-blank text
	 * before the first '>' becomes a record of its own. Throws a RuntimeException on any failure.
	 */
	public static ArrayList<String> loadFasta(String fileName){
		try{
			ArrayList<String> ret = new ArrayList<String>();
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			Pattern p = Pattern.compile("^[\\s]*>");
			while((line = br.readLine()) != null){
				Matcher m = p.matcher(line);
				if(m.find()){
					//defline
					if(buffer.toString().replaceAll("[\\s]","").length()>0){
						ret.add(buffer.toString());
					}
					buffer = new StringBuffer();
					buffer.append(line);
					buffer.append("\n");
				}else{
					buffer.append(line);
					buffer.append("\n");
				}
			}
			if(buffer.toString().replaceAll("[\\s]","").length()>0){
				ret.add(buffer.toString());
			}

			br.close();
			return ret;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passing append as false replaces an existing file; any failure is rethrown as a
	 * RuntimeException.
	 */
	public static void writeToFile(String fileName,StringBuffer buffer,boolean append){
		try{
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,append),"UTF-8")));
			out.print(buffer);
			out.close();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ends every line, the last included, with a newline; unlike loadFasta it reports a failure
	 * only by printing the stack trace and returning null.
	 */
	public static StringBuffer loadContents(String fileName){
		try{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			while((line = br.readLine()) != null){
				buffer.append(line);
				buffer.append("\n");
			}
			br.close();
			return buffer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns one FASTA record into one uppercase one-character string per position, with all
	 * whitespace dropped. Leading and trailing runs of symbols that AlignedColumn.isGap accepts
	 * become '*', while inner gaps keep their symbol; for example, if isGap accepts '-',
	 * "--AC-D--" gives *, *, A, C, -, D, *, *.
	 */
	public static ArrayList<String> getAAArray(String singleFasta){
		//削除
		singleFasta = singleFasta.replaceFirst("^[\\s]*>[^\\r\\n]+[\\r\\n]+","");

		// Only the first defline is stripped, so a remaining '>' means more than one record was
		// passed.
		if(singleFasta.indexOf(">")>-1){
			throw new RuntimeException("Please pass single fasta.\n" + singleFasta);
		}

		String[] array = singleFasta.toUpperCase(Locale.ENGLISH).replaceAll("[\\s]","").split("");
		ArrayList<String> ret = new ArrayList<String>();
		for(String tmp : array){
			if(tmp.length()>0){
				ret.add(tmp);
			}
		}

		// Both loops stop at the first non-gap, so only the two end runs are rewritten as '*'.
		for(int i=0;i<ret.size();i++){
			if(AlignedColumn.isGap(ret.get(i))){
				ret.set(i, "*");
			}else{
				break;
			}
		}

		for(int i=ret.size()-1;i>=0;i--){
			if(AlignedColumn.isGap(ret.get(i))){
				ret.set(i, "*");
			}else{
				break;
			}
		}

		return ret;
	}


	/**
	 * Gives one weight per sequence, in the order of arrays, from AlignedColumn.calcHenikoffWeight
	 * with the sequence's full length and true as arguments.
	 */
	public static ArrayList<Double> calcWeight(ArrayList<ArrayList<String>> arrays,ArrayList<AlignedColumn> columns){
		ArrayList<Double> weights = new ArrayList<Double>();
		for(ArrayList<String> strings : arrays){
			double weight = AlignedColumn.calcHenikoffWeight(strings, columns,strings.size(),true);
			weights.add(weight);
		}

		return weights;
	}

	/**
	 * Computes per-sequence weights in three passes whose order matters: preliminary weights, then
	 * each column's calcWeightedGapCount fed with them, then the final weights from
	 * calcHenikoffWeight_DoubleThreshold with 0.25. The middle call returns nothing used here, so
	 * its effect stays in the column objects that the final pass receives.
	 */
	public static ArrayList<Double> calcWeight_DoubleThreshold(ArrayList<ArrayList<String>> arrays,ArrayList<AlignedColumn> columns){
		ArrayList<Double> weights = new ArrayList<Double>();

		//まず gap区間しか存在しないものを除去
		for(ArrayList<String> strings : arrays){
			// Integer division: a 250-position sequence passes 25, and one shorter than 10
			// positions passes 0.
			double weight = AlignedColumn.calcHenikoffWeight(strings, columns,strings.size()/10,false);
			weights.add(weight);
		}

		//まず AminoAcidが存在する部位があれば、それをnormalizeする。
		//この部位がアラインメントの端の部位の場合には、それを含むものは補正されない。
		//しかし、これは端っこなのでこの上限値を超えても大丈夫だろう。
		for(AlignedColumn column : columns){
			column.calcWeightedGapCount(weights);
		}

		//Gap部位でも weightが存在する一定毎を超えないようにする。
		ArrayList<Double> ret = new ArrayList<Double>();
		for(ArrayList<String> strings : arrays){
			double weight = AlignedColumn.calcHenikoffWeight_DoubleThreshold(strings, columns,0.25);
			ret.add(weight);
		}

		return ret;
	}

	/**
	 * Returns, for each column, one weight per sequence, scaled to sum to 1 where any is non-zero.
	 * Anchors are columns where the first sequence has a letter in AAMap, and only anchor columns
	 * get weights. A sequence's weight there is the mean of its shares of the summed weight, over
	 * sequences with a valid residue at this column, at up to window anchors after and before it,
	 * the column itself counted on both sides. Example: window 2, three anchors, two equally
	 * weighted sequences; at the middle column each gets four shares of 0.5, mean 0.5.
	 */
	public static ArrayList<ArrayList<Double>> calcWeight_Window(ArrayList<ArrayList<String>> arrays,ArrayList<AlignedColumn> columns,int window){
		double[][] weights = new double[arrays.size()][columns.size()];
		boolean[] isAnchor = new boolean[columns.size()];
		for(int i=0;i<arrays.size();i++){
			ArrayList<String> strings = arrays.get(i);
			// Anchors come from the first sequence alone; every list must be at least as long as
			// columns or strings.get(j) throws.
			if(i==0){
				for(int j=0;j<columns.size();j++){
					if(AlignedColumn.AAMap.containsKey(strings.get(j))){
						isAnchor[j]=true;
					}else{
						isAnchor[j]=false;
					}
				}
			}
			for(int j=0;j<columns.size();j++){
				double weight = columns.get(j).calcHenikoffWeight(strings.get(j),false);
				weights[i][j]=weight;
			}
		}
		
		//まず、各コラムAAの場合、その周辺のGap状況を収集する。
		ArrayList<ArrayList<Double>> gapStatArray = new ArrayList<ArrayList<Double>>();
		for(int i=0;i<columns.size();i++){
			gapStatArray.add(new ArrayList<Double>());
			for(int j=0;j<arrays.size();j++){
				gapStatArray.get(i).add(0.0);
			}
		}

		for(int i=0;i<columns.size();i++){
			// Allocated per column, so the sums start at zero; after[c] and before[c] hold the
			// weight, summed over sequences with a valid residue at this column, at the c-th
			// anchor forward and backward.
			double[] after = new double[window];
			double[] before= new double[window];

			for(int j=0;j<arrays.size();j++){
				if(AlignedColumn.isValidAA(arrays.get(j).get(i))){
					//AminoAcidであれば、前後の状況を見ていく
					int count =0;
					if(j==0){
						for(int jj=0;jj<after.length;jj++){
							before[jj]=0;
							after[jj]=0;
						}
					}
					// k starts at 0, so an anchor column is its own first anchor on both sides;
					// the scan ends after window anchors or at the alignment end.
					for(int k=0;k<=columns.size();k++){
						if(i+k < columns.size()){
							if(isAnchor[i+k]){
								after[count] += weights[j][i+k];
								count++;
								if(count>=window) break;
							}
						}else{
							break;
						}
					}

					count =0;
					for(int k=0;k<=columns.size();k++){
						if(i-k >=0){
							if(isAnchor[i-k]){
								before[count] += weights[j][i-k];
								count++;
								if(count>=window) break;
							}
						}else{
							break;
						}
					}
				}
			}
			for(int j=0;j<arrays.size();j++){
				ArrayList<String> strings = arrays.get(j);
				if(isAnchor[i]){
					int count=0;
					double sum = 0;

					for(int k=0;k<=columns.size();k++){
						if(i+k < columns.size()){
							if(isAnchor[i+k]){
								// Each term is this sequence's share of the summed weight at that
								// anchor. Sum holds up to window shares per side, e.g. 10 after
								// and 10 before for window 10. An anchor where none of them has
								// weight adds nothing.
								if(after[count] > 0) sum += weights[j][i+k]/after[count];
								count++;
								if(count>=window) break;
							}
						}else{
							break;
						}
					}

					// Near an alignment end one side has fewer than window anchors, so the divisor
					// uses the real counts, e.g. 3 plus 10 at the third anchor from the end with
					// window 10.
					int afterCount = count;
					count =0;
					for(int k=0;k<=columns.size();k++){
						if(i-k >=0){
							if(isAnchor[i-k]){
								if(before[count] > 0) sum += weights[j][i-k]/before[count];
								count++;
								if(count>=window) break;
							}
						}else{
							break;
						}
					}
					
					// '*' marks the end gaps set by getAAArray, so those sequences get zero; inner
					// gap symbols are not excluded here.
					if(strings.get(i).equals("*")){
						gapStatArray.get(i).set(j,0.0);
					}else{
						gapStatArray.get(i).set(j,sum/ (afterCount + count));
					}


				}
			}
		}
		//最後に合計1に規格化する
		for(int i=0;i<columns.size();i++){
			double sum = 0;
			for(int j=0;j<arrays.size();j++){
					sum += gapStatArray.get(i).get(j);
			}
			//nomarlize
			if(sum != 0.0){
				for(int j=0;j<arrays.size();j++){
					gapStatArray.get(i).set(j,gapStatArray.get(i).get(j) / sum);
				}
			}
		}

		return gapStatArray;
	}
	
	public static ArrayList<String> getLetters(String alphabetes){
		String[] array = alphabetes.split("");
		ArrayList<String> ret = new ArrayList<String>();
		for(String tmp : array){
			if(tmp.length()>0)
			ret.add(tmp);
		}
		return ret;
	}


	/**
	 * Builds the profile with the thresholded per-sequence weights from
	 * calcWeight_DoubleThreshold, in the same row format as makeProfile_WindowWeight but without
	 * the gap columns.
	 */
	public static void makeProfile(String fastaFile,String outputFile){
		ArrayList<String> fastas = FastaToProfile.loadFasta(fastaFile);
		ArrayList<ArrayList<String>> arrays = new ArrayList<ArrayList<String>>();
		for(String fasta : fastas){
			ArrayList<String> tmp = FastaToProfile.getAAArray(fasta);
			arrays.add(tmp);
		}

		ArrayList<AlignedColumn> columns = AlignedColumn.generate(arrays);
		ArrayList<Double> weights = calcWeight_DoubleThreshold(arrays,columns);

		ArrayList<String> letters = getLetters("ARNDCQEGHILKMFPSTWYV");

		//header
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n");
		buffer.append("Last position-specific scoring matrix computed\n");
		buffer.append("         ");
		for(String letter : letters){
			buffer.append("     " + letter);
		}
		buffer.append("\n");


		int position=1;
		for(int i=0;i<columns.size();i++){
			// Rows are printed only for columns whose aminoAcids entry 0 is in AAMap, and position
			// counts printed rows, not alignment columns.
			if(AlignedColumn.AAMap.get(columns.get(i).aminoAcids.get(0))!=null){
				buffer.append(String.format("%5.5s", String.valueOf(position++)));
				buffer.append(" " + columns.get(i).aminoAcids.get(0) + "  ");
				double[] scores = columns.get(i).calcPSSM(weights,false);

				for(String letter : letters){
					String value = String.format("%.3f", scores[AlignedColumn.AAMap.get(letter)]);
					// " %5.5s" cuts the text to five characters, e.g. -1.234 prints as -1.23 and
					// 12.345 as 12.34; anything above 9999 prints as 9999.
					if(scores[AlignedColumn.AAMap.get(letter)] > 9999){
						value="9999";
					}
					buffer.append(String.format(" %5.5s", value));
				}
				buffer.append("\n");
			}
		}

		writeToFile(outputFile, buffer, false);
	}
	
	/**
	 * Removes, in place from every list, each position where no list holds an ASCII letter of
	 * either case, so '*' and '-' count as gaps. Every list must have the first list's length: a
	 * shorter one fails in the scan and a longer one runs past isGapColumn. An empty outer list
	 * fails at get(0). Symbols other than *, . and - that were treated as gaps are reported on
	 * standard error.
	 */
	public static void removeGapColumn(ArrayList<ArrayList<String>> fastas){
		int alignmentLength = fastas.get(0).size();
		boolean[] isGapColumn = new boolean[alignmentLength];


		String[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("");
		HashSet<String> AAs = new HashSet<String>();
		for(String letter : letters){
			if(letter.length()>0){AAs.add(letter);
			AAs.add(letter.toLowerCase(Locale.ENGLISH));}
		}

		HashSet<String> others = new HashSet<String>();
		
		for(int r=0;r<alignmentLength;r++){
			int count = 0;
			for(ArrayList<String> tmp:fastas){
				if(!AAs.contains(tmp.get(r))){
					others.add(tmp.get(r));
					count++;
				}
			}
			if(count==fastas.size()){
				isGapColumn[r] = true;
			}else{
				isGapColumn[r] = false;
			}
		}
		for(ArrayList<String> fasta:fastas){
		    Iterator<String> itr = fasta.iterator();
			int r=0;
		    while(itr.hasNext()){
		    	String str = itr.next();
		    	if(isGapColumn[r]){
		    		itr.remove();
		    		if(AAs.contains(str)) throw new RuntimeException("Error in code.");
		    	}
		    	r++;
		    }
		}
		
		for(String value:others){
			if("*.-".indexOf(value) < 0){
				System.err.println(value + " was thought as gap.");
			}
		}

	}

	/**
	 * Builds the profile written by main: columns get per-column weights from calcWeight_Window,
	 * scores come from calcPSSM with scoreMatrix, which is null when main chose no pseudocount,
	 * and each row ends with GapFreq, GapPrev and GapNext from calcGapStat.
	 */
	public static void makeProfile_WindowWeight(String fastaFile,String outputFile,int window,ScoringMatrix scoreMatrix){
		ArrayList<String> fastas = FastaToProfile.loadFasta(fastaFile);
		ArrayList<ArrayList<String>> arrays = new ArrayList<ArrayList<String>>();
		for(String fasta : fastas){
			ArrayList<String> tmp = FastaToProfile.getAAArray(fasta);
			arrays.add(tmp);
		}
		
		//remove all gap column
		removeGapColumn(arrays);

		ArrayList<AlignedColumn> columns = AlignedColumn.generate(arrays);
		ArrayList<ArrayList<Double>> weights = calcWeight_Window(arrays,columns,window);

		ArrayList<String> letters = getLetters("ARNDCQEGHILKMFPSTWYV");

		//header
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n");
		buffer.append("Last position-specific scoring matrix computed\n");
		buffer.append("         ");
		for(String letter : letters){
			buffer.append("     " + letter);
		}
		buffer.append("  GapFreq  GapPrev  GapNext");
		buffer.append("\n");

		int position=1;
		for(int i=0;i<columns.size();i++){
			if(AlignedColumn.AAMap.get(columns.get(i).aminoAcids.get(0))!=null){
				buffer.append(String.format("%5.5s", String.valueOf(position++)));
				buffer.append(" " + columns.get(i).aminoAcids.get(0) + "  ");
				double[] scores = columns.get(i).calcPSSM(weights.get(i),false,scoreMatrix);

				for(String letter : letters){
					// A missing letter is only logged; the next line then unboxes a null index and
					// throws a NullPointerException.
					if(AlignedColumn.AAMap.get(letter)==null){
						System.err.println(letter + " was not defined.");
					}
					String value = String.format("%.3f", scores[AlignedColumn.AAMap.get(letter)]);
					if(scores[AlignedColumn.AAMap.get(letter)] > 9999){
						value="9999";
					}
					buffer.append(String.format(" %5.5s", value));

				}
				double[] gapStat = columns.get(i).calcGapStat(weights.get(i), columns,i);
				// GapPrev is kept only when the previous column's entry 0 is a gap, and GapNext
				// only when the next column's is; the first and last rows keep calcGapStat's value
				// on their open side.
				if(i!=0 && !AlignedColumn.isGap(columns.get(i-1).aminoAcids.get(0))){
					gapStat[1] = 0.0;
				}
				if(i!=columns.size()-1 && !AlignedColumn.isGap(columns.get(i+1).aminoAcids.get(0))){
					gapStat[2] = 0.0;
				}
				buffer.append(" "  + String.format("%.3f", gapStat[0])
						+ " " + String.format("%.3f", gapStat[1])
						+ " " + String.format("%.3f", gapStat[2]));
				buffer.append("\n");
			}

		}

		writeToFile(outputFile, buffer, false);
	}

	/**
	 * Same table as makeProfile, but with one calcWeight value per sequence and scores from
	 * calcPSSM_AverageScore, always against BLOSUM62Score.
	 */
	public static void makeProfile_AverageScore(String fastaFile,String outputFile){
		ArrayList<String> fastas = FastaToProfile.loadFasta(fastaFile);
		ArrayList<ArrayList<String>> arrays = new ArrayList<ArrayList<String>>();
		for(String fasta : fastas){
			ArrayList<String> tmp = FastaToProfile.getAAArray(fasta);
			arrays.add(tmp);
		}

		ArrayList<AlignedColumn> columns = AlignedColumn.generate(arrays);
		ArrayList<Double> weights = calcWeight(arrays,columns);

		ArrayList<String> letters = getLetters("ARNDCQEGHILKMFPSTWYV");

		//header
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n");
		buffer.append("Last position-specific scoring matrix computed\n");
		buffer.append("         ");
		for(String letter : letters){
			buffer.append("     " + letter);
		}
		buffer.append("\n");


		int position=1;
		BLOSUM62Score scoreMatrix=new BLOSUM62Score();
		for(int i=0;i<columns.size();i++){
			if(AlignedColumn.AAMap.get(columns.get(i).aminoAcids.get(0))!=null){
				buffer.append(String.format("%5.5s", String.valueOf(position++)));
				buffer.append(" " + columns.get(i).aminoAcids.get(0) + "  ");
				double[] scores = columns.get(i).calcPSSM_AverageScore(weights,scoreMatrix);

				for(String letter : letters){
					String value = String.format("%.3f", scores[AlignedColumn.AAMap.get(letter)]);
					if(scores[AlignedColumn.AAMap.get(letter)] > 9999){
						value="9999";
					}
					buffer.append(String.format(" %5.5s", value));
				}
				buffer.append("\n");
			}
		}

		writeToFile(outputFile, buffer, false);
	}


	/**
	 * Flags are -i input, -o output and -pseudocount blosum62, miqs or none, matched
	 * case-insensitively; unknown arguments are ignored, and a flag given last throws
	 * ArrayIndexOutOfBoundsException when its value is read. The output defaults to the input name
	 * plus .prf.
	 */
	public static void main(String[] args) {
		String inputFile="";
		String outputFile="";
		int pseudoCountType = PSEUDOCOUNT_BLOSUM62;

		for(int i=0;i<args.length;i++){
			if(args[i].equals("-i")){
				inputFile = args[i+1];
			}else if(args[i].equals("-o")){
				outputFile = args[i+1];
			}else if(args[i].equals("-pseudocount")){
				String pseudo = args[i+1];
				if(pseudo.equalsIgnoreCase("blosum62")){pseudoCountType=PSEUDOCOUNT_BLOSUM62;}
				else if(pseudo.equalsIgnoreCase("miqs")){pseudoCountType=PSEUDOCOUNT_MIQS;}
				else if(pseudo.equalsIgnoreCase("none")){pseudoCountType=PSEUDOCOUNT_NONE;}
				else {System.err.println("Please use \"blosum62\" \"miqs\" or \"none\".");System.exit(1);}
			}
		}

		if(inputFile.length() == 0){
			System.err.println("please provide input file name with -i option.");
			System.exit(1);
		}else{
			if(!new File(inputFile).exists()){
				System.err.println(inputFile + " does not exist.");
				System.exit(1);
			}
		}

		if(outputFile.length()==0){
			outputFile=inputFile+".prf";
		}
		
		ScoringMatrix scoreMatrix = null;
		if(pseudoCountType==PSEUDOCOUNT_BLOSUM62){
			scoreMatrix=new BLOSUM62Score();
		}else if(pseudoCountType==PSEUDOCOUNT_MIQS){
			scoreMatrix=new MIQSScore();
		}
		
		makeProfile_WindowWeight(inputFile, outputFile, 10,scoreMatrix);
	}


}
