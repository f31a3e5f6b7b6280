package com.belrazo.binder.ui.annotation.model;

/**
 * Style data of the text tag being edited on a page.
 */
public class BaseTagData extends TagData {
}
