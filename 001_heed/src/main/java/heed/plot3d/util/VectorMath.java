package heed.plot3d.util;

/**
 * Various static functions for common vector maths at double or float
 * precision.
 */
public class VectorMath {

	/**
	 * Index for 'i' axis of 3-space coordinate arrays
	 */
	public static final int I = 0;
	/**
	 * Index for 'j' axis of 3-space coordinate arrays
	 */
	public static final int J = 1;
	/**
	 * Index for 'k' axis of 3-space coordinate arrays
	 */
	public static final int K = 2;

	/**
	 * Vector add 3 double elements in vector 'v2' to 3 double elements in 'v1' and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest 3 element destination array (may be same as 'v1')
	 * @param v1   3 element array to add (will be unchanged if different to 'dest')
	 * @param v2   3 element array to add (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3Add(final double[] dest, final double[] v1, final double[] v2) {

		// Each element is read and written at the same index, so dest may be the same array as v1
		// or v2 without corrupting later components.
		dest[I] = v1[I] + v2[I];
		dest[J] = v1[J] + v2[J];
		dest[K] = v1[K] + v2[K];
		return dest;
	}

	/**
	 * Vector add 3 float elements in vector 'v2' to 3 float elements in 'v1' and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest 3 element destination array (may be same as 'v1')
	 * @param v1   3 element array to add (will be unchanged if different to 'dest')
	 * @param v2   3 element array to add (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3Add(final float[] dest, final float[] v1, final float[] v2) {

		dest[I] = v1[I] + v2[I];
		dest[J] = v1[J] + v2[J];
		dest[K] = v1[K] + v2[K];
		return dest;
	}

	/**
	 * Vector add 3 double elements in vector 'v1' to 3 double elements in 'dest'
	 * and return result in 'dest' (pass-in 'dest' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest 3 element destination array (will be updated)
	 * @param v1   3 element array to add (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3AddTo(final double[] dest, final double[] v1) {

		// Passing the same array as dest and v1 doubles it, because each element is read before it
		// is written.
		dest[I] += v1[I];
		dest[J] += v1[J];
		dest[K] += v1[K];
		return dest;
	}

	/**
	 * Vector add 3 float elements in vector 'v1' to 3 float elements in 'dest' and
	 * return result in 'dest' (pass-in 'dest' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest 3 element destination array (will be updated)
	 * @param v1   3 element array to add (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3AddTo(final float[] dest, final float[] v1) {

		dest[I] += v1[I];
		dest[J] += v1[J];
		dest[K] += v1[K];
		return dest;
	}

	/**
	 * Vector subtract 3 double elements in vector 'v2' from 3 double elements in
	 * 'v1' and return result in 'dest' (pass-in 'v1' and it will be overwritten by
	 * the result)
	 * 
	 * @param dest 3 element destination array (may be same as 'v1')
	 * @param v1   3 element array to subtract from (will be unchanged if different
	 *             to 'dest')
	 * @param v2   3 element array to subtract (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3Sub(final double[] dest, final double[] v1, final double[] v2) {

		dest[I] = v1[I] - v2[I];
		dest[J] = v1[J] - v2[J];
		dest[K] = v1[K] - v2[K];
		return dest;
	}

	/**
	 * Vector subtract 3 float elements in vector 'v2' from 3 float elements in 'v1'
	 * and return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest 3 element destination array (may be same as 'v1')
	 * @param v1   3 element array to subtract from (will be unchanged if different
	 *             to 'dest')
	 * @param v2   3 element array to subtract (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3Sub(final float[] dest, final float[] v1, final float[] v2) {

		dest[I] = v1[I] - v2[I];
		dest[J] = v1[J] - v2[J];
		dest[K] = v1[K] - v2[K];
		return dest;
	}

	/**
	 * Vector subtract 3 double elements in vector 'v1' from 3 double elements in
	 * 'dest' and return result in 'dest' (pass-in 'dest' and it will be overwritten
	 * by the result)
	 * 
	 * @param dest 3 element destination array (will be updated)
	 * @param v1   3 element array to subtract (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3SubFrom(final double[] dest, final double[] v1) {

		// Passing the same array as dest and v1 zeroes finite elements. Infinite or NaN elements
		// become NaN.
		dest[I] -= v1[I];
		dest[J] -= v1[J];
		dest[K] -= v1[K];
		return dest;
	}

	/**
	 * Vector subtract 3 float elements in vector 'v1' from 3 float elements in
	 * 'dest' and return result in 'dest' (pass-in 'dest' and it will be overwritten
	 * by the result)
	 * 
	 * @param dest 3 element destination array (will be updated)
	 * @param v1   3 element array to subtract (unchanged)
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3SubFrom(final float[] dest, final float[] v1) {

		dest[I] -= v1[I];
		dest[J] -= v1[J];
		dest[K] -= v1[K];
		return dest;
	}

	/**
	 * Multiply 3 double elements in vector 'v1' by 'scalar' (double precision) and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (may be same as 'v1')
	 * @param v1     3 element array to multiply (will be unchanged if different to
	 *               'dest')
	 * @param scalar scalar (double precision) for multiplication
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3Mul(final double[] dest, final double[] v1, final double scalar) {

		dest[I] = v1[I] * scalar;
		dest[J] = v1[J] * scalar;
		dest[K] = v1[K] * scalar;
		return dest;
	}

	/**
	 * Multiply 3 float elements in vector 'v1' by 'scalar' (double precision) and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (may be same as 'v1')
	 * @param v1     3 element array to multiply (will be unchanged if different to
	 *               'dest')
	 * @param scalar scalar (double precision) for multiplication
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3Mul(final float[] dest, final float[] v1, final double scalar) {

		// v1[I] is widened to double to multiply by the double scalar. The cast rounds to float,
		// and products beyond float range become Infinity.
		dest[I] = (float) (v1[I] * scalar);
		dest[J] = (float) (v1[J] * scalar);
		dest[K] = (float) (v1[K] * scalar);
		return dest;
	}

	/**
	 * Multiply 3 double elements in vector 'dest' by 'scalar' (double
	 * precision) and return result in 'dest' ('dest' will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (will be updated)
	 * @param scalar scalar (double precision) for multiplication
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3MulBy(final double[] dest, final double scalar) {

		dest[I] *= scalar;
		dest[J] *= scalar;
		dest[K] *= scalar;
		return dest;
	}

	/**
	 * Multiply 3 float elements in vector 'dest' by 'scalar' (double
	 * precision) and return result in 'dest' ('dest' will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (will be updated)
	 * @param scalar scalar (double precision) for multiplication
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3MulBy(final float[] dest, final double scalar) {

		// This is equivalent to dest[I] *= scalar, which would also compute in double and narrow
		// implicitly. The explicit cast only makes the rounding visible.
		dest[I] = (float) (dest[I] * scalar);
		dest[J] = (float) (dest[J] * scalar);
		dest[K] = (float) (dest[K] * scalar);
		return dest;
	}

	/**
	 * Divide 3 double elements in vector 'v1' by 'scalar' (double precision) and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (may be same as 'v1')
	 * @param v1     3 element array to divide (will be unchanged if different to
	 *               'dest')
	 * @param scalar scalar (double precision) divisor
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3Div(final double[] dest, final double[] v1, final double scalar) {

		// The reciprocal is taken once and multiplied in, which can differ in the last bit from
		// dividing each element. Example: scalar 4 gives a = 0.25. A zero scalar makes a Infinity,
		// so nonzero elements become signed Infinity and zero elements NaN.
		final double a = 1.0 / scalar;
		dest[I] = v1[I] * a;
		dest[J] = v1[J] * a;
		dest[K] = v1[K] * a;
		return dest;
	}

	/**
	 * Divide 3 float elements in vector 'v1' by 'scalar' (double precision) and
	 * return result in 'dest' (pass-in 'v1' and it will be overwritten by the
	 * result)
	 * 
	 * @param dest   3 element destination array (may be same as 'v1')
	 * @param v1     3 element array to divide (will be unchanged if different to
	 *               'dest')
	 * @param scalar scalar (double precision) divisor
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3Div(final float[] dest, final float[] v1, final double scalar) {

		// Division happens in double because the scalar is double. Each element is rounded to
		// float only on the cast, and results beyond float range become Infinity.
		final double a = 1.0 / scalar;
		dest[I] = (float) (v1[I] * a);
		dest[J] = (float) (v1[J] * a);
		dest[K] = (float) (v1[K] * a);
		return dest;
	}

	/**
	 * Divide 3 double elements in vector 'dest' by 'scalar' (double precision) and
	 * return result in 'dest' ('dest' will be overwritten by the result)
	 * 
	 * @param dest   3 element destination array (will be updated)
	 * @param scalar scalar (double precision) divisor
	 * @return destination array to support single-line chaining
	 */
	public static final double[] vec3DivBy(final double[] dest, final double scalar) {

		// Same reciprocal step as vec3Div. A scalar of 0 gives Infinity or NaN elements rather
		// than an exception.
		final double a = 1.0 / scalar;
		dest[I] *= a;
		dest[J] *= a;
		dest[K] *= a;
		return dest;
	}

