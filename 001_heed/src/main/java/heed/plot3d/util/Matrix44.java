/*
 * Builds, combines and applies 4x4 transforms stored as flat 16-entry double or float arrays, with
 * entry (row r, column c) at index r + 4*c. Builders that take a destination array overwrite it
 * and return it; overloads without that array allocate one through matrixd or matrixf and
 * delegate, and the radians and degrees forms only convert the angle to a sine/cosine pair first.
 * The translate, scale and rotate family builds such a temporary matrix and folds it into an
 * existing matrix with the two-argument mult, which changes that matrix in place. apply then maps
 * 4-component vectors through a finished matrix, and toString prints one in four groups of four.
 */
package heed.plot3d.util;

/**
 * matrices are column major
 */
public class Matrix44 {
    /**
     * Entry count of one matrix; every loop here runs to this bound, so arrays shorter than 16
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int MATRIX_LEN = 16;
    /**
     * Stride between columns in the flat layout: column c occupies indices 4c to 4c+3, and
     * stepping by ROW_LEN from index r walks along row r.
     */
    public static final int ROW_LEN = 4;
    /**
     * These four indices serve both as row and as column numbers, as in Y_INDEX + ROW_LEN*Z_INDEX,
     * which names row 1, column 2, index 9.
     */
    public static final int X_INDEX = 0;
    public static final int Y_INDEX = 1;
    public static final int Z_INDEX = 2;
    public static final int W_INDEX = 3;
    /**
     * Returns a new all-zero array, not an identity; callers that need a usable transform must
     * fill it, as identityd does through loadIdentity.
     */
    public static double[] matrixd(){
        return new double[MATRIX_LEN];
    }
    public static float[] matrixf(){
        return new float[MATRIX_LEN];
    }
    /**
     * Clears all 16 entries first, so whatever the array held is discarded; every builder below
     * that starts from identity relies on this full reset to leave no stale off-diagonal values.
     */
    public static double[] loadIdentity(double[] dstMat){
        for(int i = 0; i < MATRIX_LEN; ++i){
            dstMat[i] = 0;
        }
        // Entry (i, i) sits at i + ROW_LEN*i, so these four writes hit indices 15, 10, 5 and 0.
        dstMat[W_INDEX+ROW_LEN*W_INDEX] = 1;
        dstMat[Z_INDEX+ROW_LEN*Z_INDEX] = 1;
        dstMat[Y_INDEX+ROW_LEN*Y_INDEX] = 1;
        dstMat[X_INDEX+ROW_LEN*X_INDEX] = 1;
        return dstMat;
    }
    public static float[] loadIdentity(float[] dstMat){
        for(int i = 0; i < MATRIX_LEN; ++i){
            dstMat[i] = 0;
        }
        
        dstMat[W_INDEX+ROW_LEN*W_INDEX] = 1;
        dstMat[Z_INDEX+ROW_LEN*Z_INDEX] = 1;
        dstMat[Y_INDEX+ROW_LEN*Y_INDEX] = 1;
        dstMat[X_INDEX+ROW_LEN*X_INDEX] = 1;
        return dstMat;
    }
    public static double[] identityd(){
        return loadIdentity(matrixd());
    }
    public static float[] identityf(){
        return loadIdentity(matrixf());
    }
    
    /**
     * Copies all 16 entries one by one; passing the same array twice leaves it unchanged.
     */
    public static double[] load(double[] dstMat, double[] mat){
        for(int i = 0 ;i<MATRIX_LEN; ++i){
            dstMat[i] = mat[i];
        }
        return dstMat;
    }
    public static float[] load(float[] dstMat, float[] mat){
        for(int i = 0 ;i<MATRIX_LEN; ++i){
            dstMat[i] = mat[i];
        }
        return dstMat;
    }
    
    /**
     * Widening copy: every float is exactly representable as a double, so nothing is lost.
     */
    public static double[] load(double[] dstMat, float[] mat){
        for(int i = 0 ;i<MATRIX_LEN; ++i){
            dstMat[i] = mat[i];
        }
        return dstMat;
    }
    
    /**
     * Narrowing copy: each double is cast to float, so values beyond float range become infinity
     * and digits past float precision are rounded away.
     */
    public static float[] load(float[] dstMat, double[] mat){
        for(int i = 0 ;i<MATRIX_LEN; ++i){
            dstMat[i] = (float)mat[i];
        }
        return dstMat;
    }
    
    
    /**
     * Offsets go into indices 12, 13 and 14, the top three entries of the last column, so apply on
     * a point with w = 1 adds them: translation(1,2,3) maps (0,0,0,1) to (1,2,3,1), while a
     * direction with w = 0 is left unchanged.
     */
    public static double[] translation(double[] dstMat, double x, double y, double z){
        loadIdentity(dstMat);
        dstMat[12] = x;
        dstMat[13] = y;
        dstMat[14] = z;
        return dstMat;
    }
    public static float[] translation(float[] dstMat, float x, float y, float z){
        loadIdentity(dstMat);
        dstMat[12] = x;
        dstMat[13] = y;
        dstMat[14] = z;
        return dstMat;
    }
    
    /**
     * Allocates a new array on every call; the translate methods below use this as their throwaway
     * temporary.
     */
    public static double[] translation(double x, double y, double z){
        return translation(matrixd(), x, y, z);
    }
    public static float[] translation(float x, float y, float z){
        return translation(matrixf(), x, y, z);
    }
    
    
    /**
     * Writes the factors onto the diagonal after the identity reset, leaving index 15 at 1 so w is
     * never scaled; a factor of 0 flattens that axis and makes the matrix singular.
     */
    public static double[] scaling(double[] dstMat, double x, double y, double z){
        loadIdentity(dstMat);
        dstMat[X_INDEX + ROW_LEN*X_INDEX] = x;
        dstMat[Y_INDEX + ROW_LEN*Y_INDEX] = y;
        dstMat[Z_INDEX + ROW_LEN*Z_INDEX] = z;
        return dstMat;
    }
    
