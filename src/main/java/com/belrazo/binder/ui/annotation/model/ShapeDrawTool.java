package com.belrazo.binder.ui.annotation.model;

/**
 * The kinds of annotation a page tool draws.
 */
public enum ShapeDrawTool {
    None, Select, Eraser, Points, Line, ArrowLine, Rect, Ellipse, Text, Highlight, Image, Signature, AudioBubble, LaserPointer
}
