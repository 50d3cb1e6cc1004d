/*
 * Assembles a solid ribbon plot renderer by handing DefaultRenderer four part renderers: a solid
 * ribbon surface, a ribbon grid, adornments and billboards, all fed from one texture source or
 * colour table.
 */
package heed.plot3d;

import java.awt.Color;

public class DefaultSolidRibbonRenderer extends DefaultRenderer {

    public DefaultSolidRibbonRenderer(TopoTextureDelegate tDelegate, TopoTextureSource source) {
        // The grid part takes its per-cell vertex count and stride from
        // DefaultSolidRibbonSurfacePartRenderer, so both read the same vertex layout figures.
        super(new DefaultSolidRibbonSurfacePartRenderer(tDelegate, source), new DefaultRibbonGridPartRenderer(DefaultSolidRibbonSurfacePartRenderer.cellVertexCount(), DefaultSolidRibbonSurfacePartRenderer.cellVertexStride()), new DefaultAdornmentPartRenderer(source), new DefaultBillboardPartRenderer(source, null, null, null));
    }

    public DefaultSolidRibbonRenderer(DefaultTopoTextureDelegate tDelegate) {
        // The one delegate also serves as the texture source for the surface, adornment and
        // billboard parts.
        super(new DefaultSolidRibbonSurfacePartRenderer(tDelegate, tDelegate), new DefaultRibbonGridPartRenderer(DefaultSolidRibbonSurfacePartRenderer.cellVertexCount(), DefaultSolidRibbonSurfacePartRenderer.cellVertexStride()), new DefaultAdornmentPartRenderer(tDelegate), new DefaultBillboardPartRenderer(tDelegate, null, null, null));
    }

    public DefaultSolidRibbonRenderer(TopoTextureSource source) {
        // Wraps the source in a new DefaultTopoTextureDelegate and passes both on.
        this(new DefaultTopoTextureDelegate(source), source);
    }

    public DefaultSolidRibbonRenderer(Color[] topoTextureColors, int preferredTextureWidth) {
        super(new DefaultSolidRibbonSurfacePartRenderer(topoTextureColors, preferredTextureWidth), new DefaultRibbonGridPartRenderer(DefaultSolidRibbonSurfacePartRenderer.cellVertexCount(), DefaultSolidRibbonSurfacePartRenderer.cellVertexStride()), new DefaultAdornmentPartRenderer(topoTextureColors),
        new DefaultBillboardPartRenderer(topoTextureColors, null, null, null));
    }

    public DefaultSolidRibbonRenderer(Color[] topoTextureColors) {
        super(new DefaultSolidRibbonSurfacePartRenderer(topoTextureColors), new DefaultRibbonGridPartRenderer(DefaultSolidRibbonSurfacePartRenderer.cellVertexCount(), DefaultSolidRibbonSurfacePartRenderer.cellVertexStride()), new DefaultAdornmentPartRenderer(topoTextureColors),
        new DefaultBillboardPartRenderer(topoTextureColors, null, null, null));
    }
}
