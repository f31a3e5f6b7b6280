/*
 * A User with nothing added; its name lookups come from User.
 */
package com.belrazo.binder.content;

public class Owner extends User {
}
