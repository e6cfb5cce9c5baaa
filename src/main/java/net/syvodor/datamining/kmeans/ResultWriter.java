/*
 * Turns a list of per-document classification results into report files. The constructor fills one
 * confusion matrix from each result's true category, best category, file name and confidence.
 * writeStratifiedResult then writes an ARFF file, a semicolon-separated score table and an HTML
 * report into one directory and logs the printed matrix. Each writer reads the shared results and
 * matrix and creates its own parent directories, so each can also be called alone.
 */
package net.syvodor.datamining.kmeans;

import com.google.common.base.Charsets;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.TreeSet;

import net.syvodor.datamining.AggregatedClassificationResults;
import net.syvodor.datamining.ClassificationResults;
import net.syvodor.datamining.ConfusionMatrix;
import net.syvodor.datamining.io.ArffAttribute;
import net.syvodor.datamining.io.ArffWriter;
import net.syvodor.datamining.util.Pair;

import org.apache.log4j.Logger;

public class ResultWriter {
    private static final Logger log = Logger.getLogger(ResultWriter.class);


    public final ImmutableList<AggregatedClassificationResults> results;
    public final ConfusionMatrix matrix;
    public final double beta;
    public final String configuration;

    public ResultWriter(ImmutableList<AggregatedClassificationResults> results, String configuration, double beta) {
        this.results = results;
        matrix = new ConfusionMatrix();
        for (AggregatedClassificationResults result : results) {
            // Each result is counted once, with the true category as the first key and the
            // detected category as the second.
            matrix.addResult(
                    result.wv.categoryKey.fst,
                    result.bestResult.categoryKey.fst,
                    result.wv.originalFilename,
                    result.confidence);
        }
        this.configuration = configuration;
        this.beta = beta;
    }

    /**
     * The log and the HTML report both use the beta field.
     */
    public void writeStratifiedResult(File dir, String algoName) throws IOException {
        // The return value of mkdirs is ignored; if the directory cannot be made, opening the
        // first file throws instead.
        dir.mkdirs();
        writeArff(new File(dir, "result.arff"), algoName);
        writeCSV(new File(dir, "scores.csv"));
        writeHtml(new File(dir, "result.html"));

        // Recomputed here for the log, apart from the computation done inside writeHtml.
        ConfusionMatrix.ConfusionMatrixResult matrixResult = matrix.calculateResult(beta);
        log.info('\n' + matrixResult.printMatrix() + '\n');
    }


