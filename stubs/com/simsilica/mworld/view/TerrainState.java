/* Stand-in: a plain replacement for the unpublished mworld terrain view; it draws one flat
   256 x 256 ground square at y = -1 under the camera. */
package com.simsilica.mworld.view;

import com.simsilica.lemur.core.VersionedReference;

/**
 *  Near terrain.
 */
public class TerrainState extends GroundState {

    public TerrainState() {
        super(256, -1, "nearTerrain");
    }

    public VersionedReference<Integer> getTriangleCount() {
        return createTriangleCountReference();
    }
}
