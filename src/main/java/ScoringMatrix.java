/*
 * Holds a 20×20 table of pair scores for the twenty one-letter amino acid codes. A static map
 * turns each letter, in upper or lower case, into a row/column index 0–19, and a reverse map turns
 * the index back into the uppercase letter. Scores are stored with setScore and read with getScore
 * through the same index lookup.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class ScoringMatrix {
    double[][] score = new double[20][20];
    double[][] prob = new double[20][20];
    double[] backgroundFreq = new double[20];
    public static final HashMap<String, Integer> AAMap = new HashMap<>();
    public static final HashMap<Integer, String> AAMap_rev = new HashMap<>();
    HashMap<String, Double> background = new HashMap<>();
    double lambda = 1;
    static { // static 代表只会被执行一次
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
        // The keys are copied into a list first because the loop adds lowercase keys to AAMap, and
        // adding to a map while iterating its key set would throw ConcurrentModificationException.
        ArrayList<String> AA = new ArrayList<>(AAMap.keySet());
        for (String aa : AA) {
            AAMap_rev.put(AAMap.get(aa), aa);
            // A fixed locale keeps the lowercase mapping from depending on the default locale, for
            // example a Turkish one changing "I".
            String AA_lower = aa.toLowerCase(Locale.ENGLISH);
            AAMap.put(AA_lower, AAMap.get(aa));
        }
    }


    // 根据两个氨基酸获取打分矩阵分数
    public double getScore(String aa1, String aa2) {
        // For example, getScore("a", "R") reads score[0][1], so both cases of a letter give the
        // same value.
        if (AAMap.containsKey(aa1) && AAMap.containsKey(aa2))
            return score[AAMap.get(aa1)][AAMap.get(aa2)]; // 因为存储的时候aa1行aa2列是这个该得分值
        else throw new RuntimeException("Score" + aa1 + "-" + aa2 + " is not defined.");
    }

    // 就是插入两个氨基酸的分数
    public void setScore(String aa1, String aa2, double s) {
        // Unknown letters are silently ignored here, whereas getScore throws for them.
        if (AAMap.containsKey(aa1) && AAMap.containsKey(aa2)) {
            // Only the [aa1][aa2] cell is written, so a lookup in the reverse order needs its own
            // setScore call.
            score[AAMap.get(aa1)][AAMap.get(aa2)] = s;
        }
    }

}
