/*
 * Timed request to construct or destruct at a position, holding its own ActorPosition filled from
 * the argument by set plus explicit copies of rotation and view vector.
 */
package com.zalnoro.core;

class Action
{
	public long time = 0;
	public boolean construct = false;
	public boolean destruct = false;
	public ActorPosition position = new ActorPosition(0, 0, 0);

	public Action(long time, boolean construct, boolean destruct, ActorPosition position)
	{
		this.time = time;
		this.construct = construct;
		this.destruct = destruct;
		this.position.set(position);
		// The copy constructor of ActorPosition is not used here, and it would leave vx, vy and vz
		// at zero, so they are copied one by one.
		this.position.rx = position.rx;
		this.position.ry = position.ry;
		this.position.vx = position.vx;
		this.position.vy = position.vy;
		this.position.vz = position.vz;
	}
}
