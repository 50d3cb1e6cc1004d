/*
 * Lets a renderer be given a TopoTextureDelegate and TopoTextureSource together.
 */
package heed.plot3d;

public interface TopoRenderer {

    void setTopoTextureDelegateAndSource( final TopoTextureDelegate delegate, final TopoTextureSource source );

}
