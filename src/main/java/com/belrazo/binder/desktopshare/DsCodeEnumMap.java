/*
 * Adapts protobuf's EnumLiteMap lookup to DsCode.forNumber, so an unknown number yields null.
 */
package com.belrazo.binder.desktopshare;

import com.google.protobuf.Internal;

final class DsCodeEnumMap implements Internal.EnumLiteMap {
    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        return getCode(number);
    }

    public DsProto.DsCode getCode(int number) {
        return DsProto.DsCode.forNumber(number);
    }
}
