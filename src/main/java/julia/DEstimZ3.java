/*
 * Mandelbrot mapping z to z cubed plus the pixel c, carrying the derivative of z with respect to
 * c. Escaping points are coloured by the estimated distance to the set, bounded ones get maxColor.
 */
package julia;

// 3rd order mandelbrot mapping with distance estimation

public class DEstimZ3 extends Formula {

	DEstimZ3(int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
	}

	
	// iterates mapping, returning a color from the distance estimate

	int iterate(double cr,double ci) {
		double I = ci,R = cr,I2 = I*I,R2 = R*R; // doing first iteration now
		double dR = 1.0,dI = 0.0; // derivative of z = c
		
		int n = 1;
		do {
			// derivative first, from the current z: z' = 3 z^2 z' + 1
			double a = 3.0*(R2-I2),b = 6.0*R*I;
			double nextdR = a*dR - b*dI + 1.0;
			dI = a*dI + b*dR;
			dR = nextdR;
			double nextI = (3.0*R2-I2)*I + ci;
			R = R*(R2-3.0*I2) + cr;
			I = nextI;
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
