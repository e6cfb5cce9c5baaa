/*
 * Writes data in ARFF form for a relation name and a fixed, ordered list of attributes.
 * writeHeader emits the relation line, each attribute's own header and the data marker. writeEntry
 * then emits one comma-separated row per map, looking up each value by attribute name in the same
 * order, so writeHeader should run once before any rows.
 */
package net.syvodor.datamining.io;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class to write data in ARFF format.
 */
public class ArffWriter {

    final String name;
    final ImmutableList<ArffAttribute<?>> attrs;

    public ArffWriter(String name, ArffAttribute<?>... attrs) {
        // The varargs array is copied into an immutable list, so later changes to the caller's
        // array cannot reorder or alter the columns.
        this.attrs = ImmutableList.copyOf(attrs);
        this.name = name;
    }

    public void writeHeader(Writer out) throws IOException {
        out.write("@relation");
        out.write(' ');
        Arff.writeEscapedString(out, name);
        out.write('\n');
        out.write('\n');

        for (ArffAttribute<?> attr : attrs) {
            attr.writeHeader(out);
        }
        out.write('\n');
        out.write("@data");
        out.write('\n');
    }

    public void writeEntry(Writer out, Map<String, ?> entry) throws IOException {
        Iterator<ArffAttribute<?>> iter = attrs.iterator();
        while (iter.hasNext()) {
            // The unchecked cast lets any map value reach writeValue; a key absent from the map is
            // passed on as null.
            ArffAttribute<Object> attr = (ArffAttribute<Object>) iter.next();
            attr.writeValue(out, entry.get(attr.name));
            // A comma goes between values and a newline after the last one, so rows have no
            // trailing comma; with no attributes nothing is written.
            if (iter.hasNext()) {
                out.write(',');
            } else {
                out.write('\n');
            }
        }
    }
}
