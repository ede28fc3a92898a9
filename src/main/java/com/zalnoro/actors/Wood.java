package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class Wood extends CubeActor
{
	/**
	 * Every face uses texture index 4; faces masks which ones are emitted.
	 */
	protected void build(Model model, byte faces)
	{
		Cube.constructTextured(model, 4, 4, 4, 4, 4, 4, faces);
	}

	public byte getType()
	{
		// Must equal the type Wood is registered under, since ActorManagerTest checks
		// get(t).getType() == t.
		return 5;
	}

	public boolean isSolid()
	{
		return true;
	}

	public boolean isTransparent()
	{
		// Opaque, unlike Water, so faces that touch wood need not stay visible.
		return false;
	}
}
