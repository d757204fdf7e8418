/*
 * Iterates z to z squared plus the constant (Cr, Ci) from each start point. Orbits that escape are
 * coloured by their escape count, and the others get maxColor.
 */
package julia;

// 2nd order mapping

public class JuliaZ2 extends Formula {
	double Cr,Ci;

	JuliaZ2(double r,double i,int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
		Cr = r;
		Ci = i;
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double re,double im) {
		double I = im,R = re,I2 = I*I,R2 = R*R;
		
		int n = 0;
		do {
			I = 2.0*R*I + Ci;
			R = R2 - I2 + Cr;
			R2 = R*R;
			I2 = I*I;
			n++;
		} while (((R2+I2) < maxIZI2) && (n < MaxIt));

		if (n == MaxIt)
			return maxColor;
		return n % maxColor;
	}

}
