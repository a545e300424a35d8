/*
 * Runs the shared moment-picture test on the fabric loader.
 */
package com.solreno.worldledger.client;

class FabricMomentsTest extends Moments {
    @Override String loader() { return "fabric"; }
}
