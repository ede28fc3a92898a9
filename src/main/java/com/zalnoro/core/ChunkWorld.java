/*
 * Keeps a SIZE×SIZE grid of chunks centered on the camera's chunk and serves block reads and
 * writes by routing each position to the chunk that holds it. On the render thread, render() turns
 * the camera position into chunk coordinates for the grid center. When those coordinates change,
 * updateChunks() moves each loaded chunk to the slot matching its offset, writes out and disposes
 * chunks that fell off the grid, and queues fresh chunks for the empty slots, nearest first. An
 * updater thread drains that queue through work(), which places, generates and builds each chunk
 * and marks its grid neighbors for rebuild; both threads share chunks and chunkQueue under the
 * lock on this. Picking draws blocks and then faces as color codes and reads back the center pixel
 * to find the hovered block and face, which the block editing methods then use.
 */
package com.zalnoro.core;

import static org.lwjgl.opengl.GL11.*;

import com.zalnoro.util.Cube;
import com.zalnoro.util.IVector3f;
import com.zalnoro.util.Model;
import com.zalnoro.util.Vector3;
import com.zalnoro.util.WireCube;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class ChunkWorld implements WorldDataSource {
    // POSITION
    private Vector3 positionPointer = new Vector3(0, 0, 0);
    /**
     * Null until the first updateWorld call, which treats that as a change and copies position
     * into it.
     */
    private Vector3 previousPosition = null; // detected changes
    
    // CAMERA-RELATIVE POSITION VECTOR
    private static final Vector3 ZERO = new Vector3(0, 0, 0);
    /**
     * Chunk coordinates of the camera's chunk, set by render() each frame; the grid's center slot,
     * index 40, maps to exactly this chunk.
     */
    private Vector3 position = new Vector3(0, 0, 0);
    
    // CHUNK DISTRIBUTION
    public static final int SIZE = 9;
    public static final int CHUNKS = SIZE * SIZE;
    /**
     * Grid indices ordered from the center outward, ring by ring, filled once by the static block
     * below; SPIRAL[0] is 40, the center.
     */
    public static int[] SPIRAL = new int[CHUNKS];
    /**
     * Row-major grid, index = column + row * SIZE, where column and row are chunk offsets from
     * position shifted by SIZE/2; null slots hold no chunk yet.
     */
    public Chunk[] chunks = new Chunk[CHUNKS];
    /**
     * Scratch copy of chunks while updateChunks moves them to their new slots.
     */
    public Chunk[] temp_chunks = new Chunk[CHUNKS]; // for updateChunks()
    
    // FOR PICKING
    private Model cube = null; // singular cube model
    /**
     * Receives one RGBA pixel from glReadPixels as four floats in a 16-byte direct buffer in
     * native byte order.
     */
    FloatBuffer result = ByteBuffer.allocateDirect(4*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * True only when the last picking pass found a block in range; guards the highlight,
     * removeCurrentBlock and addBlockNextToCurrent.
     */
    private boolean validHover = false;
    private Vector3 hovered = new Vector3(0, 0, 0);
    private Model[] faces; // 6 faces for determining which face one is on
    private Model[] wireFaces; // 6 faces for highlighting the selected block
    /**
     * Index 0..5 of the hovered face, decoded in renderPickColors and turned into a direction by
     * faceIndexToVector.
     */
    private int currentFace;
    
    private Chunk[] updateList = new Chunk[CHUNKS];

    // CAMERA
    private ActorPosition camera = null;

    // CHUNK GENERATION & SAVING
    private static ChunkStorage storage = new ChunkStorage("world/");
    private boolean continueGeneration = true; // used to abandon an incomplete
                                               // generation task
    public Queue<Chunk> chunkQueue = new LinkedList<Chunk>();

    // // // // // // // // // // // // // // // // // // // // // // // // // /

    public ChunkWorld() {
        // instantiate and initialize chunks

        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = null;
        }

        glFogf(GL11.GL_FOG_START, 45); // offset start
        glFogf(GL11.GL_FOG_END, 54); // offset end

        // pick cube
        cube = new Model(GL11.GL_QUADS);
        Cube.construct(cube);
        cube.finish();

        // axis faces
        faces = new Model[6];
        // One solid model per face direction, each built from the vector faceIndexToVector gives
        // for that index, so faces[i] lines up with currentFace i.
        for (int i = 0; i < 6; i++) {
            faces[i] = new Model(GL11.GL_QUADS);
            Vector3 faceVector = faceIndexToVector(i);
            Cube.constructAxis(faces[i], faceVector).finish();
        }

        // wire faces
        wireFaces = new Model[6];
        // Line outlines for each face, drawn over the hovered block's current face in render().
        for (int i = 0; i < 6; i++) {
            wireFaces[i] = new Model(GL11.GL_LINES);
            Vector3 faceVector = faceIndexToVector(i);
            WireCube.constructAxis(wireFaces[i], faceVector).finish();
        }
    }

    /**
     * Writes every loaded chunk to storage; the lock keeps the updater thread from swapping grid
     * slots during the save.
     */
    public synchronized void saveWorld() {
        for (int i = 0; i < CHUNKS; i++) {
            if (chunks[i] != null) {
                storage.write(chunks[i]);
            }
        }
    }

    // // POSITION HELPERS // // // // // // // // // // // // // // // // //

    private void fetchChunkCoordinates(int i, Vector3 out) {
        // Grid index to chunk coordinates: column and row are shifted by SIZE/2 so the center maps
        // onto position; index 0 gives position + (-4, -4) and index 40 gives position itself.
        // Only x and z are written.
        int cx = (i % SIZE) - (SIZE / 2);
        int cz = (i / SIZE) - (SIZE / 2);
        out.x = cx + position.x;
        out.z = cz + position.z;
    }

    private static void fetchChunkCoordinates(ActorPosition camera, Vector3 out) {
        // Floor first, so a fractional negative coordinate such as -0.3 becomes block -1 rather
        // than 0.
        int ix = (int) Math.floor(camera.x);
        int iz = (int) Math.floor(camera.z);
        // Floor division by the chunk bound B, since Java's / truncates toward zero: negatives use
        // ((ix + 1) / B) - 1. Taking B as 16 for the example, -1 gives 0 - 1 = -1, -16 gives -1
        // and -17 gives -2.
        int x = ix >= 0 ? ix / Chunk.BOUNDS.x : ((ix + 1) / Chunk.BOUNDS.x) -1;
        int z = iz >= 0 ? iz / Chunk.BOUNDS.z : ((iz + 1) / Chunk.BOUNDS.z) -1;
        
        out.x = x;
        out.z = z;
    }
    
    private static void fetchChunkCoordinates(Vector3 pos, Vector3 out) {
        // Same floor division as the camera overload, applied to integer block coordinates.
        int ix = pos.x;
        int iz = pos.z;
        int x = ix >= 0 ? ix / Chunk.BOUNDS.x : ((ix + 1) / Chunk.BOUNDS.x) -1;
        int z = iz >= 0 ? iz / Chunk.BOUNDS.z : ((iz + 1) / Chunk.BOUNDS.z) -1;
        
        out.x = x;
        out.z = z;
    }

    private int fetchChunkOffset(Vector3 cpos) {
        int x = position.x;
        int z = position.z;
        // Inverse of the index-to-coordinate mapping; a chunk one step in +x from position gives x
        // = 5, z = 4 and index 41.
        x = (cpos.x - x) + (SIZE / 2 );
        z = (cpos.z - z) + (SIZE / 2);

        // A chunk outside the SIZE×SIZE window has no slot; callers treat -1 as out of the grid.
        if (x < 0 || x >= SIZE || z < 0 || z >= SIZE) {
            return -1;
        }
        return (x + (z * SIZE));
    }
    
    static {
        // fill SPIRAL with chunk offsets, walking outwards from the center
        int t = 0;
        // o is the current ring radius, (dx, dz) the step direction, and t the swap space for
        // turning.
        int o = 1;
        int x = 0;
        int z = 0;
        int dx = 0;
        int dz = 0;
        
        for(int i = 0; i < CHUNKS; i++) {
            // Record the current cell before stepping; the first entry is the center (0, 0), index
            // 40.
            SPIRAL[i] = (x + SIZE / 2) + ((z + SIZE / 2) * SIZE);
            // (-o, -o+1) is the last cell of ring o, just below its starting corner, so jump to
            // the top-left corner of ring o+1 and head +x; ring 1 ends at (-1, 0) and ring 2
            // starts at (-2, -2).
            if(x == -o && z == -o + 1) {
                o += 1;
                x = -o;
                z = -o;
                dx = 1;
                dz = 0;
            } else {
                // Leaving the center: start ring 1 at its corner (-1, -1).
                if(x == 0 && z == 0) {
                    x = -1;
                    z = -1;
                    dx = 1;
                    dz = 0;
                } else {
                    x += dx;
                    z += dz;
                }
                // A step past the ring's edge is undone, the direction turns a quarter, (dx, dz) →
                // (-dz, dx), and the step is retried. Ring 1 thus runs (-1,-1) (0,-1) (1,-1),
                // turns to (1,0) (1,1), then to (0,1) (-1,1), then to (-1,0). Ring o has 8·o
                // cells, so 1 + 8 + 16 + 24 + 32 steps fill all 81 entries, each index once.
                if(Math.max(Math.abs(x), Math.abs(z)) > o) {
                    x -= dx;
                    z -= dz;
                    t = dx;
                    dx = -dz;
                    dz = t;
                    x += dx;
                    z += dz;
                }
            }
        }        
    }

    // // QUERIES // // // // // // // // // // // // // // // // // // // //

    public Chunk chunkForPosition(WorldDataSource exclude) {
        Chunk chunk = null;
        // Always the center slot, i.e. the chunk the camera is in.
        int i = CHUNKS / 2;

        if (i >= 0 && i < CHUNKS) {
            chunk = chunks[i];
            // An excluded chunk yields null, as if it were not loaded.
            if (chunk == exclude) {
                chunk = null;
            }
            return chunk;
        }
        return null;
    }

    public Chunk chunkForPosition(Vector3 pos, WorldDataSource exclude) {
        Chunk chunk = null;
        // A local, because the updater thread and the render thread both call this method.
        Vector3 coordinates = new Vector3(0, 0, 0);
        // Block position to chunk coordinates to grid index; the index is -1 when the chunk lies
        // outside the grid.
        fetchChunkCoordinates(pos, coordinates);
        int i = fetchChunkOffset(coordinates);
        
        if (i >= 0 && i < CHUNKS) {
            chunk = chunks[i];
            // Returning null for the sender's own chunk makes the data source methods below use
            // their fallback instead of calling back into that chunk.
            if (chunk == exclude) {
                chunk = null;
            }
            return chunk;
        }
        return null;
    }

    // // RENDERING // // // // // // // // // // // // // // // // // // //

    public void render(ActorPosition camera) {
        // position is recomputed from the camera every frame; updateWorld then rearranges the grid
        // only if it changed.
        fetchChunkCoordinates(camera, position);
        this.camera = camera;
        
        updateWorld();        

        // opaque layers
        for (int i = 0; i < chunks.length; i++) {
            // All opaque layers are drawn before any transparent layer, so transparent faces go on
            // top of finished opaque geometry.
            if (chunks[i] != null) {
                chunks[i].build();
                chunks[i].render(camera, false);
            }
        }

        // transparent layers
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] != null) {
                chunks[i].build();
                chunks[i].render(camera, true);
            }
        }

        if (validHover) {
            glColor3f(0.3f, 0.3f, 0.3f);
            glPushMatrix();
            glTranslatef(hovered.x, hovered.y, hovered.z);

            // dark highlighting on wires
            glColor3f(0, 0, 0);
            // Depth test is off so the outline stays visible over the block faces it lies on.
            glDisable(GL11.GL_DEPTH_TEST);
            wireFaces[currentFace].render();
            glEnable(GL11.GL_DEPTH_TEST);

            glPopMatrix();
        }

        // While O is held, every loaded chunk is re-hidden and unbuilt so the next render rebuilds
        // it; this holds the lock shared with the updater thread.
        if (Keyboard.isKeyDown(Keyboard.KEY_O)) {
            synchronized (this) {
                for (int i = 0; i < CHUNKS; i++) {
                    if (chunks[i] != null) {
                        chunks[i].hideInvisibles(true);
                        chunks[i].unbuild();
                    }
                }
            }
        }
    }
    
    public static Vector3 faceIndexToVector(int i) {
        // Index to unit axis vector: 0 → (-1,0,0), 1 → (+1,0,0), 2 → (0,-1,0), 3 → (0,+1,0), 4 →
        // (0,0,-1), 5 → (0,0,+1).
        return new Vector3(i < 2 ? i * 2 - 1 : 0, i >= 2 && i < 4 ? i * 2 - 5 : 0,
                i >= 4 ? i * 2 - 9 : 0);
    }

    /**
     * Finds the block and face under the pixel (w/2, h/2) within radius d of the camera by drawing
     * color codes and reading that pixel back; results go to validHover, hovered and currentFace.
     */
    public void renderPickColors(ActorPosition camera, int d, int w, int h) {
        // Center of the search cube; the same cx, cy, cz are added back when decoding.
        int cx = (int) (camera.x - 0.5f);
        int cy = (int) (camera.y - 0.5f);
        int cz = (int) (camera.z - 0.5f);

        // encode each block's offset from the camera as its color
        glClearColor(0f, 0f, 0f, 1f);
        // The black clear color decodes to the offset (-d, -d, -d), which lies outside the sphere,
        // so an empty center pixel reads as no hover.
        glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        cube.renderBegin();
        for (int dx = -d; dx <= d; dx++) {
            for (int dy = -d; dy <= d; dy++) {
                for (int dz = -d; dz <= d; dz++) {
                    int x = cx + dx;
                    int y = cy + dy;
                    int z = cz + dz;

                    // only blocks within a sphere of radius d
                    if (dx * dx + dy * dy + dz * dz <= d * d) {
                        // Each offset from -d to d is scaled to 0..1 per channel; with d = 8, dx =
                        // -8 gives 0, dx = 0 gives 0.5 and dx = 8 gives 1.
                        float r = (dx + d) / (d * 2f);
                        float g = (dy + d) / (d * 2f);
                        float b = (dz + d) / (d * 2f);

                        try {
                            positionPointer.x = x;
                            positionPointer.y = y;
                            positionPointer.z = z;
                            byte blockType = getBlockType(positionPointer, (byte)0, null);
                            // Only solid cubes are drawn, so other blocks can't be picked; the
                            // depth buffer keeps the nearest block at each pixel.
                            if (ActorManager.get(blockType).isSolidCube()) {
                                glPushMatrix();
                                glTranslatef(x, y, z);
                                glColor3f(r, g, b);
                                cube.renderFast();
                                glPopMatrix();
                            }
                        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                            // let it slide, because there was no collision
                        }
                    }
                }
            }
        }
        cube.renderEnd();
        
        // read from center pixel
        glReadPixels(w / 2, h / 2, 1, 1, GL11.GL_RGBA, GL11.GL_FLOAT, result);
        // Decode: the channel times 2d is rounded to the nearest offset, then d is subtracted and
        // the center added; with d = 8, a red of 0.5625 gives 9 - 8 = +1, i.e. cx + 1.
        int x = (int) (result.get(0) * (d * 2f) + 0.5f) - d + cx;
        int y = (int) (result.get(1) * (d * 2f) + 0.5f) - d + cy;
        int z = (int) (result.get(2) * (d * 2f) + 0.5f) - d + cz;

        // unless nothing was rendered here,
        int dx = x - cx;
        int dy = y - cy;
        int dz = z - cz;
        validHover = false;
        // An out-of-sphere offset comes only from the cleared background, so it means nothing was
        // hit.
        if (dx * dx + dy * dy + dz * dz > d * d) {
            return;
        }
        validHover = true;

        // set to render
        hovered.x = x;
        hovered.y = y;
        hovered.z = z;

        // at this point it should already be pointed at the block
        
        // directional colors
        glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        glPushMatrix();
        glTranslatef(x, y, z);
        glColor3f(0.0f, 0.0f, 0.0f);
        faces[0].render();
        glColor3f(0.2f, 0.0f, 0.0f);
        faces[1].render();
        glColor3f(0.4f, 0.0f, 0.0f);
        faces[2].render();
        glColor3f(0.6f, 0.0f, 0.0f);
        faces[3].render();
        glColor3f(0.8f, 0.0f, 0.0f);
        faces[4].render();
        glColor3f(1.0f, 0.0f, 0.0f);
        faces[5].render();
        glPopMatrix();

        glReadPixels(w / 2, h / 2, 1, 1, GL11.GL_RGBA, GL11.GL_FLOAT, result);
        // Face i is drawn with red i × 0.2; times 5 and truncated, that gives back i, in the index
        // order of faces and faceIndexToVector.
        currentFace = (int) (result.get(0) * 5f);
        if (Keyboard.isKeyDown(Keyboard.KEY_P)) {
            System.out.println("Face: " + currentFace + " (data: " + result.get(0));
        }

        // Restores white so later drawing isn't tinted by the last pick color.
        glColor3f(1f, 1f, 1f);
    }

    // // HANDLING // // // // // // // // // // // // // // // // // // //

    public void addBlock(Vector3 pos, byte type, byte d) {
        // Type first, then data, then updateBlock to refresh the visibility of the blocks around
        // pos.
        setBlockType(pos, type, null);
        setBlockData(pos, d, null);
        updateBlock(pos);
    }

    public void removeBlock(Vector3 pos) {
        // Writes type 0 and refreshes the neighbors; the data at pos is not set here.
        setBlockType(pos, (byte) 0, null);
        updateBlock(pos);
    }

    public void updateBlock(Vector3 pos) {
        // For each neighbor n, recompute which of its faces show: a face shows when the block
        // beyond it is not a solid cube or differs from n in transparency.
        for(Vector3 n : pos.iterateCardinalNeighbors()) {
            int f = 0;
            byte v = 0;
            boolean visible = false;
            // Positions outside the loaded grid fall back to type 1.
            Actor firstActor = ActorManager.get(getBlockType(n, (byte) 1, null));
            for (Vector3 nn : n.iterateCardinalNeighbors()) {
                Actor secondActor = ActorManager.get(getBlockType(nn, (byte) 1, null));
                if (!secondActor.isSolidCube() || (firstActor.isTransparent() != secondActor.isTransparent())) {
                    visible = true;
                    // f counts faces in the order iterateCardinalNeighbors yields them, and
                    // Chunk.faceIndexToBit turns each into one bit of the mask v.
                    v |= Chunk.faceIndexToBit(f);
                }
                f++;
            }
            // Data is 0 when any face shows and 1 when n is fully hidden; v keeps the per-face
            // bits.
            setBlockData(n, (byte) (visible ? 0 : 1), null);
            setBlockVisibility(n, v, null);

            // signify that this block as well as the neighboring ones will
            // require rebuilding.
            Chunk chunk = chunkForPosition(n, null);
            if (chunk != null) {
                chunk.unbuild();
            }
        }
    }

    public void removeCurrentBlock() {
        if (!validHover)
            return;
        removeBlock(hovered);
    }

    public void addBlockNextToCurrent(byte type) {
        if (!validHover)
            return;
        // The new block goes one step out from the face under the crosshair; face 3, (0,+1,0),
        // puts it on top of the hovered block.
        Vector3 face = faceIndexToVector(currentFace);
        addBlock(new Vector3(hovered.x + face.x, hovered.y + face.y, hovered.z
                + face.z), type, (byte) 0);
    }

    // // SOURCE METHODS // // // // // // // // // // // // // // // // /

    @Override
    public byte getBlockData(Vector3 pos, byte fallback, WorldDataSource sender) {
        // Each data source method finds the owning chunk while skipping the sender, returns the
        // fallback or does nothing when no chunk is found, and passes a null sender to the chunk.
        Chunk chunk = chunkForPosition(pos, sender);
        if (chunk == null) {
            return fallback;
        }
        return chunk.getBlockData(pos, fallback, null);
    }

    @Override
    public byte getBlockType(Vector3 pos, byte fallback, WorldDataSource sender) {
        Chunk chunk = chunkForPosition(pos, sender);
        if (chunk == null) {
            return fallback;
        }
        return chunk.getBlockType(pos, fallback, null);
    }

    @Override
    public void setBlockData(Vector3 pos, byte d, WorldDataSource sender) {
        Chunk chunk = chunkForPosition(pos, sender);
        if (chunk == null) {
            return;
        }
        chunk.setBlockData(pos, d, null);
    }

    @Override
    public void setBlockType(Vector3 pos, byte type, WorldDataSource sender) {
        Chunk chunk = chunkForPosition(pos, sender);
        if (chunk == null) {
            return;
        }
        chunk.setBlockType(pos, type, null);
    }

    @Override
    public void setBlockVisibility(Vector3 pos, byte v, WorldDataSource sender) {
        Chunk chunk = chunkForPosition(pos, sender);
        if (chunk == null) {
            return;
        }
        chunk.setBlockVisibility(pos, v, null);
    }

    // // OTHER METHODS // // // // // // // // // // // // // // // // /

    public int getGroundLevel(IVector3f position) {
        // Only x and z of the given position matter; the scan overwrites y.
        Vector3 v = new Vector3(0, 0, 0);
        v.set(position);
        // Scans down from the top layer and returns the y of the first solid block; y = 0 is never
        // checked, so the result is also -1 when only that layer is solid.
        for (int y = Chunk.BOUNDS.y - 1; y > 0; y--) {
            v.y = y;
            byte type = getBlockType(v, (byte)0, null);
            if (ActorManager.get(type).isSolid()) {
                return y;
            }
        }
        return -1;
    }

    public boolean work() {
        Vector3 playerPosition = new Vector3(0, 0, 0);
        if (camera != null)
            playerPosition.set(camera);

        Chunk c = null;
        int i = -1;
        // Takes the next queued chunk and claims its slot under the lock; returns false only when
        // the queue is empty, which ends the updater's inner loop.
        synchronized (this) {
            c = chunkQueue.poll();
            if(c == null) {
                return false;
            }
            i = fetchChunkOffset(c.offset);
            // The grid moved after this chunk was queued and it is now out of range, so it is
            // dropped.
            if (i < 0 || i >= CHUNKS) {
                c = null;
            } else if (chunks[i] != null && chunks[i].offset.equals(c.offset)) {
                // The slot already holds a chunk for this offset, as when updateChunks queued the
                // same hole twice before it was filled, so the duplicate is dropped.
                return true;
            } else {
                chunks[i] = c;
            }
        }

        if (c == null)
            return true;
        // Generation runs outside the lock, so rendering continues meanwhile.
        c.generateWorld(storage, true);
        
        // For the center chunk, the camera is lifted to three blocks above the ground.
        if (i == CHUNKS / 2) {
            camera.set(camera.x, getGroundLevel(camera) + 3, camera.z);
        }
        c.hideInvisibles(c.optimized);
        c.changed = true;

        synchronized (this) {
            // Looked up again because updateChunks may have shifted the grid during generation.
            // A chunk that left the grid meanwhile is -1 and is dropped unbuilt.
            i = fetchChunkOffset(c.offset);
            if (i < 0)
                return true;
            // The neighbors' hidden faces are recomputed now that this chunk's blocks exist; a
            // second pass then marks every neighbor changed and unbuilds it.
            for (Chunk c2 : iterateCartesianNeighborsOfOffset(i)) {
                if (c2 != null) {
                    c2.hideInvisibles(true);
                }
            }
            
            System.out.println();
            
            for (Chunk c2 : iterateCartesianNeighborsOfOffset(i)) {
                if (c2 != null) {
                    c2.changed = true;
                    c2.unbuild();
                }
            }
        }

        c.unbuild();
        c.build();
        c.setBuffered(true);
        return true;
    }

    public void updateWorld() {
        boolean changed = false;
        
        // The first call always counts as a change.
        if(previousPosition == null) {
            changed = true;
            previousPosition = new Vector3(position);
        } else if(!position.equals(previousPosition)) {
            changed = true;
        }
        
        if(changed) {
            previousPosition.set(position);
            updateChunks();
        }
    }

    public void updateChunks() {
        continueGeneration = false;
        LinkedList<Chunk> toDispose = new LinkedList<Chunk>();

        // even though it'd fully update all chunks at this point anyway,
        // synchronize it in case multiple threads concurrently call this method
        synchronized (this) {
            // synchronize with currently held data
            for (int i = 0; i < CHUNKS; i++) {
                // The grid is emptied first so every chunk is placed again by its own offset; a
                // chunk still inside the window lands in its new slot.
                temp_chunks[i] = chunks[i];
                chunks[i] = null;
            }

            int j = 0;
            for (int i = 0; i < CHUNKS; i++) {
                if (temp_chunks[i] != null) {
                    j = fetchChunkOffset(temp_chunks[i].offset);
                    // An off-grid chunk is saved now and disposed after the lock is released.
                    if (j == -1) {
                        storage.write(temp_chunks[i]);
                        toDispose.add(temp_chunks[i]);
                    } else {
                        chunks[j] = temp_chunks[i];
                    }
                }
            }

            // prepare newly placed chunks for generation by allocating them.
            // holes lose their data. Create new chunks on said holes.
            for (int i = 0; i < CHUNKS; i++) {
            	// Holes are queued in SPIRAL order, center first, so work() generates the nearest
            	// chunks first; each queued Chunk gets the hole's chunk coordinates.
            	j = SPIRAL[i];
                if (chunks[j] == null) {
                    Vector3 vec = new Vector3(0, 0, 0);
                    fetchChunkCoordinates(j, vec);
                    chunkQueue.add(new Chunk(new Vector3(vec), this));
                }
            }
        }
        
        // dispose of the chunks outside this synchronized block
        for (Chunk c : toDispose) {
            c.dispose();
        }
    }

    public Chunk getNearestToGenerate() {
        if (camera == null)
            return null;
        // Starting at 1000 lets any candidate win; with the strict comparison below, a tie keeps
        // the lower grid index.
        int distance = 1000;
        Chunk nearest = null;
        Vector3 vec = new Vector3(0, 0, 0);

        for (int i = 0; i < CHUNKS; i++) {
            Chunk c = chunks[i];
            // Only ungenerated chunks whose center column, at height 0, passes camera.test are
            // considered.
            if (c != null && !c.generated) {
                vec.set(c.internalOffset.x + (Chunk.BOUNDS.x / 2), 0,
                        c.internalOffset.z + (Chunk.BOUNDS.z / 2));
                if (camera.test(vec)) {
                    int xdist = Math.abs(position.x - c.offset.x);
                    int zdist = Math.abs(position.z - c.offset.z);
                    // The distance is the smaller of the x and z gaps, in chunks.
                    int dist = Math.min(xdist, zdist);
                    if (dist < distance) {
                        nearest = c;
                        distance = dist;
                    }
                }
            }
        }
        return nearest;
    }
    
    public Iterable<Chunk> iterateCartesianNeighborsOfOffset(int i) {
        // Grid column and row of slot i.
        final int x = i % SIZE;
        final int z = i / SIZE;
        
        return new Iterable<Chunk>() {
            @Override
            public Iterator<Chunk> iterator() {
                return new Iterator<Chunk>() {
                    int k = 0;
                    // Always four entries, for the -x, +x, -z and +z neighbors in that order;
                    // next() yields null for a neighbor off the grid or in an empty slot.
                    int[] indices = new int[] { 
                            getIndex(x-1, z), 
                            getIndex(x+1, z),
                            getIndex(x, z-1),
                            getIndex(x, z+1)                            
                    };

                    private int getIndex(int ix, int iz) {
                        if(ix < 0 || ix >= SIZE || iz < 0 || iz >= SIZE) return -1;
                        return ix + SIZE * iz;
                    }
                    
                    @Override
                    public boolean hasNext() {
                        if(k < indices.length) return true;
                        return false;
                    }

                    @Override
                    public Chunk next() {
                        int j = indices[k];
                        k += 1;
                        if(j == -1) return null;
                        return chunks[j];
                    }

                    @Override
                    public void remove() {
                        // thou shalt not
                    }
                };
            }
        }; 
    }
    
    public void resetChunk() {
        // The center chunk, regenerated in place without storage.
        Chunk c = chunkForPosition(null);
        c.generated = false;
        c.changed = true;
        c.optimized = false;
        c.generateWorld(null, false);
        c.hideInvisibles(false);
        c.unbuild();
        c.build();
    }

    @Override
    public String toString() {
        return toString(null);
    }
    
    public String toString(Chunk highlight) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < CHUNKS; i++) {
            // One text row per grid row: _ for an empty slot, F finished, O optimized, G
            // generated, ? otherwise; "<" follows the highlighted chunk.
            if(i % SIZE == 0) sb.append("\n");
            Chunk c = chunks[i];
            String ch = "_";
            if(c != null) {
                if(c.finished) ch = "F";
                else if(c.optimized) ch = "O";
                else if(c.generated) ch = "G";
                else ch = "?";
            }
            sb.append(ch + (c == highlight ? "<" : " "));
        }
        return sb.toString();
    }
    
    public synchronized boolean isEnclosed(Chunk c) {
        int i = fetchChunkOffset(c.offset);
        // True only when all four grid neighbors are loaded, so a chunk on the grid border never
        // counts as enclosed.
        for(Chunk c2 : iterateCartesianNeighborsOfOffset(i)) {
            if(c2 == null) return false;
        }
        return true;
    }
    
}
