/*
 * Adds protobuf-style enums and fluent builders on top of ShareProto's message classes, and
 * defines DsData, the top-level frame. Each builder writes straight into the one message it holds,
 * so build returns that same instance every time, and setters called after build still change it.
 * DsData serializes through ShareProto.Msg's toByteArray and is parsed with parseFrom, which
 * merges fields into a fresh instance. Nested DS messages reuse their base classes' field layout,
 * so a DsRect, DsBlock or DsMonitor encodes exactly like the ShareProto type it extends.
 */
package com.belrazo.binder.desktopshare;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages exchanged with the desktop-share (DS) server; DsData is the frame on the socket.
 */
public final class DsProto {

    /**
     * Wire numbers come from ordinal(), so DS_DATA_START is 0 and DS_DATA_CREATE_BLOCKS is 7;
     * inserting or reordering constants changes what is sent and read.
     */
    public enum DsDataType implements Internal.EnumLite {
        DS_DATA_START, DS_DATA_STOP, DS_DATA_JOIN, DS_DATA_LEAVE, DS_DATA_GET_CACHES,
        DS_DATA_CREATE_SHARINGINFO, DS_DATA_CREATE_CACHES, DS_DATA_CREATE_BLOCKS;

        public int getNumber() {
            return ordinal();
        }

        public static DsDataType forNumber(int n) {
            // Any number outside 0 to values().length - 1 gives null instead of throwing.
            return n >= 0 && n < values().length ? values()[n] : null;
        }
    }

    public enum DsCode implements Internal.EnumLite {
        DS_CODE_SUCCESS, DS_CODE_FAILED, DS_CODE_NOT_FOUND, DS_CODE_UNAUTHORIZED;

        public int getNumber() {
            return ordinal();
        }

        public static DsCode forNumber(int n) {
            // Same rule as DsDataType: SUCCESS is 0, UNAUTHORIZED is 3, and anything else maps to
            // null.
            return n >= 0 && n < values().length ? values()[n] : null;
        }
    }

    /** Encoding of a cache's data; 10 is a JPEG block. */
    public enum DsCacheType implements Internal.EnumLite {
        DS_CACHE_TYPE_RAW(0), DS_CACHE_TYPE_JPEG(10);

        private final int number;

        /**
         * Unlike the other two enums, numbers are explicit, so the constants can be reordered
         * without changing the wire.
         */
        DsCacheType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static DsCacheType forNumber(int n) {
            // Linear search over the constants; a number with no constant, such as 5, returns
            // null.
            for (DsCacheType t : values()) if (t.number == n) return t;
            return null;
        }
    }

    public static final class DsRect extends ShareProto.RectMsg {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * The builder owns a single instance created up front; every setter writes into it
             * directly, using ShareProto's package-private fields.
             */
            final DsRect m = new DsRect();

