/*
 * Holds char and byte buffers that reset drops, and keeps the newest constructed instance in a
 * static field.
 */
package unnamed;

public class CharBufferHolder extends RawResourceReader {
    public static CharBufferHolder instance;
    private char[] charBuffer;
    private byte[] byteBuffer;

    public CharBufferHolder() {
        instance = this;
    }

    @Override
    void onReset() {
        charBuffer = null;
        byteBuffer = null;
    }
}
