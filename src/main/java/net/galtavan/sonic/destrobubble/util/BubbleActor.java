/*
 * Declares an empty class with no fields, constructors or methods.
 */
package net.galtavan.sonic.destrobubble.util;

public class BubbleActor {
}
