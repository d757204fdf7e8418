/*
 * Palettes for both images, by name. Each is an 8-bit IndexColorModel of maxColor+2 entries: the
 * escape colours at 0..maxColor-1, black for the set at maxColor and white for marks at maxColor+1.
 */
package julia;

import java.awt.image.IndexColorModel;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

// named palettes for the current colour count

public class Colors {
	static final String[] names = {"grey scale","fire"};
	Hashtable<Object,IndexColorModel> models = new Hashtable<>();

	
	// builds every palette for maxColor escape colours

	void initializeColors(int maxColor) {
		byte r[][] = new byte[3][maxColor + 2],g[][] = new byte[3][maxColor + 2],b[][] = new byte[3][maxColor + 2];
		// "default" is the rainbow that JuliaForm.init computes
		int M = maxColor / 3,M2 = 2 * M;
		long M4 = (long) M * M * M * M;
		for (int i = 1; i < M2; i++) {
			long dum = M - i;
			dum *= dum;
			dum *= dum;
			byte c = (byte) (255 - 255 * dum / M4);
			r[0][(i + M2) % maxColor] = c;
			b[0][(i + M) % maxColor] = c;
			g[0][i] = c;
		}
		for (int i = 0; i < maxColor; i++) {
			int t = 765 * (i + 1) / maxColor;
			r[1][i] = g[1][i] = b[1][i] = (byte) (t / 3);
			r[2][i] = (byte) Math.min(255,t);
			g[2][i] = (byte) Math.min(255,Math.max(0,t - 255));
			b[2][i] = (byte) Math.max(0,t - 510);
		}
		for (int p = 0; p < 3; p++) {
			r[p][maxColor + 1] = g[p][maxColor + 1] = b[p][maxColor + 1] = -1; // white
			models.put(p == 0 ? "default" : names[p - 1],new IndexColorModel(8,maxColor + 2,r[p],g[p],b[p]));
		}
	}

	Enumeration getColorNames() {
		return Collections.enumeration(Arrays.asList(names));
	}

	IndexColorModel getIndexColorModel(Object name) {
		return models.get(name);
	}

}
