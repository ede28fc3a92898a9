/*
 * Registry holding one shared actor per byte type, filled once from actorList and looked up by
 * type.
 */
package com.zalnoro.core;

import com.zalnoro.actors.Air;
import com.zalnoro.actors.CobbleStone;
import com.zalnoro.actors.Glass;
import com.zalnoro.actors.Grass;
import com.zalnoro.actors.Sand;
import com.zalnoro.actors.Stone;
import com.zalnoro.actors.Water;
import com.zalnoro.actors.Wood;

public class ActorManager
{
	/**
	 * Shifting a byte by 128 gives indexes 0 to 255, so only the first half of these 512 slots is
	 * ever used.
	 */
	public static Actor[] actors = new Actor[512];
	public static Actor[] actorList = new Actor[] {new Air(), new Stone(), new Sand(), new Grass(), new CobbleStone(), new Wood(), new Water(), new Glass()};
	
	/**
	 * Runs after both arrays exist, because static initialisers run in textual order.
	 */
	static
	{
		for (int i = 0; i < actorList.length; ++i)
		{
			Actor a = actorList[i];
			// Type 7 lands at index 135; an actor sharing a type with an earlier one replaces it.
			int t = a.getType() + 128;
			actors[t] = a;
		}
	}

	// Types are signed bytes, so they are shifted by 128 to index the table
	public static Actor get(byte blockType)
	{
		int id = blockType + 128;
		// Types with no registered actor give null.
		return actors[id];
	}
}
