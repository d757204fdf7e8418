/*
 * Starts the program once through main, polls until the JuliaForm frame reports initialized, and
 * then drives that one shared frame through Swing: formula buttons, the palette combo box, the
 * save dialog and the help button. Tests read the frame's package fields (wMan, imgMan,
 * JuliaTrace, delay, trCr) directly and call its private formula factories by reflection. The
 * order annotation only pins the start-up test first, because it must see the start-up tour still
 * running; the other tests share whatever state earlier ones leave, so those that change the
 * palette put index 0 back.
 */
package julia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

// The program as started by main, run under a display (xvfb-run).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JuliaFormTest {
	/**
	 * The single frame every test works on, set once by start.
	 */
	static JuliaForm form;

	@BeforeAll
	static void start() throws Exception {
		JuliaForm.main(new String[0]);
		// The frame is only used once it reports initialized, so main is followed by a poll over
		// all open frames.
		form = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof JuliaForm && ((JuliaForm) f).initialized)
					return (JuliaForm) f;
			return null;
		});
	}

	/**
	 * Calls c up to 200 times, 50 ms apart (about 10 seconds), and returns the first result that
	 * is neither null nor Boolean.FALSE. This lets a Callable<Boolean> be waited on too, as the
	 * tour check does with JuliaTrace == null.
	 */
	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Depth-first search of the component tree that returns the first component of the given type
	 * whose button text equals text, or the first of that type when text is null. A non-null text
	 * casts to AbstractButton, so it only suits button types.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static void click(String text) throws Exception {
		// Runs on the event dispatch thread and waits until the click's listeners have returned.
		SwingUtilities.invokeAndWait(() -> find(form, AbstractButton.class, text).doClick());
	}

	/**
	 * Paints imgMan into a wMan by wMan RGB image and collects the colour of every fourth pixel
	 * each way, alpha masked off. At width 400 that is 100 by 100, or 10000 samples.
	 */
	static Set<Integer> colors() throws Exception {
		BufferedImage b = new BufferedImage(form.wMan, form.wMan, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> b.createGraphics().drawImage(form.imgMan, 0, 0, null));
		Set<Integer> s = new HashSet<>();
		for (int y = 0; y < b.getHeight(); y += 4)
			for (int x = 0; x < b.getWidth(); x += 4)
				s.add(b.getRGB(x, y) & 0xffffff);
		return s;
	}

	static Object formula(String name, Class<?>... types) throws Exception {
		Method m = JuliaForm.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		// getManFormula gets the three limits 600, 60 and 4.0; getJuliaFormula gets the constant
		// 0.3 + 0i before the same three.
		return name.equals("getManFormula") ? m.invoke(form, 600, 60, 4.0) : m.invoke(form, 0.3, 0.0, 600, 60, 4.0);
	}

	void assertFormula(String button, Class<?> man, Class<?> julia) throws Exception {
		click(button);
		assertEquals(man, formula("getManFormula", int.class, int.class, double.class).getClass());
		assertEquals(julia, formula("getJuliaFormula", double.class, double.class, int.class, int.class, double.class).getClass());
		Set<Integer> c = colors();
		// Palettes put black at the set's index, so colour 0 means the set is drawn, and more than
		// five colours means several escape colours show.
		assertTrue(c.contains(0) && c.size() > 5, button + " shows the set and escape colours");
	}

	// First, so the start-up tour is still running: it ends once, back at its last target.
	@Test
	@Order(1)
	void startShowsTitledFrameWithMandelbrotImage() throws Exception {
		assertTrue(form.isVisible());
		assertEquals("Fractal Image Explorer v1.1", form.getTitle());
		assertEquals(400, form.wMan);
		assertTrue(colors().contains(0), "black set drawn");
		assertNotNull(form.JuliaTrace);
		// With no delay the tour's remaining steps run straight through; the test then waits for
		// JuliaTrace to clear and checks the constant the tour ends on.
		form.delay = 0;
		waitFor(() -> form.JuliaTrace == null);
		assertEquals(-.75, form.trCr, 1e-9);
	}

	@Test
	void formulaButtonsSelectTheirClasses() throws Exception {
		assertFormula("Z3", ManZ3.class, JuliaZ3.class);
		assertFormula("AE2", TanManZ2.class, TanJuliaZ2.class);
	}

	@Test
	void distanceEstimationRenders() throws Exception {
		assertFormula("DE2", DEstimZ2.class, DEJuliaZ2.class);
	}

	@Test
	void colorStyleRecolours() throws Exception {
		JComboBox<?> box = find(form, JComboBox.class, null);
		Set<Integer> before = colors();
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem("grey scale"));
		Set<Integer> grey = colors();
		assertNotEquals(before, grey);
		// Every grey sample has equal red, green and blue bytes.
		for (int rgb : grey)
			assertTrue((rgb & 0xff) == (rgb >> 16) && (rgb & 0xff) == ((rgb >> 8) & 0xff), "grey");
		// Puts the first palette back so later tests see the colours they expect.
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(0));
	}

	@Test
	void saveWritesPngOfTheImage(@TempDir File dir) throws Exception {
		click("Z2");
		// Index 0 selects the palette whose name, default, appears in the suggested file name.
		SwingUtilities.invokeAndWait(() -> find(form, JComboBox.class, null).setSelectedIndex(0));
		// invokeLater rather than invokeAndWait, since the save dialog is modal and the click
		// would not return while it is open.
		SwingUtilities.invokeLater(() -> find(form, AbstractButton.class, "Save M").doClick());
		JFileChooser fc = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return find(w, JFileChooser.class, null);
			return null;
		});
		// The suggested name ends in 14 digits before .png.
		assertTrue(fc.getSelectedFile().getName().matches("Mandelbrot_Z2_default_60_\\d{14}\\.png"));
		assertTrue(fc.getChoosableFileFilters()[1] instanceof ImageFilter);
		File out = new File(dir, "m.png");
		SwingUtilities.invokeLater(() -> { fc.setSelectedFile(out); fc.approveSelection(); });
		// A dialog titled File Save shows once the write has finished; it is disposed so no window
		// lingers for later tests.
		JDialog done = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("File Save"))
					return (JDialog) w;
			return null;
		});
		SwingUtilities.invokeAndWait(done::dispose);
		BufferedImage img = ImageIO.read(out);
		// 400 matches the width wMan reported at start.
		assertEquals(400, img.getWidth());
		assertEquals(400, img.getHeight());
	}

	@Test
	void helpButtonOpensHelpWindow() throws Exception {
		AbstractButton help = find(form, AbstractButton.class, "Help");
		assertTrue(help.isEnabled());
		click("Help");
		assertNotNull(waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "Fractal Image Explorer Help".equals(f.getTitle()))
					return f;
			return null;
		}));
	}
}
