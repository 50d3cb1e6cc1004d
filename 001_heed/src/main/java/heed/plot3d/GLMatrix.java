package heed.plot3d;

/**
 * Element indices of an OpenGL 4x4 matrix held column major in a float[16]: Mn is element n, so
 * M0..M3 are the first column and M12, M13, M14 the translation.
 */
interface GLMatrix {
    final int M0 = 0;
    final int M1 = 1;
    final int M2 = 2;
    final int M3 = 3;
    final int M4 = 4;
    final int M5 = 5;
    final int M6 = 6;
    final int M7 = 7;
    final int M8 = 8;
    final int M9 = 9;
    final int M10 = 10;
    final int M11 = 11;
    final int M12 = 12;
    final int M13 = 13;
    final int M14 = 14;
    final int M15 = 15;
}
