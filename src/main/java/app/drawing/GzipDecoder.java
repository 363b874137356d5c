/*
 * Unscrambles a blob in place with a seeded XOR stream, then gunzips it into a new ByteBlob.
 */
package app.drawing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public abstract class GzipDecoder {

    public static ByteBlob decode(ByteBlob blob, int seed) throws IOException {
        // The XOR step has to come before gunzip, and it modifies the caller's byte array.
        XoroshiroRandom.xorBytes(blob.bytes, seed);
        ByteArrayInputStream bais = new ByteArrayInputStream(blob.bytes);
        GZIPInputStream gis = new GZIPInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count;
        // The buffer size only affects chunking; read returns -1 at the end of the stream, which
        // ends the loop.
        byte data[] = new byte[blob.bytes.length * 2];
        while ((count = gis.read(data)) > 0) {
            baos.write(data, 0, count);
        }
        gis.close();
        baos.close();
        return new ByteBlob(baos.toByteArray());
    }
}
