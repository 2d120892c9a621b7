package zenratia.client.ui;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  How an item lies in a container: the slots it covers and the
 *  scale, rotation and offset of its model.
 */
public class ItemType {

    /**
     * Width and height in container slots. Scale, rotation and offset place the model and are only
     * read back through toString() here.
     */
    private int xSlots;
    private int ySlots;
    private double scale;
    private Quatd rotation;
    private Vec3d offset;

    /**
     * Rotation and offset are kept by reference, so later changes to the passed objects show up
     * here.
     */
    public ItemType( int xSlots, int ySlots, double scale, Quatd rotation, Vec3d offset ) {
        this.xSlots = xSlots;
        this.ySlots = ySlots;
        this.scale = scale;
        this.rotation = rotation;
        this.offset = offset;
    }

    public int getXSlots() {
        return xSlots;
    }

    public int getYSlots() {
        return ySlots;
    }

    @Override
    public String toString() {
        return "ItemType[slots=" + xSlots + "x" + ySlots + ", scale=" + scale
                + ", rotation=" + rotation + ", offset=" + offset + "]";
    }
}
