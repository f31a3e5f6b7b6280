/*
 * Implements the protobuf wire encoding by hand for the screen-share messages: each subclass of
 * Msg lists its fields once in write and once in read, by field number. toByteArray runs write
 * through a CodedOutputStream, and merge loops over readTag, handing each tag to read until the
 * input ends. Nested messages travel as length-delimited byte arrays: putMsg serializes the child
 * and writes it as bytes, and getMsg reads those bytes and merges them into a fresh child. Scalars
 * are written even when zero; message fields are left out only when null.
 */
package com.belrazo.binder.desktopshare;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen-share wire messages as the renderer reads them (protobuf wire format). DsProto's messages
 * are these messages with builders added.
 */
public final class ShareProto {

    public abstract static class Msg {
        /**
         * Writes every field with its number and wire type; the order of the calls is the order on
         * the wire.
         */
        abstract void write(CodedOutputStream out) throws IOException;

        /** Reads one field; unknown ones are skipped. */
        abstract void read(int tag, CodedInputStream in) throws IOException;

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // Writes go into the in-memory stream; flush is required because CodedOutputStream
                // buffers, and without it the array could be short or empty.
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                write(out);
                out.flush();
            } catch (IOException e) {
                // Any IOException from write is rethrown unchecked, so callers need no checked
                // handling.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public ByteString toByteString() {
            // Copies the finished array into an immutable ByteString.
            return ByteString.copyFrom(toByteArray());
        }

