/*
 * Checks that a WordVector built from a sorted index-to-weight map keeps keys in ascending order
 * and reports Euclidean length, and that normalize returns a unit-length copy while the source
 * keeps its values.
 */
package net.syvodor.datamining.preprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import net.syvodor.datamining.util.Pair;

import org.junit.Test;

public class WordVectorTest {

    @Test
    public void buildsFromSortedMapAndNormalizes() {
        final TreeMap<Integer, Double> words = new TreeMap<Integer, Double>();
        words.put(40, 4.0);
        // Inserted after key 40, but TreeMap sorts keys, so the indices come out as 7, 40.
        words.put(7, 3.0);
        final WordVector wv = new WordVector(Pair.of("invoice", "invoice"), "a.txt", 120, words);
        assertArrayEquals(new int[] {7, 40}, wv.indices);
        // sqrt(3² + 4²) = 5.
        assertEquals(5.0, wv.length(), 1e-12);

        final WordVector unit = wv.normalize();
        assertArrayEquals(new int[] {7, 40}, unit.indices);
        // Each weight is divided by the length: 3/5 and 4/5.
        assertArrayEquals(new double[] {0.6, 0.8}, unit.values, 1e-12);
        assertEquals(1.0, unit.length(), 1e-12);
        assertEquals("a.txt", unit.originalFilename);
        // Zero tolerance shows the original's weights were not rescaled.
        assertArrayEquals(new double[] {3.0, 4.0}, wv.values, 0.0);
    }
}
