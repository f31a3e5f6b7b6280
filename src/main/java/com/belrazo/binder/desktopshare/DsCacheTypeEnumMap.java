/*
 * Adapts protobuf's EnumLiteMap lookup to DsCacheType.forNumber, so an unknown number yields null.
 */
package com.belrazo.binder.desktopshare;

import com.google.protobuf.Internal;

final class DsCacheTypeEnumMap implements Internal.EnumLiteMap {
    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        return getCacheType(number);
    }

    public DsProto.DsCacheType getCacheType(int number) {
        return DsProto.DsCacheType.forNumber(number);
    }
}