            public Builder setX(long v) { m.x = v; return this; }
            public Builder setY(long v) { m.y = v; return this; }
            public Builder setWidth(long v) { m.width = v; return this; }
            public Builder setHeight(long v) { m.height = v; return this; }
            public DsRect build() { return m; }
        }
    }

    /**
     * Has no builder; it is only filled by parsing, as DsData field 8.
     */
    public static final class DsMouseInfo extends ShareProto.DisplayMsg {
    }

    public static final class DsBlock extends ShareProto.BlockMsg {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            final DsBlock m = new DsBlock();

            public Builder setBlockIndex(long v) { m.blockIndex = v; return this; }
            public Builder setBlockPduId(long v) { m.blockPduId = v; return this; }
            public Builder setPosition(long v) { m.position = v; return this; }
            public Builder setCacheIndex(long v) { m.cacheIndex = v; return this; }
            public Builder setSize(long v) { m.size = v; return this; }
            public Builder setType(long v) { m.type = v; return this; }
            public Builder setBlockRect(DsRect v) { m.rect = v; return this; }
            /**
             * This overload builds the nested DsRect at call time, so later changes made through
             * that builder still reach the same rect instance.
             */
            public Builder setBlockRect(DsRect.Builder v) { m.rect = v.build(); return this; }
            public DsBlock build() { return m; }
        }
    }

    public static final class DsMonitor extends ShareProto.MonitorMsg {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            final DsMonitor m = new DsMonitor();

            public Builder setFlags(long v) { m.flags = v; return this; }
            public Builder setDepth(long v) { m.depth = v; return this; }
            public Builder setId(long v) { m.id = v; return this; }
            public Builder setLabel(String v) { m.label = v; return this; }
            public Builder setRect(DsRect v) { m.rect = v; return this; }
            public DsMonitor build() { return m; }
        }
    }

    public static final class DsSharingInfo extends ShareProto.ScreenStateMsg {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            final DsSharingInfo m = new DsSharingInfo();

            public Builder setVersion(long v) { m.version = v; return this; }
            public Builder setHasChanged(long v) { m.hasChanged = v; return this; }
            public Builder setScreenRect(DsRect v) { m.screenRect = v; return this; }
            /**
             * Appends; monitors are encoded in the order they were added.
             */
            public Builder addMonitors(DsMonitor v) { m.monitor.add(v); return this; }
            public DsSharingInfo build() { return m; }
        }
    }

    public static final class DsCacheData extends ShareProto.CodeStreamMsg.Item {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            final DsCacheData m = new DsCacheData();

            /**
             * Stored as the enum; Item.write turns it into its explicit number.
             */
            public Builder setType(DsCacheType v) { m.type = v; return this; }
            public Builder setDataSize(long v) { m.dataSize = v; return this; }
            public Builder setPayload(ByteString v) { m.data = v; return this; }
            public DsCacheData build() { return m; }
        }
    }

    public static final class DsCache extends ShareProto.CodeStreamMsg {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            final DsCache m = new DsCache();

            public Builder setCacheIndex(long v) { m.cacheIndex = v; return this; }
            public Builder setPduId(long v) { m.pduId = v; return this; }
            /**
             * Clears before adding, so a cache built here carries exactly one item, and repeated
             * calls keep only the last.
             */
            public Builder setData(DsCacheData v) { m.item.clear(); m.item.add(v); return this; }
            public DsCache build() { return m; }
        }
    }

    public static final class DsData extends ShareProto.Msg {
        /**
         * Defaults are the zero constants and empty strings; write emits all four of these scalar
         * fields even at their defaults, while null message fields are left out.
         */
        DsDataType type = DsDataType.DS_DATA_START;
        DsCode code = DsCode.DS_CODE_SUCCESS;
        String dsId = "", requestId = "";
        DsSharingInfo sharingInfo;
        DsMouseInfo mouseInfo;
        /**
         * Repeated fields: each element becomes its own field 6 or field 7 entry, and parsing
         * appends, so merging into a used instance accumulates entries.
         */
        final List<DsCache> caches = new ArrayList<>();
        final List<DsBlock> blocks = new ArrayList<>();

        public static Builder newBuilder() {
            return new Builder();
        }

        public static DsData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // Starts from a fresh DsData so the lists begin empty; malformed input throws
            // InvalidProtocolBufferException from merge.
            return new DsData().merge(data);
        }

        public DsDataType getType() { return type; }
        public DsCode getCode() { return code; }
        public String getDsId() { return dsId; }
        public boolean hasSharingInfo() { return sharingInfo != null; }
        public DsSharingInfo getSharingInfo() { return sharingInfo; }
        public boolean hasMouseInfo() { return mouseInfo != null; }
        public DsMouseInfo getMouseInfo() { return mouseInfo; }
        public int getCachesCount() { return caches.size(); }
        public DsCache getCaches(int i) { return caches.get(i); }
        public int getBlocksCount() { return blocks.size(); }
        public DsBlock getBlocks(int i) { return blocks.get(i); }

        void write(CodedOutputStream out) throws IOException {
            out.writeEnum(1, type.getNumber());
            out.writeEnum(2, code.getNumber());
            out.writeString(3, dsId);
            out.writeString(4, requestId);
            // putMsg skips null, so an unset sharingInfo or mouseInfo adds no bytes.
            putMsg(out, 5, sharingInfo);
            // Field order on the wire is the order of these calls; repeated entries keep list
            // order.
            for (DsCache c : caches) putMsg(out, 6, c);
            for (DsBlock b : blocks) putMsg(out, 7, b);
            putMsg(out, 8, mouseInfo);
        }

        void read(int tag, CodedInputStream in) throws IOException {
            // tag >>> 3 drops the three wire-type bits to get the field number: tag 42 (binary
            // 101010) is field 5 with wire type 2, a length-delimited sharing info.
            switch (tag >>> 3) {
                // An enum number with no constant leaves type null, and field 2 does the same for
                // code.
                case 1: type = DsDataType.forNumber(in.readEnum()); break;
                case 2: code = DsCode.forNumber(in.readEnum()); break;
                case 3: dsId = in.readString(); break;
                case 4: requestId = in.readString(); break;
                case 5: sharingInfo = getMsg(in, new DsSharingInfo()); break;
                case 6: caches.add(getMsg(in, new DsCache())); break;
                case 7: blocks.add(getMsg(in, new DsBlock())); break;
                case 8: mouseInfo = getMsg(in, new DsMouseInfo()); break;
                // Unknown field numbers are skipped according to their wire type, so fields this
                // class does not know do not break parsing.
                default: in.skipField(tag);
            }
        }

        public static final class Builder {
            final DsData m = new DsData();

            /**
             * Setters share the instance returned by build; there is no setter for mouse info,
             * which only arrives by parsing.
             */
            public Builder setType(DsDataType v) { m.type = v; return this; }
            public Builder setCode(DsCode v) { m.code = v; return this; }
            public Builder setDsId(String v) { m.dsId = v; return this; }
            public Builder setRequestId(String v) { m.requestId = v; return this; }
            public Builder setSharingInfo(DsSharingInfo v) { m.sharingInfo = v; return this; }
            public Builder addCaches(DsCache v) { m.caches.add(v); return this; }
            public Builder addBlocks(DsBlock v) { m.blocks.add(v); return this; }
            public DsData build() { return m; }
        }
    }
}
