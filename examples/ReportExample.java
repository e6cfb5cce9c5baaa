/*
 * Builds six made-up classified documents over the categories "0", "invoice" and "letter" and
 * passes them to ResultWriter, which writes the report into the directory given by -out. Each
 * document's scores are given in CATEGORIES order, and document() ranks them best first. The top
 * score becomes both the detected category and the confidence. Argument parsing must run first,
 * because it is what fills params.out.
 */
import com.beust.jcommander.Parameter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.syvodor.datamining.AggregatedClassificationResults;
import net.syvodor.datamining.ClassificationResults.ClassificationResult;
import net.syvodor.datamining.io.LoggingParams;
import net.syvodor.datamining.io.IO;
import net.syvodor.datamining.kmeans.ResultWriter;
import net.syvodor.datamining.preprocessing.WordVector;
import net.syvodor.datamining.util.Pair;

/**
 * Writes an evaluation report for a handful of made-up classification results: result.arff,
 * scores.csv and result.html in the -out directory, and the confusion matrix to the log.
 */
public class ReportExample {

    public static class ExampleParams {
        @Parameter(names = "-out", description = "Directory the report is written to", required = true)
        public String out;
    }

    /**
     * Index n of this list names the category of the n-th score passed to document(), so a call
     * with more than three scores would run past its end. "0" is the category that ConfusionMatrix
     * treats as unknown.
     */
    private static final List<String> CATEGORIES = ImmutableList.of("0", "invoice", "letter");

    public static void main(String[] args) throws IOException {
        final ExampleParams params = new ExampleParams();
        // Both holders are passed at once, so -out and -logLevel can share one argument list; as
        // IOTest shows, this also sets the root logger's level.
        IO.performJCommanderInitialization(args, Lists.<Object>newArrayList(new LoggingParams(), params));

        final ImmutableList.Builder<AggregatedClassificationResults> results = ImmutableList.builder();
        // file name, actual category, and the scores for "0", "invoice" and "letter"
        results.add(document("in/invoice1.txt", "invoice", 0.1, 0.8, 0.1));
        results.add(document("in/invoice2.txt", "invoice", 0.2, 0.5, 0.3));
        // Ranked letter 0.6, invoice 0.3, "0" 0.1, so this invoice is detected as letter, a false
        // positive.
        results.add(document("in/invoice3.txt", "invoice", 0.1, 0.3, 0.6));
        results.add(document("in/letter1.txt", "letter", 0.1, 0.2, 0.7));
        // The top score belongs to "0", so this letter counts as a false negative; the other four
        // documents are detected correctly.
        results.add(document("in/letter2.txt", "letter", 0.6, 0.2, 0.2));
        results.add(document("in/other1.txt", "0", 0.7, 0.2, 0.1));

        // The third argument is the f-measure beta, as ResultWriterTest's report shows, and 0.5
        // weighs precision above recall. "example" becomes the ARFF relation name.
        new ResultWriter(results.build(), "example scores, no classifier", 0.5)
                .writeStratifiedResult(new File(params.out), "example");
    }

    /** A document whose best result is its highest score; the confidence is that score. */
    private static AggregatedClassificationResults document(String filename, String category, double... scores) {
        // Every document gets the same two word weights, so the documents differ only in filename,
        // category and scores.
        final SortedMap<Integer, Double> words = new TreeMap<Integer, Double>();
        words.put(3, 2.0);
        words.put(17, 1.0);
        // The category key repeats the name in both parts, as the score keys do. The third
        // argument is the input length that ResultWriterTest's CSV shows under inputLength.
        final WordVector wv = new WordVector(Pair.of(category, category), filename, 1000, words).normalize();

        final List<ClassificationResult> byScore = Lists.newArrayList();
        for (int n = 0; n < scores.length; n++) {
            byScore.add(new ClassificationResult(Pair.of(CATEGORIES.get(n), CATEGORIES.get(n)), scores[n]));
        }
        // Sorts by score, highest first. Collections.sort is stable, so equal scores keep
        // CATEGORIES order. Example: 0.2, 0.5, 0.3 becomes invoice 0.5, letter 0.3, "0" 0.2.
        Collections.sort(byScore, new Comparator<ClassificationResult>() {
            @Override
            public int compare(ClassificationResult a, ClassificationResult b) {
                return Double.compare(b.score, a.score);
            }
        });
        final ImmutableList<ClassificationResult> best = ImmutableList.copyOf(byScore);
        // The ranked list serves as both the raw and the processed scores. best.get(0) needs at
        // least one score, so a call with no scores fails here.
        return new AggregatedClassificationResults(wv, best, best, best.get(0), best.get(0).score);
    }
}
