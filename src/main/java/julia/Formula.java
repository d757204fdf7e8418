/*
 * Base of every fractal mapping: holds the iteration limit, the colour count and the escape
 * radius squared, and maps a point to a palette index in 0..maxColor.
 */
package julia;

// common limits of all mappings

public abstract class Formula {
	int MaxIt,maxColor;
	double maxIZI2;

	Formula(int mIt,int mCol,double mIZI2) {
		MaxIt = mIt;
		maxColor = mCol;
		maxIZI2 = mIZI2;
	}

	
	// iterates mapping, returning maxColor for bounded orbits

	abstract int iterate(double re,double im);

}
