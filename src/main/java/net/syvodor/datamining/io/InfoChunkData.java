/*
 * Reads a nested "info" chunk holding three big-endian 32-bit version numbers and an 8-character
 * ASCII algorithm name, then checks them against expected values. fromChunk should run before
 * assertValidity, or the defaults of zeros and eight spaces are what gets checked; both methods
 * return this so they can be chained.
 */
package net.syvodor.datamining.io;

import com.google.common.base.Objects;

import java.io.IOException;

public class InfoChunkData {
    private int majorVersion = 0;
    private int minorVersion = 0;
    private int revision = 0;
    /**
     * Eight spaces, the same fixed 8-character width that fromChunk reads.
     */
    private String algoName = "        ";

    public InfoChunkData fromChunk(BinaryChunk bc) throws IOException {
        // Skips any chunks in bc ahead of the first "info" chunk, so bc's position ends just past
        // it; the fields are then read from that chunk's own stream.
        final BinaryChunk infoChunk = bc.readChunk("info");
        majorVersion = infoChunk.readI32();
        minorVersion = infoChunk.readI32();
        revision = infoChunk.readI32();
        algoName = infoChunk.readASCIIString(8);
        return this;
    }

    public InfoChunkData assertValidity(int expectedMajorVersion, int minMinorVersion, String expectedAlgoName) throws IOException {
        if (majorVersion != expectedMajorVersion) {
            throw new IOException("Wrong major version: " + majorVersion + ", "
                    + "expected: " + expectedMajorVersion);
        }
        // The stored name is always 8 characters, so the expected name must match it exactly,
        // padding included; a shorter expected name never matches.
        if (!expectedAlgoName.equals(algoName)) {
            throw new IOException("Wrong algorithm name: '" + algoName + "', expected '" + expectedAlgoName + "'");
        }
        // Checks run major version, then name, then minimum minor version; revision is read but
        // not checked.
        if (minorVersion < minMinorVersion) {
            throw new IOException("Minor Version too small: " + minorVersion + ", "
                    + "expected: " + minMinorVersion + " or higher.");
        }
        return this;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("majorVersion", majorVersion)
                .add("minorVersion", minorVersion)
                .add("revision", revision)
                .add("algoName", algoName)
                .toString();
    }
}
