/*
 * Assembles a DefaultRenderer for ribbon plots from four part renderers: a ribbon surface, a
 * ribbon grid, an adornment and a billboard part. The constructors differ only in where topography
 * colours come from: a texture delegate and source, a delegate alone, a source wrapped in a new
 * delegate, or a colour array. Each one builds the grid from the surface class's static cell
 * vertex count and stride, so the grid's indices and normal pointers match the surface's vertex
 * layout.
 */
package heed.plot3d;

import java.awt.Color;

public class DefaultRibbonRenderer extends DefaultRenderer {
    //----------------------------------------------------
    // Constructors
    //----------------------------------------------------
    public DefaultRibbonRenderer(
            TopoTextureDelegate topoTextureDelegate,
            TopoTextureSource   topoTextureSource) {
        // The surface gets the delegate while the adornment and billboard parts get the source;
        // the billboard's other three arguments are passed as null.
        super(
            new DefaultRibbonSurfacePartRenderer(
                topoTextureDelegate
            ),
            new DefaultRibbonGridPartRenderer(
                DefaultRibbonSurfacePartRenderer.cellVertexCount(),
                DefaultRibbonSurfacePartRenderer.cellVertexStride()
            ),
            new DefaultAdornmentPartRenderer(
                topoTextureSource
            ),
            new DefaultBillboardPartRenderer(
                topoTextureSource,
                null,
                null,
                null
            )
        );
    }

    public DefaultRibbonRenderer( DefaultTopoTextureDelegate topoTextureDelegate ) {
        // The same delegate object serves the surface, adornment and billboard parts.
        super(
            new DefaultRibbonSurfacePartRenderer( topoTextureDelegate ),
            new DefaultRibbonGridPartRenderer(
                DefaultRibbonSurfacePartRenderer.cellVertexCount(),
                DefaultRibbonSurfacePartRenderer.cellVertexStride()
            ),
            new DefaultAdornmentPartRenderer( topoTextureDelegate ),
            new DefaultBillboardPartRenderer( topoTextureDelegate, null, null, null )
        );
    }

    public DefaultRibbonRenderer( TopoTextureSource topoTextureSource ) {
        // Wraps the source in a new delegate and passes the source along too, reusing the
        // two-argument constructor.
        this( new DefaultTopoTextureDelegate( topoTextureSource ), topoTextureSource );
    }

    /**
     * preferredTextureWidth goes only to the surface renderer. The other parts get topoColors alone.
     */
    public DefaultRibbonRenderer(
            Color[] topoColors,
            int     preferredTextureWidth) {
        super(
            new DefaultRibbonSurfacePartRenderer(
                topoColors,
                preferredTextureWidth
            ),
            new DefaultRibbonGridPartRenderer(
                DefaultRibbonSurfacePartRenderer.cellVertexCount(),
                DefaultRibbonSurfacePartRenderer.cellVertexStride()
            ),
            new DefaultAdornmentPartRenderer(
                topoColors
            ),
            new DefaultBillboardPartRenderer(
                topoColors,
                null,
                null,
                null
            )
        );
    }

    public DefaultRibbonRenderer( Color[] topoColors ) {
        // Builds the same four parts as the constructor above, except that the surface renderer is
        // given only the colours.
        super(
            new DefaultRibbonSurfacePartRenderer(
                topoColors
            ),
            new DefaultRibbonGridPartRenderer(
                DefaultRibbonSurfacePartRenderer.cellVertexCount(),
                DefaultRibbonSurfacePartRenderer.cellVertexStride()
            ),
            new DefaultAdornmentPartRenderer(
                topoColors
            ),
            new DefaultBillboardPartRenderer(
                topoColors,
                null,
                null,
                null
            )
        );
    }
}
