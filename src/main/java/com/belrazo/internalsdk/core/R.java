package com.belrazo.internalsdk.core;

public final class R {
    private R() {

    }
}
