/*
 * Exercises IO in several areas. It covers argument parsing into several holders with the log
 * level applied, recursive file listing, text-file guessing and category name mapping. It also
 * covers reading binary chunks, including nested chunks, typed values, bounds and bad sizes, and
 * InfoChunkData's version and name check. Chunk test data is built with DataOutputStream, so every
 * number is big-endian.
 */
package net.syvodor.datamining.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beust.jcommander.Parameter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.syvodor.datamining.util.Pair;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOTest {

    /**
     * A fresh temporary directory for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class OtherParams {
        @Parameter(names = "-in")
        public String in;
    }

    @Test
    public void jcommanderInitializationFillsHoldersAndSetsLogLevel() {
        final LoggingParams logging = new LoggingParams();
        final OtherParams other = new OtherParams();
        // Options for both holders are mixed in one array, and each lands in its own holder.
        IO.performJCommanderInitialization(new String[] {"-in", "docs", "-logLevel", "WARN"},
                Lists.<Object>newArrayList(logging, other));
        assertEquals("docs", other.in);
        // The level is set on the root logger, which stays at WARN for later tests in the same
        // JVM.
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        assertFalse(Logger.getRootLogger().isInfoEnabled());
    }

    @Test
    public void inputFiles() throws IOException {
        final File root = tmp.newFolder("data");
        final File c = new File(root, "c.txt");
        final File b = new File(new File(root, "a"), "b.txt");
        b.getParentFile().mkdirs();
        assertTrue(c.createNewFile() && b.createNewFile());
        final String sep = File.separator;
        // Each file comes paired with its parent's path measured from root's parent. So root's own
        // name is included and the path starts with a separator. In this case a/b.txt comes before
        // c.txt.
        assertEquals(ImmutableList.of(Pair.of(b, sep + "data" + sep + "a"), Pair.of(c, sep + "data")),
                ImmutableList.copyOf(IO.listFilesRecursive(root)));
        // A plain file given as the root yields itself with an empty path.
        assertEquals(ImmutableList.of(Pair.of(c, "")), ImmutableList.copyOf(IO.listFilesRecursive(c)));

        // No extension, an upper-case .TXT and .tex all pass; .pdf does not.
        assertTrue(IO.mightBeText(new File("README")));
        assertTrue(IO.mightBeText(new File("a.TXT")));
        assertTrue(IO.mightBeText(new File("a.tex")));
        assertFalse(IO.mightBeText(new File("a.pdf")));

        assertEquals("invoice", IO.mapCategoryNameIncoming("document.type/invoice"));
        // Here "unknown" maps to "0", the category that ConfusionMatrix treats as unknown.
        assertEquals("0", IO.mapCategoryNameIncoming("document.type/unknown"));
    }

    /** A chunk as IO reads it: a 4 character id, the content's size as an int, then the content. */
    static byte[] chunk(String id, byte[] content) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // writeBytes keeps only the low byte of each char, so the id must be four ASCII
        // characters.
        out.writeBytes(id);
        // The size counts the content only, not the eight header bytes, so a chunk with three
        // content bytes is 11 bytes long.
        out.writeInt(content.length);
        out.write(content);
        return bytes.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part, 0, part.length);
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsNestedChunks() throws IOException {
        final ByteArrayOutputStream values = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(values);
        // 4 + 8 + 8 + 9 + 4 + 8 = 41 bytes in all; writeUTF takes 2 length bytes plus 7 for
        // "Grüße".
        out.writeInt(-2);
        out.writeLong(0x0102030405060708L);
        out.writeDouble(-1.5);
        out.writeUTF("Grüße");
        // Enum index 4, and TimeUnit.values()[4] is MINUTES.
        out.writeInt(4);
        // Sets bits 63, 0 and 2. readFlags64 returns each set bit as its own value:
        // Long.MIN_VALUE, 1 and 4.
        out.writeLong(Long.MIN_VALUE | 5L);
        // The skip chunk comes before data, so readChunk has to pass over a chunk with a different
        // id.
        final byte[] model = chunk("modl", concat(chunk("skip", new byte[] {1, 2, 3}), chunk("data", values.toByteArray())));

        final BinaryChunk outer = IO.readBinaryChunk(new ByteArrayInputStream(model), "modl");
        final BinaryChunk data = outer.readChunk("data");
        assertEquals("data", data.id);
        assertEquals(-2, data.readI32());
        assertEquals(0x0102030405060708L, data.readI64());
        assertEquals(-1.5, data.readDouble(), 0.0);
        assertEquals("Grüße", data.readString());
        assertEquals(TimeUnit.MINUTES, data.readEnum(TimeUnit.values()));
        assertEquals(ImmutableSet.of(Long.MIN_VALUE, 1L, 4L), data.readFlags64());
        // The chunk ends after its 41 bytes, so any further read throws EOFException.
        try {
            data.readI32();
            fail("read past the end of the chunk");
        } catch (EOFException expected) {
        }
        // reset rewinds to the chunk's first byte.
        data.reset();
        assertEquals(-2, data.readI32());

        // Rewinds the outer chunk, so the search for "none" runs over both chunks and off the end.
        outer.reset();
        try {
            outer.readChunk("none");
            fail("found a chunk that is not there");
        } catch (EOFException expected) {
        }
        try {
            // The input is one byte short, so the declared size can no longer be read in full.
            IO.readBinaryChunk(new ByteArrayInputStream(model, 0, model.length - 1));
            fail("read a truncated chunk");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void rejectsNegativeSizesAndEnumIndexesOutOfRange() throws IOException {
        // The size bytes 80 00 00 00 read back as Integer.MIN_VALUE, and the error message shows
        // the size in hex.
        final byte[] negative = {'b', 'a', 'd', ' ', (byte) 0x80, 0, 0, 0};
        try {
            IO.readBinaryChunk(new ByteArrayInputStream(negative));
            fail("negative size accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("0x80000000"));
        }
        for (int index : new int[] {-1, TimeUnit.values().length}) {
            // Only the top and bottom bytes are set. 7 reads back as 7, one past TimeUnit's last
            // index, while -1 becomes 0xFF0000FF, which is still negative.
            final BinaryChunk chunk = new BinaryChunk("enum", new byte[] {(byte) (index >> 24), 0, 0, (byte) index});
            try {
                chunk.readEnum(TimeUnit.values());
                fail("enum index " + index + " accepted");
            } catch (IOException expected) {
            }
        }
    }

    static BinaryChunk model(int major, int minor, String name) throws IOException {
        // The info content is major, minor, an int 7, then the name's bytes; the vers chunk before
        // it holds four zero bytes.
        final ByteArrayOutputStream info = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(info);
        out.writeInt(major);
        out.writeInt(minor);
        out.writeInt(7);
        out.writeBytes(name);
        return new BinaryChunk("modl", concat(chunk("vers", new byte[4]), chunk("info", info.toByteArray())));
    }

    @Test
    public void modelHeaderCheck() throws IOException {
        new InfoChunkData().fromChunk(model(2, 3, "kmeans  ")).assertValidity(2, 3, "kmeans  ");
        // A newer minor version is accepted, and an older one is rejected below.
        new InfoChunkData().fromChunk(model(2, 4, "kmeans  ")).assertValidity(2, 3, "kmeans  ");
        // Both names are eight characters long, padded with trailing spaces.
        final Object[][] wrong = {{model(3, 3, "kmeans  "), "major version"},
                {model(2, 3, "bayes   "), "algorithm name"}, {model(2, 2, "kmeans  "), "Minor Version"}};
        for (Object[] w : wrong) {
            try {
                new InfoChunkData().fromChunk((BinaryChunk) w[0]).assertValidity(2, 3, "kmeans  ");
                fail("accepted a header with a wrong " + w[1]);
            } catch (IOException e) {
                // contains is case-sensitive, so the messages must read "major version",
                // "algorithm name" and "Minor Version" exactly.
                assertTrue(e.getMessage(), e.getMessage().contains((String) w[1]));
            }
        }
    }
}
