package com.zalnoro.core;

import com.zalnoro.util.TextureManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Iterator;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.openal.SoundStore;

public class Zalnoro {

	private static boolean running;
	private static Environment world;
	
	private static boolean mouseLook = true;
	public static int TEXTURE = 0;
	
	/**Current framerate
	 */
	private static float fps = 0;
	/**Flyby objects
	 */
	private static FlyBy flyby = new FlyBy();
	/**
	 * Recorded times are measured from class load, not from when recording starts.
	 */
	private static long startTime = System.currentTimeMillis();
	private static boolean recording = false;
	private static boolean playing = false;
	private static Iterator<Action> flybyIterator;
	/**Enable the FOG effect
	 */
	public static boolean fog = true;
	/**A music player
	 */
	private static Audio music = null;
	
	public static void main(String[] args) {
		//Read flyby
		flyby.read();
		
		initialize();
		
		// The world has to exist before reshape, which reads the player from it.
		world = new Environment();
		
		reshape();
		
		float timestep = 0.01f;
		long cue = System.currentTimeMillis();
		running = true;
		
		// Playback starts right away only when fly.txt held at least one recorded action.
		flybyIterator = flyby.iterator();
		
		playing = flybyIterator.hasNext();
		//Music may be missing if loading failed
		if(music != null)
			music.playAsMusic(1f, 1f, false);
		
		//Render loop
		while(!Display.isCloseRequested() && running){
			cue = System.currentTimeMillis();
			
			//Handle key and mouse input
			handleInput(timestep);
			//Update player physics
			world.updatePlayer(timestep);
			
			//Render the world
			render();
			//Swap to current buffer that was drawn on
			Display.update();
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//Calculate the timestep to use for the physics
			timestep = ((float)(System.currentTimeMillis() - cue)/1000.0f);
			// With the 20 ms sleep the timestep is at least 0.02, so fps is at most about 50.
			fps = 1f/timestep;
			
			// Streaming music has to be polled each frame or it stops once its buffer runs out.
			SoundStore.get().poll(0);
		}
		
		// Saved on every normal exit, even when nothing was recorded, so an empty list erases the
		// file.
		flyby.write();
		
		//In case we break out of the loop, clean OpenGL
		world.dispose();
		Display.destroy();
		AL.destroy();
	}
	
	/**Recompute the perspective matrix
	 */
	private static void reshape(){
		GL11.glMatrixMode ( GL11.GL_PROJECTION  );
		GL11.glLoadIdentity();
		// For the 1024x768 mode this gives 1024/768 = 1.333.
		float aspect = (float)Display.getDisplayMode().getWidth()/(float)Display.getDisplayMode().getHeight();
		GLU.gluPerspective (/*Field of view angle*/60f,/*Aspect*/aspect,/*Near clipping plane*/0.1f,/*Far clipping plane*/360f);
		
		// The near plane here is 0.2, but the projection uses 0.1, so the camera values do not
		// exactly match the GL matrix.
		world.getPlayer().getPosition().setCameraInternals(60f, aspect, 0.2f, 360f);
		
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}
	
