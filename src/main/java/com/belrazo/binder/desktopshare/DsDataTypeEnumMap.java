/*
 * Adapts protobuf's EnumLiteMap lookup to DsDataType.forNumber, so an unknown number yields null.
 */
package com.belrazo.binder.desktopshare;

import com.google.protobuf.Internal;

final class DsDataTypeEnumMap implements Internal.EnumLiteMap {
    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        return getDataType(number);
    }

    public DsProto.DsDataType getDataType(int number) {
        return DsProto.DsDataType.forNumber(number);
    }
}
