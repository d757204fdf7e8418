/*
 * Mandelbrot mapping z to z to the fourth plus the pixel c, coloured by the escape count, or maxColor when
 * bounded.
 */
package julia;

// 4th order mandelbrot mapping

public class ManZ4 extends Formula {

	ManZ4(int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double cr,double ci) {
		double I = ci,R = cr,I2 = I*I,R2 = R*R; // doing first iteration now
		
		int n = 1;
		do {
			double R2_I2 = R2-I2,RI = R*I,RI4 = 4.0*RI;
			double nextI = R2_I2*RI4 + ci;
			R = R2_I2*R2_I2 - RI4*RI + cr;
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
