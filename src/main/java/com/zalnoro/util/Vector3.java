package com.zalnoro.util;

import java.util.Iterator;

public class Vector3 implements IVector3f {
    public int x, y, z;
    public Vector3(int x, int y, int z) {
        this.x = x; this.y = y; this.z = z;
    }
    public Vector3(Vector3 position) {
        this.x = position.x; this.y = position.y; this.z = position.z;
    }
    public Vector3(Vector3f position) {
        // Casting to int truncates toward zero, so -0.5 becomes 0, not -1.
        this.x = (int)position.x; this.y = (int)position.y; this.z = (int)position.z;
    }
    public void set(Vector3f position) {
        this.x = (int)position.x; this.y = (int)position.y; this.z = (int)position.z;
    }
    public void set(Vector3 positionPointer) {
        this.x = positionPointer.x; this.y = positionPointer.y; this.z = positionPointer.z;
    }
    @Override
    public void set(IVector3f position) {
        this.x = (int)position.getX(); this.y = (int)position.getY(); this.z = (int)position.getZ();
    }
    public void set(int x, int y, int z) {
        this.x = x; this.y = y; this.z = z;
    }
    public void move(int dx, int dy, int dz) {
        this.x += dx; this.y += dy; this.z += dz;
    }
    public float distance(Vector3 position) {
        float dx = position.x - this.x;
        float dy = position.y - this.y;
        float dz = position.z - this.z;
        // Differences are taken as floats before squaring, so large coordinates do not overflow
        // int here.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public int squareDistance(Vector3 position) {
        int dx = position.x - this.x;
        int dy = position.y - this.y;
        int dz = position.z - this.z;
        // Absolute values let the largest axis difference be picked; despite the name this is the
        // Chebyshev distance, e.g. (0,0,0) to (3,-5,1) gives 5, not 35.
        dx = dx > 0       ? dx : -dx;
        dy = dy > 0       ? dy : -dy;
        dz = dz > 0       ? dz : -dz;
        int dxy = dx > dy ? dx : dy;
        int dxyz = dxy > dz ? dxy : dz;
        return dxyz;
    }
    @Override
    public String toString() {
		return x + ", " + y + ", " + z;
	}

    /**
     * Iterates the coordinates of the 6 cardinal neighbors of this
     * coordinate, followed by the coordinate itself, in place.
     * Useful when a neighbor iterator is required but the caller
     * only wants to access one neighbor at a time.
     * <p><em>Note:</em> The caller must not reference the Vector3 implementation
     * returned by the iterator. It may change when next is called.</p>
     * @return Iterable for this coordinate
     */
    public Iterable<Vector3> iterateCardinalNeighbors() {
        return new Iterable<Vector3>() {
            final int[][] CARDINALS = new int[][]{
                    new int[] {-1,0,0},
                    new int[] {1,0,0},
                    new int[] {0,-1,0},
                    new int[] {0,1,0},
                    new int[] {0,0,-1},
                    new int[] {0,0,1},
                    new int[] {0,0,0}
            };
            @Override
            public Iterator<Vector3> iterator() {
                return new Iterator<Vector3>() {
                    int i = 0;
                    Vector3 current = new Vector3(0,0,0);
                    @Override
                    public boolean hasNext() {
                        // Seven entries: six faces, then the coordinate itself last.
                        if(i < 7) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public Vector3 next() {
                        // The single current instance is overwritten each call; callers must copy
                        // it to keep a value.
                        current.x = x + CARDINALS[i][0];
                        current.y = y + CARDINALS[i][1];
                        current.z = z + CARDINALS[i][2];
                        i++;
                        return current;
                    }
                    @Override
                    public void remove() {}
                };
            }
        };
    }

    /**
     * Iterates the coordinates of the 26 optionally 27 neighbors of this
     * coordinate in place.
     * Useful when a neighbor iterator is required but the caller
     * only wants to access one neighbor at a time.
     * <p><em>Note:</em> The caller must not reference the Vector3 implementation
     * returned by the iterator. It may change when next is called.</p>
     * @param includeSelf Repeats the origin coordinate if 'true'
     * @return Iterable for this coordinate
     */
    public Iterable<Vector3> iterateNeighbors(final boolean includeSelf) {
        return new Iterable<Vector3>() {

            @Override
            public Iterator<Vector3> iterator() {
                return new Iterator<Vector3>() {
                    // starts one step before the first corner, since next() advances first
                    Vector3 current = new Vector3(x-2,y-1,z-1);
                    @Override
                    public boolean hasNext() {
                        // Iteration ends after the (x+1,y+1,z+1) corner, giving 27 cells, or 26
                        // without the centre.
                        if(
                            current.x == x+1 &&
                            current.y == y+1 &&
                            current.z == z+1
                        ) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    @Override
                    public Vector3 next() {
                        current.x++;
                        // x varies fastest, then y, then z; the carry into z never needs a reset
                        // since z+1 is the last layer.
                        if(current.x > x+1) {
                            current.y++;
                            current.x = x-1;
                        }
                        if(current.y > y+1) {
                            current.z++;
                            current.y = y-1;
                        }
                        // Skipping the centre recurses once; the centre is never the last cell, so
                        // the recursion always finds another value.
                        if(!includeSelf && Vector3.this.equals(current)) {
                            return next();
                        }
                        return current;
                    }

                    @Override
                    public void remove() {}
                };
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        // Casts without a type check, so a non-Vector3 argument throws ClassCastException and null
        // throws NullPointerException.
        Vector3 pos = (Vector3)obj;
        if(x == pos.x && y == pos.y && z == pos.z) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public float getZ() {
        return this.z;
    }

}