	/**
	 * Divide 3 float elements in vector 'dest' by 'scalar' (double precision) and
	 * return result in 'dest' ('dest' will be overwritten by the result)
	 * 
	 * @param dest   3 element destination array (will be updated)
	 * @param scalar scalar (double precision) divisor
	 * @return destination array to support single-line chaining
	 */
	public static final float[] vec3DivBy(final float[] dest, final double scalar) {

		final double a = 1.0 / scalar;
		dest[I] = (float) (dest[I] * a);
		dest[J] = (float) (dest[J] * a);
		dest[K] = (float) (dest[K] * a);
		return dest;
	}

	/**
	 * Dot product (in double precision) of 3 double value vectors 'v1' and 'v2'
	 * 
	 * @param v1 first 3 element array (left hand side of dot product)
	 * @param v2 second 3 element array (right hand side of dot product)
	 * @return dot product scalar
	 */
	static final double dotProduct(final double[] v1, final double[] v2) {

		// Evaluated left to right as ((I + J) + K); changing the order can change the last bits of
		// the result.
		return v1[I] * v2[I] + v1[J] * v2[J] + v1[K] * v2[K];
	}

	/**
	 * Dot product (in float precision) of 3 float vectors 'v1' and 'v2'
	 * 
	 * @param v1 first 3 element array (left hand side of dot product)
	 * @param v2 second 3 element array (right hand side of dot product)
	 * @return dot product scalar
	 */
	static final float dotProduct(final float[] v1, final float[] v2) {

		// All products and sums stay in float, unlike the float crossProduct, which works in
		// double.
		return v1[I] * v2[I] + v1[J] * v2[J] + v1[K] * v2[K];
	}

