/*
 * Checks ConfusionMatrix end to end on five documents: category order, cell contents, per-category
 * and average figures for beta 1 and 0.5, the true and false counts, and the printed grid. It then
 * checks int2str26 at the points where labels grow longer.
 */
package net.syvodor.datamining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import net.syvodor.datamining.util.Pair;

import org.junit.Test;

public class ConfusionMatrixTest {

    @Test
    public void figures() {
        final ConfusionMatrix matrix = new ConfusionMatrix();
        // The letter row gets one document each in letter, invoice and "0"; the invoice row gets
        // one in invoice and one in memo.
        matrix.addResult("letter", "letter", "l1", 0.9);
        matrix.addResult("letter", "invoice", "l2", 0.6);
        matrix.addResult("letter", "0", "l3", 0.4);
        matrix.addResult("invoice", "invoice", "i1", 0.8);
        // "memo" is detected once and never actual, "0" is detected once and never right.
        matrix.addResult("invoice", "memo", "i2", 0.7);
        assertEquals(ImmutableList.of("0", "invoice", "letter", "memo"), matrix.getCategories());

        final ConfusionMatrix.ConfusionMatrixResult r = matrix.calculateResult(1.0);
        assertEquals(matrix.getCategories(), r.categories);
        // Cells hold (filename, confidence) pairs, not just counts.
        assertEquals(ImmutableList.of(Pair.of("l2", 0.6)), r.matrixData.get(Pair.of("letter", "invoice")));
        // A row that never occurs reads as an empty cell, not null.
        assertEquals(0, r.matrixData.get(Pair.of("memo", "letter")).size());

        assertEquals(0.5, r.precision.get("invoice"), 1e-9);
        assertEquals(0.5, r.recall.get("invoice"), 1e-9);
        // Only l1 is detected as letter, and it is right, so precision is 1. Of three letters only
        // one is found, hence a recall of 1/3.
        assertEquals(1.0, r.precision.get("letter"), 1e-9);
        assertEquals(1.0 / 3, r.recall.get("letter"), 1e-9);
        // 2 * 1 * 1/3 / (1 + 1/3) = 0.5.
        assertEquals(0.5, r.fMeasure.get("letter"), 1e-9);
        // Zero denominators give 0: nothing is detected as memo rightly, no document is of "0".
        assertEquals(0.0, r.recall.get("memo"), 0.0);
        assertEquals(0.0, r.fMeasure.get("memo"), 0.0);
        assertEquals(0.0, r.recall.get("0"), 0.0);
        // The precision of "0" (its column holds l3) and of memo (its column holds i2) is 0, so
        // the sum 1.5 is divided over four categories. avgFMeasure adds invoice's 2*0.25/1 = 0.5
        // and letter's 0.5.
        assertEquals((0.5 + 1.0) / 4, r.avgPrecision, 1e-9);
        assertEquals((0.5 + 0.5) / 4, r.avgFMeasure, 1e-9);
        // beta 0.5 weighs precision higher: (1.25 * 1 * 1/3) / (0.25 * 1 + 1/3)
        assertEquals(5.0 / 7, matrix.calculateResult(0.5).fMeasure.get("letter"), 1e-9);

        assertEquals(5, r.instances);
        // The true positives are l1 and i1, the false negative is l3 (detected as "0"), and the
        // false positives are l2 and i2.
        assertEquals(2, r.truePositives);
        assertEquals(1, r.falseNegatives);
        assertEquals(2, r.falsePositives);
        assertEquals(40.0, r.truePositivesPercent, 1e-9);
        assertEquals(20.0, r.falseNegativesPercent, 1e-9);
        assertEquals(40.0, r.falsePositivesPercent, 1e-9);

        final String printed = r.printMatrix();
        // The width is 2, because the total 5 and the label d each take one character. The
        // substring stops at the first figures line, which is the one for "0".
        assertEquals(" a b c d   <-- classified as\n"
                + " 0 0 0 0 | a = 0\n"
                + " 0 1 0 1 | b = invoice\n"
                + " 1 1 1 0 | c = letter\n"
                + " 0 0 0 0 | d = memo\n\n", printed.substring(0, printed.indexOf("0: ")));
        // % 4.3f puts a space before each non-negative value.
        assertTrue(printed.contains("letter: precision  1.000, recall  0.333, f-measure (beta=1.000)  0.500\n"));
    }

    @Test
    public void int2str26() {
        assertEquals("a", ConfusionMatrix.int2str26(0));
        assertEquals("z", ConfusionMatrix.int2str26(25));
        // 26 is the first two-letter label and 702 the first three-letter one, since 26 + 26 * 26
        // = 702.
        assertEquals("aa", ConfusionMatrix.int2str26(26));
        assertEquals("ab", ConfusionMatrix.int2str26(27));
        assertEquals("zz", ConfusionMatrix.int2str26(701));
        assertEquals("aaa", ConfusionMatrix.int2str26(702));
    }
}
