/*
 * Background loop that calls world.work() until the queue is empty, sleeping 10 ms per chunk and
 * 20 ms between checks, until running turns false.
 */
package com.zalnoro.core;

public class ChunkWorldUpdater implements Runnable {
    private ChunkWorld world;
    public volatile boolean running = true;
    
    public ChunkWorldUpdater(ChunkWorld world) {
        this.world = world;
    }
    
    @Override
    public void run() {
        try {
            while(running) {
                Thread.sleep(20);
                while(world.work()) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
