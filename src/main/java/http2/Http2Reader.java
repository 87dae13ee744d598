/*
 * Declares a closeable HTTP/2 frame reader. readConnectionPreface and nextFrame may throw
 * IOException, and nextFrame takes a Handler2 whose methods each receive the decoded fields of one
 * frame type.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import bytes.ByteSequence;
import bytes.ByteSource;

public interface Http2Reader extends Closeable {
    void readConnectionPreface() throws IOException;

    boolean nextFrame(Handler2 handler) throws IOException;

    public interface Handler2 {
        /**
         * Data is the only callback given a ByteSource and length instead of decoded values; it
         * and pushPromise are the only callbacks that may throw IOException.
         */
        void data(boolean finished, int streamId, ByteSource source, int length) throws IOException;

        void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock, HeadersMode headersMode);

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings2 settings);

        void ackSettings();

        void ping(boolean ack, int payload1, int payload2);

        void goAway(int lastStreamId, ErrorCode errorCode, ByteSequence debugData);

        /**
         * The increment is typed long while stream ids stay int.
         */
        void windowUpdate(int streamId, long increment);

        void priority(int streamId, int dependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List<Header> headerBlock) throws IOException;
    }
}
