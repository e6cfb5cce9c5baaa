package net.syvodor.datamining;

import com.google.common.collect.ImmutableList;

import net.syvodor.datamining.ClassificationResults.ClassificationResult;
import net.syvodor.datamining.preprocessing.WordVector;

/**
 * What a classifier hands on for one document: its vector, the raw and processed scores (each best
 * first), the best result and the confidence in it.
 */
public class AggregatedClassificationResults {
    public final WordVector wv;
    public final ImmutableList<ClassificationResult> rawScores;
    public final ImmutableList<ClassificationResult> processedScores;
    public final ClassificationResult bestResult;
    public final double confidence;

    public AggregatedClassificationResults(WordVector wv, ImmutableList<ClassificationResult> rawScores,
            ImmutableList<ClassificationResult> processedScores, ClassificationResult bestResult, double confidence) {
        this.wv = wv;
        this.rawScores = rawScores;
        this.processedScores = processedScores;
        this.bestResult = bestResult;
        this.confidence = confidence;
    }
}
