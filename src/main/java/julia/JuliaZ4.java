/*
 * Iterates z to z to the fourth plus the constant (Cr, Ci) from each start point. Orbits that escape are
 * coloured by their escape count, and the others get maxColor.
 */
package julia;

// 4th order mapping

public class JuliaZ4 extends Formula {
	double Cr,Ci;

	JuliaZ4(double r,double i,int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
		Cr = r;
		Ci = i;
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double re,double im) {
		double I = im,R = re,I2 = I*I,R2 = R*R;
		
		int n = 0;
		do {
			double R2_I2 = R2-I2,RI = R*I,RI4 = 4.0*RI;
			double nextI = R2_I2*RI4 + Ci;
			R = R2_I2*R2_I2 - RI4*RI + Cr;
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
