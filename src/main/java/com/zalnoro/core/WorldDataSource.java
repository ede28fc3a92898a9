/*
 * Reads and writes single-byte block fields at a Vector3 position: type, data and visibility can
 * be set, but only type and data can be read back; every call also passes a WorldDataSource.
 */
package com.zalnoro.core;

import com.zalnoro.util.Vector3;

public interface WorldDataSource {

	void setBlockType(Vector3 position, byte blockType,
			WorldDataSource source);

	void setBlockData(Vector3 position, byte blockData,
			WorldDataSource source);

	void setBlockVisibility(Vector3 position, byte blockVis,
			WorldDataSource source);

	/**
	 * Getters return fallback when no loaded chunk holds the position.
	 */
	byte getBlockType(Vector3 position, byte fallback,
			WorldDataSource source);

	byte getBlockData(Vector3 position, byte fallback,
			WorldDataSource source);

}
