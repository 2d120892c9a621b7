package zenratia.client.ui;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.CellArray;
import com.simsilica.mblock.ConstantCellData;
import com.simsilica.mblock.LightUtils;
import com.simsilica.mblock.geom.GeomUtils;
import com.simsilica.mblock.io.BlocksFileFormat;

import zenratia.es.ContainerVolume;
import zenratia.es.ObjectVolume;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scene node for one item's block model, scaled and rotated to fit a grid of cellSize-unit slots,
 * with its origin at the upper left of that grid.
 */
public class ItemView extends Node  {

    static Logger log = LoggerFactory.getLogger( ItemView.class );

    private int cellSize = 5;

    private ContainerViewState parent;
    private Entity entity;
    private ItemType type;
    private Spatial model;     

    public ItemView( ContainerViewState parent, Entity entity ) {
        this.parent = parent;
        this.entity = entity; 
 
        EntityData ed = parent.getEntityData();
        EntityId id = entity.getId();
         
        ShapeInfo shape = ed.getComponent( id, ShapeInfo.class );
        String modelName = shape.getShapeName(ed);
        ObjectVolume outerVolume = ed.getComponent( id, ObjectVolume.class );
        ContainerVolume innerVolume = ed.getComponent( id, ContainerVolume.class );        
 
        if( innerVolume != null ) {
            // Items with a ContainerVolume use the model without its top. If the name has no
            // ".blocks", it loads unchanged.
            modelName = modelName.replace( ".blocks", "-notop.blocks" );
        }        
 
        CellArray cells;
        try {
            cells = BlocksFileFormat.loadCellArray(modelName);
        } catch( Exception e ) {
            throw new RuntimeException( "Error loading:" + modelName, e );
        }         
         
        // Figure the rotation based on the orientation of the
        // volume
        Quatd itemRotation = new Quatd();    
        Vec3d itemOffset = new Vec3d();
        double itemScale = 1;
        int xSlots = 1;
        int ySlots = 1;
        double areaScale = 1;
            
        // Sizes from here on are 100 times the volume size, the same units as cellSize. A 0.25
        // edge becomes 25, which is five cells.
        Vec3d size = outerVolume.getSize().mult( 100 );        
        log.info( "scaled size:" + size );
        
        double totalVolume = size.x * size.y * size.z;
        
        if( innerVolume != null ) {            
            
            // This only achieves one configuration
            itemRotation.fromAngles( FastMath.HALF_PI, 0, 0 );            
            
            // tip it up
            itemOffset.z -= outerVolume.getSize().y;
            
            double area = size.x * size.z;
                         
            // Because area is x*z, this is sqrt(size.y). For example, 20x10x30 gives volume 6000
            // and area 600, so areaScale is sqrt(10), about 3.16.
            areaScale = Math.sqrt(totalVolume / area);
            
            itemScale = shape.getScale() * areaScale * 100;
            
            double width = outerVolume.getSize().x * areaScale * 100;
            double height = outerVolume.getSize().z * areaScale * 100;
            
            // Containers floor to whole slots, never below one. A width of 12 gives 2 slots, and a
            // width of 4 still gives 1.
            xSlots = Math.max( 1, (int)Math.floor(width / cellSize) );
            ySlots = Math.max( 1, (int)Math.floor(height / cellSize) );            
                        
        } else {
            // Find the smallest two axes.  
            double width = 0;
            double height = 0;
            // The branches below treat axes[0] as the index of the smallest axis and axes[1] as
            // the next, with 0=x, 1=y, 2=z.
            int[] axes = parent.sortAxes(size);
            
            log.info( "size:" + size + "  axes:" + axes[0] + ", " + axes[1] + ", " + axes[2] );
            
            // Try to do as little rotation as possible.
            double area;
            if( axes[0] == 1 ) {
                // Y is smallest, then X and Z
                if( axes[1] == 0 ) {
                    area = size.x * size.y;
                    width = size.x;
                    height = size.y;
                } else {
                    log.info( "y,z rotate 90 around y" );
                    itemRotation.fromAngles( 0, FastMath.HALF_PI, 0 );
                    area = size.z * size.y;
                    width = size.z;
                    height = size.y;
                    
                    // Since we rotated 90 degrees around Y and Y has
                    // no X we have to compensate by moving in Z
                    itemOffset.z += outerVolume.getSize().x;
                    
                }     
                itemOffset.y -= outerVolume.getSize().y;     
                
            } else if( axes[0] == 2 ) {
                // Z is smallest,other two faces depend on rotation
                // The card should be facing up
                log.info( "z rotate 90 around x" );
                itemRotation.fromAngles( -FastMath.HALF_PI, FastMath.PI, 0 );
                if( axes[1] == 0 ) {
                    area = size.x * size.z;
                    width = size.x;
                    height = size.z;
                } else {
                    // Rotate around Y so that the smallest
                    // slice border is X
                    log.info( "z,y rotate 90 around y" );
                    // Pre-multiplying applies this Y turn after the X/Y turn set above.
                    itemRotation = new Quatd().fromAngles( 0, FastMath.HALF_PI, 0 ).mult( itemRotation );
                    area = size.z * size.y;
                    width = size.y;
                    height = size.z;
                }
            } else {
                // X is smallest, other two faces depend on rotation
                log.info( "x rotate 90 around z" );
                if( axes[1] == 1 ) {
                    area = size.x * size.y;
                    width = size.y;
                    height = size.x;
                } else {
                    // Rotate around Y so that the smallest
                    // border is Z
                    log.info( "x,z rotate 90 around y" );
                    // itemRotation is still identity here, so this is just the Y turn.
                    itemRotation = new Quatd().fromAngles( 0, FastMath.HALF_PI, 0 ).mult( itemRotation );
                    area = size.x * size.z;
                    width = size.z;
                    height = size.x;
                }
            }
            
            // The face area weighted by the shape's scale.
            double adjustedArea = area * Math.round(shape.getScale() * 100);
                     
            areaScale = Math.sqrt(totalVolume / adjustedArea);
        
            log.info( "totalVolume:" + totalVolume 
                        + "  area:" + area
                        + "  adjustedArea:" + adjustedArea 
                        + "  areaScale:" + areaScale );
            
            width *= areaScale;
            height *= areaScale;
            
            itemScale = shape.getScale() * areaScale * 100;
            
            // These use round rather than floor, so the scaled item can be larger or smaller than
            // its slots. The slotScale step below corrects for that.
            xSlots = Math.max( 1, (int)Math.round(width / cellSize) );
            ySlots = Math.max( 1, (int)Math.round(height / cellSize) );
                        
            log.info( "width:" + width 
                        + "  height:" + height 
                        + "  itemScale:" + itemScale 
                        + "  xSlots:" + xSlots 
                        + "  ySlots:" + ySlots );                    
            
            // Need to compensate for the slot rounding
            double adjustedWidth = xSlots * cellSize;
            double adjustedHeight = ySlots * cellSize;
            double xScale = adjustedWidth / width;
            double yScale = adjustedHeight / height;
            // Using the smaller ratio fits both directions and keeps the aspect ratio. A width of
            // 12 gets 2 slots (10 units), so the scale is 0.83. A width of 13 gets 3 slots (15
            // units), so the scale is 1.15.
            double slotScale = Math.min( xScale, yScale );
            itemScale *= slotScale;
            
            // Also want a small margin
            itemScale *= 0.9f;                        
        }
        
        type = new ItemType( xSlots, ySlots, itemScale, itemRotation, itemOffset );
         
        Node parts = new Node( "Parts:" + id );
         
        // All blocks are lit with constant direct sun instead of world light.
        parent.getGeomFactory().generateBlocks(parts, cells, new ConstantCellData(LightUtils.DIRECT_SUN), true);
        GeomUtils.carve(parts, 0.125f);        
        
        parts.setLocalScale( (float)itemScale );    
        parts.setLocalRotation( itemRotation.toQuaternion() );
        
        // The model bottoms out at zero.  But we want the origin to
        // be centered on the model instead.  We need to compute the
        // new center based on the item size.
        double w = xSlots * cellSize;
        double h = ySlots * cellSize;
        
        // This must come after the scale and rotation are set, so the box and its center reflect
        // them.
        BoundingBox bbox = (BoundingBox)parts.getWorldBound();
        Vector3f center = bbox.getCenter(); 
        
        // This moves the box center to the slot-grid center. With 2 slots across (w=10) and
        // center.x=3, the move is 2.
        double xOffset = (w * 0.5) - center.x;
        double yOffset = (h * 0.5) - center.y;
        
        // The z axis is a bit different.
        double zOffset = 0;
        if( innerVolume != null ) {
            // Containers have their top moved to z=0
            zOffset = -bbox.getMax(null).z;
        } else {        
            // Difference from world min to its z
            zOffset = -bbox.getMin(null).z;
        }
        // After this move, x and y are centered in the grid. z rests on 0, or for containers hangs
        // below it.
        parts.move((float)xOffset, (float)yOffset, (float)zOffset);
        
        // We want the origin to be at the upper left instead.
        parts.move(0, (float)-h, 0);
        
        Node node = new Node( "Object:" + id );
        node.attachChild(parts);
        
        // Save our volume id so drag and drop controls know what this
        // thing works with.
        node.setUserData( "oid", id.getId() ); 
 
        model = node;
         
        attachChild( model );
    } 
     
    public ItemType getItemType() {
        return type;
    } 
    
    public Vector2f getItemSize() {
        // The size is in the same units as the model. For example, 3x2 slots gives 15x10.
        return new Vector2f(type.getXSlots() * cellSize, type.getYSlots() * cellSize);
    }
  
    /**
     *  Runs a named action on this item's entity with the given
     *  parameters.
     */
    public void runAction( String actionName, Object... parms ) {
        parent.getGameSession()
              .runAction( entity.getId(), actionName, parms );    
    }
}
