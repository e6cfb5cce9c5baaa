/*
 * Models one ARFF column. writeHeader emits the declaration line through the subclass's writeType,
 * and writeValue writes one cell, handling null itself before handing over to writeDefinedValue.
 * Three subclasses cover nominal, numeric and string columns. The nominal and string ones both
 * escape their values through Arff.writeEscapedString and differ only in the declared type.
 */
package net.syvodor.datamining.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * One column of an ARFF file: its header line and the way its values are written.
 */
public abstract class ArffAttribute<T> {

    public final String name;

    protected ArffAttribute(String name) {
        this.name = name;
    }

    /** Writes "@attribute name type" and a line feed. */
    public void writeHeader(Writer out) throws IOException {
        out.write("@attribute ");
        // Escaped, so a name containing a space comes out quoted, e.g. 'my col'.
        Arff.writeEscapedString(out, name);
        out.write(' ');
        writeType(out);
        out.write('\n');
    }

    /** Writes the value, or "?", ARFF's missing value, for null. */
    public void writeValue(Writer out, T value) throws IOException {
        if (value == null) {
            out.write('?');
        } else {
            // Because null is handled above, subclasses never receive it.
            writeDefinedValue(out, value);
        }
    }

    protected abstract void writeType(Writer out) throws IOException;

    protected abstract void writeDefinedValue(Writer out, T value) throws IOException;

    /** A nominal attribute whose type lists its values: {v1,v2,...}. */
    public static class NominalArffAttribute extends ArffAttribute<String> {
        /**
         * Written in the collection's iteration order, each value escaped.
         */
        private final Collection<String> values;

        public NominalArffAttribute(String name, Collection<String> values) {
            super(name);
            this.values = values;
        }

        @Override
        protected void writeType(Writer out) throws IOException {
            out.write('{');
            final Iterator<String> iter = values.iterator();
            while (iter.hasNext()) {
                Arff.writeEscapedString(out, iter.next());
                // A comma goes only between values: ("0", "a b") gives {0,'a b'}, and an empty
                // collection gives {}.
                if (iter.hasNext()) {
                    out.write(',');
                }
            }
            out.write('}');
        }

        @Override
        protected void writeDefinedValue(Writer out, String value) throws IOException {
            Arff.writeEscapedString(out, value);
        }
    }

    public static class NumericArffAttribute extends ArffAttribute<Double> {
        public NumericArffAttribute(String name) {
            super(name);
        }

        @Override
        protected void writeType(Writer out) throws IOException {
            out.write("numeric");
        }

        @Override
        protected void writeDefinedValue(Writer out, Double value) throws IOException {
            // Double.toString writes 0.5 as "0.5", 1e-5 as "1.0E-5" and 100 as "100.0".
            out.write(Double.toString(value));
        }
    }

    public static class StringArffAttribute extends ArffAttribute<String> {
        public StringArffAttribute(String name) {
            super(name);
        }

        @Override
        protected void writeType(Writer out) throws IOException {
            out.write("string");
        }

        @Override
        protected void writeDefinedValue(Writer out, String value) throws IOException {
            Arff.writeEscapedString(out, value);
        }
    }
}