    public static float[] scaling(float[] dstMat, float x, float y, float z){
        loadIdentity(dstMat);
        dstMat[X_INDEX + ROW_LEN*X_INDEX] = x;
        dstMat[Y_INDEX + ROW_LEN*Y_INDEX] = y;
        dstMat[Z_INDEX + ROW_LEN*Z_INDEX] = z;
        return dstMat;
    }
    public static double[] scaling(double x, double y, double z){
        return scaling(matrixd(), x, y, z);
    }
    public static float[] scaling(float x, float y, float z){
        return scaling(matrixf(), x, y, z);
    }
    
    /**
     * Axis-angle rotation: vers is 1 - cos, and each entry is an axis product times vers plus cos
     * on the diagonal or a signed axis component times sin off it. The axis is not normalized, so
     * the result is a pure rotation only when x*x + y*y + z*z equals 1. Example: axis (0,0,1), sin
     * 1, cos 0 gives index 1 = 1 and index 4 = -1, turning (1,0,0) into (0,1,0).
     */
    public static double[] rotation(double[] dstMat, double sin, double cos, double x, double y, double z){
        double vers = 1D-cos;
        double xx = x*x;
        double yy = y*y;
        double zz = z*z;
        double xy = x*y;
        double yz = y*z;
        double xz = x*z;
        // The reset runs after the products are formed but before any write, so the last column
        // and bottom row stay as identity and no earlier content of dstMat survives.
        loadIdentity(dstMat);
        //COL 1
        dstMat[0] = xx * vers + cos;
        dstMat[1] = xy * vers + z*sin;
        dstMat[2] = xz * vers - y*sin;
        //COL 2
        dstMat[4] = xy * vers - z*sin;
        dstMat[5] = yy * vers + cos;
        dstMat[6] = yz * vers + x*sin;
        //COL 3
        dstMat[8] = xz * vers + y*sin;
        dstMat[9] = yz * vers - x*sin;
        dstMat[10] = zz * vers + cos;
        return dstMat;
        
    }
    /**
     * Computes in double and casts each stored entry to float; the index expressions reach the
     * same slots as the literal indices of the double version, for example 2 + ROW_LEN*X_INDEX is
     * index 2.
     */
    public static float[] rotation(float[] dstMat, double sin, double cos, double x, double y, double z){
        double vers = 1D-cos;
        double xx = x*x;
        double yy = y*y;
        double zz = z*z;
        double xy = x*y;
        double yz = y*z;
        double xz = x*z;
        loadIdentity(dstMat);
        //COL 1
        dstMat[X_INDEX + ROW_LEN*X_INDEX] = (float)(xx * vers + cos);
        dstMat[1 + ROW_LEN*X_INDEX] = (float)(xy * vers + z*sin);
        dstMat[2 + ROW_LEN*X_INDEX] = (float)(xz * vers - y*sin);
        //COL 2
        dstMat[X_INDEX + ROW_LEN*Y_INDEX] = (float)(xy * vers - z*sin);
        dstMat[Y_INDEX + ROW_LEN*Y_INDEX] = (float)(yy * vers + cos);
        dstMat[2 + ROW_LEN*Y_INDEX] = (float)(yz * vers + x*sin);
        //COL 3
        dstMat[X_INDEX + ROW_LEN*Z_INDEX] = (float)(xz * vers + y*sin);
        dstMat[Y_INDEX + ROW_LEN*Z_INDEX] = (float)(yz * vers - x*sin);
        dstMat[Z_INDEX + ROW_LEN*Z_INDEX] = (float)(zz * vers + cos);
        return dstMat;
    }
    public static double[] rotation(double sin, double cos, double x, double y, double z){
        return rotation(matrixd(), sin, cos, x, y, z);
    }
    
