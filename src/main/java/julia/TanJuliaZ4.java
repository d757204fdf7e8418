/*
 * Iterates z to z to the fourth plus the constant (Cr, Ci) from each start point. Orbits that
 * escape are coloured by their final angle, and the others get maxColor.
 */
package julia;

// 4th order mapping with solid color

public class TanJuliaZ4 extends Formula {
	double Cr,Ci;

	TanJuliaZ4(double r,double i,int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
		Cr = r;
		Ci = i;
	}

	
	// iterates mapping, returning a color from the final angle

	int iterate(double re,double im) {
		double I = im,R = re,I2 = I*I,R2 = R*R;
		
		int n = 0;
		do {
			// The fourth power is split into real part (R2-I2)^2 - 4R^2I^2 and imaginary part
			// 4RI(R2-I2).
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
		return (int)((maxColor-1)*(.5+Math.atan2(I,R)/(2.0*Math.PI)));
	}

}
