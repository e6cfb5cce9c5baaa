/*
 * Runs ResultWriter on five documents, two of them misclassified, and checks the three files it
 * writes into a directory that does not exist beforehand. It checks the ARFF header and rows, the
 * CSV score table, and parts of the HTML report: the coloured matrix, the f-measures, the totals
 * and the per-cell file lists.
 */
package net.syvodor.datamining.kmeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import net.syvodor.datamining.AggregatedClassificationResults;
import net.syvodor.datamining.ClassificationResults.ClassificationResult;
import net.syvodor.datamining.preprocessing.WordVector;
import net.syvodor.datamining.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ClassificationResult score(String category, double score) {
        return new ClassificationResult(Pair.of(category, category), score);
    }

    /** A document of the given category, detected as the first of the scores (best first). */
    private static AggregatedClassificationResults result(String file, String category, ClassificationResult... scores) {
        // An empty word map and an input length of 100, which the reports show as 100.0.
        final WordVector wv = new WordVector(Pair.of(category, category), file, 100, new TreeMap<Integer, Double>());
        final ImmutableList<ClassificationResult> list = ImmutableList.copyOf(scores);
        return new AggregatedClassificationResults(wv, list, list, scores[0], scores[0].score);
    }

    private static String read(File dir, String name) throws IOException {
        return Files.toString(new File(dir, name), Charsets.UTF_8);
    }

    @Test
    public void writesReports() throws IOException {
        // i1, l1 and o1 are detected correctly. i2, an invoice, is detected as letter, and l2, a
        // letter, is detected as "0".
        final ImmutableList<AggregatedClassificationResults> results = ImmutableList.of(
                result("i1.txt", "invoice", score("invoice", 0.8), score("letter", 0.15), score("0", 0.05)),
                result("i2.txt", "invoice", score("letter", 0.5), score("invoice", 0.4), score("0", 0.1)),
                result("l1.txt", "letter", score("letter", 0.9), score("0", 0.06), score("invoice", 0.04)),
                result("l2.txt", "letter", score("0", 0.6), score("letter", 0.3), score("invoice", 0.1)),
                result("o1.txt", "0", score("0", 0.7), score("invoice", 0.2), score("letter", 0.1)));
        // Not created here, so the writer has to create it.
        final File dir = new File(tmp.getRoot(), "report");
        new ResultWriter(results, "k=3", 1.0).writeStratifiedResult(dir, "test run");

        final String arff = read(dir, "result.arff");
        // The relation is the run name, and the best-result values are sorted by name.
        assertTrue(arff, arff.startsWith("@relation 'test run'\n\n@attribute best {0,invoice,letter}\n"));
        // In these rows the last field is the actual category where the best result matches it,
        // and "0" otherwise; it is the same value the CSV calls learnClass.
        assertTrue(arff, arff.endsWith("@data\n"
                + "invoice,letter,0.8,0.8,0.15,100.0,i1.txt,invoice,invoice\n"
                + "letter,invoice,0.5,0.5,0.4,100.0,i2.txt,invoice,0\n"
                + "letter,0,0.9,0.9,0.06,100.0,l1.txt,letter,letter\n"
                + "0,letter,0.6,0.6,0.3,100.0,l2.txt,letter,0\n"
                + "0,invoice,0.7,0.7,0.2,100.0,o1.txt,0,0\n"));

        final String csv = read(dir, "scores.csv");
        // Score columns follow category name, not rank: i2's 0.1, 0.4 and 0.5 belong to "0",
        // invoice and letter.
        assertTrue(csv, csv.startsWith("filename;inputLength;class;detectedClass;learnClass;confidence;class-0;class-invoice;class-letter\n"
                + "i1.txt;100.0;invoice;invoice;invoice;0.8;0.05;0.8;0.15\n"
                + "i2.txt;100.0;invoice;letter;0;0.5;0.1;0.4;0.5\n"));
        // A header plus one line per document; split drops the trailing empty string.
        assertEquals(6, csv.split("\n").length);

        final String html = read(dir, "result.html");
        // The three categories' columns are labelled by int2str26.
        assertTrue(html.contains("<td class=\"grays\">a</td><td class=\"grays\">b</td><td class=\"grays\">c</td>"));
        // In the letter row, l2 (detected as "0") shows orange and links to the letter_0 anchor,
        // the empty invoice cell holds &nbsp;, and l1 on the diagonal is green. The closing 0.500
        // is 1 of 2, which here is both letter's recall and its precision.
        assertTrue(html.contains("<tr><td class=\"gray\">c: letter</td><td class=\"orange\"><a href=\"#letter_0\">1</a></td>"
                + "<td class=\"normal\">&nbsp;</td><td class=\"green\">1</td><td class=\"yellow\"> 0.500</td></tr>"));
        // i2, an invoice detected as letter, is red rather than orange because its detected
        // category is not "0".
        assertTrue(html.contains("<td class=\"red\"><a href=\"#invoice_letter\">1</a></td>"));
        // beta 1 as given; with 0.25 the first f-measure would be 0.515.
        assertTrue(html, html.contains("f-Measure (\u03b2= 1.000)</td><td class=\"yellow\"> 0.667</td>"
                + "<td class=\"yellow\"> 0.667</td><td class=\"yellow\"> 0.500</td><td class=\"grays\">\u2300  0.611</td>"));
        // The true positives are i1, l1 and o1, the false negative is l2 and the false positive is
        // i2, each counted out of 5.
        assertTrue(html.contains("Total Sum            5\nTrue Positives       3   60.00\n"
                + "False Negatives      1   20.00\nFalse Positives      1   20.00\n"));
        assertTrue(html.contains("<h2 id=\"invoice_letter\">\"invoice\" falsely classified as \"letter\"</h2>\n"
                + "<a href=\"i2.txt\">i2.txt</a>, score: 0.5<br/><h2 id=\"letter_0\">"));
        // The description passed to the constructor appears in the report.
        assertTrue(html.contains("k=3"));
    }
}
