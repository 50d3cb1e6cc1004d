/*
 * Empty class, marked deprecated, that declares no fields or methods.
 */
package heed.plot3d;

@Deprecated
public class Canvas {
}
