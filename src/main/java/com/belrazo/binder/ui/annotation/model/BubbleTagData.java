package com.belrazo.binder.ui.annotation.model;

/**
 * Tag data of a selected bubble annotation.
 */
public class BubbleTagData extends BaseTagData {
}
