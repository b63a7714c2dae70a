/*
 * Declares an empty package-private class with no members.
 */
package sun.serengeti;

class FlashImage$1 {}
