/* Stand-in: a plain replacement for the unpublished mphys shape info component; a shape name id
   and a scale. */
package com.simsilica.ext.mphys;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 *  Names the shape (model) of an entity through the entity data's
 *  string index, plus the scale to draw it at.
 */
public class ShapeInfo implements EntityComponent {

    private int shapeId;
    private double scale;

    /**
     *  For serialization.
     */
    public ShapeInfo() {
    }

    public ShapeInfo( int shapeId, double scale ) {
        this.shapeId = shapeId;
        this.scale = scale;
    }

    public static ShapeInfo create( String shapeName, double scale, EntityData ed ) {
        return new ShapeInfo(ed.getStrings().getStringId(shapeName, true), scale);
    }

    public String getShapeName( EntityData ed ) {
        return ed.getStrings().getString(shapeId);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return "ShapeInfo[shapeId=" + shapeId + ", scale=" + scale + "]";
    }
}
