package com.belrazo.util2;

public class TagLoggerFactory {
    /**
     * Creates a logger by the specified tag.
     * 
     * @param tag The tag.
     * @return The logger.
     */
    public static TagLogger create(String tag) {
        return new TagLogger(tag);
    }

    /**
     * Creates a logger by the specified class.
     * 
     * @param clazz The class.
     * @return The logger tagged with the class name.
     */
    public static TagLogger createForClass(Class<?> clazz) {
        return TagLoggerFactory.create(clazz.getName());
    }
}
