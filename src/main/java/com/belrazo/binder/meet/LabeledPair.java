/*
 * Holds two strings for display; for example, ("a", "b") prints as "[a] [b]".
 */
package com.belrazo.binder.meet;

public class LabeledPair {
    private String first;
    private String second;

    @Override
    public String toString() {
        return String.format("[%s] [%s]", first, second);
    }

    public LabeledPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
