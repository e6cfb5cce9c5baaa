/*
 * Checks the ARFF text that ArffWriter produces for a header and two rows, and which strings
 * Arff.writeEscapedString leaves bare and which it quotes.
 */
package net.syvodor.datamining.io;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;

public class ArffWriterTest {

    @Test
    public void writesHeaderAndRows() throws IOException {
        final ArffWriter writer = new ArffWriter("my results",
                new ArffAttribute.NominalArffAttribute("class", ImmutableList.of("0", "a b")),
                new ArffAttribute.NumericArffAttribute("score"),
                new ArffAttribute.StringArffAttribute("file"));
        final StringWriter out = new StringWriter();
        writer.writeHeader(out);
        // In Java source "it's\\x.txt" is it's\x.txt, so both the quote and the backslash come out
        // escaped inside single quotes.
        writer.writeEntry(out, ImmutableMap.of("class", "a b", "score", 0.5, "file", "it's\\x.txt"));
        // Attributes missing from the map are written as ?.
        writer.writeEntry(out, Collections.singletonMap("class", "0"));
        // The relation name contains a space, so it is quoted. A blank line follows the relation
        // and another follows the attribute block.
        assertEquals("@relation 'my results'\n\n"
                + "@attribute class {0,'a b'}\n"
                + "@attribute score numeric\n"
                + "@attribute file string\n\n"
                + "@data\n"
                + "'a b',0.5,'it\\'s\\\\x.txt'\n"
                + "0,?,?\n", out.toString());
    }

    private static String escaped(String s) throws IOException {
        final StringWriter out = new StringWriter();
        Arff.writeEscapedString(out, s);
        return out.toString();
    }

    @Test
    public void quotesOnlyWhatAReaderWouldMisread() throws IOException {
        assertEquals("plain-name_1.txt", escaped("plain-name_1.txt"));
        assertEquals("''", escaped(""));
        assertEquals("'?'", escaped("?"));
        // Only "?" on its own is the missing value, so "a?" stays bare.
        assertEquals("a?", escaped("a?"));
        // Each string holds a character from the special set (comma, brace, percent, space, double
        // quote). The double quote is kept as it is inside the single quotes.
        for (String s : new String[] {"a,b", "{a}", "50%", "say \"hi\""}) {
            assertEquals("'" + s + "'", escaped(s));
        }
        assertEquals("'line\\nnext\\r\\ttab'", escaped("line\nnext\r\ttab"));
    }
}