    /**
     * Float axis components select this overload rather than the all-double one, so the result is
     * a float array.
     */
    public static float[] rotation(double sin, double cos, float x, float y, float z){
        return rotation(matrixf(), sin, cos, x, y, z);
    }
    public static double[] rotation(double[] dstMat, double angle, double ax, double ay, double az){
        return rotation(dstMat,Math.sin(angle), Math.cos(angle), ax, ay, az);
    }
    /**
     * The float angle and axis are widened to double, which routes the call to the
     * float-destination sine/cosine form above.
     */
    public static float[] rotation(float[] dst, float angle, float ax, float ay, float az){
        return rotation(dst,Math.sin(angle), Math.cos(angle), ax, ay, az);
    }
    
    
    /**
     * Fills the y/z block: indices 5 and 10 get cos, index 6 (row 2, column 1) gets sin and index
     * 9 (row 1, column 2) gets -sin, so with sin 1 and cos 0 the vector (0,1,0) becomes (0,0,1).
     */
    public static double[] xAxisRotation(double[] dst, double sinX, double cosX){
        loadIdentity(dst);
        dst[Y_INDEX + ROW_LEN*Y_INDEX]  = cosX;
        dst[Z_INDEX + ROW_LEN*Y_INDEX]  = sinX;
        dst[Y_INDEX + ROW_LEN*Z_INDEX]  = -sinX;
        dst[Z_INDEX + ROW_LEN*Z_INDEX]  = cosX;
        return dst;
    }
    public static float[] xAxisRotation(float[] dst, double sinX, double cosX){
        loadIdentity(dst);
        dst[Y_INDEX + ROW_LEN*Y_INDEX]  = (float)cosX;
        dst[Z_INDEX + ROW_LEN*Y_INDEX]  = (float)sinX;
        dst[Y_INDEX + ROW_LEN*Z_INDEX]  = (float)-sinX;
        dst[Z_INDEX + ROW_LEN*Z_INDEX]  = (float)cosX;
        return dst;
    }
    /**
     * Here index 8 (row 0, column 2) gets sin and index 2 (row 2, column 0) gets -sin, the reverse
     * placement of the x and z cases; with sin 1 and cos 0 the vector (0,0,1) becomes (1,0,0).
     */
    public static double[] yAxisRotation(double[] dst, double sinY, double cosY){
        loadIdentity(dst);
        dst[X_INDEX + ROW_LEN*X_INDEX]  = cosY;
        dst[Z_INDEX + ROW_LEN*X_INDEX]  = -sinY;
        dst[X_INDEX + ROW_LEN*Z_INDEX]  = sinY;
        dst[Z_INDEX + ROW_LEN*Z_INDEX]  = cosY;
        return dst;
    }
    public static float[] yAxisRotation(float[] dst, double sinY, double cosY){
        loadIdentity(dst);
        dst[X_INDEX + ROW_LEN*X_INDEX]  = (float)cosY;
        dst[Z_INDEX + ROW_LEN*X_INDEX]  = (float)-sinY;
        dst[X_INDEX + ROW_LEN*Z_INDEX]  = (float)sinY;
        dst[Z_INDEX + ROW_LEN*Z_INDEX]  = (float)cosY;
        return dst;
    }
    /**
     * Index 1 (row 1, column 0) gets sin and index 4 (row 0, column 1) gets -sin; with sin 1 and
     * cos 0 the vector (1,0,0) becomes (0,1,0).
     */
    public static double[] zAxisRotation(double[] dst, double sinZ, double cosZ){
        loadIdentity(dst);
        dst[X_INDEX + ROW_LEN*X_INDEX]  = cosZ;
        dst[Y_INDEX + ROW_LEN*X_INDEX]  = sinZ;
        dst[X_INDEX + ROW_LEN*Y_INDEX]  = -sinZ;
        dst[Y_INDEX + ROW_LEN*Y_INDEX]  = cosZ;
        return dst;
    }
    public static float[] zAxisRotation(float[] dst, double sinZ, double cosZ){
        loadIdentity(dst);
        dst[X_INDEX + ROW_LEN*X_INDEX]  = (float)cosZ;
        dst[Y_INDEX + ROW_LEN*X_INDEX]  = (float)sinZ;
        dst[X_INDEX + ROW_LEN*Y_INDEX]  = (float)-sinZ;
        dst[Y_INDEX + ROW_LEN*Y_INDEX]  = (float)cosZ;
        return dst;
    }
    /**
     * The d and f suffixes pick the element type of the new result, because these overloads take
     * the same (double, double) parameters and could not share one name.
     */
    public static double[] xAxisRotationd(double sinX, double cosX){
        return xAxisRotation(matrixd(), sinX, cosX);
    }
    public static float[] xAxisRotationf(double sinX, double cosX){
        return xAxisRotation(matrixf(), sinX, cosX);
    }
    public static double[] yAxisRotationd(double sinY, double cosY){
        return yAxisRotation(matrixd(), sinY, cosY);
    }
    public static float[] yAxisRotationf(double sinY, double cosY){
        return yAxisRotation(matrixf(), sinY, cosY);
    }
    public static double[] zAxisRotationd(double sinZ, double cosZ){
        return zAxisRotation(matrixd(), sinZ, cosZ);
    }
    public static float[] zAxisRotationf(double sinZ, double cosZ){
        return zAxisRotation(matrixf(), sinZ, cosZ);
    }
    
    /**
     * The angle is in radians; sin and cos are taken once and handed to the all-double sine/cosine
     * form, which allocates the result.
     */
    public static double[] rotationRadians(double angle, double ax, double ay, double az){
        return rotation(Math.sin(angle), Math.cos(angle), ax, ay, az);
    }
    
    /**
     * Float axis components steer this to the float-array rotation while the angle stays double
     * until the entries are cast.
     */
    public static float[] rotationRadians(double angle, float ax, float ay, float az){
        return rotation(Math.sin(angle), Math.cos(angle), ax, ay, az);
    }
    
    
    /**
     * Radians form writing into a caller array; the float-array twin below differs only in
     * destination type.
     */
    public static double[] xAxisRotationRadians(double[] dst, double angleX){
        return xAxisRotation(dst, Math.sin(angleX), Math.cos(angleX));
    }
    public static float[] xAxisRotationRadians(float[] dst, double angleX){
        return xAxisRotation(dst, Math.sin(angleX), Math.cos(angleX));
    }
    public static double[] yAxisRotationRadians(double[] dst, double angleY){
        return yAxisRotation(dst, Math.sin(angleY), Math.cos(angleY));
    }
    public static float[] yAxisRotationRadians(float[] dst, double angleY){
        return yAxisRotation(dst, Math.sin(angleY), Math.cos(angleY));
    }
    public static double[] zAxisRotationRadians(double[] dst, double angleZ){
        return zAxisRotation(dst, Math.sin(angleZ), Math.cos(angleZ));
    }
    public static float[] zAxisRotationRadians(float[] dst, double angleZ){
        return zAxisRotation(dst, Math.sin(angleZ), Math.cos(angleZ));
    }
    