	/**
	 * Cross product of 3 double value vectors 'v1' ^ v2'
	 * 
	 * @param dest 3 element destination array
	 * @param v1   first 3 element array (left hand side of cross product)
	 * @param v2   second 3 element array (right hand side of cross product)
	 * @return destination array to support single-line chaining
	 */
	public static final double[] crossProduct(final double[] dest, final double[] v1, final double[] v2) {

		// All six components are read into locals before any element of dest is written, so dest
		// may be the same array as v1 or v2. Writing dest[I] straight from the arrays would
		// corrupt the J and K results. Example: (1,0,0) ^ (0,1,0) = (0,0,1).
		final double a1 = v1[I];
		final double a2 = v1[J];
		final double a3 = v1[K];
		final double b1 = v2[I];
		final double b2 = v2[J];
		final double b3 = v2[K];
		dest[I] = a2 * b3 - a3 * b2;
		dest[J] = a3 * b1 - a1 * b3;
		dest[K] = a1 * b2 - a2 * b1;
		return dest;
	}

	/**
	 * Cross product of 3 float vectors 'v1' ^ v2' (computed in double precision)
	 * 
	 * @param dest 3 element destination array
	 * @param v1   first 3 element array (left hand side of cross product)
	 * @param v2   second 3 element array (right hand side of cross product)
	 * @return destination array to support single-line chaining
	 */
	public static final float[] crossProduct(final float[] dest, final float[] v1, final float[] v2) {

		// Float inputs are widened to double before the products, so each difference is taken at
		// double precision and rounded to float only once, on the cast. Copying into locals also
		// lets dest alias v1 or v2.
		final double a1 = v1[I];
		final double a2 = v1[J];
		final double a3 = v1[K];
		final double b1 = v2[I];
		final double b2 = v2[J];
		final double b3 = v2[K];
		dest[I] = (float) (a2 * b3 - a3 * b2);
		dest[J] = (float) (a3 * b1 - a1 * b3);
		dest[K] = (float) (a1 * b2 - a2 * b1);
		return dest;
	}

