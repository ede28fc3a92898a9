/*
 * Solid, opaque cube actor of type 4 whose build passes texture 16 for all six texture arguments
 * along with the face mask.
 */
package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class CobbleStone extends CubeActor
{
	protected void build(Model model, byte faces)
	{
		Cube.constructTextured(model, 16, 16, 16, 16, 16, 16, faces);
	}

	public byte getType()
	{
		return 4;
	}

	public boolean isSolid()
	{
		return true;
	}

	public boolean isTransparent()
	{
		return false;
	}
}
