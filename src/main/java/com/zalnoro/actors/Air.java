/*
 * Empty actor of type 0 that is neither solid nor a cube and is transparent, so its build adds no
 * geometry.
 */
package com.zalnoro.actors;

import com.zalnoro.core.Actor;
import com.zalnoro.util.Model;

public class Air extends Actor
{
	public byte getType()
	{
		return 0;
	}

	public boolean isCube()
	{
		return false;
	}

	public boolean isSolid()
	{
		return false;
	}

	public boolean isTransparent()
	{
		return true;
	}

	protected void build(Model model, byte faces)
	{
		//Nothing...
	}
}