    public void writeArff(File file, String title) throws IOException {
        // The file needs a parent directory component; a bare name has a null parent and fails
        // here.
        file.getParentFile().mkdirs();
        // All four nominal attributes take their allowed values from the categories the matrix
        // collected in the constructor.
        ArffWriter writer = new ArffWriter(title,
                new ArffAttribute.NominalArffAttribute("best", matrix.getCategories()),
                new ArffAttribute.NominalArffAttribute("2ndBest", matrix.getCategories()),
                new ArffAttribute.NumericArffAttribute("confidence"),
                new ArffAttribute.NumericArffAttribute("bestScore"),
                new ArffAttribute.NumericArffAttribute("2ndBestScore"),
                new ArffAttribute.NumericArffAttribute("inputLength"),
                new ArffAttribute.StringArffAttribute("filename"),
                new ArffAttribute.NominalArffAttribute("@@class@@", matrix.getCategories()),
                new ArffAttribute.NominalArffAttribute("@@learnClass@@", matrix.getCategories())
        );

        // UTF-8 is set explicitly, so the output does not depend on the platform's default
        // encoding.
        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));
        try {
            writer.writeHeader(out);
            for (AggregatedClassificationResults result : results) {
                // best and 2ndBest come from rawScores while the two scores come from
                // processedScores, and each list needs at least two entries or get(1) throws.
                // learnClass repeats the true category when the detection was right and is "0"
                // otherwise, so true "sport" detected as "news" gives "0".
                writer.writeEntry(out, map(
                        "best", result.rawScores.get(0).categoryKey.fst,
                        "2ndBest", result.rawScores.get(1).categoryKey.fst,
                        "confidence", result.confidence,
                        "bestScore", result.processedScores.get(0).score,
                        "2ndBestScore", result.processedScores.get(1).score,
                        "inputLength", (double) result.wv.originalContentLength,
                        "filename", result.wv.originalFilename,
                        "@@class@@", result.wv.categoryKey.fst,
                        "@@learnClass@@", result.wv.categoryKey.fst.equals(result.bestResult.categoryKey.fst) ? result.wv.categoryKey.fst : "0"
                ));
            }
        } finally {
            // Closing flushes the buffer and releases the file even when a write fails.
            out.close();
        }
    }

    /**
     * Pairs alternating key and value arguments: keys must be strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and the builder rejects null values and duplicate keys.
     */
    private static Map<String, Object> map(Object... os) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        for (int n = 0; n < os.length; n += 2) {
            builder.put((String) os[n], os[n + 1]);
        }
        return builder.build();
    }


    public void writeCSV(File file) throws IOException {
        file.getParentFile().mkdirs();
        Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            // The header is built from the first result's processed scores, so columns line up
            // only if every result scores the same categories; with no results the file stays
            // empty.
            boolean headerWritten = false;
            for (AggregatedClassificationResults result : results) {
                String bestCategory = result.bestResult.categoryKey.fst;
                if (!headerWritten) {
                    w.write("filename;inputLength;class;detectedClass;learnClass;confidence");
                    // Score columns use the same byNameAsc ordering as each row's values below,
                    // keeping names and numbers aligned.
                    for (ClassificationResults.ClassificationResult cr : ClassificationResults.byNameAsc(result.processedScores)) {
                        w.write(";class-");
                        w.write(cr.categoryKey.fst);
                    }
                    w.write('\n');
                    headerWritten = true;
                }
                w.write(result.wv.originalFilename);
                w.write(";");
                // The length is written as a double, so 1200 appears as 1200.0.
                w.write(Double.toString(result.wv.originalContentLength));
                w.write(";");
                w.write(result.wv.categoryKey.fst);
                w.write(";");
                w.write(bestCategory);
                w.write(";");
                // Same learnClass rule as in the ARFF output: the true category when detected
                // correctly, else "0".
                w.write(result.wv.categoryKey.fst.equals(bestCategory) ? result.wv.categoryKey.fst : "0");
                w.write(";");
                w.write(Double.toString(result.confidence));
                for (ClassificationResults.ClassificationResult cr : ClassificationResults.byNameAsc(result.processedScores)) {
                    w.write(";");
                    w.write(Double.toString(cr.score));
                }
                w.write('\n');
            }
            w.flush();
        } finally {
            w.close();
        }
    }

    public void writeHtml(File file) throws IOException {
        file.getParentFile().mkdirs();

        // Groups each misclassified result under its (actual, detected) pair; the groups drive the
        // detail sections at the end, whose anchors the matrix cells link to.
        Multimap<Pair<String, String>, AggregatedClassificationResults> falseDetections = ArrayListMultimap.create();
        for (AggregatedClassificationResults result : results) {
            String detectedClass = result.bestResult.categoryKey.fst;
            String correctClass = result.wv.categoryKey.fst;
            if (!detectedClass.equals(correctClass)) {
                falseDetections.put(Pair.of(correctClass, detectedClass), result);
            }
        }

        final int catcount = matrix.getCategories().size();
        // The f-measure uses the beta field, as the logged matrix does.
        ConfusionMatrix.ConfusionMatrixResult matrixResult = matrix.calculateResult(beta);

        Writer html = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));
        try {
            html.write("<!doctype html>\n");
            html.write("<html>\n");
            html.write("<head>\n");

            html.write("<title>Results</title>\n");
            html.write("<meta charset=\"UTF-8\" />\n");
            html.write("<style type=\"text/css\">\n");
            html.write(".tab {border: 1px solid #000; padding: 0px; margin: 0px; border-spacing: 0px;}\n");
            html.write(".gray {width: 15%; border: 1px solid #000; background-color:#b0b0b0;}\n");
            // Category columns and the recall column share 80% of the width by integer division,
            // so 4 categories give 80 / 5 = 16%.
            html.write(".grays {width: " + 80 / (catcount + 1) + "%; text-align: center; border: 1px solid #000; background-color:#b0b0b0;}\n");
            html.write(".green {text-align: center; border: 1px solid #000; background-color:#00e000;}\n");
            html.write(".red {text-align: center; border: 1px solid #000; background-color:#e06060;}\n");
            html.write(".orange {text-align: center; border: 1px solid #000; background-color:orange;}\n");
            html.write(".yellow {text-align: center; border: 1px solid #000; background-color:yellow;}\n");
            html.write(".normal {text-align: center; border: 1px solid #000;}\n");
            html.write(".console {text-align: left; font-family: monospace;}\n");
            html.write("a {color: black;}\n");
            html.write("</style>\n");

            html.write("</head>\n");
            html.write("<body>\n");
            html.write("<p>\n");

            html.write("<table class=\"tab\">\n");
            html.write("<tr>\n");
            html.write("<td class=\"gray\">category &darr; classified as &rarr;</td>");

            // Columns are labelled by index through int2str26, the same label that prefixes each
            // row name, which links each column to its row.
            for (int i = 0; i < catcount; i++) {
                html.write("<td class=\"grays\">" + ConfusionMatrix.int2str26(i) + "</td>");
            }
            html.write("<td class=\"grays\">recall</td>");
            html.write("</tr>\n");

            int y = 0;
            for (String actualClass : matrixResult.categories) {
                html.write("<tr><td class=\"gray\">");
                html.write(ConfusionMatrix.int2str26(y));
                html.write(": ");
                html.write(actualClass);
                html.write("</td>");
                int x = 0;
                for (String detectedClass : matrixResult.categories) {
                    // matrixData must hold an entry for every (actual, detected) pair, because a
                    // missing one gives null and size() throws.
                    final int s = matrixResult.matrixData.get(Pair.of(actualClass, detectedClass)).size();
                    // Matches the h2 id written for the same pair in the detail section.
                    final String target = "#" + actualClass + "_" + detectedClass;
                    html.write("<td class=\"");
                    // The diagonal is green; empty off-diagonal cells are plain; nonzero misses in
                    // the first category column are orange and all others red.
                    if (x == y) {
                        html.write("green");
                    } else if (s == 0) {
                        html.write("normal");
                    } else if (x == 0) {
                        html.write("orange");
                    } else {
                        html.write("red");
                    }
                    html.write("\">");
                    // Empty misses show a blank, the diagonal shows a bare count, and only nonzero
                    // misses become links to their detail section.
                    if (s == 0 && x != y) {
                        html.write("&nbsp;");
                    } else if (x == y) {
                        html.write(Integer.toString(s));
                    } else {
                        html.write(String.format("<a href=\"%s\">%d</a>", target, s));
                    }
                    html.write("</td>");
                    x++;
                }
                // The space flag reserves a sign position, so 0.5 prints as " 0.500".
                html.write("<td class=\"yellow\">" + String.format("% 4.3f", matrixResult.recall.get(actualClass)) + "</td>");
                html.write("</tr>\n");
                y++;
            }
            html.write("<tr>\n");
            html.write("<td class=\"gray\">precision</td>");
            for (String clazz : matrixResult.categories) {
                html.write(String.format("<td class=\"yellow\">% 4.3f</td>", matrixResult.precision.get(clazz)));
            }
            html.write(String.format("<td class=\"grays\">\u2300 % 4.3f</td>", matrixResult.avgPrecision));
            html.write("</tr>\n");

            html.write("<tr>\n");
            html.write(String.format("<td class=\"gray\">f-Measure (\u03b2=% 4.3f)</td>", matrixResult.beta));
            for (String clazz : matrixResult.categories) {
                html.write(String.format("<td class=\"yellow\">% 4.3f</td>", matrixResult.fMeasure.get(clazz)));
            }
            html.write(String.format("<td class=\"grays\">\u2300 % 4.3f</td>", matrixResult.avgFMeasure));
            html.write("</tr>\n");

            html.write("</table>");

            html.write("</p>\n");

            html.write("<pre class=\"console\">\n");
            // % 6d pads counts to six columns after a sign space; percentages use two decimals.
            html.write(String.format("Total Sum       % 6d\n", matrixResult.instances));
            html.write(String.format("True Positives  % 6d  % 4.2f\n", matrixResult.truePositives, matrixResult.truePositivesPercent));
            html.write(String.format("False Negatives % 6d  % 4.2f\n", matrixResult.falseNegatives, matrixResult.falseNegativesPercent));
            html.write(String.format("False Positives % 6d  % 4.2f\n", matrixResult.falsePositives, matrixResult.falsePositivesPercent));
            html.write("</pre>\n");


            html.write("<p>\n");
            html.write("Learned with configuration: <br>\n");
            html.write(configuration);
            html.write("</p>\n");

            html.write("<p>\n");

            // The TreeSet orders sections by Pair's natural ordering; within a section, files keep
            // the order in which they appear in results.
            for (Pair<String, String> actualAndDetected : new TreeSet<Pair<String, String>>(falseDetections.keySet())) {
                final String actual = actualAndDetected.fst;
                final String detected = actualAndDetected.snd;
                final String target = actual + "_" + detected;

                html.write("<h2 id=\"" + target + "\">\"" + actual + "\" falsely classified as \"" + detected + "\"</h2>\n");
                for (AggregatedClassificationResults result : falseDetections.get(actualAndDetected)) {
                    // The file name is used directly as the link target, so it resolves relative
                    // to where the report is opened.
                    html.write("<a href=\"" + result.wv.originalFilename + "\">" + result.wv.originalFilename + "</a>, score: " + result.bestResult.score + "<br/>");
                }
            }

            html.write("</p>\n");

            html.write("</body>\n");
            html.write("</html>\n");
        } finally {
            // Closing flushes the buffered report and releases the file even if writing fails.
            html.close();
        }
    }
}
