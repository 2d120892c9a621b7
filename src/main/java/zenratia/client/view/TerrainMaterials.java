/*
 * Builds terrain materials as functions the terrain system can call per image or point type, with
 * each call making a fresh Material. terrainMaterial and farTerrainMaterial share one shape. Fluid
 * types get the translucent water color, alpha blending and the IsFluid flag, and every other type
 * gets the opaque ground color, computed normals and the repeating diffuse atlas. The far version
 * tints Ambient with the surface color instead of white. The tree billboard and point cloud
 * factories start from the library's MaterialFactories, and only the billboard result is recolored
 * here.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.Texture;
import com.simsilica.mworld.tile.TerrainImageType;
import com.simsilica.mworld.tile.pc.PointType;
import com.simsilica.mworld.view.MaterialFactories;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Constructs the materials for use in terrain geometry.
 */
public class TerrainMaterials {

    static Logger log = LoggerFactory.getLogger(TerrainMaterials.class);

    private static final ColorRGBA groundColor = new ColorRGBA(0.11764706f, 0.39215687f, 0.11764706f, 1);
    /**
     * Alpha 0.9 is what turns on alpha blending for fluid materials; ground's alpha of 1 leaves
     * them opaque.
     */
    private static final ColorRGBA waterColor = new ColorRGBA(0.09411765f, 0.33333334f, 0.8039216f, 0.9f);            
            
    /**
     * Read only by treeBillboardMaterial; when true, billboards get contrasting colors and fog is
     * turned off.
     */
    private static boolean debug = false;
    
    public static Function<TerrainImageType,Material> terrainMaterial( Application app ) {
        return (type)->{
            
            String matDef = "MatDefs/terrain/ZenratiaTerrain.j3md";
            
            ColorRGBA color = groundColor;
            // Only Fluid is special-cased; any other type is treated as ground.
            if( type == TerrainImageType.Fluid ) {
                color = waterColor;
            }
            Material mat = new Material( app.getAssetManager(), matDef );
            mat.setBoolean("UseMaterialColors", true);
            mat.setColor("Diffuse", color);
            // White ambient here, where farTerrainMaterial uses the surface color.
            mat.setColor("Ambient", ColorRGBA.White);
            
            if( color.a < 1 ) {
                // Translucent colors need alpha blending
                mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
            }
            
            
            if( type != TerrainImageType.Fluid ) {
                // The shader calculates the surface normals itself.
                mat.setBoolean("CalculateNormals", true);
                                                 
                // The false flag loads the atlas without flipping it vertically; the asset manager
                // is asked for it on every call.
                TextureKey key = new TextureKey("Textures/terrain-atlas-flattened.png", false);
                Texture atlas = app.getAssetManager().loadTexture(key);
                // Repeat wrap makes atlas coordinates past the 0..1 range tile instead of
                // clamping.
                atlas.setWrap(Texture.WrapMode.Repeat);
                mat.setTexture("DiffuseAtlas", atlas);                
            } else {
                mat.setBoolean("IsFluid", true);
            }
            
            return mat;
        };
    }

    public static Function<TerrainImageType,Material> farTerrainMaterial( Application app ) {
        return (type)->{
            
            ColorRGBA color = groundColor;
            if( type == TerrainImageType.Fluid ) {
                color = waterColor;
            }
            Material mat = new Material( app.getAssetManager(), "MatDefs/terrain/ZenratiaTerrain.j3md" );
            mat.setBoolean("UseMaterialColors", true);
            mat.setColor("Diffuse", color);
            // Unlike terrainMaterial, Ambient takes the surface color instead of white.
            mat.setColor("Ambient", color);
            
            if( type != TerrainImageType.Fluid ) {
                // The shader calculates the surface normals itself.
                mat.setBoolean("CalculateNormals", true);
                                                 
                TextureKey key = new TextureKey("Textures/terrain-atlas-flattened.png", false);
                Texture atlas = app.getAssetManager().loadTexture(key);
                atlas.setWrap(Texture.WrapMode.Repeat);
                mat.setTexture("DiffuseAtlas", atlas);                
            } else {
                mat.setBoolean("IsFluid", true);
            }
            
            // Same blending rule as terrainMaterial, so fluid materials blend and ground ones do
            // not.
            if( color.a < 1 ) {
                // Translucent colors need alpha blending
                mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
            }
                       
            return mat;
        };
    }

    public static Function<String,Material> treeBillboardMaterial( Application app ) {
        return (atlasName)->{
            
            // Asks MaterialFactories for a new factory on each call, applies it to the atlas name,
            // then overrides its colors below.
            Material mat = MaterialFactories.treeBillboardMaterial(app).apply(atlasName);

            if( debug ) {
                // Give it a contrasting material color
                mat.setColor("Diffuse", new ColorRGBA( 1, 0.1f, 0.1f, 1 ));
                mat.setColor("Ambient", new ColorRGBA( 0.1f, 0.1f, 1, 1 ));
                mat.setBoolean("UseFog", false);    
            } else {
                // Diffuse channels of 1.2 scale the lit color up rather than down, paired with a
                // dim grey ambient.
                mat.setColor("Diffuse", new ColorRGBA( 1.2f, 1.2f, 1.2f, 1 ));
                mat.setColor("Ambient", new ColorRGBA( 0.1f, 0.1f, 0.1f, 1 ));
            }
            
            return mat;
        };
    }

    public static Function<PointType,Material> pointCloudMaterial( Application app ) {
        return (type)->{
            
            // Pure pass-through: a new library factory is obtained for each type and its material
            // is returned unchanged.
            return MaterialFactories.pointCloudMaterial(app).apply(type);
        };
    }

}
