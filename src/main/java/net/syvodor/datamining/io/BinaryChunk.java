/*
 * Holds one named block of bytes and reads typed values from it in sequence by handing an
 * in-memory stream to the matching IO readers. Every read advances one shared position, so values
 * must be read in the order they were stored, and reset rewinds to the start.
 */
package net.syvodor.datamining.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class BinaryChunk {
    public final String id;
    private byte[] content;
    /**
     * Cursor over content; each read moves it forward and reset replaces it with a fresh one.
     */
    private InputStream stream;

    public BinaryChunk(String id, byte[] content) {
        this.id = id;
        this.content = content;
        reset();
    }

    /**
     * Discards all progress so the same bytes can be parsed again from the beginning.
     */
    public void reset() {
        stream = new ByteArrayInputStream(content);
    }

    public String readASCIIString(int length) throws IOException {
        return IO.readASCIIString(stream, length);
    }

    public double readDouble() throws IOException {
        return IO.readDouble(stream);
    }

    public <T> T readEnum(T[] ts) throws IOException {
        return IO.readEnum(stream, ts);
    }

    public int readI32() throws IOException {
        return IO.readI32(stream);
    }

    public long readI64() throws IOException {
        return IO.readI64(stream);
    }

    public Set<Long> readFlags64() throws IOException {
        return IO.readFlags64(stream);
    }

    public String readString() throws IOException {
        return IO.readString(stream);
    }

    /**
     * Consumes any nested chunks with other ids before the match; if none matches, reading past
     * the end of the content fails with an EOFException.
     */
    public BinaryChunk readChunk(String chunkId) throws IOException {
        return IO.readBinaryChunk(stream, chunkId);
    }
}
