/*
 * Collects one (actual, detected) entry per document together with its filename and confidence.
 * calculateResult freezes a copy into a ConfusionMatrixResult, which derives the counts, the
 * percentages and each category's precision, recall and f-measure. Rows and columns share one
 * category order, ascending by name, built from both actual and detected categories. printMatrix
 * renders that result as a text grid.
 */
package net.syvodor.datamining;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;

import java.util.Map;
import java.util.TreeSet;

import net.syvodor.datamining.util.Pair;

/**
 * Counts documents by (actual, detected) category. The category "0" stands for unknown: a document
 * detected as "0" is a false negative, any other miss a false positive.
 */
public class ConfusionMatrix {

    /**
     * Keyed by (actual, detected). The list keeps every document in insertion order, so adding the
     * same file twice counts it twice.
     */
    private final ListMultimap<Pair<String, String>, Pair<String, Double>> data = ArrayListMultimap.create();
    /**
     * Sorted and free of duplicates, which fixes the row and column order; "0" sorts ahead of
     * lower-case names.
     */
    private final TreeSet<String> categories = new TreeSet<String>();

    public void addResult(String actualCategory, String detectedCategory, String filename, double confidence) {
        data.put(Pair.of(actualCategory, detectedCategory), Pair.of(filename, confidence));
        // Both sides are recorded, so a category that is only ever detected still gets a row and a
        // column.
        categories.add(actualCategory);
        categories.add(detectedCategory);
    }

    /** Every category seen as actual or detected, ascending by name. */
    public ImmutableList<String> getCategories() {
        return ImmutableList.copyOf(categories);
    }

    /** Short column labels: 0 gives "a", 25 "z", 26 "aa", 701 "zz" and 702 "aaa". */
    public static String int2str26(int n) {
        final StringBuilder sb = new StringBuilder();
        // Bijective base 26 built from the low end. For 27, m is 28, giving 'b'; then m is 1,
        // giving 'a'; then m is 0 and the loop stops, and reversing gives "ab". Any n below 0
        // gives the empty string.
        for (int m = n + 1; m > 0; m = (m - 1) / 26) {
            sb.append((char) ('a' + (m - 1) % 26));
        }
        return sb.reverse().toString();
    }

    public ConfusionMatrixResult calculateResult(double beta) {
        // Copies the data, so later addResult calls leave the returned result unchanged.
        return new ConfusionMatrixResult(getCategories(), ImmutableListMultimap.copyOf(data), beta);
    }

    /**
     * The figures of a matrix for one beta. Precision, recall and f-measure are 0 where their
     * denominator is 0.
     */
    public static class ConfusionMatrixResult {
        public final ImmutableList<String> categories;
        /** (actual, detected) to the (filename, confidence) of each document in that cell. */
        public final ListMultimap<Pair<String, String>, Pair<String, Double>> matrixData;
        public final Map<String, Double> precision;
        public final Map<String, Double> recall;
        public final Map<String, Double> fMeasure;
        public final double avgPrecision;
        public final double avgFMeasure;
        public final double beta;
        public final int instances;
        public final int truePositives;
        public final int falseNegatives;
        public final int falsePositives;
        public final double truePositivesPercent;
        public final double falseNegativesPercent;
        public final double falsePositivesPercent;

