package heed.plot3d;

/**
 * <code>DefaultCanvas</code> adds nothing to <code>Canvas</code>.
 *
 * @deprecated Use <code>Canvas</code> instead.
 */
@SuppressWarnings("serial")
@Deprecated
public class DefaultCanvas extends Canvas
{
}
