/*
 * Constant lookup tables, where interface fields are implicitly public static final.
 */
package com.classic.game.core;

public interface Tables {

    /**
     * Each order array is a permutation of 0 to 3.
     */
    byte[] orderA = new byte[]{1, 0, 3, 2};
    byte[] orderB = new byte[]{3, 2, 0, 1};
    byte[] orderC = new byte[]{2, 3, 1, 0};

    /**
     * Ten rows of nine shorts each.
     */
    short[][] actionAnims = new short[][]{
            {0, 0, 0, 1, 2, 1, 2, 1, 2},
            {6, 6, 6, 6, 6, 6, 6, 6, 6},
            {0, 0, 0, 1, 2, 1, 2, 1, 2},
            {3, 3, 3, 4, 5, 31, 32, 33, 34},
            {3, 3, 3, 4, 5, 4, 5, 4, 5},
            {0, 0, 0, 1, 2, 1, 2, 1, 2},
            {31, 31, 31, 31, 31, 31, 31, 31, 31},
            {32, 32, 32, 32, 32, 32, 32, 32, 32},
            {33, 33, 33, 33, 33, 33, 33, 33, 33},
            {34, 34, 34, 34, 34, 34, 34, 34, 34},
    };

    /**
     * Two rows of one value each.
     */
    short[][] emptyLayout = new short[][]{{0}, {1}};
}