	/**
	 * Length of a 3 element vector, computed directly as sqrt(x*x + y*y + z*z)
	 * without the overflow and underflow protection of
	 * {@link Math#hypot(double, double)}.
	 *
	 * @param x vector element
	 * @param y vector element
	 * @param z vector element
	 * @return vector length
	 */
	public static double hypot3(final double x, final double y, final double z) {

		// Squares overflow once a component exceeds about 1.34e154, the square root of
		// Double.MAX_VALUE. Very small components, below about 1e-162, square to zero.
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Length of a 3 element vector, computed directly as sqrt(x*x + y*y + z*z)
	 * without the overflow and underflow protection of
	 * {@link Math#hypot(double, double)}.
	 *
	 * @param x vector element
	 * @param y vector element
	 * @param z vector element
	 * @return vector length
	 */
	public static float hypot3(final float x, final float y, final float z) {

		// x*x + y*y + z*z is evaluated in float and only then widened for Math.sqrt. A component
		// of 2e19 squares to 4e38, above Float.MAX_VALUE, and the length becomes Infinity.
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Length of a 3 element vector, computed directly as sqrt(x*x + y*y + z*z)
	 * without the overflow and underflow protection of
	 * {@link Math#hypot(double, double)}.
	 *
	 * @param v vector array
	 * @return vector length
	 */
	public static double hypot3(final double[] v) {

		// Delegates to the primitive overload, so the overflow limits there apply here too.
		return hypot3(v[I], v[J], v[K]);
	}

	/**
	 * Length of a 3 element vector, computed directly as sqrt(x*x + y*y + z*z)
	 * without the overflow and underflow protection of
	 * {@link Math#hypot(double, double)}.
	 *
	 * @param v vector array
	 * @return vector length
	 */
	public static float hypot3(final float[] v) {

		// Delegates to the float primitive overload, which sums the squares in float precision.
		return hypot3(v[I], v[J], v[K]);
	}

	/**
	 * Normalise double vector 'v' in place (ie normalise such that its length is
	 * 1).
	 *
	 * @param v vector array
	 * @return normalised vector array (in place)
	 */
	public static final double[] normalize(final double[] v) {

		// A zero-length vector makes a Infinity and turns each element into NaN (0 * Infinity).
		// Example: (3,4,0) has length 5, a = 0.2, result (0.6,0.8,0).
		final double a = 1.0 / hypot3(v);
		v[I] *= a;
		v[J] *= a;
		v[K] *= a;
		return v;
	}

	/**
	 * Normalise float vector 'v' in place (ie normalise such that its length is 1).
	 *
	 * @param v vector array
	 * @return normalised vector array (in place)
	 */
	public static final float[] normalize(final float[] v) {

		// hypot3(float[]) sums the squares in float, so any component above about 1.8e19 makes the
		// length Infinity and the result all zeros, or NaN for infinite components.
		final float a = 1.0f / hypot3(v);
		v[I] *= a;
		v[J] *= a;
		v[K] *= a;
		return v;
	}

	/**
	 * Cross product (p3 - p2) ^ (p1 - p2) of the double value vectors from the
	 * common vertex p2 to the points p3 and p1. The two difference vectors are
	 * written into 'p4' and 'p5', which are overwritten.
	 * 
	 * @param dest 3 element destination array
	 * @param p1   3 element head of right hand side of cross product vector
	 * @param p2   3 element common vertex (tail of both vectors)
	 * @param p3   3 element head of left hand side of cross product vector
	 * @param p4   3 element array receiving p3 - p2
	 * @param p5   3 element array receiving p1 - p2
	 * @return destination array (passed in) for convenience
	 */
	public static final double[] crossProduct(final double[] dest, final double[] p1, final double[] p2,
			final double[] p3, final double[] p4, final double[] p5) {

		// The two differences are evaluated left to right, so p4 is written before the second
		// subtraction reads p1 and p2. p4 must therefore not be the same array as p1 or p2, and p5
		// not the same as p4. dest may be p4 or p5, because the cross product copies its inputs
		// first. Swapping p1 and p3 flips the sign: p1=(1,0,0), p2=(0,0,0), p3=(0,1,0) gives
		// (0,1,0) ^ (1,0,0) = (0,0,-1).
		return crossProduct(dest, vec3Sub(p4, p3, p2), vec3Sub(p5, p1, p2));
	}

	/**
	 * Cross product (p3 - p2) ^ (p1 - p2) of the float value vectors from the
	 * common vertex p2 to the points p3 and p1. The two difference vectors are
	 * written into 'p4' and 'p5', which are overwritten.
	 * 
	 * @param dest 3 element destination array
	 * @param p1   3 element head of right hand side of cross product vector
	 * @param p2   3 element common vertex (tail of both vectors)
	 * @param p3   3 element head of left hand side of cross product vector
	 * @param p4   3 element array receiving p3 - p2
	 * @param p5   3 element array receiving p1 - p2
	 * @return destination array (passed in) for convenience
	 */
	public static final float[] crossProduct(final float[] dest, final float[] p1, final float[] p2, final float[] p3,
			final float[] p4, final float[] p5) {

		// Same aliasing rules as the double version: p4 is filled before p1 and p2 are read for
		// p5, so p4 must not share an array with either of them.
		return crossProduct(dest, vec3Sub(p4, p3, p2), vec3Sub(p5, p1, p2));
	}

	/**
	 * Produce a normalised vector normal (at right-angles) to the two double
	 * vectors p2->p3 and p2->p1, ie the normalised cross product
	 * (p3 - p2) ^ (p1 - p2). 'p4' and 'p5' are overwritten with those vectors.
	 *
	 * @param dest 3 element destination array
	 * @param p1   3 element head of right hand side of cross product vector
	 * @param p2   3 element common vertex (tail of both vectors)
	 * @param p3   3 element head of left hand side of cross product vector
	 * @param p4   3 element array receiving p3 - p2
	 * @param p5   3 element array receiving p1 - p2
	 * @return destination array (passed in) for convenience
	 */
	public static final double[] normal(final double[] dest, final double[] p1, final double[] p2, final double[] p3,
			final double[] p4, final double[] p5) {

		// Three collinear or coincident points give a zero cross product, so the normal comes back
		// as NaN in every element.
		return normalize(crossProduct(dest, p1, p2, p3, p4, p5));
	}

	/**
	 * Produce a normalised vector normal (at right-angles) to the two float
	 * vectors p2->p3 and p2->p1, ie the normalised cross product
	 * (p3 - p2) ^ (p1 - p2). 'p4' and 'p5' are overwritten with those vectors.
	 *
	 * @param dest 3 element destination array
	 * @param p1   3 element head of right hand side of cross product vector
	 * @param p2   3 element common vertex (tail of both vectors)
	 * @param p3   3 element head of left hand side of cross product vector
	 * @param p4   3 element array receiving p3 - p2
	 * @param p5   3 element array receiving p1 - p2
	 * @return destination array (passed in) for convenience
	 */
	public static final float[] normal(final float[] dest, final float[] p1, final float[] p2, final float[] p3,
			final float[] p4, final float[] p5) {

		// The float cross product is taken in double, then normalised in float precision.
		return normalize(crossProduct(dest, p1, p2, p3, p4, p5));
	}

	/**
	 * Produce a normalised vector normal (at right-angles) to the two vectors
	 * (x1, y1, z1) and (x2, y2, z2), ie their normalised cross product. All
	 * coordinates are passed as primitives.
	 *
	 * @param dest destination 3 element array
	 * @param x1   first vector 'i' value
	 * @param y1   first vector 'j' value
	 * @param z1   first vector 'k' value
	 * @param x2   second vector 'i' value
	 * @param y2   second vector 'j' value
	 * @param z2   second vector 'k' value
	 */
	public static final void normal(final float[] dest, final float x1, final float y1, final float z1, final float x2,
			final float y2, final float z2) {

		final float a1 = x1;
		final float a2 = y1;
		final float a3 = z1;
		final float b1 = x2;
		final float b2 = y2;
		final float b3 = z2;
		// Unlike crossProduct(float[], ...), these products and differences are done in float
		// precision. Results can differ in the last bits from the array form.
		final float d1 = a2 * b3 - a3 * b2;
		final float d2 = a3 * b1 - a1 * b3;
		final float d3 = a1 * b2 - a2 * b1;
		// Parallel or zero-length input vectors give d1 = d2 = d3 = 0, so a is Infinity and every
		// dest element becomes NaN (0 * Infinity).
		final float a = 1.0f / hypot3(d1, d2, d3);
		dest[I] = d1 * a;
		dest[J] = d2 * a;
		dest[K] = d3 * a;
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 * accepting a user-supplied {@link String#format(String, Object...)} format
	 * string as 2nd parameter to control the display of each elements.
	 *
	 * @param values source array of double values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final double[][] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		// firstRun becomes true after the first element is appended, so a comma precedes every
		// element except the first. An empty array yields "[]".
		boolean firstRun = false;
		for (final double[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// A null row is printed as "null" by the one-dimensional toString, so it does not stop
			// the outer listing.
			sb.append(toString(dArray, format));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 * accepting a user-supplied {@link String#format(String, Object...)} format
	 * string as 2nd parameter to control the display of each elements.
	 *
	 * @param values source array of float values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final float[][] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final float[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(toString(dArray, format));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 * accepting a user-supplied {@link String#format(String, Object...)} format
	 * string as 2nd parameter to control the display of each elements.
	 *
	 * @param values source array of int values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final int[][] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final int[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(toString(dArray, format));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(double[])} accepting a
	 * user-supplied {@link String#format(String, Object...)} format string as 2nd
	 * parameter to control the display of each elements.
	 *
	 * @param values source array of double values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final double[] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final double d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// String.format uses the default locale, so in locales with a decimal comma the
			// element text can itself contain commas. The format must accept a double, e.g. %f; %d
			// throws IllegalFormatConversionException.
			sb.append(String.format(format, d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(float[])} accepting a
	 * user-supplied {@link String#format(String, Object...)} format string as 2nd
	 * parameter to control the display of each elements.
	 *
	 * @param values source array of float values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final float[] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final float d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// The float is boxed as Float for String.format, so %f and %e work but %d throws
			// IllegalFormatConversionException.
			sb.append(String.format(format, d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(int[])} accepting a
	 * user-supplied {@link String#format(String, Object...)} format string as 2nd
	 * parameter to control the display of each elements.
	 *
	 * @param values source array of int values
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final int[] values, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final int d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// The int is boxed as Integer, so the format must be an integer conversion such as %d
			// or %x; %f throws IllegalFormatConversionException.
			sb.append(String.format(format, d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 *
	 * @param values source array of double values
	 * @return toString representation of array
	 */
	public static final String toString(final double[][] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final double[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// A null row prints "null" through the one-dimensional overload's null check.
			sb.append(toString(dArray));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 *
	 * @param values source array of float values
	 * @return toString representation of array
	 */
	public static final String toString(final float[][] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final float[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(toString(dArray));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#deepToString(Object[])}
	 *
	 * @param values source array of int values
	 * @return toString representation of array
	 */
	public static final String toString(final int[][] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final int[] dArray : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(toString(dArray));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(double[])}
	 *
	 * @param values source array of double values
	 * @return toString representation of array
	 */
	public static final String toString(final double[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final double d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(Double.toString(d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(float[])}
	 *
	 * @param values source array of float values
	 * @return toString representation of array
	 */
	public static final String toString(final float[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final float d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// Float.toString gives the shortest text for the float itself. Widening to double
			// first would print 0.1f as 0.10000000149011612.
			sb.append(Float.toString(d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(int[])}
	 *
	 * @param values source array of int values
	 * @return toString representation of array
	 */
	public static final String toString(final int[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final int d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			sb.append(Integer.toString(d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(double[])} accepting a
	 * user-supplied {@link String#format(String, Object...)} format string as 2nd
	 * parameter to control the display of each elements.
	 *
	 * @param values source array of double values
	 * @param start  start offset in source array
	 * @param count  maximum number of values to display
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final double[] values, final int start, final int count, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		// A start at or beyond the end prints "[]". The element at start is appended before max is
		// computed.
		if (values.length > start) {
			sb.append(String.format(format, values[start]));
			// max is clamped to values.length, so a count running past the end just stops there.
			// Example: length 5, start 3, count 10 gives max 5 and prints indices 3 and 4.
			final int max = Math.min(start + count, values.length);
			for (int i = start + 1; i < max; i++) {
				sb.append(",");
				sb.append(String.format(format, values[i]));
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(float[])} accepting a
	 * user-supplied {@link String#format(String, Object...)} format string as 2nd
	 * parameter to control the display of each elements.
	 *
	 * @param values source array of float values
	 * @param start  start offset in source array
	 * @param count  maximum number of values to display
	 * @param format the format string for each element, excluding comma or
	 *               bracket delimiters
	 * @return toString representation of array
	 */
	public static final String toString(final float[] values, final int start, final int count, final String format) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		if (values.length > start) {
			sb.append(String.format(format, values[start]));
			// Same clamping as the double version: max never exceeds values.length.
			final int max = Math.min(start + count, values.length);
			for (int i = start + 1; i < max; i++) {
				sb.append(",");
				sb.append(String.format(format, values[i]));
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(byte[])}
	 *
	 * @param values source array of byte values
	 * @return toString representation of array
	 */
	public static final String toString(final byte[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final byte d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// Byte.toString keeps the sign, so 0xff prints as -1.
			sb.append(Byte.toString(d));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(byte[])} displaying
	 * each byte as an 8-bit unsigned value
	 *
	 * @param values source array of byte values
	 * @return toString representation of array
	 */
	public static final String toUnsignedString(final byte[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final byte d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// Masking with 0xff drops the sign extension from widening the byte to int, so -1
			// prints as 255 and -128 as 128.
			sb.append(Integer.toString(d & 0xff));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line representation of the given byte array, each byte shown as
	 * an unsigned hex value
	 *
	 * @param values source array of byte values
	 * @return toString representation of array
	 */
	public static final String toHexString(final byte[] values) {

		if (values == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("[");
		boolean firstRun = false;
		for (final byte d : values) {
			if (firstRun) {
				sb.append(",");
			} else {
				firstRun = true;
			}
			// Masked as in toUnsignedString, so -1 prints "ff". There is no zero padding: 10
			// prints "a", not "0a".
			sb.append(Integer.toHexString(d & 0xff));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A toString line alternative to {@link Arrays#toString(Object[])} with each
	 * element enclosed in double quotes
	 *
	 * @param values source array of String values
	 * @return toString representation of array
	 */
	public static final String toString(final String[] values) {

		if (values == null) {
			return "null";
		}
		if (values.length == 0) {
			return "[]";
		}
		// The opening quote is in the initial buffer and the separator closes one quote and opens
		// the next, so each element ends up enclosed. StringBuilder.append prints a null element
		// as the text null inside quotes.
		final StringBuilder sb = new StringBuilder("[\"");
		boolean firstRun = false;
		for (final String d : values) {
			if (firstRun) {
				sb.append("\",\"");
			} else {
				firstRun = true;
			}
			// Quotes inside an element are appended as they are, not escaped.
			sb.append(d);
		}
		sb.append("\"]");
		return sb.toString();
	}
}
