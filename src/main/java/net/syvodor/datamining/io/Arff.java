package net.syvodor.datamining.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Helpers for the ARFF format.
 */
public class Arff {

    private static final String SPECIAL_CHARS = " \t\r\n,'\"{}%\\";

    /**
     * Writes the string bare if an ARFF reader takes it as it is, otherwise in single quotes with
     * quote, backslash, line feed, carriage return and tab escaped. The empty string and "?" (the
     * missing value) are always quoted.
     */
    public static void writeEscapedString(Writer out, String s) throws IOException {
        boolean quote = s.isEmpty() || "?".equals(s);
        for (int n = 0; n < s.length() && !quote; n++) {
            quote = SPECIAL_CHARS.indexOf(s.charAt(n)) >= 0;
        }
        if (!quote) {
            out.write(s);
            return;
        }
        out.write('\'');
        for (int n = 0; n < s.length(); n++) {
            final char c = s.charAt(n);
            switch (c) {
                case '\'':
                    out.write("\\'");
                    break;
                case '\\':
                    out.write("\\\\");
                    break;
                case '\n':
                    out.write("\\n");
                    break;
                case '\r':
                    out.write("\\r");
                    break;
                case '\t':
                    out.write("\\t");
                    break;
                default:
                    out.write(c);
            }
        }
        out.write('\'');
    }
}