    /**
     * Allocating radians form; the suffix again chooses the result type since the parameter list
     * matches the f version.
     */
    public static double[] xAxisRotationRadiansd(double angleX){
        return xAxisRotationd(Math.sin(angleX), Math.cos(angleX));
    }
    public static float[] xAxisRotationRadiansf(double angleX){
        return xAxisRotationf(Math.sin(angleX), Math.cos(angleX));
    }
    public static double[] yAxisRotationRadiansd(double angleY){
        return yAxisRotationd(Math.sin(angleY), Math.cos(angleY));
    }
    public static float[] yAxisRotationRadiansf(double angleY){
        return yAxisRotationf(Math.sin(angleY), Math.cos(angleY));
    }
    public static double[] zAxisRotationRadiansd(double angleZ){
        return zAxisRotationd(Math.sin(angleZ), Math.cos(angleZ));
    }
    public static float[] zAxisRotationRadiansf(double angleZ){
        return zAxisRotationf(Math.sin(angleZ), Math.cos(angleZ));
    }
    
    /**
     * Math.toRadians converts before delegating, so 90 degrees becomes PI/2, whose Math.cos is
     * about 6e-17 rather than exactly 0, leaving tiny nonzero entries.
     */
    public static double[] rotationDegrees(double angle, double ax, double ay, double az){
        return rotationRadians(Math.toRadians(angle), ax, ay, az);
    }
    
    public static float[] rotationDegrees(double angle, float ax, float ay, float az){
        return rotationRadians(Math.toRadians(angle), ax, ay, az);
    }
    
    
    public static double[] xAxisRotationDegrees(double[] dst, double angleX){
        return xAxisRotationRadians(dst, Math.toRadians(angleX));
    }
    public static float[] xAxisRotationDegrees(float[] dst, double angleX){
        return xAxisRotationRadians(dst, Math.toRadians(angleX));
    }
    public static double[] yAxisRotationDegrees(double[] dst, double angleY){
        return yAxisRotationRadians(dst, Math.toRadians(angleY));
    }
    public static float[] yAxisRotationDegrees(float[] dst, double angleY){
        return yAxisRotationRadians(dst, Math.toRadians(angleY));
    }
    public static double[] zAxisRotationDegrees(double[] dst, double angleZ){
        return zAxisRotationRadians(dst, Math.toRadians(angleZ));
    }
    public static float[] zAxisRotationDegrees(float[] dst, double angleZ){
        return zAxisRotationRadians(dst, Math.toRadians(angleZ));
    }
    
    /**
     * Overloads on a double versus float angle decide whether a double or float array comes back;
     * the float ones are what the float rotate methods below resolve to.
     */
    public static double[] xAxisRotationDegrees(double angleX){
        return xAxisRotationRadiansd(Math.toRadians(angleX));
    }
    public static float[] xAxisRotationDegrees(float angleX){
        return xAxisRotationRadiansf(Math.toRadians(angleX));
    }
    public static double[] yAxisRotationDegrees(double angleY){
        return yAxisRotationRadiansd(Math.toRadians(angleY));
    }
    public static float[] yAxisRotationDegrees(float angleY){
        return yAxisRotationRadiansf(Math.toRadians(angleY));
    }
    public static double[] zAxisRotationDegrees(double angleZ){
        return zAxisRotationRadiansd(Math.toRadians(angleZ));
    }
    public static float[] zAxisRotationDegrees(float angleZ){
        return zAxisRotationRadiansf(Math.toRadians(angleZ));
    }
    
    
    /**
     * Short alias that forwards unchanged to orthographic.
     */
    public static double[] ortho(double[] dst, double left,double right, double bottom, double top, double near, double far){
        return orthographic(dst, left, right, bottom, top, near, far);
    }
    public static float[] ortho(float[] dst, float left,float right, float bottom, float top, float near, float far){
        return orthographic(dst, left, right, bottom, top, near, far);
    }
    
    /**
     * Maps left..right, bottom..top and -near..-far onto the cube from -1 to 1 and writes all 16
     * entries, so dst needs no prior reset. Example: left 0, right 800 gives index 0 = 2/800 =
     * 0.0025 and index 12 = -800/800 = -1, sending x = 0 to -1 and x = 800 to 1. Equal left and
     * right, top and bottom, or near and far divide by zero and yield infinities or NaN instead of
     * throwing.
     */
    public static double[] orthographic(double[] dst, double left,double right, double bottom, double top, double near, double far){
        double rightLeft = (right-left);
        double topBottom = (top-bottom);
        double farNear = (far-near);		
        dst[0] = 2D/rightLeft;
        dst[1] = 0D;
        dst[2] = 0D;
        dst[3] = 0D;
        dst[4] = 0D;
        dst[5] = 2D/topBottom;	
        dst[6] = 0D;
        dst[7] = 0D;
        dst[8] = 0D;
        dst[9] = 0D;
        // The negative divisor flips z so the view looks down -z: with near 1 and far 3, index 10
        // is -1 and index 14 is -2, mapping z = -1 to -1 and z = -3 to 1.
        dst[10] = 2D/-farNear;	
        dst[11] = 0D;
        dst[12] = (right + left)/-rightLeft;	
        dst[13] = (top + bottom)/-topBottom;
        dst[14] = (far + near)/-farNear;
        dst[15] = 1D;

        return dst;
    }
    /**
     * Same layout as the double version with the minus signs moved from divisor to numerator,
     * which gives identical floating-point results.
     */
    public static float[] orthographic(float[] dst, float left,float right, float bottom, float top, float near, float far){
        float rightLeft = (right-left);
        float topBottom = (top-bottom);
        float farNear = (far-near);		
        dst[0] = (2)/rightLeft;
        dst[1] = 0;
        dst[2] = 0f;
        dst[3] = 0f;
        dst[4] = 0f;
        dst[5] = (2)/topBottom;	
        dst[6] = 0;
        dst[7] = 0f;
        dst[8] = 0f;
        dst[9] = 0f;
        dst[10] = (-2)/farNear;	
        dst[11] = 0f;
        dst[12] = -(right + left)/rightLeft;	
        dst[13] = -(top + bottom)/topBottom;
        dst[14] = -(far + near)/farNear;
        dst[15] = 1f;

        return dst;
    }
    /**
     * Builds a frustum whose near plane spans left..right and bottom..top at distance near.
     * Example: left -1, right 1, near 1 gives index 0 = 2/2 = 1, so a point at x = 1, z = -1 has
     * clip x 1 and w 1, landing on the right edge after the divide.
     */
    public static double[] perspective(double[] dst, double left,double right, double bottom, double top, double near, double far){
        double rightLeft = (right-left);
        double topBottom = (top-bottom);
        // farNear holds near - far here, unlike orthographic where it is far - near, so for 0 <
        // near < far it is negative and indices 10 and 14 come out negative.
        double farNear = (near-far);
        double near2 = (near*2D);
        
        dst[ 0] = near2/rightLeft;
        dst[ 1] = 0D;
        dst[ 2] = 0D;
        dst[ 3] = 0D;
        dst[ 4] = 0D;
        dst[ 5] = near2/topBottom;
        dst[ 6] = 0D;
        dst[ 7] = 0D;
        // Indices 8 and 9 shift x and y in proportion to z when the window is off-center; for
        // symmetric bounds, right = -left and top = -bottom, both are 0.
        dst[ 8] = (right + left)/rightLeft;
        dst[ 9] = (top + bottom)/topBottom;
        dst[10] = (far + near)/farNear;
        // Index 11 is row 3, column 2, so w receives -z, which the later divide by w turns into
        // perspective; index 15 = 0 keeps the input w out of it.
        dst[11] = -1D;
        dst[12] = 0D;
        dst[13] = 0D;
        dst[14] = 2D*far*near/farNear;
        dst[15] = 0D;

        return dst;
    }
    
