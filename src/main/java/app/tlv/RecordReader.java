/*
 * Walks a byte array one record at a time, moving the offset forward by each record's encoded
 * size. hasMore reports whether any bytes remain.
 */
package app.tlv;

public class RecordReader {

    public byte[] data;
    public int offset;

    public RecordReader(byte[] data) {
        this.data = data;
        this.offset = 0;
    }

    public Record readRecord() {
        Record r = new Record(data, offset);
        offset += r.getEncodedSize();
        return r;
    }

    public boolean hasMore() {
        return offset < data.length;
    }

}
