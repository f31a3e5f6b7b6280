package com.belrazo.util2;

/**
 * Logger class with tag.
 */
public class TagLogger {
    String tag;

    /**
     * Creates a logger with the specified tag.
     * 
     * @param tag Tag
     */
    TagLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Formats an info-level message; the result is not written anywhere.
     * 
     * @param format Format string
     * @param args Format arguments
     */
    public void logInfo(String format, Object... args) {
        String.format(format, args);
    }

    /**
     * Formats a debug-level message; the result is not written anywhere.
     * 
     * @param format Format string
     * @param args Format arguments
     */
    public void logDebug(String format, Object... args) {
        String.format(format, args);
    }

    /**
     * Formats a warn-level message; the result is not written anywhere.
     * 
     * @param format Format string
     * @param args Format arguments
     */
    public void logWarn(String format, Object... args) {
        String.format(format, args);
    }

    /**
     * Formats an error-level message; the result is not written anywhere.
     * 
     * @param format Format string
     * @param args Format arguments
     */
    public void logError(String format, Object... args) {
        String.format(format, args);
    }
}