        <T extends Msg> T merge(byte[] data) throws InvalidProtocolBufferException {
            // Merges into this instance rather than a new one: a scalar read again is overwritten,
            // and list fields append. readTag returns 0 at the end of input, which ends the loop.
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) read(tag, in);
            } catch (InvalidProtocolBufferException e) {
                // Parse errors pass through unchanged; other I/O errors become the same exception
                // type, so merge throws only one checked exception.
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            // Unchecked: the caller's T must match this object's class, or a ClassCastException
            // comes at the call site. Returning this lets parseFrom and getMsg chain the call.
            @SuppressWarnings("unchecked") T t = (T) this;
            return t;
        }

        static void putMsg(CodedOutputStream out, int field, Msg m) throws IOException {
            // Example: a RectMsg child under field 4 is written as tag 34 (4 << 3 | 2), then a
            // varint length, then the child's bytes.
            if (m != null) out.writeByteArray(field, m.toByteArray());
        }

        static <T extends Msg> T getMsg(CodedInputStream in, T m) throws IOException {
            // readByteArray consumes the length prefix and exactly that many bytes, so the child's
            // read loop stops at its own end, not the parent's.
            return m.merge(in.readByteArray());
        }
    }

    public static class PointMsg extends Msg {
        long x, y;

        public long getX() {
            return x;
        }

        public long getY() {
            return y;
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, x);
            out.writeInt64(2, y);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                // Field 1 arrives as tag 8 (1 << 3 | 0 for a varint), and 8 >>> 3 gives 1.
                case 1: x = in.readInt64(); break;
                case 2: y = in.readInt64(); break;
                default: in.skipField(tag);
            }
        }
    }

    public static class RectMsg extends Msg {
        long x, y, width, height;

        public long getX() {
            return x;
        }

        public long getY() {
            return y;
        }

        public long getWidth() {
            return width;
        }

        public long getHeight() {
            return height;
        }

        void write(CodedOutputStream out) throws IOException {
            // Written even at zero, so a default rect still encodes as four fields of two bytes
            // each (the tag, then 0): 8 bytes in all.
            out.writeInt64(1, x);
            out.writeInt64(2, y);
            out.writeInt64(3, width);
            out.writeInt64(4, height);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: x = in.readInt64(); break;
                case 2: y = in.readInt64(); break;
                case 3: width = in.readInt64(); break;
                case 4: height = in.readInt64(); break;
                // Skipping uses the tag's wire type, so unknown varints, strings and nested
                // messages are all consumed without being decoded.
                default: in.skipField(tag);
            }
        }
    }

    /** Cursor (mouse) information. */
    public static class DisplayMsg extends Msg {
        long width, height, depth;
        /**
         * Starts null and stays out of the encoding until it is parsed or set, unlike extent,
         * which defaults to an empty point and is always written.
         */
        RectMsg rect;
        PointMsg extent = new PointMsg();

        public long getWidth() {
            return width;
        }

        public long getHeight() {
            return height;
        }

        public long getDepth() {
            return depth;
        }

        public RectMsg getRect() {
            return rect;
        }

        public PointMsg getExtent() {
            return extent;
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, width);
            out.writeInt64(2, height);
            out.writeInt64(3, depth);
            putMsg(out, 4, rect);
            putMsg(out, 5, extent);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: width = in.readInt64(); break;
                case 2: height = in.readInt64(); break;
                case 3: depth = in.readInt64(); break;
                case 4: rect = getMsg(in, new RectMsg()); break;
                // A parsed point replaces the default instance rather than merging into it.
                case 5: extent = getMsg(in, new PointMsg()); break;
                default: in.skipField(tag);
            }
        }
    }

    public static class BlockMsg extends Msg {
        long blockIndex, blockPduId, position, cacheIndex, size, type;
        /**
         * Defaults to an empty rect, so getRect does not return null and write always emits field
         * 7.
         */
        RectMsg rect = new RectMsg();

        public long getBlockIndex() {
            return blockIndex;
        }

        public long getBlockPduId() {
            return blockPduId;
        }

        public long getPosition() {
            return position;
        }

        public long getCacheIndex() {
            return cacheIndex;
        }

        public long getSize() {
            return size;
        }

        public long getType() {
            return type;
        }

        public RectMsg getRect() {
            return rect;
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, blockIndex);
            out.writeInt64(2, blockPduId);
            out.writeInt64(3, position);
            out.writeInt64(4, cacheIndex);
            out.writeInt64(5, size);
            out.writeInt64(6, type);
            // The rect follows the six scalars; readers match by number, so the order here affects
            // only the bytes.
            putMsg(out, 7, rect);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: blockIndex = in.readInt64(); break;
                case 2: blockPduId = in.readInt64(); break;
                case 3: position = in.readInt64(); break;
                case 4: cacheIndex = in.readInt64(); break;
                case 5: size = in.readInt64(); break;
                case 6: type = in.readInt64(); break;
                case 7: rect = getMsg(in, new RectMsg()); break;
                default: in.skipField(tag);
            }
        }
    }

    public static class MonitorMsg extends Msg {
        long id, depth, flags;
        String label = "";
        RectMsg rect = new RectMsg();

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public long getDepth() {
            return depth;
        }

        public RectMsg getRect() {
            return rect;
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, id);
            out.writeString(2, label);
            out.writeInt64(3, depth);
            putMsg(out, 4, rect);
            // flags is field 5 but is written after the nested rect (field 4); it has no getter
            // here, and only the DsMonitor builder sets it.
            out.writeInt64(5, flags);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: id = in.readInt64(); break;
                case 2: label = in.readString(); break;
                case 3: depth = in.readInt64(); break;
                case 4: rect = getMsg(in, new RectMsg()); break;
                case 5: flags = in.readInt64(); break;
                default: in.skipField(tag);
            }
        }
    }

    /** The shared screen and its monitors. */
    public static class ScreenStateMsg extends Msg {
        long version, hasChanged;
        RectMsg screenRect = new RectMsg();
        /**
         * Each monitor is its own field 4 entry; parsing appends them in arrival order.
         */
        final List<MonitorMsg> monitor = new ArrayList<>();

        public RectMsg getScreenRect() {
            return screenRect;
        }

        public int getMonitorCount() {
            return monitor.size();
        }

        public MonitorMsg getMonitor(int i) {
            return monitor.get(i);
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, version);
            out.writeInt64(2, hasChanged);
            putMsg(out, 3, screenRect);
            for (MonitorMsg m : monitor) putMsg(out, 4, m);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: version = in.readInt64(); break;
                case 2: hasChanged = in.readInt64(); break;
                case 3: screenRect = getMsg(in, new RectMsg()); break;
                case 4: monitor.add(getMsg(in, new MonitorMsg())); break;
                default: in.skipField(tag);
            }
        }
    }

    /** One cache: its index, pdu id and encoded data items. */
    public static class CodeStreamMsg extends Msg {
        long cacheIndex, pduId;
        /**
         * Repeated items, field 3; the DsCache builder keeps this to one, but parsing can add any
         * number.
         */
        final List<Item> item = new ArrayList<>();

        public long getCacheIndex() {
            return cacheIndex;
        }

        public long getPduId() {
            return pduId;
        }

        public int getItemCount() {
            return item.size();
        }

        public Item getItem(int i) {
            return item.get(i);
        }

        void write(CodedOutputStream out) throws IOException {
            out.writeInt64(1, cacheIndex);
            out.writeInt64(2, pduId);
            for (Item i : item) putMsg(out, 3, i);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            switch (tag >>> 3) {
                case 1: cacheIndex = in.readInt64(); break;
                case 2: pduId = in.readInt64(); break;
                case 3: item.add(getMsg(in, new Item())); break;
                default: in.skipField(tag);
            }
        }

        public static class Item extends Msg {
            /**
             * Defaults to RAW, number 0; read sets type to null when the number has no constant,
             * such as 5.
             */
            DsProto.DsCacheType type = DsProto.DsCacheType.DS_CACHE_TYPE_RAW;
            long dataSize;
            /**
             * Starts as the empty ByteString, so getData does not return null before a payload is
             * set or parsed.
             */
            ByteString data = ByteString.EMPTY;

            public DsProto.DsCacheType getType() {
                return type;
            }

            public long getDataSize() {
                return dataSize;
            }

            public ByteString getData() {
                return data;
            }

            void write(CodedOutputStream out) throws IOException {
                out.writeEnum(1, type.getNumber());
                out.writeInt64(2, dataSize);
                // Written length-delimited whatever dataSize holds; this code does not tie the two
                // values together.
                out.writeBytes(3, data);
            }

            void read(int tag, CodedInputStream in) throws IOException {
                switch (tag >>> 3) {
                    case 1: type = DsProto.DsCacheType.forNumber(in.readEnum()); break;
                    case 2: dataSize = in.readInt64(); break;
                    // readBytes reads the length prefix and returns that many bytes as a
                    // ByteString.
                    case 3: data = in.readBytes(); break;
                    default: in.skipField(tag);
                }
            }
        }
    }
}
