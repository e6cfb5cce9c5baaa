/*
 * Immutable two-field value with field-wise equals, hashCode and ordering, which lets it serve as
 * a map key, as it does in ConfusionMatrix.
 */
package net.syvodor.datamining.util;

import com.google.common.base.Objects;

/**
 * An immutable pair. The natural order compares fst, then snd, so both must be Comparable to sort
 * pairs.
 */
public final class Pair<A, B> implements Comparable<Pair<A, B>> {
    public final A fst;
    public final B snd;

    public Pair(A fst, B snd) {
        this.fst = fst;
        this.snd = snd;
    }

    public static <A, B> Pair<A, B> of(A fst, B snd) {
        return new Pair<A, B>(fst, snd);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Pair<A, B> o) {
        // The casts are unchecked. A fst that is not Comparable throws ClassCastException here,
        // and a null fst throws NullPointerException.
        final int result = ((Comparable<A>) fst).compareTo(o.fst);
        if (result != 0) {
            return result;
        }
        return ((Comparable<B>) snd).compareTo(o.snd);
    }

    @Override
    public boolean equals(Object o) {
        // Two pairs can be equal whatever their type arguments, and Objects.equal lets null fields
        // match each other.
        if (!(o instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equal(fst, other.fst) && Objects.equal(snd, other.snd);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal pairs hash alike.
        return Objects.hashCode(fst, snd);
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + ")";
    }
}
