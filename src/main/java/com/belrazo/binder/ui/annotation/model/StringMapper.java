package com.belrazo.binder.ui.annotation.model;

import java.util.HashMap;

/**
 * Named string values attached to a shape.
 */
public class StringMapper extends HashMap<String, String> {
}