    public static float[] perspective(float[] dst, float left,float right, float bottom, float top, float near, float far){
        float rightLeft = (right-left);
        float topBottom = (top-bottom);
        float farNear = (near-far);
        float near2 = (near*2);
        
        dst[ 0] = near2/rightLeft;
        dst[ 1] = 0f;
        dst[ 2] = 0f;
        dst[ 3] = 0f;
        dst[ 4] = 0f;
        dst[ 5] = near2/topBottom;
        dst[ 6] = 0f;
        dst[ 7] = 0f;
        dst[ 8] = (right + left)/rightLeft;
        dst[ 9] = (top + bottom)/topBottom;
        dst[10] = (far + near)/farNear;
        dst[11] = -1f;
        dst[12] = 0f;
        dst[13] = 0f;
        dst[14] = 2f*far*near/farNear;
        dst[15] = 0f;
        

        return dst;
    }
    
    
    
    /**
     * fovy is a full vertical angle in degrees, halved before conversion, and f is the cotangent
     * of that half-angle. Example: fovy 90 gives f = 1, and aspect 2 then gives index 0 = 0.5, so
     * x is squeezed for a window twice as wide as tall. fovy 0, aspect 0, or near equal to far
     * divide by zero and give infinities or NaN without throwing.
     */
    public static double[] perspective(double[] dst, double fovy,double aspect, double near, double far){
        double fovis2 = Math.toRadians(fovy/2D);	
        double f = 1D/Math.tan(fovis2);
        double nearFar = (near-far);
        
        dst[0] = f/aspect;
        dst[1] = 0D;
        dst[2] = 0D;
        dst[3] = 0D;
        dst[4] = 0D;
        dst[5] = f;
        dst[6] = 0D;
        dst[7] = 0D;
        dst[8] = 0D;
        dst[9] = 0D;
        // With near 1 and far 3 this is 4/-2 = -2 and index 14 is 6/-2 = -3, so z = -1 ends at
        // clip z -1 with w 1 and z = -3 at clip z 3 with w 3, both landing on -1 and 1 after the
        // divide.
        dst[10] = (near + far)/nearFar;
        dst[11] = -1D;
        dst[12] = 0D;
        dst[13] = 0D;
        dst[14] = 2D*near*far/nearFar;
        dst[15] = 0D;

        return dst;
    }
    
    /**
     * The trigonometry and divisions run in double and only stored entries are cast, though
     * fovy/2f itself is computed in float first.
     */
    public static float[] perspective(float[] dst, float fovy,float aspect, float near, float far){
        double fovis2 = Math.toRadians(fovy/2f);	
        double f = 1D/Math.tan(fovis2);
        double nearFar = (near-far);
        
        dst[0] = (float)(f/aspect);
        dst[1] = 0;
        dst[2] = 0;
        dst[3] = 0;
        dst[4] = 0;
        dst[5] = (float)f;
        dst[6] = 0;
        dst[7] = 0;
        dst[8] = 0;
        dst[9] = 0;
        dst[10] = (float)((near + far)/nearFar);
        dst[11] = -1;
        dst[12] = 0;
        dst[13] = 0;
        dst[14] = (float)(2*near*far/nearFar);
        dst[15] = 0;

        return dst;
    }
    
    /**
     * Allocating alias that forwards unchanged to orthographic.
     */
    public static double[] ortho(double left,double right, double bottom, double top, double near, double far){
        return orthographic(left, right, bottom, top, near, far);
    }
    public static float[] ortho(float left,float right, float bottom, float top, float near, float far){
        return orthographic(left, right, bottom, top, near, far);
    }
    
    public static double[] orthographic(double left,double right, double bottom, double top, double near, double far){
        return orthographic(matrixd(), left, right, bottom, top, near, far);
    }
    public static float[] orthographic(float left,float right, float bottom, float top, float near, float far){
        return orthographic(matrixf(), left, right, bottom, top, near, far);
    }
    public static double[] perspective(double left,double right, double bottom, double top, double near, double far){
        return perspective(matrixd(), left, right, bottom, top, near, far);
    }
    
    public static float[] perspective(float left,float right, float bottom, float top, float near, float far){
        return perspective(matrixf(), left, right, bottom, top, near, far);
    }
    
