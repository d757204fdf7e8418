/*
 * Mandelbrot mapping z to z cubed plus the pixel c, coloured by the escape count, or maxColor when
 * bounded.
 */
package julia;

// 3rd order mandelbrot mapping

public class ManZ3 extends Formula {

	ManZ3(int mIt,int mCol,double mIZI2) {
		super(mIt,mCol,mIZI2);
	}

	
	// iterates mapping, returning a color from the escape count

	int iterate(double cr,double ci) {
		double I = ci,R = cr,I2 = I*I,R2 = R*R; // doing first iteration now
		
		int n = 1;
		do {
			double nextI = (3.0*R2-I2)*I + ci;
			R = R*(R2-3.0*I2) + cr;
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