        ConfusionMatrixResult(ImmutableList<String> categories, ListMultimap<Pair<String, String>, Pair<String, Double>> matrixData, double beta) {
            this.categories = categories;
            this.matrixData = matrixData;
            this.beta = beta;

            int tp = 0;
            int fn = 0;
            int fp = 0;
            // keys() yields one entry per document, so the three counts always add up to
            // instances. The equality test comes first, so ("0", "0") counts as a true positive,
            // not a false negative.
            for (Pair<String, String> key : matrixData.keys()) {
                if (key.fst.equals(key.snd)) {
                    tp++;
                } else if ("0".equals(key.snd)) {
                    fn++;
                } else {
                    fp++;
                }
            }
            instances = matrixData.size();
            truePositives = tp;
            falseNegatives = fn;
            falsePositives = fp;
            // With no documents, 100.0 * 0 / 0 yields NaN.
            truePositivesPercent = 100.0 * tp / instances;
            falseNegativesPercent = 100.0 * fn / instances;
            falsePositivesPercent = 100.0 * fp / instances;

            final ImmutableMap.Builder<String, Double> p = ImmutableMap.builder();
            final ImmutableMap.Builder<String, Double> r = ImmutableMap.builder();
            final ImmutableMap.Builder<String, Double> f = ImmutableMap.builder();
            double sumP = 0.0;
            double sumF = 0.0;
            // Squared, so only beta's size matters. A beta below 1 weighs precision higher, and a
            // beta above 1 weighs recall higher.
            final double b2 = beta * beta;
            for (String c : categories) {
                final int correct = cell(c, c);
                int detectedAsC = 0;
                int ofC = 0;
                for (String other : categories) {
                    // detectedAsC sums column c over all actual categories, and ofC sums row c
                    // over all detected ones. For invoice in ConfusionMatrixTest both are 2,
                    // giving precision and recall of 1/2.
                    detectedAsC += cell(other, c);
                    ofC += cell(c, other);
                }
                final double precisionC = ratio(correct, detectedAsC);
                final double recallC = ratio(correct, ofC);
                // F = (1+b²)PR / (b²P+R). When precision and recall are both 0, the denominator is
                // 0 and ratio returns 0.
                final double fC = ratio((1 + b2) * precisionC * recallC, b2 * precisionC + recallC);
                p.put(c, precisionC);
                r.put(c, recallC);
                f.put(c, fC);
                sumP += precisionC;
                sumF += fC;
            }
            precision = p.build();
            recall = r.build();
            fMeasure = f.build();
            // Averages over every category, including "0" and the ones that are only detected,
            // whose zero figures pull the averages down. With no categories the result is NaN.
            avgPrecision = sumP / categories.size();
            avgFMeasure = sumF / categories.size();
        }

        private int cell(String actual, String detected) {
            // ListMultimap.get returns an empty list for a missing key, so an absent cell counts
            // as 0.
            return matrixData.get(Pair.of(actual, detected)).size();
        }

        private static double ratio(double numerator, double denominator) {
            return denominator == 0 ? 0.0 : numerator / denominator;
        }

        /**
         * The matrix, one row per actual category and one column per detected category, labelled
         * by int2str26, followed by each category's precision, recall and f-measure.
         */
        public String printMatrix() {
            // One separating space plus the longer of the total's digits and the widest label,
            // which is the last one. No cell count exceeds instances, so every number fits. The
            // max with 0 keeps int2str26 from getting -1 when there are no categories.
            final int width = 1 + Math.max(Integer.toString(instances).length(),
                    int2str26(Math.max(categories.size() - 1, 0)).length());
            final StringBuilder sb = new StringBuilder();
            for (int x = 0; x < categories.size(); x++) {
                sb.append(Strings.padStart(int2str26(x), width, ' '));
            }
            sb.append("   <-- classified as\n");
            for (int y = 0; y < categories.size(); y++) {
                for (String detected : categories) {
                    // Row y is the actual category, and the columns walk the detected categories
                    // in the same order as the header.
                    sb.append(Strings.padStart(Integer.toString(cell(categories.get(y), detected)), width, ' '));
                }
                sb.append(" | ").append(int2str26(y)).append(" = ").append(categories.get(y)).append('\n');
            }
            sb.append('\n');
            for (String c : categories) {
                // The space flag in % 4.3f puts a blank before non-negative values, e.g. " 1.000".
                sb.append(String.format("%s: precision % 4.3f, recall % 4.3f, f-measure (beta=%4.3f) % 4.3f\n",
                        c, precision.get(c), recall.get(c), beta, fMeasure.get(c)));
            }
            return sb.toString();
        }
    }
}
