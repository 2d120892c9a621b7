/*
 * Stand-in: the client service of the unpublished world library.  It serves
 * the World to the client's states; the stand-in world carries no data.
 */
package com.simsilica.mworld.net.client;

import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.simsilica.mworld.World;

public class WorldClientService extends AbstractClientService implements World {

    public WorldClientService() {
    }

    @Override
    protected void onInitialize( ClientServiceManager s ) {
    }
}
