/*
 * Builds a sheet-style renderer by handing DefaultRenderer a surface, grid, adornment and
 * billboard part renderer, plus a legend part renderer in the overloads that take a legended flag.
 * The constructors differ only in where texture settings come from: a topography texture delegate,
 * a texture source, or an array of colors with an optional texture size. The grid part is always a
 * new DefaultSheetGridPartRenderer with its defaults, and the billboard part always gets null for
 * its last three arguments.
 */
package heed.plot3d;

import java.awt.Color;

public class DefaultSheetRenderer extends DefaultRenderer {
    // Construct with topography texture delegate and source.
    public DefaultSheetRenderer(final TopoTextureDelegate topoTextureDelegate,
                                final TopoTextureSource topoTextureSource) {
        // The delegate reaches only the surface part; the adornment and billboard parts are built
        // from the source instead.
        super(new DefaultSheetSurfacePartRenderer(topoTextureDelegate),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(topoTextureSource),
              new DefaultBillboardPartRenderer(topoTextureSource, null, null, null));
    }

    // Construct with topography texture delegate, source and legend enabling.
    public DefaultSheetRenderer(final TopoTextureDelegate topoTextureDelegate,
                                final TopoTextureSource topoTextureSource,
                                final boolean legended) {
        // When legended is false, the fifth part is passed as null rather than left out, so this
        // call always uses the five-part superclass constructor.
        super(new DefaultSheetSurfacePartRenderer(topoTextureDelegate),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(topoTextureSource),
              new DefaultBillboardPartRenderer(topoTextureSource, null, null, null),
              legended ? new DefaultLegendPartRenderer(topoTextureSource) : null);
    }

    // Construct with a topography texture delegate.
    public DefaultSheetRenderer(final DefaultTopoTextureDelegate delegate) {
        // One object fills both roles: the surface part gets it as a TopoTextureDelegate, and the
        // adornment and billboard parts get it as is. The explicit cast picks the surface
        // constructor that takes a TopoTextureDelegate.
        super(new DefaultSheetSurfacePartRenderer((TopoTextureDelegate) delegate),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(delegate),
              new DefaultBillboardPartRenderer(delegate, null, null, null));
    }

    // Construct with a topography texture delegate and enable legend
    public DefaultSheetRenderer(final DefaultTopoTextureDelegate delegate,
                                final boolean legended) {
        super(new DefaultSheetSurfacePartRenderer((TopoTextureDelegate) delegate),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(delegate),
              new DefaultBillboardPartRenderer(delegate, null, null, null),
              legended ? new DefaultLegendPartRenderer(delegate) : null);
    }

    // Construct with a topography texture source.
    public DefaultSheetRenderer(final TopoTextureSource source) {
        // Wraps the source in a new delegate and chains to the delegate-and-source constructor, so
        // every part is driven by the same source.
        this(new DefaultTopoTextureDelegate(source), source);
    }

    // Construct with a topography texture source and legend enabling.
    public DefaultSheetRenderer(final TopoTextureSource source,
                                final boolean legended) {
        // Chains the same way as the source-only constructor and forwards the legend flag.
        this(new DefaultTopoTextureDelegate(source), source, legended);
    }

    // Construct with texture colors and texture size.
    public DefaultSheetRenderer(final Color[] colors, final int size) {
        // The size reaches only the surface part; the adornment and billboard parts get just the
        // colors.
        super(new DefaultSheetSurfacePartRenderer(colors, size),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(colors),
              new DefaultBillboardPartRenderer(colors, null, null, null)
             );
    }

    // Construct with texture colors and legend enabling.
    public DefaultSheetRenderer(final Color[] colors,
                                final boolean legended) {
        super(new DefaultSheetSurfacePartRenderer(colors),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(colors),
              new DefaultBillboardPartRenderer(colors, null, null, null),
              legended ? new DefaultLegendPartRenderer(colors) : null);
    }

    /**
     * Same parts as the colors-and-size constructor, except that the surface is built without a
     * size and no legend part is passed.
     */
    public DefaultSheetRenderer(final Color[] colors) {
        super(new DefaultSheetSurfacePartRenderer(colors),
              new DefaultSheetGridPartRenderer(),
              new DefaultAdornmentPartRenderer(colors),
              new DefaultBillboardPartRenderer(colors, null, null, null)
             );
    }
}
