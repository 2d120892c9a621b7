/* Stand-in: a plain replacement for the unpublished mblock geometry factory; it makes one unit
   Box per solid cell. */
package com.simsilica.mblock.geom;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.CellData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Builds block geometry from cell arrays.  Cell type n (1-based) uses
 *  the n-th material of the map in its iteration order, which for
 *  MaterialRegistry is the order of the materials file.  Type 0 is empty;
 *  types past the end of the list are skipped.
 */
public class GeometryFactory {

    static Logger log = LoggerFactory.getLogger(GeometryFactory.class);

    private final boolean models;
    private final List<Material> materials;
    private final Box box = new Box(0.5f, 0.5f, 0.5f);

    /**
     *  The models flag is kept only for the callers; both kinds build the same boxes.
     */
    public GeometryFactory( boolean models, Map<String, Material> materials ) {
        this.models = models;
        this.materials = new ArrayList<>(materials.values());
    }

    /**
     *  Attaches one unit box per solid cell to parts, the box centred at
     *  (x + 0.5, y + 0.5, z + 0.5).  Light and the last flag are ignored.
     */
    public void generateBlocks( Node parts, CellArray cells, CellData light, boolean smooth ) {
        for( int y = 0; y < cells.getSizeY(); y++ ) {
            for( int z = 0; z < cells.getSizeZ(); z++ ) {
                for( int x = 0; x < cells.getSizeX(); x++ ) {
                    int type = cells.getCellType(x, y, z);
                    if( type <= 0 ) {
                        continue;
                    }
                    if( type > materials.size() ) {
                        log.warn("No material for cell type:" + type);
                        continue;
                    }
                    Geometry geom = new Geometry("cell:" + x + "," + y + "," + z, box);
                    Material mat = materials.get(type - 1);
                    geom.setMaterial(mat);
                    if( mat.getAdditionalRenderState().getBlendMode() != RenderState.BlendMode.Off ) {
                        geom.setQueueBucket(RenderQueue.Bucket.Transparent);
                    }
                    geom.setLocalTranslation(x + 0.5f, y + 0.5f, z + 0.5f);
                    parts.attachChild(geom);
                }
            }
        }
    }
}
