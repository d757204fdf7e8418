/*
 * Iterates z to z cubed plus the constant (Cr, Ci) from each start point. Orbits that escape are
 * coloured by their escape count, and the others get maxColor.
 */
package julia;

// 3rd order mapping

public class JuliaZ3 extends Formula {
	double Cr,Ci;

	JuliaZ3(double r,double i,int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
		Cr = r;
		Ci = i;
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double re,double im) {
		double I = im,R = re,I2 = I*I,R2 = R*R;
		
		int n = 0;
		do {
			double nextI = (3.0*R2-I2)*I + Ci;
			R = R*(R2-3.0*I2) + Cr;
			I = nextI;
			R2 = R*R;
			I2 = I*I;
			n++;
		} while (((R2+I2) < maxIZI2) && (n < MaxIt));

		if (n == MaxIt)
			return maxColor;
		return n % maxColor;
	}

}