    public static double[] perspective(double fovy,double aspect, double near, double far){
        return perspective(matrixd(), fovy, aspect, near, far);
    }
    
    public static float[] perspective(float fovy,float aspect, float near, float far){
        return perspective(matrixf(), fovy, aspect, near, far);
    }
    
    
    /**
     * Each pass handles one column c (indices i to i+3, i = 4c) of leftMat and sets dst[i + r] to
     * the sum over k of leftMat[i + k] * rightMat[4k + r]. In this column-major layout that is
     * entry (r, c) of rightMat times leftMat, the reverse operand order of the two-argument mult.
     * dst must be a third array: entries are written while this and later passes still read both
     * inputs, so sharing an array with either input corrupts the result.
     */
    public static double[] mult(double[] dst, double[] leftMat, double[] rightMat){
        for(int i = 0; i < MATRIX_LEN; i+=ROW_LEN){
            int j = i + 1;
            int k = i + 2;
            int l = i + 3;
            dst[i] = leftMat[i] * rightMat[0] + leftMat[j] * rightMat[4] + leftMat[k] * rightMat[8] + leftMat[l] * rightMat[12];
            dst[j] = leftMat[i] * rightMat[1] + leftMat[j] * rightMat[5] + leftMat[k] * rightMat[9] + leftMat[l] * rightMat[13];
            dst[k] = leftMat[i] * rightMat[2] + leftMat[j] * rightMat[6] + leftMat[k] * rightMat[10]+ leftMat[l] * rightMat[14];
            dst[l] = leftMat[i] * rightMat[3] + leftMat[j] * rightMat[7] + leftMat[k] * rightMat[11]+ leftMat[l] * rightMat[15];
        }
        return dst;	
    }
    public static float[] mult(float[] dst, float[] leftMat, float[] rightMat){
        for(int i = 0; i < MATRIX_LEN; i+=ROW_LEN){
            int j = i + 1;
            int k = i + 2;
            int l = i + 3;
            dst[i] = leftMat[i] * rightMat[0] + leftMat[j] * rightMat[4] + leftMat[k] * rightMat[8] + leftMat[l] * rightMat[12];
            dst[j] = leftMat[i] * rightMat[1] + leftMat[j] * rightMat[5] + leftMat[k] * rightMat[9] + leftMat[l] * rightMat[13];
            dst[k] = leftMat[i] * rightMat[2] + leftMat[j] * rightMat[6] + leftMat[k] * rightMat[10]+ leftMat[l] * rightMat[14];
            dst[l] = leftMat[i] * rightMat[3] + leftMat[j] * rightMat[7] + leftMat[k] * rightMat[11]+ leftMat[l] * rightMat[15];
        }
        return dst;	
    }
    
    /**
     * Same product as the three-argument mult with dst as the left operand, so the result is
     * rightMat times the old dst in column-major terms. The four sums of a column sit in locals
     * until all are computed, because each reads the whole old column; that is what lets dst be
     * both input and output. rightMat must still be a different array, since it is read in every
     * pass after earlier columns of dst were replaced.
     */
    public static double[] postMult(double[] dst, double[] rightMat){
        for(int i = 0; i < MATRIX_LEN; i+=ROW_LEN){
            int j = i + 1;
            int k = i + 2;
            int l = i + 3;
            double i2 = dst[i] * rightMat[0] + dst[j] * rightMat[4] + dst[k] * rightMat[8] + dst[l] * rightMat[12];
            double j2 = dst[i] * rightMat[1] + dst[j] * rightMat[5] + dst[k] * rightMat[9] + dst[l] * rightMat[13];
            double k2 = dst[i] * rightMat[2] + dst[j] * rightMat[6] + dst[k] * rightMat[10]+ dst[l] * rightMat[14];
            double l2 = dst[i] * rightMat[3] + dst[j] * rightMat[7] + dst[k] * rightMat[11]+ dst[l] * rightMat[15];
            dst[i] = i2;
            dst[j] = j2;
            dst[k] = k2;
            dst[l] = l2;
        }
        return dst;	
    }
    
