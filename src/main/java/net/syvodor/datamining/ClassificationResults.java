/*
 * Holds one (category key, score) entry per category for a document and offers an ordering of such
 * entries by category name.
 */
package net.syvodor.datamining;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syvodor.datamining.util.Pair;

/**
 * The scores a classifier gives one document, one per category.
 */
public class ClassificationResults {

    /**
     * The key's first element is the category name that byNameAsc sorts on.
     */
    public static class ClassificationResult {
        public final Pair<String, String> categoryKey;
        public final double score;

        public ClassificationResult(Pair<String, String> categoryKey, double score) {
            this.categoryKey = categoryKey;
            this.score = score;
        }
    }

    /** Returns a new list, sorted by category name (categoryKey.fst), ascending. */
    public static List<ClassificationResult> byNameAsc(Collection<ClassificationResult> results) {
        // Copies the input first, so the caller's collection keeps its own order.
        final ArrayList<ClassificationResult> sorted = Lists.newArrayList(results);
        Collections.sort(sorted, new Comparator<ClassificationResult>() {
            @Override
            public int compare(ClassificationResult a, ClassificationResult b) {
                // String.compareTo orders by character code, so "0" sorts before "invoice" and
                // upper case before lower case. Equal names keep their input order because the
                // sort is stable, and a null name throws NullPointerException.
                return a.categoryKey.fst.compareTo(b.categoryKey.fst);
            }
        });
        return sorted;
    }
}
