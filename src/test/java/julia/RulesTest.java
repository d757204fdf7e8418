/*
 * Checks the rules the program rests on, each class built directly: the fourteen mappings with 600
 * iterations, 60 colours and escape radius squared 4, the palette layout, the save filter and a
 * help set that cannot be found.
 */
package julia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Rules the program rests on: formula return values, palettes, the save filter and missing help.
class RulesTest {

	/**
	 * One instance of each mapping; r and i are the constant of the Julia kinds.
	 */
	static Formula[] formulas(double r, double i) {
		return new Formula[] {new ManZ2(600, 60, 4), new ManZ3(600, 60, 4), new ManZ4(600, 60, 4),
				new JuliaZ2(r, i, 600, 60, 4), new JuliaZ3(r, i, 600, 60, 4), new JuliaZ4(r, i, 600, 60, 4),
				new DEstimZ2(600, 60, 4), new DEstimZ3(600, 60, 4), new DEstimZ4(600, 60, 4),
				new DEJuliaZ2(r, i, 600, 60, 4), new DEJuliaZ3(r, i, 600, 60, 4), new DEJuliaZ4(r, i, 600, 60, 4),
				new TanManZ2(600, 60, 4), new TanJuliaZ2(r, i, 600, 60, 4)};
	}

	@Test
	void boundedGivesMaxColorAndEscapesStayInRange() {
		// With constant 0 the origin maps to itself, so every mapping must run all 600 iterations
		// and return 60.
		for (Formula f : formulas(0, 0)) {
			assertEquals(60, f.iterate(0, 0), f.getClass().getSimpleName());
			for (double x = -2; x <= 2; x += 0.05)
				for (double y = -2; y <= 2; y += 0.05) {
					int c = f.iterate(x, y);
					assertTrue(c >= 0 && c <= 60, f.getClass().getSimpleName() + " " + c);
					// Points with squared modulus above 4.5 are already beyond the escape radius,
					// so each mapping must call them escaping.
					if (x * x + y * y > 4.5)
						assertTrue(c < 60);
				}
		}
	}

	@Test
	void escapeCountWrapsOverColors() {
		// ManZ2 at 3: z starts at 3 with n = 1, one step gives 9 + 3 = 12, 144 ≥ 4 stops at n = 2,
		// and 2 % 60 = 2; with two colours 2 % 2 = 0. JuliaZ2 from 3 escapes at n = 1.
		assertEquals(2, new ManZ2(600, 60, 4).iterate(3, 0));
		assertEquals(0, new ManZ2(600, 2, 4).iterate(3, 0));
		assertEquals(1, new JuliaZ2(3, 0, 600, 60, 4).iterate(3, 0));
	}

	@Test
	void distanceColourRisesNearTheSet() {
		DEstimZ2 m = new DEstimZ2(600, 60, 4);
		// 0.26 lies just past the set's edge at 0.25 on the real axis, 1.5 far from it.
		assertTrue(m.iterate(0.26, 0) > m.iterate(1.5, 0));
		DEJuliaZ2 j = new DEJuliaZ2(0, 0, 600, 60, 4);
		assertTrue(j.iterate(1.001, 0) > j.iterate(1.9, 0));
		// At 30 + 30i one step gives z = 1800i and z' = 60 + 60i, so d ≈ 21.2 × 7.5 ≈ 159; −ln d
		// is negative and is clamped to 0.
		assertEquals(0, j.iterate(30, 30));
	}

	@Test
	void palettesHaveSetBlackAndMarkWhite() {
		Colors colors = new Colors();
		// Size 0 leaves no escape colours: the map has two entries, black at 0 and white at 1.
		for (int max : new int[] {0, 60}) {
			colors.initializeColors(max);
			List<Object> names = new ArrayList<>(Collections.list(colors.getColorNames()));
			names.add("default");
			for (Object name : names) {
				IndexColorModel m = colors.getIndexColorModel(name);
				assertEquals(max + 2, m.getMapSize(), name + " " + max);
				assertEquals(0, m.getRGB(max) & 0xffffff);
				assertEquals(0xffffff, m.getRGB(max + 1) & 0xffffff);
			}
		}
		// Index 1 is an escape colour, where the rainbow and fire palettes differ.
		assertNotEquals(colors.getIndexColorModel("default").getRGB(1), colors.getIndexColorModel("fire").getRGB(1));
	}

	@Test
	void imageFilterAcceptsDirectoriesAndImages(@TempDir File dir) {
		ImageFilter f = new ImageFilter();
		assertTrue(f.accept(dir));
		assertTrue(f.accept(new File("a.PNG")));
		assertTrue(f.accept(new File("b.jpeg")));
		assertFalse(f.accept(new File("c.txt")));
	}

	@Test
	void missingHelpSetIsNotLoaded() throws Exception {
		// No help set at that path, so no broker is made and the button gets no listener.
		HelpLoader h = new HelpLoader(null, "Help/Missing.hs", "product.index");
		JButton b = new JButton();
		h.addActionListener(b);
		assertFalse(h.isLoaded());
		assertEquals(0, b.getActionListeners().length);
	}
}
