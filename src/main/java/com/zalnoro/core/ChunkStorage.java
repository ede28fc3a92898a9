/*
 * Saves and loads chunks as raw files in one directory: the data bytes go in one file and the
 * visible-face bytes in a second file with a "_faces" suffix. The file name is built from the
 * chunk's x and z offsets written as base-26 letters, and path is joined to it by plain string
 * concatenation. read returns the data bytes only when the file holds at least BLOCKS*2 bytes. As
 * a side effect, read also puts the saved faces into the chunk and marks it optimized.
 */
package com.zalnoro.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChunkStorage
{
	private String path;
	
	public ChunkStorage(String path)
	{
		this.path = path;
	}
	
	public void write(Chunk c)
	{
		// A chunk that is queued but not generated yet has nothing to write.
		if(c.data == null)
			return;
		
		// mkdirs creates path itself, so files land inside it only when path ends with a
		// separator.
		new File(path).mkdirs();
		
		try
		{
			FileOutputStream stream = new FileOutputStream(path + getChunkFileName(c));
			stream.write(c.data);
			stream.close();
			
			// Visible faces go beside the data, so read can take them and mark the chunk optimized.
			FileOutputStream visibleStream = new FileOutputStream(path + getChunkFileName(c) + "_faces");
			visibleStream.write(c.visibleFaces);
			visibleStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public byte[] read(Chunk c)
	{
		// Construct file..
		File file = new File(path + getChunkFileName(c));
		File visibleFile = new File(path + getChunkFileName(c) + "_faces");
		
		try
		{
			FileInputStream stream = new FileInputStream(file);
			
			// available() serves as the file length here; a short file is treated like a missing
			// one, and the chunk is generated from noise.
			if(stream.available() < Chunk.BLOCKS * 2)
			{
				stream.close();
				return null;
			}
			
			byte[] bytes = new byte[stream.available()];
			
			stream.read(bytes);
			stream.close();
			
			// Fetch visible faces as well..
			if(visibleFile.exists())
			{
				FileInputStream visibleStream = new FileInputStream(visibleFile);
				
				// A faces file shorter than BLOCKS is ignored, leaving the chunk's zeroed masks
				// and optimized unchanged.
				if(visibleStream.available() >= Chunk.BLOCKS)
				{
					byte[] visibleBytes = new byte[visibleStream.available()];
					visibleStream.read(visibleBytes);
					c.visibleFaces = visibleBytes;
					c.optimized = true;
				}
				visibleStream.close();
			}
			return bytes;
		}
		catch (FileNotFoundException e)
		{
			// A missing file returns null, which makes generateWorld build the chunk from noise.
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Only the data file is removed; without it read returns null before it looks at the faces
	 * file.
	 */
	public void delete(Chunk c)
	{
		File file = new File(path + getChunkFileName(c));
		file.delete();		
	}
	
	public static String getChunkFileName(Chunk c)
	{
		// The y offset is not part of the name.
		return "c_" + numberToAlpha(c.offset.x) + "_" + numberToAlpha(c.offset.z);
	}
	
	public static String numberToAlpha(int i)
	{
		StringBuffer sb = new StringBuffer();

		if(i < 0)
			sb.append('-');
		
		i = Math.abs(i);
		
		// Base-26 digits as 'a'..'z', least significant first
		while(i > 0)
		{
			// Digits come out least significant first; for example, 27 gives "bb", 26 gives "ab"
			// and -30 gives "-eb".
			int r = i % 26;
			i /= 26;
			char c = (char)('a' + r);
			sb.append(c);
		}

		return sb.toString();
	}
}
