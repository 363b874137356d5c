/*
 * Holds a byte array in one public field, keeping the given reference without copying it.
 */
package app.drawing;

public class ByteBlob {
    public byte[] bytes;

    public ByteBlob(byte[] bytes) {
        this.bytes = bytes;
    }
}
