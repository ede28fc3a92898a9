package com.zalnoro.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**This class stores and logs actions, mainly for demonstration purposes
 * 
 */
public class FlyBy implements Iterable<Action> {
	/**
	 * Public so the main loop can clear the list directly; entries stay in the order they were
	 * logged.
	 */
	public LinkedList<Action> actions;
	
	public FlyBy(){
		actions = new LinkedList<Action>();
	}
	
	/**Add a new action to the list
	 */
	public void logAction(long time, boolean construct, boolean destruct, ActorPosition position){
		// Action copies the position, so later moves of the player leave the recorded action as it
		// was.
		actions.add(new Action(time, construct,destruct,position));
	}
	
	@Override
	/**Returns the Iterator of the actions
	 */
	public Iterator<Action> iterator() {
		return actions.iterator();
	}
	
	/**Write all actions to file for later reloading
	 */
	public void write(){
		try {
			StringBuilder sb = new StringBuilder();
			// The file is relative to the working directory and is overwritten on every write, so
			// one recording replaces the last one.
			BufferedWriter bw = new BufferedWriter(new FileWriter("fly.txt"));
			// One line per action with ten fields separated by semicolons: x, y, z, rx, ry, vx,
			// vy, vz, construct, destruct.
			for(Action a : actions){
				sb.append(a.position.x);
				sb.append(";");
				sb.append(a.position.y);
				sb.append(";");
				sb.append(a.position.z);
				sb.append(";");
				sb.append(a.position.rx);
				sb.append(";");
				sb.append(a.position.ry);
				sb.append(";");
				sb.append(a.position.vx);
				sb.append(";");
				sb.append(a.position.vy);
				sb.append(";");
				sb.append(a.position.vz);
				sb.append(";");
				sb.append(a.construct);
				sb.append(";");
				sb.append(a.destruct);
				sb.append("\n");
			}
			// The writer is closed only on success; if append throws, the file handle stays open.
			bw.append(sb.toString());
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**Read the prerecorded actions
	 */
	public void read(){
		// Cleared before opening the file, so a missing file leaves an empty flyby rather than the
		// old one.
		actions.clear();
		try (BufferedReader br = new BufferedReader(new FileReader("fly.txt"))) {
			String line = null;
			while((line = br.readLine()) != null){
				// A line with fewer than ten fields throws ArrayIndexOutOfBoundsException, and a
				// bad number throws NumberFormatException; neither is caught here.
				String[] splitted = line.split(";");
				ActorPosition ap = new ActorPosition(0f,0f,0f);
				ap.x = Float.parseFloat(splitted[0]);
				ap.y = Float.parseFloat(splitted[1]);
				ap.z = Float.parseFloat(splitted[2]);
				ap.rx = Float.parseFloat(splitted[3]);
				ap.ry = Float.parseFloat(splitted[4]);
				ap.vx = Float.parseFloat(splitted[5]);
				ap.vy = Float.parseFloat(splitted[6]);
				ap.vz = Float.parseFloat(splitted[7]);
				boolean construct = Boolean.parseBoolean(splitted[8]);
				boolean destruct = Boolean.parseBoolean(splitted[9]);
				// The timestamp is not saved, so reloaded actions all get time zero and replay one
				// per frame.
				actions.add(new Action(0l, construct, destruct, ap));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
