/*
 * Ties the player, the chunk world and its updater thread together for input and drawing each
 * frame. The constructor places the player, builds the world and starts a ChunkWorldUpdater thread
 * that generates chunks in the background. Each render runs the picking pass, clears it away, sets
 * sky and fog from the player's height, draws the crosshair and then the world. Input handlers
 * move or rotate the player or edit the picked block, and dispose saves all chunks and ends the
 * updater loop.
 */
package com.zalnoro.core;

import static org.lwjgl.opengl.GL11.*;

import com.zalnoro.util.Vector3;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class Environment {
    private Player player;
    private ChunkWorld world;
    private int dx, dy, dz;
    private FloatBuffer lightPosition;
    private ChunkWorldUpdater updater;
    private byte currentBlockType = 4;
    private Vector3 iPlayerPosition = new Vector3(0, 0, 0);
    
    public Environment() {
        player = new Player();
        player.getPosition().move(0f, 68f, 0f);
        player.getPosition().rx = 180;
        world = new ChunkWorld();
        
        updater = new ChunkWorldUpdater(world);
        Thread t = new Thread(updater);
        t.start();
        
        lightPosition = (FloatBuffer) BufferUtils.createFloatBuffer(4).put(new float[] {0, 0, 0, 1}).flip();
    }
    
    public void render() {
        glLoadIdentity();
        
        ActorPosition playerPosition = player.getPosition();
        
        // Set under the identity matrix, before the camera transform, so this positional light (w
        // = 1) stays at the eye.
        glLight(GL_LIGHT0, GL_POSITION, lightPosition);
        playerPosition.setupCamera(0f, 0.75f, 0f);
        glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // Picking draws color codes into the frame; the clear below removes them before the
        // visible scene is drawn.
        world.renderPickColors(playerPosition, 8, Display.getDisplayMode().getWidth(), Display.getDisplayMode().getHeight());
        
        // --- reset to normal world rendering ---
                
        // calculate environmental factors
        
        float darkness = playerPosition.y / 63f;
        // Height 63 and above gives full brightness; y = 31.5 gives 0.5 and a sky of (0.25, 0.375,
        // 0.5).
        if(darkness > 1) darkness = 1;
        
        glClearColor(0.5f * darkness, 0.75f * darkness, darkness, 1f);
        
        FloatBuffer FogColour = (FloatBuffer) BufferUtils.createFloatBuffer(4).put(new float[] {
                0.5f * darkness, 
                0.75f * darkness, 
                darkness, 
                1f
        }).flip();
        // Fog uses the sky color, so distant terrain fades into it.
        glFog(GL_FOG_COLOR, FogColour);
        FogColour = null;
        
        glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        
        // --- UI ---
        
        glPushMatrix();
        glLoadIdentity();
        player.renderCrossHair();
        glPopMatrix();
        
        glColor3f(1f, 1f, 1f);
        
        // --- World rendering ---
        
        world.render(player.getPosition());
    }
    
    public void handleMouse(int dx, int dy) {
        // Mouse deltas are divided by 8 to set the sensitivity, with x inverted.
        player.getPosition().rotate(-(float)dx / 8f, (float)dy / 8f);
        player.getPosition().correctRotation();
    }
    
    public void handleMove(float dx, float dy) {
        player.getPosition().move(dx * player.getSpeed(), 0, dy * player.getSpeed());
    }
    
    /**
     * Stores the held direction; updatePlayer applies it each step.
     */
    public void handleKey(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
    
    public void updatePlayer(float timestep) {
        float speed = player.getSpeed();
        // Scaling by speed and timestep keeps the distance covered per second independent of frame
        // length.
        player.getPosition().move(dx * speed * timestep, dy * speed * timestep, dz * speed * timestep);
    }

    public Player getPlayer() {
        return player;
    }

    public void toggleBuffered() {
        // Toggles the built state of the center chunk.
        Chunk chunk = world.chunkForPosition(null);
        if(chunk == null) return;
        if(chunk.buffered) {
            chunk.unbuild();
        } else {
            chunk.build();
        }
    }
    
    public void handleMouseClick(int button) {
        // Button 0 removes the hovered block; button 1 places currentBlockType against its hovered
        // face.
        if(button == 0) {
            world.removeCurrentBlock();
        } else if(button == 1) {
            world.addBlockNextToCurrent(currentBlockType);
        }
    }

    public void setCurrentBlockType(int type) {
        this.currentBlockType = (byte)type;
    }
    
    public void dispose() {
        world.saveWorld();
        // The updater's outer loop ends once its current round of work finishes.
        updater.running = false;
    }
    
    public void resetPlayer() {
        player.getPosition().set(0, 68, 0);
        // Only x and z matter for the ground scan; the player then stands three blocks above the
        // ground.
        int y = world.getGroundLevel(player.getPosition());
        player.getPosition().set(0, y + 3, 0);
    }
    
    public void resetChunk() {
        world.resetChunk();
    }
    
}
