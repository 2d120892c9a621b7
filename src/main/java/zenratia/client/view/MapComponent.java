/*
 * Draws a square, textured quad as a Lemur GUI component, using the Map.j3md material fed with a
 * terrain texture, a fluid texture, a texture offset and a tinted color. The quad and its material
 * are built lazily on the first reshape. That reshape sizes the square to the height of the given
 * area and consumes that much of it; later reshapes only resize the mesh. Setters store their
 * values in fields and push them to the material only once it exists. createMaterial replays every
 * stored value when it is built, so setters may be called before or after layout.
 */
package zenratia.client.view;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.lemur.component.AbstractGuiComponent;
import com.simsilica.lemur.component.ColoredComponent;
import com.simsilica.lemur.core.GuiControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Displays a textured quad in 2D inside a rectangle.
 *  The rectangle size determines the size of the rendered map.
 */
public class MapComponent extends AbstractGuiComponent implements ColoredComponent {

    static Logger log = LoggerFactory.getLogger(MapComponent.class);

    private AssetManager assets;
    private Texture mapTexture;
    private Texture fluidTexture;
    /**
     * Handed to the material by setVector2 at creation; setTextureOffset writes into this same
     * instance instead of replacing it, and getTextureOffset returns it live.
     */
    private Vector2f textureOffset = new Vector2f();
    
    /**
     * Null until the first reshape, so attach and detach skip it until then.
     */
    private Geometry geometry;
    private Material material;    
    private ColorRGBA color;
    private float alpha = 1;
           
    public MapComponent( AssetManager assets, Texture map, Texture fluid ) {
        this.assets = assets;
        this.mapTexture = map;
        this.fluidTexture = fluid;
    }
        
    @Override       
    public void attach( GuiControl parent ) {
        super.attach(parent);
        if( geometry != null ) {
            getNode().attachChild(geometry);
        }
    }
    
    @Override       
    public void detach( GuiControl parent ) {
         // Removed before the parent's detach runs, mirroring attach, which adds it only after
         // super.attach.
         if( geometry != null ) { 
            getNode().detachChild(geometry);
        }
        super.detach(parent);
    }
    
    @Override
    public void setColor( ColorRGBA c ) {
        this.color = c;
        resetColor();
    }

    protected void resetColor() {
        if( material == null ) {
            // Until the geometry is first shaped the material does not exist; createMaterial
            // applies the stored values then.
            return;
        }
        // Opaque alpha passes the stored color through as is; a null color stands for white.
        if( alpha >= 1 ) {
            material.setColor("Color", color != null ? color : ColorRGBA.White);
        } else {
            // Works on a copy so neither the stored color nor the shared White constant has its
            // alpha changed; a color alpha of 0.8 with a component alpha of 0.5 gives 0.4.
            ColorRGBA temp = color != null ? color.clone() : ColorRGBA.White.clone();
            temp.a *= alpha;
            material.setColor("Color", temp);
        }        
    }
    
    @Override
    public ColorRGBA getColor() {
        return color;
    }

    @Override 
    public void setAlpha( float f ) {
        // Skips the material update when the alpha is unchanged.
        if( alpha == f ) {
            return;
        }
        alpha = f;
        resetColor();
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    public void setMapTexture( Texture t ) {
        // Same-instance check only; with no material yet the texture is just stored for
        // createMaterial to apply.
        if( this.mapTexture == t ) {
            return;
        }
        this.mapTexture = t;
        if( material != null ) {
            material.setTexture("TerrainMap", mapTexture);
        }
    }
    
    public Texture getMapTexture() {
        return mapTexture;
    }

    public void setFluidTexture( Texture t ) {
        if( this.fluidTexture == t ) {
            return;
        }
        this.fluidTexture = t;
        if( material != null ) {
            material.setTexture("FluidMap", fluidTexture);
        }
    }
    
    public Texture getFluidTexture() {
        return fluidTexture;
    }

    public void setTextureOffset( double x, double y ) {
        // Doubles are narrowed to float; nothing here touches the material.
        this.textureOffset.set((float)x, (float)y);
    }

    public Vector2f getTextureOffset() {
        return textureOffset;
    }

    @Override
    public void calculatePreferredSize( Vector3f size ) {
        // Don't do anything.  The preferred size is whatever the
        // background is set at
    }
        
    @Override
    public void reshape( Vector3f pos, Vector3f size ) {

        // Scale to a square
        refreshBackground(size.y);
        // The quad grows up from its origin while GUI layout grows down, so it is moved down by
        // the height to fill the area from its top edge.
        geometry.setLocalTranslation( pos.x, pos.y-size.y, pos.z );                                

        // Consumes a square as wide as the height: a 600 by 512 area leaves 88 by 0 for whatever
        // follows.
        size.x -= size.y;
        size.y -= size.y;
    }

    protected void createMaterial() {
        material = new Material(assets, "MatDefs/Map.j3md");
        if( mapTexture != null ) {
            material.setTexture("TerrainMap", mapTexture);
        }
        if( fluidTexture != null ) {
            material.setTexture("FluidMap", fluidTexture);
        }
        material.setVector2("TextureOffset", textureOffset);
        // Alpha blending lets the reduced alpha from resetColor show the map through.
        material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        material.setFloat("AlphaDiscardThreshold", 0.1f);
        resetColor();
    }
            

    protected void refreshBackground( float size ) {

        log.info("refreshBackground(" + size + ")");
        if( geometry == null ) {
            // Both sides equal the height passed in by reshape, so the map is always square.
            Quad q = new Quad(size, size);

            // Need to tweak the coords a bit because we're showing
            // just one part of the texture map
            float d = 1 / 16f;  // one sixteenth

            // Chop a bit off either side to resolve the borders
            float border = d * 0.5f;

            // Quad corners run bottom-left, bottom-right, top-right, top-left, so with d = 0.0625
            // and border = 0.03125 the map samples u from 0.09375 to 0.96875 and v from 0.03125 to
            // 0.90625, dropping an extra sixteenth on the left and top.
            q.setBuffer(VertexBuffer.Type.TexCoord, 2, new float[] {
                d+border, border,
                1-border, border,
                1-border, 1-d-border,
                d+border, 1-d-border
            });

            geometry = new Geometry("map", q);
            if( material == null ) {
                createMaterial();
            }
            geometry.setMaterial(material);
            getNode().attachChild(geometry);
        } else {
            // Just update the quad size
            Quad q = (Quad)geometry.getMesh();
            // Rebuilds the mesh only when the size changed; clearing collision data keeps picking
            // in line with the new bounds.
            if( size != q.getWidth() || size != q.getHeight() ) {
                q.updateGeometry(size, size);
                q.clearCollisionData();
            }
        }        
    }

}
