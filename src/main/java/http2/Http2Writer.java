/*
 * Declares the outbound side of an HTTP/2 connection: a closeable writer whose methods mirror
 * several Handler2 callbacks, plus connectionPreface, applySettings, sendSettings, flush and
 * maxFrameSize, with every method but maxFrameSize able to throw IOException.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import bytes.DataBuffer;

public interface Http2Writer extends Closeable {
    void connectionPreface() throws IOException;

    void applySettings(Settings2 settings) throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock) throws IOException;

    void sendSettings(Settings2 settings) throws IOException;

    void pushPromise(int streamId, int promisedStreamId, List<Header> headerBlock) throws IOException;

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void flush() throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    int maxFrameSize();

    /**
     * Takes a DataBuffer plus byteCount, whereas the reader side hands out a ByteSource.
     */
    void dataFrame(boolean finished, int streamId, DataBuffer source, int byteCount) throws IOException;

    /**
     * Debug data goes out as a raw byte array but arrives through Handler2 as a ByteSequence.
     */
    void goAway(int lastStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

    void windowUpdate(int streamId, long increment) throws IOException;
}
