/*
 * Iterates z to z squared plus the constant (Cr, Ci) from each start point, carrying the derivative
 * of z with respect to the start point. Escaping points are coloured by the estimated distance to
 * the set, the others get maxColor.
 */
package julia;

// 2nd order mapping with distance estimation

public class DEJuliaZ2 extends Formula {
	double Cr,Ci;

	DEJuliaZ2(double r,double i,int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
		Cr = r;
		Ci = i;
	}

	
	// iterates mapping, returning a color from the distance estimate

	int iterate(double re,double im) {
		double I = im,R = re,I2 = I*I,R2 = R*R;
		double dR = 1.0,dI = 0.0;
		
		int n = 0;
		do {
			// derivative first, from the current z: z' = 2 z z'
			double a = 2.0*R,b = 2.0*I;
			double nextdR = a*dR - b*dI;
			dI = a*dI + b*dR;
			dR = nextdR;
			I = 2.0*R*I + Ci;
			R = R2 - I2 + Cr;
			R2 = R*R;
			I2 = I*I;
			n++;
		} while (((R2+I2) < maxIZI2) && (n < MaxIt));

		if (n == MaxIt)
			return maxColor;
		// distance |z| ln|z| / |z'|: the nearer the set, the higher the color
		double d = Math.sqrt((R2+I2)/(dR*dR+dI*dI))*0.5*Math.log(R2+I2);
		return Math.min(maxColor-1,Math.max(0,(int)(-Math.log(d)*maxColor/8)));
	}

}
