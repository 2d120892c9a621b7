/* Stand-in: a plain replacement for the unpublished mworld far terrain view; it draws one flat
   1024 x 1024 ground square at y = -2 under the camera and offers blank map textures. */
package com.simsilica.mworld.view;

import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.texture.image.ColorSpace;
import com.jme3.util.BufferUtils;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedReference;

import java.nio.ByteBuffer;

/**
 *  Far terrain: a larger and lower ground than the near terrain, with map
 *  textures for the map view.
 */
public class FarTerrainState extends GroundState {

    private final VersionedHolder<Integer> fluidTriangleCount = new VersionedHolder<>(0);
    private final Texture2D farTerrainTexture = solidTexture(30, 100, 30, 255);
    private final Texture2D farFluidTexture = solidTexture(24, 85, 205, 0);

    public FarTerrainState() {
        super(1024, -2, "farTerrain");
    }

    public VersionedReference<Integer> getTerrainTriangleCount() {
        return createTriangleCountReference();
    }

    /**
     *  Always 0: no fluid is drawn.
     */
    public VersionedReference<Integer> getFluidTriangleCount() {
        return fluidTriangleCount.createReference();
    }

    /**
     *  A blank 16x16 ground-green map texture.
     */
    public Texture getFarTerrainTexture() {
        return farTerrainTexture;
    }

    /**
     *  A blank 16x16 fully transparent fluid map texture.
     */
    public Texture getFarFluidTexture() {
        return farFluidTexture;
    }

    private static Texture2D solidTexture( int r, int g, int b, int a ) {
        int size = 16;
        ByteBuffer data = BufferUtils.createByteBuffer(size * size * 4);
        for( int i = 0; i < size * size; i++ ) {
            data.put((byte)r).put((byte)g).put((byte)b).put((byte)a);
        }
        data.flip();
        Image image = new Image(Image.Format.RGBA8, size, size, data, ColorSpace.Linear);
        return new Texture2D(image);
    }
}
