/*
 * Runs the shared moment-picture test on the neoforge loader.
 */
package com.solreno.worldledger.client;

class NeoForgeMomentsTest extends Moments {
    @Override String loader() { return "neoforge"; }
}
