package com.zalnoro.core;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Quadric;

/**The player encloses all info about the player, such as its position and other properties
 */
public class Player {
	/**Player location and angle
	 */
	private ActorPosition position = new ActorPosition(0f,0f,0f);
	/**Player movement speed
	 */
	private float speed = 6f;
	
	/**
	 * Not used by the code in this class.
	 */
	private Quadric sphere = new Quadric();
	
	public ActorPosition getPosition(){
		// Returns the live object; callers change the player's position through it.
		return position;
	}

	/**Render the center cross
	 */
	public void renderCrossHair() {
		//Set distance from camera
		GL11.glTranslatef(0f, 0f, -0.1f);
		
		GL11.glBegin(GL11.GL_LINES);
			GL11.glColor3f(0f, 0f, 0f);
			//Draw horizontal bar
			GL11.glVertex2f(-0.001f, 0.0f);
			GL11.glVertex2f(0.001f, 0.0f);
			
			// Black and white halves keep the cross visible on both light and dark blocks.
			GL11.glColor3f(1f, 1f, 1f);
			//Draw vertical bar
			GL11.glVertex2f(0.0f, -0.001f);
			GL11.glVertex2f(0.0f, 0.001f);
		GL11.glEnd();
	}
	
	public float getSpeed(){
		return speed;
	}
}
