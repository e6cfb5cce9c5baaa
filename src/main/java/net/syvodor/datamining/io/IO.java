/*
 * Static helpers for reading big-endian binary data (integers, doubles, bit flags, length-prefixed
 * UTF-8 strings, fixed-length ASCII strings, enum indices and id-tagged chunks), plus small file
 * and command-line utilities. Each numeric reader draws its bytes from readUnsigned, which turns
 * end of stream into an EOFException, and the string, enum, flag and chunk readers are built on
 * readI16, readI32 and readI64.
 */
package net.syvodor.datamining.io;

import com.beust.jcommander.JCommander;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.syvodor.datamining.util.LogUtils;
import net.syvodor.datamining.util.Pair;

public class IO {

    public static int DEFAULT_BUFFER_SIZE = 256 * 1024;

    public static long readI64(InputStream in) throws IOException {
        int[] bytes = readUnsigned(in, 8);
        // Bytes combine most significant first; each is widened to long before shifting, because
        // int shift distances wrap modulo 32. Bytes 00 00 00 00 00 00 01 02 give 258.
        long ret = (long) bytes[0] << 56;
        ret |= (long) bytes[1] << 48;
        ret |= (long) bytes[2] << 40;
        ret |= (long) bytes[3] << 32;
        ret |= (long) bytes[4] << 24;
        ret |= (long) bytes[5] << 16;
        ret |= (long) bytes[6] << 8;
        ret |= (long) bytes[7];
        return ret;
    }

    /** Reads a 64 bit value and returns the set of its single-bit flags. */
    public static final Set<Long> readFlags64(InputStream in) throws IOException {
        final long flags = readI64(in);
        final HashSet<Long> result = new HashSet<Long>();
        // Tests all 64 bit positions and keeps the power-of-two value of each set bit, so a value
        // of 5 yields {1, 4} and bit 63 appears as Long.MIN_VALUE.
        for (int n = 0; n < 64; n++) {
            final long flag = 1L << n;
            if ((flags & flag) != 0) {
                result.add(flag);
            }
        }
        return result;
    }

    public static int readI32(InputStream in) throws IOException {
        int[] bytes = readUnsigned(in, 4);
        // Big-endian and signed: a first byte of 0x80 or more gives a negative result, so FF FF FF
        // FF reads as -1.
        int ret = bytes[0] << 24;
        ret |= bytes[1] << 16;
        ret |= bytes[2] << 8;
        ret |= bytes[3];
        return ret;
    }

    public static int readI16(InputStream in) throws IOException {
        int[] bytes = readUnsigned(in, 2);
        // Two bytes big-endian without sign extension, so the result always lies in 0 to 65535.
        int ret = bytes[0] << 8;
        ret |= bytes[1];
        return ret;
    }

    public static double readDouble(InputStream in) throws IOException {
        return Double.longBitsToDouble(IO.readI64(in));
    }

    public static String readString(InputStream in) throws IOException {
        // The prefix counts encoded bytes, not characters, so a string holds at most 65535 UTF-8
        // bytes.
        int size = readI16(in);
        byte[] bytes = new byte[size];
        ByteStreams.readFully(in, bytes);
        return new String(bytes, "UTF-8");
    }

    public static final String readASCIIString(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        // Reads exactly length bytes or fails with EOFException; a negative length fails when the
        // array is allocated.
        ByteStreams.readFully(in, bytes);
        return new String(bytes, "US-ASCII");
    }

    public static final <T> T readEnum(InputStream in, T[] enums) throws IOException {
        final int idx = readI32(in);
        // The index is a signed 32-bit position in the given array; any value outside it,
        // negatives included, becomes an IOException.
        if (idx < enums.length && idx >= 0) {
            return enums[idx];
        } else {
            throw new IOException("Enum index out of range: " + idx + ", [0, " + enums.length + "]");
        }
    }

