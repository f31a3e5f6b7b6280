/*
 * Lazily created shared helper that inflates raw deflate data into a byte array. decompress
 * collects inflateInto's output in a stream presized to the input length and returns its bytes,
 * and a null input returns null. Decoding errors are logged, not thrown, so the caller gets
 * whatever was inflated before the error, possibly nothing.
 */
package com.belrazo.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZlibDecompressor {

    private static final Logger log = LoggerFactory.getLogger(ZlibDecompressor.class);

    private static ZlibDecompressor instance = null;
    private int bufferSize;

    private ZlibDecompressor() {

    }

    public static ZlibDecompressor getInstance() {
        if (null == instance) {
            instance = new ZlibDecompressor();
        }
        return instance;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public byte[] decompress(byte[] data) {
        if (null == data) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        inflateInto(data, baos);

        byte[] bytes = baos.toByteArray();
        log.debug("inflate data completed, output data size is {}", bytes.length);

        try {
            baos.close();
        } catch (IOException e) {
            log.error("Error when close the output stream.", e);
        }

        return bytes;
    }

    private void inflateInto(byte[] data, ByteArrayOutputStream baos) {
        log.debug("append data to inflate, size={}", data.length);
        // Inflater(true) selects nowrap mode, so the input must be a raw deflate stream with no
        // zlib header or checksum.
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        byte[] buff = new byte[16384];
        int bytesRead;
        try {
            while (true) {
                bytesRead = inflater.inflate(buff);

                if (bytesRead > 0) {
                    baos.write(buff, 0, bytesRead);
                }

                // Stopping when a call yields zero bytes also ends the loop on truncated input or
                // when a preset dictionary is needed, so it cannot spin forever.
                if (inflater.finished() || bytesRead == 0) {
                    break;
                }
            }
        } catch (DataFormatException e) {
            log.error("Error when decompress data.", e);
        }
        // end releases the native memory held by the Inflater, and the catch above ensures it is
        // reached even after a format error.
        inflater.end();
    }
}
