package com.zalnoro.util;

import java.util.Random;

/**
 * Deterministic 3D simplex noise with values in -1..1.
 */
public class SimplexNoise {
    /**
     * The twelve directions to the midpoints of a cube's edges. corner picks one of them by hash %
     * 12.
     */
    private static final int[][] GRADIENTS = new int[][] {
            {1,1,0}, {-1,1,0}, {1,-1,0}, {-1,-1,0}, {1,0,1}, {-1,0,1},
            {1,0,-1}, {-1,0,-1}, {0,1,1}, {0,-1,1}, {0,1,-1}, {0,-1,-1}
    };
    /**
     * Skew and unskew factors for three dimensions.
     */
    private static final double F3 = 1.0 / 3.0, G3 = 1.0 / 6.0;
    // The permutation is written twice over, so summed lookups need no wrapping.
    private static final int[] PERM = new int[512];

    static {
        // A fixed seed gives the same permutation, and so the same terrain, on every run.
        int[] p = new int[256];
        for(int i = 0; i < 256; i++) p[i] = i;
        Random random = new Random(0);
        // Fisher-Yates shuffle: j is drawn from 0..i, so every ordering of 0..255 can come out.
        for(int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i]; p[i] = p[j]; p[j] = t;
        }
        for(int i = 0; i < 512; i++) PERM[i] = p[i & 255];
    }

    public static double noise(double x, double y, double z) {
        // Skew the input space to find the simplex cell, then unskew its origin corner.
        double s = (x + y + z) * F3;
        // floor rather than a cast, so negative inputs round down. For example, -0.5 gives cell
        // -1, not 0.
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
        double t = (i + j + k) * G3;
        double x0 = x - (i - t), y0 = y - (j - t), z0 = z - (k - t);

        // The order of the offsets picks one of the six tetrahedra in the cell.
        int i1, j1, k1, i2, j2, k2;
        if(x0 >= y0) {
            if(y0 >= z0)      { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if(x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else              { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if(y0 < z0)       { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if(x0 < z0)  { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else              { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }

        // & 255 keeps negative cells in range, so -1 becomes 255. The largest summed index is 255
        // + 1 + 255 = 511, which is still inside PERM.
        int ii = i & 255, jj = j & 255, kk = k & 255;
        double n = corner(x0, y0, z0, PERM[ii + PERM[jj + PERM[kk]]])
                + corner(x0 - i1 + G3, y0 - j1 + G3, z0 - k1 + G3, PERM[ii + i1 + PERM[jj + j1 + PERM[kk + k1]]])
                + corner(x0 - i2 + 2 * G3, y0 - j2 + 2 * G3, z0 - k2 + 2 * G3, PERM[ii + i2 + PERM[jj + j2 + PERM[kk + k2]]])
                + corner(x0 - 1 + 3 * G3, y0 - 1 + 3 * G3, z0 - 1 + 3 * G3, PERM[ii + 1 + PERM[jj + 1 + PERM[kk + 1]]]);
        // Scales the sum of the four corner contributions into -1..1.
        return 32.0 * n;
    }

    private static double corner(double x, double y, double z, int hash) {
        // A corner only contributes within a squared distance of 0.6. Beyond that it gives 0
        // rather than a negative value.
        double t = 0.6 - x * x - y * y - z * z;
        if(t < 0) return 0;
        // hash comes from PERM and lies in 0..255, so the remainder is never negative.
        int[] g = GRADIENTS[hash % 12];
        t *= t;
        return t * t * (g[0] * x + g[1] * y + g[2] * z);
    }
}