    /** Reads a single binary chunk. */
    public static final BinaryChunk readBinaryChunk(InputStream in) throws IOException {
        // Chunk layout: a 4-byte ASCII id, a signed big-endian 32-bit size, then that many content
        // bytes, all read into memory at once.
        final String id = readASCIIString(in, 4);
        final int size = readI32(in);
        // A negative size raises IllegalArgumentException rather than IOException; the message
        // adds the hex form, so -1 shows as 0xFFFFFFFF.
        if (size < 0) {
            throw new IllegalArgumentException("Invalid chunk size: " + size + ", (" + toHex(size) + ")");
        }
        byte[] content = new byte[size];
        ByteStreams.readFully(in, content);
        return new BinaryChunk(id, content);
    }

    /** Reads chunks, skipping others, until one with the given id is found. */
    public static final BinaryChunk readBinaryChunk(InputStream in, String id) throws IOException {
        BinaryChunk chunk;
        // Chunks with other ids are read in full and dropped; the loop ends only on a match or
        // when a read hits end of stream.
        do {
            chunk = readBinaryChunk(in);
        } while (!id.equals(chunk.id));
        return chunk;
    }

    /**
     * A regular file is added with the path built so far; a directory appends a separator and its
     * own name before recursing. Starting at directory "data" holding a.txt gives (a.txt,
     * separator + "data"), and a file passed directly gets "". Entries that are neither file nor
     * directory are ignored.
     */
    private static void listFiles(File f, ArrayList<Pair<File, String>> result, String relativePath) {
        if (f.isFile()) {
            result.add(Pair.of(f, relativePath));
        } else if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                listFiles(child, result, relativePath + File.separator + f.getName());
            }
        }
    }

    /** Lists all files recursively, returns a pair of: file, relative-path */
    public static Collection<Pair<File, String>> listFilesRecursive(File f) {
        ArrayList<Pair<File, String>> result = Lists.newArrayList();
        listFiles(f, result, "");
        // Collections.sort orders the pairs by Pair's natural ordering.
        Collections.sort(result);
        return result;
    }

    private static int[] readUnsigned(InputStream in, int length) throws IOException {
        int[] result = new int[length];
        for (int n = 0; n < length; n++) {
            // read returns -1 at end of stream, which becomes an EOFException, so callers never
            // receive a partly filled value.
            result[n] = in.read();
            if (result[n] < 0) {
                throw new EOFException();
            }
        }
        return result;
    }

    public static boolean mightBeText(File f) {
        // A name with no dot at all, such as README, counts as possible text, as do .txt and .tex
        // names in any letter case.
        return f.getName().indexOf('.') == -1
                || f.getName().toLowerCase().endsWith(".txt")
                || f.getName().toLowerCase().endsWith(".tex");
    }

    public static String toHex(int i) {
        return String.format("0x%08X", i);
    }

    public static void performJCommanderInitialization(String[] args, Collection<Object> os) {
        final Object[] objects = new Object[os.size()];
        os.toArray(objects);
        // With no arguments, or -help first, usage is printed and the JVM exits; otherwise
        // JCommander parses args into the given objects.
        if (args.length < 1 || "-help".equals(args[0])) {
            new JCommander(objects).usage();
            System.exit(0);
        } else {
            new JCommander(objects, args);
        }
        // Runs after parsing so the log level from the command line is applied; each LoggingParams
        // among os triggers it.
        for (Object o : os) {
            if (o instanceof LoggingParams) {
                LogUtils.initConsoleLogging(((LoggingParams) o).getLogLevel());
            }
        }
    }


    public static String mapCategoryNameIncoming(String input) {
        // Drops the first length of "document.type/" characters, so "document.type/sports" yields
        // "sports"; input shorter than that throws StringIndexOutOfBoundsException.
        String name = input.substring("document.type/".length());
        if ("unknown".equals(name)) {
            return "0";
        } else {
            return name;
        }
    }

}
