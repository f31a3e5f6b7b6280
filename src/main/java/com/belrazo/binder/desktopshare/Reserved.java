/*
 * Empty package-private class with no members or behavior.
 */
package com.belrazo.binder.desktopshare;

class Reserved {

}
