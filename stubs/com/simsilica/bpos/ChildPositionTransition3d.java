/* Stand-in: a plain replacement for the unpublished bpos child position transition; a position
   and rotation moving between two times. */
package com.simsilica.bpos;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.trans.Transition;

/**
 *  Position and rotation going from start to end between startTime and
 *  endTime.
 */
public class ChildPositionTransition3d implements Transition<ChildPositionTransition3d> {

    long startTime;
    long endTime;
    Vec3d startPos;
    Vec3d endPos;
    Quatd startRot;
    Quatd endRot;

    /**
     *  For serialization.
     */
    public ChildPositionTransition3d() {
    }

    public ChildPositionTransition3d( long startTime, Vec3d startPos, Quatd startRot,
                                      long endTime, Vec3d endPos, Quatd endRot ) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startPos = startPos;
        this.endPos = endPos;
        this.startRot = startRot;
        this.endRot = endRot;
    }

    @Override
    public void setPreviousTransition( ChildPositionTransition3d previous ) {
    }

    @Override
    public boolean containsTime( long time ) {
        return time >= startTime && time <= endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     *  The live start vector, not a copy.
     */
    public Vec3d getStartPosition() {
        return startPos;
    }

    public Vec3d getEndPosition() {
        return endPos;
    }

    protected double getPart( long time, boolean clamp ) {
        if( endTime == startTime ) {
            return 1;
        }
        double part = (time - startTime) / (double)(endTime - startTime);
        if( clamp ) {
            part = Math.max(0, Math.min(1, part));
        }
        return part;
    }

    public Vec3d getPosition( long time, boolean clamp ) {
        return new Vec3d().interpolateLocal(startPos, endPos, getPart(time, clamp));
    }

    public Quatd getRotation( long time, boolean clamp ) {
        return new Quatd().slerpLocal(startRot, endRot, getPart(time, clamp));
    }

    @Override
    public String toString() {
        return "ChildPositionTransition3d[" + startTime + " -> " + endTime
                + ", " + startPos + " -> " + endPos + ", " + startRot + " -> " + endRot + "]";
    }
}
