/*
 * Holds one 16×128×16 block of the world and turns it into drawable meshes. generateWorld fills
 * the packed type/data bytes from ChunkStorage or from simplex noise. hideInvisibles then works
 * out a bitmask of exposed faces per block and flags fully enclosed blocks. build turns those
 * masks into an opaque quad model and a transparent quad model, and render draws one of them. The
 * expected call order is generateWorld, hideInvisibles, build, render. Block reads and writes at
 * world coordinates outside this chunk are passed on to the dataSource, and hideInvisibles needs
 * that source to be a ChunkWorld.
 */
package com.zalnoro.core;

import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;
import com.zalnoro.util.SimplexNoise;
import com.zalnoro.util.Vector3;
import com.zalnoro.util.Vector3f;
import com.zalnoro.util.WireCube;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static org.lwjgl.opengl.GL11.*;

public class Chunk implements WorldDataSource
{
	// Bit flags for visible faces (Requires 6 bits (1 per face) )
	public final static int XMIN = 0x1;
	/**
	 * The bit for face index j is 1 << j, so the min faces take bits 0, 2 and 4 (0x15) and the max
	 * faces take bits 1, 3 and 5 (0x2a); build relies on this split.
	 */
	public final static int XMAX = 0x2;
	public final static int YMIN = 0x4;
	public final static int YMAX = 0x8;
	public final static int ZMIN = 0x10;
	public final static int ZMAX = 0x20;
	
	/**
	 * World coordinate of the block at index 0, equal to offset times BOUNDS; for example, offset
	 * (2,0,-1) gives (32,0,-16).
	 */
	public Vector3 internalOffset = null;
	public Vector3 offset = null;
	public boolean buffered = false;

	/**
	 * Length is BLOCKS*2, so block i owns data[i*2] for its type and data[i*2+1] for its data;
	 * hideInvisibles writes 1 there for a block with no visible face, and build skips any nonzero
	 * value.
	 */
	public byte[] data = null;		// data: packed type,data pairs
	/**
	 * One byte per block holding the XMIN..ZMAX bits; a value of 0 makes build skip the block
	 * entirely.
	 */
	public byte[] visibleFaces = null;

	private static Cube cube = null;
	
	private static Model[] faces;		// faces[i] contains faces with normal pointing in the (+/-) (x/y/z)-axis.
	private static Model[] wireFaces;	// faces[i] contains the corresponding wirecube.

	private int currentFace = -1;

