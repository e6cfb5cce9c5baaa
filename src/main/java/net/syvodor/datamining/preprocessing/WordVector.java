/*
 * Keeps a sparse vector as parallel arrays, values[n] being the weight at indices[n], with its
 * source file's name, content length and category pair. normalize builds a new unit-length vector
 * from length.
 */
package net.syvodor.datamining.preprocessing;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;

import net.syvodor.datamining.util.Pair;

public class WordVector {

    public final int[] indices;
    public final double[] values;
    public final String originalFilename;
    public final int originalContentLength;
    public final Pair<String, String> categoryKey;

    /**
     * Copies entries in ascending key order, so the indices end up sorted.
     */
    public WordVector(Pair<String, String> categoryKey, String originalFilename, int originalContentLength, SortedMap<Integer, Double> v) {
        this.indices = new int[v.size()];
        this.values = new double[v.size()];

        int n = 0;
        for (Map.Entry<Integer, Double> entry : v.entrySet()) {
            this.indices[n] = entry.getKey();
            this.values[n] = entry.getValue();
            n++;
        }

        this.originalFilename = originalFilename;
        this.originalContentLength = originalContentLength;
        this.categoryKey = categoryKey;
    }

    /**
     * Keeps the given arrays themselves, so later changes to them show through this vector.
     */
    public WordVector(Pair<String, String> categoryKey, String originalFilename, int originalContentLength, int[] indices, double[] values) {
        this.categoryKey = categoryKey;
        this.originalFilename = originalFilename;
        this.originalContentLength = originalContentLength;
        this.indices = indices;
        this.values = values;
    }

    /**
     * Divides each value by length, e.g. {3, 4} with length 5 becomes {0.6, 0.8}; a zero length
     * gives NaN or infinite values. Indices are copied so the result shares no array with this
     * vector.
     */
    public WordVector normalize() {
        double l = length();
        double[] newValues = new double[values.length];
        for (int n = 0; n < indices.length; n++) {
            newValues[n] = values[n] / l;
        }
        return new WordVector(categoryKey, originalFilename, originalContentLength, Arrays.copyOf(indices, indices.length), newValues);
    }

    /**
     * Euclidean norm, the square root of the summed squares; 0.0 when values is empty.
     */
    public double length() {
        double sum = 0.0;
        for (double d : values) {
            sum += d * d;
        }
        return Math.sqrt(sum);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).addValue(originalFilename).addValue(categoryKey).add("original length", originalContentLength).toString();
    }

}