    public static float[] postMult(float[] dst, float[] rightMat){
        for(int i = 0; i < MATRIX_LEN; i+=ROW_LEN){
            int j = i + 1;
            int k = i + 2;
            int l = i + 3;
            float i2 = dst[i] * rightMat[0] + dst[j] * rightMat[4] + dst[k] * rightMat[8] + dst[l] * rightMat[12];
            float j2 = dst[i] * rightMat[1] + dst[j] * rightMat[5] + dst[k] * rightMat[9] + dst[l] * rightMat[13];
            float k2 = dst[i] * rightMat[2] + dst[j] * rightMat[6] + dst[k] * rightMat[10]+ dst[l] * rightMat[14];
            float l2 = dst[i] * rightMat[3] + dst[j] * rightMat[7] + dst[k] * rightMat[11]+ dst[l] * rightMat[15];
            dst[i] = i2;
            dst[j] = j2;
            dst[k] = k2;
            dst[l] = l2;
        }
        return dst;	
    }
    /**
     * Works row by row: pass i reads row i of leftMat (indices i, i+4, i+8, i+12) and replaces it
     * with that row times each column of rightMat, so leftMat becomes leftMat times rightMat and
     * is returned. Buffering the row keeps the in-place update correct; rightMat must not be
     * leftMat, or later rows read replaced entries. Example: scaling(2,2,2) times
     * translation(1,0,0) leaves index 12 = 2, so points move first, then scale.
     */
    public static double[] mult(double[] leftMat, double[] rightMat){
        for(int i = 0; i < ROW_LEN; ++i){
            int j = i + ROW_LEN;
            int k = i + ROW_LEN*2;
            int l = i + ROW_LEN*3;
            double i2 = rightMat[0] * leftMat[i] + rightMat[1] * leftMat[j] + rightMat[2] * leftMat[k] + rightMat[3] * leftMat[l];
            double j2 = rightMat[4] * leftMat[i] + rightMat[5] * leftMat[j] + rightMat[6] * leftMat[k] + rightMat[7] * leftMat[l];
            double k2 = rightMat[8] * leftMat[i] + rightMat[9] * leftMat[j] + rightMat[10]* leftMat[k]+ rightMat[11] * leftMat[l];
            double l2 = rightMat[12]* leftMat[i] + rightMat[13]* leftMat[j] + rightMat[14]* leftMat[k]+ rightMat[15] * leftMat[l];
            leftMat[i] = i2;
            leftMat[j] = j2;
            leftMat[k] = k2;
            leftMat[l] = l2;
        }
        return leftMat;	
    }
    public static float[] mult(float[] leftMat, float[] rightMat){
        for(int i = 0; i < ROW_LEN; ++i){
            int j = i + ROW_LEN;
            int k = i + ROW_LEN*2;
            int l = i + ROW_LEN*3;
            float i2 = rightMat[0] * leftMat[i] + rightMat[1] * leftMat[j] + rightMat[2] * leftMat[k] + rightMat[3] * leftMat[l];
            float j2 = rightMat[4] * leftMat[i] + rightMat[5] * leftMat[j] + rightMat[6] * leftMat[k] + rightMat[7] * leftMat[l];
            float k2 = rightMat[8] * leftMat[i] + rightMat[9] * leftMat[j] + rightMat[10]* leftMat[k]+ rightMat[11] * leftMat[l];
            float l2 = rightMat[12]* leftMat[i] + rightMat[13]* leftMat[j] + rightMat[14]* leftMat[k]+ rightMat[15] * leftMat[l];
            leftMat[i] = i2;
            leftMat[j] = j2;
            leftMat[k] = k2;
            leftMat[l] = l2;
        }
        return leftMat;	
    }
    
    /**
     * Post-multiplies mat in place by a freshly allocated translation, so the offset acts before
     * mat's existing transform, in mat's local frame; each call allocates one temporary array.
     */
    public static double[] translate(double[] mat, double x, double y, double z){
        return mult(mat, translation(x, y, z));
    }
    public static float[] translate(float[] mat, float x, float y, float z){
        return mult(mat, translation(x, y, z));
    }
    /**
     * Same pattern as translate: starting from an identity, scale(m, 2, 3, 4) leaves 2, 3 and 4 on
     * the diagonal and index 15 at 1.
     */
    public static double[] scale(double[] mat, double x, double y, double z){
        return mult(mat, scaling(x, y, z));
    }
    public static float[] scale(float[] mat, float x, float y, float z){
        return mult(mat, scaling(x, y, z));
    }
    
    /**
     * The axis reaches rotation without normalization, so the folded-in matrix is a pure rotation
     * only for a unit-length axis.
     */
    public static double[] rotate(double[] mat, double sin, double cos, double x, double y, double z){
        return mult(mat, rotation(sin, cos, x, y, z));
    }
    public static float[] rotate(float[] mat, double sin, double cos, float x, float y, float z){
        return mult(mat, rotation(sin, cos, x, y, z));
    }
    /**
     * Sine and cosine are used as given; a pair with sin*sin + cos*cos other than 1 also scales
     * the y/z plane by the square root of that sum.
     */
    public static double[] xAxisRotate(double[] mat, double sin, double cos){
        return mult(mat, xAxisRotationd(sin, cos));
    }
    public static float[] xAxisRotate(float[] mat, double sin, double cos){
        return mult(mat, xAxisRotationf(sin, cos));
    }
    public static double[] yAxisRotate(double[] mat, double sin, double cos){
        return mult(mat, yAxisRotationd(sin, cos));
    }
    public static float[] yAxisRotate(float[] mat, double sin, double cos){
        return mult(mat, yAxisRotationf(sin, cos));
    }
    public static double[] zAxisRotate(double[] mat, double sin, double cos){
        return mult(mat, zAxisRotationd(sin, cos));
    }
    public static float[] zAxisRotate(float[] mat, double sin, double cos){
        return mult(mat, zAxisRotationf(sin, cos));
    }
    /**
     * Angle in radians; composes like rotate, leaving mat times the new rotation in mat.
     */
    public static double[] rotateRadians(double[] mat, double angle, double x, double y, double z){
        return mult(mat, rotationRadians(angle, x, y, z));
    }
    /**
     * A float angle and float axis resolve to the float rotationRadians overload, so the temporary
     * is a float array matching mat.
     */
    public static float[] rotateRadians(float[] mat, float angle, float x, float y, float z){
        return mult(mat, rotationRadians(angle, x, y, z));
    }
    public static double[] xAxisRotateRadians(double[] mat, double angle){
        return mult(mat, xAxisRotationRadiansd(angle));
    }
    public static float[] xAxisRotateRadians(float[] mat, float angle){
        return mult(mat, xAxisRotationRadiansf(angle));
    }
    public static double[] yAxisRotateRadians(double[] mat, double angle){
        return mult(mat, yAxisRotationRadiansd(angle));
    }
    public static float[] yAxisRotateRadians(float[] mat, float angle){
        return mult(mat, yAxisRotationRadiansf(angle));
    }
    public static double[] zAxisRotateRadians(double[] mat, double angle){
        return mult(mat, zAxisRotationRadiansd(angle));
    }
    public static float[] zAxisRotateRadians(float[] mat, float angle){
        return mult(mat, zAxisRotationRadiansf(angle));
    }
    /**
     * Degrees are converted inside rotationDegrees; rotateDegrees(m, 90, 0, 0, 1) post-multiplies
     * m by a quarter turn about z.
     */
    public static double[] rotateDegrees(double[] mat, double angle, double x, double y, double z){
        return mult(mat, rotationDegrees(angle, x, y, z));
    }
    public static float[] rotateDegrees(float[] mat, float angle, float x, float y, float z){
        return mult(mat, rotationDegrees(angle, x, y, z));
    }
    public static double[] xAxisRotateDegrees(double[] mat, double angle){
        return mult(mat, xAxisRotationDegrees(angle));
    }
    /**
     * The float angle selects the float-returning xAxisRotationDegrees, which the float
     * two-argument mult requires.
     */
    public static float[] xAxisRotateDegrees(float[] mat, float angle){
        return mult(mat, xAxisRotationDegrees(angle));
    }
    public static double[] yAxisRotateDegrees(double[] mat, double angle){
        return mult(mat, yAxisRotationDegrees(angle));
    }
    public static float[] yAxisRotateDegrees(float[] mat, float angle){
        return mult(mat, yAxisRotationDegrees(angle));
    }
    public static double[] zAxisRotateDegrees(double[] mat, double angle){
        return mult(mat, zAxisRotationDegrees(angle));
    }
    public static float[] zAxisRotateDegrees(float[] mat, float angle){
        return mult(mat, zAxisRotationDegrees(angle));
    }
    
