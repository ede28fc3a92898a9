package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

/**
 * Solid, so it is meshed and picked, and transparent like glass, so neighbouring faces stay visible.
 */
public class Water extends CubeActor
{
	/**
	 * Every face uses the same texture index; faces masks which ones are emitted.
	 */
	protected void build(Model model, byte faces)
	{
		int tex = 205;
		Cube.constructTextured(model, tex, tex, tex, tex, tex, tex, faces);
	}

	public byte getType()
	{
		// Must equal the type Water is registered under, since ActorManagerTest checks
		// get(t).getType() == t.
		return 6;
	}

	public boolean isSolid()
	{
		return true;
	}

	public boolean isTransparent()
	{
		return true;
	}
}