	/**Renders the world
	 */
	private static void render(){
		//Set clearing color to black
		GL11.glClearColor(0f,0f,0f,1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		//Set modulation to white
		GL11.glColor3f(1f, 1f, 1f);
		
		//Render blocks
		world.render();
		
		// Depth test is turned off and back on with nothing drawn in between.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		
		GL11.glEnable(GL11.GL_DEPTH_TEST);
	}
	
	/**Handle user inputs
	 * @param timestep The step in seconds between 2 frames
	 */
	private static void handleInput(float timestep){
		boolean construct = false;
		boolean destruct = false;
		//Read keyboard events for things that require event handling (on/off)
		while(Keyboard.next()){
			boolean state = Keyboard.getEventKeyState();
			
			//We react only to key down
			if(!state) continue;
			
			// Only key-down events get here, so each press toggles once however long the key is
			// held.
			if(Keyboard.getEventKey() == Keyboard.KEY_ESCAPE)
				running = false;
			else if(Keyboard.getEventKey() == Keyboard.KEY_P){
				ActorPosition pos = world.getPlayer().getPosition();
				System.out.println("Current position: "+pos.x+", "+pos.y+", "+pos.z);
				System.out.println("Current direction: "+pos.rx+", "+pos.ry);
				System.out.println("FPS: "+fps);
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_M){
				mouseLook = !mouseLook;
				Mouse.setGrabbed(mouseLook);
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_F)
				fog = !fog;
			else if(Keyboard.getEventKey() == Keyboard.KEY_B)
				world.toggleBuffered();
			else if(Keyboard.getEventKey() == Keyboard.KEY_X){
				world.handleMouseClick(0);
				destruct = true;
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_V){
				world.handleMouseClick(1);
				construct = true;
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_R){
				world.resetPlayer();
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_K)
				world.resetChunk();
			else if(Keyboard.getEventKey() == Keyboard.KEY_H){
				//Upper case clears the recording, lower case toggles recording
				if(Keyboard.getEventCharacter() == 'H'){
					// Upper case needs Shift; clearing does not stop recording.
					flyby.actions.clear();
				}
				else recording = !recording;
			}
			else if(Keyboard.getEventKey() == Keyboard.KEY_G){
				//Begin to play
				flybyIterator = flyby.iterator();
				// The iterator is reset before toggling, so starting playback always begins from
				// the first action.
				playing = !playing;
			}
			else if(Keyboard.getEventCharacter() >= '0' && Keyboard.getEventCharacter() <= '9'){
				// Keys 0 to 9 select block types 0 to 9.
				world.setCurrentBlockType(Keyboard.getEventCharacter()-'0');
			}
		}
		
		int dx = 0, dy = 0, dz = 0;
		
		/*The player's position is controlled by key input. Key input is 
		 * polled from the keyboard. For more responsive input, the Keyboard
		 * events should be used, but can be complicated to set up (or we need
		 * an internal array that caches events and returns them in polls).
		 */
		if(Keyboard.isKeyDown(Keyboard.KEY_W))
			dz++;
		if(Keyboard.isKeyDown(Keyboard.KEY_S))
			dz--;
		if(Keyboard.isKeyDown(Keyboard.KEY_A))
			dx--;
		if(Keyboard.isKeyDown(Keyboard.KEY_D))
			dx++;
		if(Keyboard.isKeyDown(Keyboard.KEY_SPACE))
			dy++;
		if(Keyboard.isKeyDown(Keyboard.KEY_C))
			dy--;
		
		//Send input for processing
		world.handleKey(dx, dy, dz);
		
		if(playing){
			// One action is replayed per frame, so playback speed depends on frame rate and not on
			// recorded time.
			if(flybyIterator.hasNext()){
				//Retrieve the next action
				Action a = flybyIterator.next();
				//Set player position according to action
				ActorPosition pos = world.getPlayer().getPosition();
				// The position is copied field by field, not replaced, so the player keeps its own
				// ActorPosition object.
				pos.set(a.position);
				pos.rx = a.position.rx;
				pos.ry = a.position.ry;
				pos.vx = a.position.vx;
				pos.vy = a.position.vy;
				pos.vz = a.position.vz;
				
				//Place or destroy block
				if(a.construct) world.handleMouseClick(1);
				if(a.destruct) world.handleMouseClick(0);
			}
			else{
				playing = false;
				// Reaching the end of a flyby quits the program, which then writes the flyby
				// again.
				running = false;
			}
		}
		
		//Read mouse events
		while(Mouse.next()){
			//Read mouse movement
			if(mouseLook){
				int mousedx = Mouse.getEventDX();
				int mousedy = Mouse.getEventDY();
				
				world.handleMouse(mousedx, mousedy);
				
				//Place the mouse at the center of the window
				Mouse.setCursorPosition(Display.getDisplayMode().getWidth()/2, Display.getDisplayMode().getHeight()/2);
				
				//Detect the click when it is being released
				boolean mouseState = Mouse.getEventButtonState();
				// Only a button release with no movement counts as a click, so a drag while
				// releasing is ignored.
				if(!mouseState && mousedx == 0 && mousedy == 0){
					int button = Mouse.getEventButton();
					world.handleMouseClick(button);
					
					//Check the mouse button
					if(button == 0) destruct = true;
					if(button == 1) construct = true;
				}
			}
		}
		
		//Log
		if(recording){
			// Logs once per frame while recording, whether or not anything changed.
			flyby.logAction(System.currentTimeMillis()-startTime, construct, destruct, world.getPlayer().getPosition());
		}
	}
	
	private static void initialize(){
		//Get an input source for music
		try {
			// If the file is missing, music stays null and main skips playing it.
			music = AudioLoader.getStreamingAudio("OGG", (new File("res/music.ogg")).toURI().toURL());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			//Pick a 1024x768 display mode and enable fullscreen
			DisplayMode[] modes = Display.getAvailableDisplayModes();
			for(DisplayMode mode:modes){
				// Every matching mode is set in turn, so the last one in the list wins; if none
				// matches, the default mode stays.
				if(mode.getBitsPerPixel() >= 16 && mode.getWidth() == 1024 && mode.getHeight() == 768)
					Display.setDisplayMode(mode);
			}
			
			Display.create();
			// Fullscreen is requested after create, at the chosen resolution.
			Display.setFullscreen(true);
			Mouse.setGrabbed(true);
			
			GL11.glEnable(GL11.GL_DEPTH_TEST);
			//Enable transparancy
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			//Enable culling of backfaces
			GL11.glEnable(GL11.GL_CULL_FACE);
			//Set shading mode
			GL11.glShadeModel ( GL11.GL_FLAT );
			//Let vertex colors drive the material
			GL11.glEnable ( GL11.GL_COLOR_MATERIAL );
			GL11.glColorMaterial ( GL11.GL_FRONT, GL11.GL_AMBIENT_AND_DIFFUSE );
			
			GL11.glLineWidth(2f);
			
			GL11.glEnable(GL11.GL_LIGHTING);
			GL11.glEnable(GL11.GL_LIGHT0);
				//Light position
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION , 
						(FloatBuffer)(BufferUtils.createFloatBuffer(4).put(new float[]{0.0f,0.0f,0.0f,1.0f}).flip()));
				//Ambient light
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT , 
						(FloatBuffer)(BufferUtils.createFloatBuffer(4).put(new float[]{0.25f,0.25f,0.25f,1.0f}).flip()));
				//Diffuse light
				GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE,
						(FloatBuffer)(BufferUtils.createFloatBuffer(4).put(new float[]{0.5f,0.5f,0.5f,1f}).flip()));
			
			//Enable texturing
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			//Load main world texture
			TEXTURE = TextureManager.loadTexture("res/terrain.png");
			// Unbinds after loading; drawing code has to bind TEXTURE itself.
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
			
			FloatBuffer fogColor = (FloatBuffer)BufferUtils.createFloatBuffer(4).put(new float[]{0.5f,0.75f,1.0f,1.0f}).flip();
			//Set fog rendering mode
			GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
			//Set color
			GL11.glFog(GL11.GL_FOG_COLOR, fogColor);
			//Set density
			GL11.glFogf(GL11.GL_FOG_DENSITY,0.2f);
			//Fog quality hint
			GL11.glHint(GL11.GL_FOG_HINT, GL11.GL_DONT_CARE);
			// Linear fog ignores density and fades from 32 to 48 units, inside the 360 far plane.
			GL11.glFogf(GL11.GL_FOG_START,32f);
			GL11.glFogf(GL11.GL_FOG_END,48f);
			
		} catch (LWJGLException e) {
			e.printStackTrace();
		}
	}
	
}