    /**
     * Treats in as a column vector (x, y, z, w) and sets out to mat times in, each output being
     * row r of mat taken at stride ROW_LEN. All four sums are formed before out is written, so in
     * and out may be the same array. Both need at least 4 entries, and no divide by w happens, so
     * after a projection the caller holds clip coordinates.
     */
    public static void apply(double[] mat, double[] in, double[] out){
        double x = mat[X_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[X_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[X_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[X_INDEX + ROW_LEN * W_INDEX]*in[3];
        double y = mat[Y_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Y_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Y_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Y_INDEX + ROW_LEN * W_INDEX]*in[3];
        double z = mat[Z_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Z_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Z_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Z_INDEX + ROW_LEN * W_INDEX]*in[3];
        double w = mat[W_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[W_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[W_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[W_INDEX + ROW_LEN * W_INDEX]*in[3];
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = w;
    }
    
    /**
     * Sums are formed in double from the float inputs and cast only when stored.
     */
    public static void apply(double[] mat, float[] in, float[] out){
        double x = mat[X_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[X_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[X_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[X_INDEX + ROW_LEN * W_INDEX]*in[3];
        double y = mat[Y_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Y_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Y_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Y_INDEX + ROW_LEN * W_INDEX]*in[3];
        double z = mat[Z_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Z_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Z_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Z_INDEX + ROW_LEN * W_INDEX]*in[3];
        double w = mat[W_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[W_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[W_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[W_INDEX + ROW_LEN * W_INDEX]*in[3];
        out[0] = (float)x;
        out[1] = (float)y;
        out[2] = (float)z;
        out[3] = (float)w;
    }
    
    public static void apply(float[] mat, float[] in, float[] out){
        float x = mat[X_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[X_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[X_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[X_INDEX + ROW_LEN * W_INDEX]*in[3];
        float y = mat[Y_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Y_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Y_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Y_INDEX + ROW_LEN * W_INDEX]*in[3];
        float z = mat[Z_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[Z_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[Z_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[Z_INDEX + ROW_LEN * W_INDEX]*in[3];
        float w = mat[W_INDEX + ROW_LEN * X_INDEX]*in[0] + mat[W_INDEX + ROW_LEN * Y_INDEX]*in[1] + mat[W_INDEX + ROW_LEN * Z_INDEX]*in[2] + mat[W_INDEX + ROW_LEN * W_INDEX]*in[3];
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = w;
    }
    
    /**
     * Walks in.length vectors, pairing in[i] with out[i]; out must be at least as long as in,
     * out[i] may be the same array as in[i], and an empty in does nothing.
     */
    public static void apply(double[] mat, double[][] in, double[][]out){
        for(int i = 0; i < in.length; ++i){
            apply(mat, in[i], out[i]);
        }
    }
    
    public static void apply(double[] mat, float[][] in, float[][]out){
        for(int i = 0; i < in.length; ++i){
            apply(mat, in[i], out[i]);
        }
    }
    
    public static void apply(float[] mat, float[][] in, float[][]out){
        for(int i = 0; i < in.length; ++i){
            apply(mat, in[i], out[i]);
        }
    }
    
    
    /**
     * Returns the literal "null" for a null matrix. Otherwise the groups start at 0, 4, 8 and 12
     * with length ROW_LEN, which in this layout are the first indices of columns 0 to 3. The
     * opening bracket follows indent on its own line, each group is preceded by a line break,
     * indent and a space, and the closing indent and bracket follow the last group with no line
     * break before them.
     */
    public static final String toString(double[] mat, String format, String indent){
        if(mat == null)return "null";
        final StringBuilder sb = new StringBuilder(String.format("%s[%n%s ", indent, indent));
        sb.append(VectorMath.toString(mat, 0, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*1, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*2, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*3, ROW_LEN, format));
        sb.append(String.format("%s]", indent));
        return sb.toString();
    }
    
    /**
     * Float twin with the same bracket and group layout as the double version.
     */
    public static final String toString(float[] mat, String format, String indent){
        if(mat == null)return "null";
        final StringBuilder sb = new StringBuilder(String.format("%s[%n%s ", indent, indent));
        sb.append(VectorMath.toString(mat, 0, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*1, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*2, ROW_LEN, format));
        sb.append(String.format("%n%s ",indent));
        sb.append(VectorMath.toString(mat, ROW_LEN*3, ROW_LEN, format));
        sb.append(String.format("%s]", indent));
        return sb.toString();
    }
}
