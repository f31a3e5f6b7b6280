/*
 * An entity with no properties of its own beyond the EntityBase lookups and identity.
 */
package com.belrazo.binder.content;

public class Contact extends EntityBase {
}
