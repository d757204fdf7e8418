/*
 * Mandelbrot mapping z to z squared plus the pixel c, coloured by the escape count, or maxColor when
 * bounded.
 */
package julia;

// 2nd order mandelbrot mapping

public class ManZ2 extends Formula {

	ManZ2(int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double cr,double ci) {
		double I = ci,R = cr,I2 = I*I,R2 = R*R; // doing first iteration now
		
		int n = 1;
		do {
			I = 2.0*R*I + ci;
			R = R2 - I2 + cr;
			R2 = R*R;
			I2 = I*I;
			n++;
		} while (((R2+I2) < maxIZI2) && (n < MaxIt));

		if (n == MaxIt)
			return maxColor;
		return n % maxColor;
	}

}