	FloatBuffer result = ByteBuffer.allocateDirect(4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private Vector3 hovered = new Vector3(0, 0, 0); 

	private boolean validHover = false;
	private Model worldObject = null;	
	private Model worldObjectTransparent = null;
	private WorldDataSource dataSource;
	private Vector3 positionPointer = new Vector3(0, 0, 0);

	/**
	 * Set by every mutation; build rebuilds the models only when this is set or no model exists
	 * yet.
	 */
	boolean changed = false;

	public int culled = 0;
	public boolean generated = false;
	public boolean optimized = false;
	public boolean finished = false;
	
	public static Vector3 BOUNDS = new Vector3(16, 128, 16);

	/**
	 * 16*128*16 = 32768 blocks.
	 */
	public static int BLOCKS = BOUNDS.x * BOUNDS.y * BOUNDS.z;
	
	/**
	 * Ascending indices of the 8072 shell blocks (32768 minus the 14*126*14 inner blocks).
	 */
	public static int[] BORDER_INDICES = null;

	// For each corner of a 2x2x2 cube: the three vertices (out of 24 per cube) sharing that corner.
	private static int[][] VERTEX_LOCATIONS = new int[][] {
		{ 6, 14, 22 },
		{ 5, 15, 18 },
		{ 7, 10, 21 },
		{ 4, 9, 19 },
		{ 2, 13, 23 },
		{ 3, 12, 17 },
		{ 1, 11, 20 },
		{ 0, 8, 16 }
	}; 
		
	public Chunk(Vector3 offset, WorldDataSource dataSource)
	{
		this.dataSource = dataSource;
		// Keeps its own copies, so the caller's Vector3 can change later without moving the chunk.
		this.internalOffset = new Vector3(offset.x * BOUNDS.x, offset.y * BOUNDS.y, offset.z * BOUNDS.z);
		this.offset = new Vector3(offset.x, offset.y, offset.z);
	}
	
	/**
	 * The length formula must match the number of blocks the loop accepts exactly, or the array
	 * overflows or leaves zeros at its end.
	 */
	static
	{
		// Collect the indices of all blocks on the outer shell of a chunk.
		BORDER_INDICES = new int[BLOCKS - (BOUNDS.x - 2) * (BOUNDS.y - 2) * (BOUNDS.z - 2)];
		
		int ptr = 0;
		Vector3 out = new Vector3(0, 0, 0);
		for(int i = 0; i < BLOCKS; i++)
		{
			fetchRelativeCoordinates(i, out);
			
			if(out.x == 0 || out.y == 0 || out.z == 0 || out.x == BOUNDS.x - 1 || out.y == BOUNDS.y - 1 || out.z == BOUNDS.z - 1)
			{
				BORDER_INDICES[ptr] = i;
				ptr++;
			}
		}
	}

	/**
	 * Builds the shared cube and one quad model plus one line model per face axis; once cube is
	 * set, later calls return at once.
	 */
	public static void initStaticMeshesIfNeeded()
	{
		if(cube != null)
			return;
		
		// Initialize cube
		cube = new Cube();
		
		// Create face axii
		faces = new Model[6];
		
		for(int i = 0; i < 6; i++)
		{
			faces[i] = new Model(GL_QUADS);
			Vector3 faceVector = ChunkWorld.faceIndexToVector(i);
			Cube.constructAxis(faces[i], faceVector).finish();
		}
		
		// Create face axii
		wireFaces = new Model[6];
		
		for(int i = 0; i < 6; i++)
		{
			wireFaces[i] = new Model(GL_LINES);
			Vector3 faceVector = ChunkWorld.faceIndexToVector(i);
			WireCube.constructAxis(wireFaces[i], faceVector).finish();
		}
	}
	
	/**
	 * Returns false and changes nothing when already generated, unless force is set.
	 */
	public boolean generateWorld(ChunkStorage storage, boolean force)
	{
		if(generated && (!force))
			return false;
		
		// This is allocated before storage.read, which may replace it with the saved faces and set
		// optimized, so stored face masks survive this call.
		visibleFaces = new byte[BLOCKS];
		
		byte[] stored = null;
		
		if(storage != null)
			stored = storage.read(this);
		
		// Freshly allocated data starts with type 0 and data 0 for every block, and only blocks
		// chosen below get a type.
		if(stored == null)
		{
			data = new byte[BLOCKS * 2];
			
			Vector3 pos = new Vector3(0, 0, 0);

			for(int i = 0; i < BLOCKS; i++)
			{
				visibleFaces[i] = 0;
				fetchCoordinates(i, pos);

				int x = pos.x;
				int y = pos.y;
				int z = pos.z;

				// y is a world coordinate, so only the chunk whose offset.y is 0 gets this solid
				// floor of type 1.
				if(y == 0)
				{
					data[i * 2] = 1;
					continue;
				}

				// Plains mark regions where the extra ±10 hill noise below is left out, flattening
				// the terrain.
				boolean plains = SimplexNoise.noise(x * 0.005f, y * 0.005f, 			// Stretching
							   z * 0.005f) > 0.05f;	// Threshold

				float n = (float)(SimplexNoise.noise(x * 			// Position.
						   0.0025f,					// Stretching.
						       1.0f, 					// Shifting. (Used to introduce more variation)
						       z * 0.00025f) * 32);	// Shifting.

				n -= SimplexNoise.noise(x * 0.05f, 1000, z * 0.05) * 2.0;
				
				if(!plains)
					n += SimplexNoise.noise(x * 0.025f, 80, z * 0.025f) * 10;
				
				
				// The cast truncates toward zero; for example, n = -4.7 gives 58.3 and then h =
				// 58.
				int h = (int)(n + 63.0f);

				boolean hills = y <= h;		// Determines the general height of the hill

				boolean grass = y == h;

				// Determine caves
				int cm = ( h - 32 - y );
				// The squared distance from h-32, and below from h-48, raises the cave threshold
				// away from those depths; at y = h-32 the threshold is 0, so any positive noise
				// digs, while at y = h-40 it is 0.75.
				int cm_64 = cm * cm;

				cm = ( h - 48 - y );
				int cm2_64 = cm * cm;

				boolean cave = SimplexNoise.noise(x * 0.025f, y * 0.015f + 1000.0f,
						z * 0.025f) > 0.75f * cm_64 / 64.0f;

				cave |= SimplexNoise.noise(x * 0.05f, y * 0.03f,
						z * 0.05f) > 0.75f * cm2_64 / 64.0f;

				cave |= SimplexNoise.noise(x * 0.05f, y * 0.025f,
						z * 0.05f) > 0.5f;

				boolean sand = SimplexNoise.noise(x * 0.1f, y * 0.1f,
						z * 0.1f) > 0.15f;
							

				// A block is kept only if it is at or under the surface height and no cave test
				// hit; otherwise it keeps type 0.
				if(!(hills && !cave))
					continue;

				// The block at the surface height becomes type 3; below it, sand noise picks type
				// 2, otherwise type 1.
				data[i * 2] = (byte)(grass ? 3 : (sand ? 2 : 1));
			}
		}
		else
			data = stored;

		changed = true;
		generated = true;
		
		return true;
	}

	/**
	 * Writes color into the 3 vertices that meet at one corner in each of the 8 blocks from pos-1
	 * to pos, each block owning 72 floats (24 vertices of 3).
	 */
	private void setData(FloatBuffer buffer, int offset, int posx, int posy, int posz, Vector3f color)
	{
		// Itereate over all coordinates in a 2x2x2 cube, set data accordingly. 

		for(int dx = 0; dx < 2; dx++)
		{
			for(int dy = 0; dy < 2; dy++)
			{
				for(int dz = 0; dz < 2; dz++)
				{
					int x = posx - 1 + dx;
					int y = posy - 1 + dy;
					int z = posz - 1 + dz;

					// Selects the VERTEX_LOCATIONS row; for example, dx=1, dy=0, dz=1 gives row 5.
					int cubeIndex = dx * 4 + dy * 2 + dz;

					// Throws when any of the 8 blocks lies outside this chunk.
					int index = fetchOffset(x, y, z);

					for(int v = 0; v < 3; v++)
					{
						buffer.put(offset + index * 72 + VERTEX_LOCATIONS[cubeIndex][v] * 3 + 0, color.x);
						buffer.put(offset + index * 72 + VERTEX_LOCATIONS[cubeIndex][v] * 3 + 1, color.y);
						buffer.put(offset + index * 72 + VERTEX_LOCATIONS[cubeIndex][v] * 3 + 2, color.z);
					}
				}
			}
		}
	}
	
	/**
	 * Any index outside 0..5 gives 0, which adds no face.
	 */
	public static int faceIndexToBit(int face)
	{
		// Convert the face index into a bit value.

		if(face == 0) return XMIN;
		if(face == 1) return XMAX;
		if(face == 2) return YMIN;
		if(face == 3) return YMAX;
		if(face == 4) return ZMIN;
		if(face == 5) return ZMAX;
		return 0x0;
	}
	
	/**
	 * With bordersOnly, only BORDER_INDICES are recomputed, since only shell blocks have
	 * neighbours in other chunks; blocks that are not solid cubes keep their old mask and data
	 * byte.
	 */
	public synchronized void hideInvisibles(boolean bordersOnly)
	{
		if(!generated)
			return;

		// Throws ClassCastException if the data source is not a ChunkWorld.
		ChunkWorld world = (ChunkWorld)dataSource;
		
		boolean visible = false;

		Vector3 pos = new Vector3(0, 0, 0);
		Vector3 vec = new Vector3(0, 0, 0);
		
		int i = -1;
	
		int faces = 0;

		if(bordersOnly)
		{
			for(int k = 0; k < BORDER_INDICES.length; k++)
			{
				i = BORDER_INDICES[k];
				
				fetchCoordinates(i, pos);

				byte type = data[i * 2];
				Actor actor = ActorManager.get(type);
				boolean transparent = actor.isTransparent();
				
				if(!actor.isSolidCube())
					continue;
				
				visibleFaces[i] = 0;
				visible = false;
				
				for(int j = 0; j < 6; j++)
				{
					vec = ChunkWorld.faceIndexToVector(j);

					// A face shows unless the neighbour is solid and matches this block's
					// transparency, so an opaque block beside a transparent one keeps that face; a
					// true fallback hides faces toward neighbours that cannot be read.
					if(!isSolid(pos.x + vec.x, pos.y + vec.y, pos.z + vec.z, transparent, true))
					{
						visibleFaces[i] |= faceIndexToBit(j);
						visible = true;
						faces++;
					}
				}

				// 0 marks the block as drawable and 1 marks it as fully hidden, which build then
				// skips.
				data[i * 2 + 1] = visible ? (byte)0 : (byte)1;
			}
		}
		else
		{
			for(i = 0; i < BLOCKS; i++)
			{
				fetchCoordinates(i, pos);

				byte type = data[i * 2];
				Actor actor = ActorManager.get(type);
				boolean transparent = actor.isTransparent();
				
				if(!actor.isSolidCube())
					continue;
				
				visibleFaces[i] = 0;
				visible = false;
				
				for(int j = 0; j < 6; j++)
				{
					vec = ChunkWorld.faceIndexToVector(j);

					if(!isSolid(pos.x + vec.x, pos.y + vec.y, pos.z + vec.z, transparent, true))
					{
						visibleFaces[i] |= faceIndexToBit(j);
						visible = true;
						faces++;
					}
				}

				data[i * 2 + 1] = visible ? (byte)0 : (byte)1;
			}
		}
		
		changed = true;
		
		optimized = true;
		
		// finished is set only when the world reports this chunk as enclosed; optimized is set on
		// every completed run.
		if(world.isEnclosed(this))
			finished = true;
	}

	/**
	 * Only clears the flag and keeps the models, so a later build with no changes reuses them
	 * without rebuilding.
	 */
	public synchronized void unbuild()
	{
		if(!buffered)
			return;
		
		buffered = false;
	}
	
	public synchronized void build()
	{
		if(buffered || data == null)
			return;
		
		// An unchanged chunk with existing models is marked buffered again without rebuilding.
		if(!changed && worldObject != null)
		{
			// Chunk already buffered..
			buffered = true;
			return;
		}
		
		buffered = true;
		changed = false;
		
		// Both models are created together in this method, so a non-null worldObject means
		// worldObjectTransparent also exists.
		if(worldObject != null)
		{
			worldObject.dispose();
			worldObjectTransparent.dispose();
		}

		worldObject = new Model(GL_QUADS);
		worldObjectTransparent = new Model(GL_QUADS);

		boolean visible = false;
		
		Vector3 pos = new Vector3(0, 0, 0);

		// Read chunks and construct meshes

		Vector3 vec = new Vector3(0, 0, 0);
		for(int i = 0; i < BLOCKS; i++)
		{
			// Blocks with no visible face, including all of them when hideInvisibles has not run,
			// add nothing.
			if(visibleFaces[i] == 0)
				continue;
			
			fetchCoordinates(i, pos);
			
			byte type = data[i * 2];
			Actor actor = ActorManager.get(type);

			worldObject.o(pos.x, pos.y, pos.z);
			
			if(!actor.isSolidCube())
				continue;
			
			if(actor.isTransparent())
				continue;
			
			// Blocks that hideInvisibles flagged as enclosed are left out even if their mask is
			// nonzero.
			if(data[i * 2 + 1] != 0)
				continue;
			
			actor.constructFaces(worldObject, visibleFaces[i]);
		}
	
		// Transparent blocks: the min faces (0x15) in reverse order, then the max faces (0x2a) in forward order.
		for(int i = BLOCKS - 1; i >= 0; i--)
		{
			if(visibleFaces[i] == 0)
				continue;
			
			fetchCoordinates(i, pos);
			
			byte type = data[i * 2];
			Actor actor = ActorManager.get(type);

			worldObjectTransparent.o(pos.x, pos.y, pos.z);
			
			if(!actor.isSolidCube())
				continue;
			
			if(!actor.isTransparent())
				continue;
			
			if(data[i * 2 + 1] != 0)
				continue;
			
			// The mask 0x15 keeps only XMIN, YMIN and ZMIN for this descending pass.
			actor.constructFaces(worldObjectTransparent, (byte)(visibleFaces[i] & 0x15));
		}
	
		// The second transparent pass goes in ascending index order with the mask 0x2a, so each
		// transparent block gets its min and max faces from separate passes.
		for(int i = 0; i < BLOCKS; i++)
		{
			if(visibleFaces[i] == 0)
				continue;
			
			fetchCoordinates(i, pos);
			
			byte type = data[i * 2];
			Actor actor = ActorManager.get(type);

			worldObjectTransparent.o(pos.x, pos.y, pos.z);
			
			if(!actor.isSolidCube())
				continue;
			
			if(!actor.isTransparent())
				continue;
			
			if(data[i * 2 + 1] != 0)
				continue;
			
			actor.constructFaces(worldObjectTransparent, (byte)(visibleFaces[i] & 0x2a));
		}	

	}
	
	/**
	 * Returns true when the block at the world position is solid and has the given transparency;
	 * positions outside the chunk are resolved through the data source.
	 */
	private boolean isSolid(int x, int y, int z, boolean transparent, boolean fallback)
	{
		// Fetch offset
		try
		{
			Actor actor = ActorManager.get(data[fetchOffset(x, y, z) * 2]);
			
			if(actor.isSolid() && actor.isTransparent() == transparent)
				return true;
			
			return false;
		}
		catch(Exception e)
		{
			// Pick up block from neighbours.
			positionPointer.x = x;
			positionPointer.y = y;
			positionPointer.z = z;
			
			// getBlockType itself catches the out-of-chunk access and asks dataSource with 127 as
			// the fallback, so 127 means no neighbour could answer.
			byte type = getBlockType(positionPointer, (byte)127, this);
			
			if(type != 127)
			{
				Actor actor = ActorManager.get(type);
				
				if(actor.isSolid() && actor.isTransparent() == transparent)
					return true;
				
				return false;
			}
			
			// The caller's fallback decides for blocks that cannot be read at all.
			return fallback;
		}
	}

	private void fetchCoordinates(int index, Vector3 outPosition)
	{
		// Convert the local offset into world coordinates.

		// Store the offset
		int ox = this.internalOffset.x;
		int oy = this.internalOffset.y;
		int oz = this.internalOffset.z;

		// Fetch relative coordinates
		fetchRelativeCoordinates(index, outPosition);
		
		// Offset relative coordinates
		outPosition.x += ox;
		outPosition.y += oy;
		outPosition.z += oz;
	}

	/**
	 * Inverse of the index formula x + y*16 + z*2048.
	 */
	private static void fetchRelativeCoordinates(int index, Vector3 outPosition)
	{
		int bxy = BOUNDS.x * BOUNDS.y;
		int bx = BOUNDS.x;
		int by = BOUNDS.y;
		
		// For example, index 2100 gives x = 4, planeNumber = 131, y = 131 % 128 = 3 and z = 2100 /
		// 2048 = 1.
		int ax = index % bx;
		int planeNumber = index / bx;
		int ay = planeNumber % by;
		int az = index / bxy;

		outPosition.x = ax;
		outPosition.y = ay;
		outPosition.z = az;
	}

	/**
	 * Converts world coordinates to a block index inside this chunk.
	 */
	private int fetchOffset(int posx, int posy, int posz)
	{
		// Fetch an offset. This is the only method that may throw a ArrayIndexOutOfBoundsException when stepping outside the current chunk.

		// Fetch offset
		int ox = this.internalOffset.x;
		int oy = this.internalOffset.y;
		int oz = this.internalOffset.z;

		// Position within chunk.
		int x = posx - ox;
		int y = posy - oy;
		int z = posz - oz;

		if(x < 0 || y < 0 || z < 0 || x >= BOUNDS.x || y >= BOUNDS.y || z >= BOUNDS.z)
			throw new ArrayIndexOutOfBoundsException();
		
		// For example, world (35,3,-15) in the chunk at internalOffset (32,0,-16) is local
		// (3,3,1), which gives 3 + 48 + 2048 = 2099.
		return x + y * BOUNDS.x + z * BOUNDS.x * BOUNDS.y;
	}

	/**
	 * Draws nothing unless build has run; lighting, fog and the texture binding are turned on only
	 * for this call and reset before it returns.
	 */
	public void render(ActorPosition camera, boolean transparent)
	{
		if(data == null)
			return;
		
		initStaticMeshesIfNeeded();
		
		glEnable(GL_LIGHTING);

		if(Zalnoro.fog)
			glEnable(GL_FOG);
		
		glColor3f(1.0f, 1.0f, 1.0f);		
		glBindTexture(GL_TEXTURE_2D, Zalnoro.TEXTURE);
		
		// The transparent flag picks which of the two models is drawn, so each model needs its own
		// call.
		if(isBuffered())
		{
			if(transparent)
				worldObjectTransparent.finish().render();
			else
				worldObject.finish().render();
		}

		glBindTexture(GL_TEXTURE_2D, 0);
		
		glDisable(GL_LIGHTING);
		
		if(Zalnoro.fog)
			glDisable(GL_FOG);
	}

	/**
	 * Writes the type byte for a position inside the chunk; otherwise it forwards the write to
	 * dataSource with this chunk as sender.
	 */
	@Override
	public void setBlockType(Vector3 pos, byte t, WorldDataSource sender)
	{
		try
		{
			data[fetchOffset(pos.x, pos.y, pos.z) * 2] = t;
		}
		catch(Exception e)
		{
			dataSource.setBlockType(pos, t, this);
		}
		
		// Set even when the write went to another chunk, so this chunk also rebuilds on its next
		// build.
		changed = true;
	}

	@Override
	public void setBlockData(Vector3 pos, byte d, WorldDataSource sender)
	{
		try
		{
			data[fetchOffset(pos.x, pos.y, pos.z) * 2 + 1] = d;
		}
		catch(Exception e)
		{
			dataSource.setBlockData(pos, d, this);
		}
		
		changed = true;
	}

	/**
	 * The fallback is not used here; it is passed along to dataSource for out-of-chunk positions.
	 */
	@Override
	public byte getBlockType(Vector3 pos, byte fallback, WorldDataSource sender)
	{
		try
		{
			return data[fetchOffset(pos.x, pos.y, pos.z) * 2];
		}
		catch(Exception e)
		{
			return dataSource.getBlockType(pos, fallback, this);
		}
	}

	@Override
	public byte getBlockData(Vector3 pos, byte fallback, WorldDataSource sender)
	{
		try
		{
			return data[fetchOffset(pos.x, pos.y, pos.z) * 2 + 1];
		}
		catch (Exception e)
		{
			return dataSource.getBlockData(pos, fallback, this);
		}
	}

	@Override
	public void setBlockVisibility(Vector3 pos, byte v, WorldDataSource sender)
	{
		try
		{
			visibleFaces[fetchOffset(pos.x, pos.y, pos.z)] = v;
		}
		catch(Exception e)
		{
			dataSource.setBlockVisibility(pos, v, this);
		}
		
		changed = true;
	}
	
	/**
	 * Clears the buffered flag and then frees both GPU models if build ever created them.
	 */
	public void dispose()
	{
		unbuild();
		
		if(worldObject != null)
		{
			worldObject.dispose();
			worldObjectTransparent.dispose();
		}
	}

	public synchronized void setBuffered(boolean value)
	{
		this.buffered = value;
	}

	public synchronized boolean isBuffered()
	{
		return buffered;
	}
}
