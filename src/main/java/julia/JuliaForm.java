/*
 * Interactive explorer that draws an escape-time image of the chosen formula on the left half of
 * the frame and the matching Julia image on the right. Both are rendered by BTracing into int
 * colour-index buffers, which MemoryImageSource turns into images through the current
 * IndexColorModel. A background thread running run() walks the Julia parameter (trCr, trCi) toward
 * the targets in xDemo, yDemo and nDemo; each step sets animate and repaints, so paint re-renders
 * the Julia image. Mouse releases zoom one of the two views or pick a new parameter, while the
 * buttons apply field values, change formula or palette, save an image or rebuild the frame.
 * JuliaTrace is the shared stop signal: a run() loop keeps going only while it is the thread
 * stored there, so storing null or a new thread ends the old one at its next step. init() must run
 * after the frame has been sized and laid out, because it derives image sizes from getSize() and
 * the control panel height.
 */
package julia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.jnlp.FileContents;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * JuliaForm
 * Fractal generating module
 */
public class JuliaForm extends javax.swing.JFrame implements MouseListener,
        Runnable {

    // number of colors, range
    int maxColor = 96;
    /**
     * Palette index maxColor + 1, set in init, e.g. 61 for 60 colours; mouseReleased writes it
     * into the pixel buffer to draw grid lines.
     */
    int ColorWhite;
    // max iterations
    int MaxIt = 128;
    // squared escape radius
    double maxIZI2 = 2. * 2.;
    // zoom increment
    double Zoom = 4.66920160910299;
    /**
     * Current animation thread and stop signal: run() returns at its next step once this no longer
     * refers to the running thread, so nulling it or storing a newer thread stops the old one.
     */
    Thread JuliaTrace;
    // images
    Image imgMan;
    /**
     * Stays null until the first Julia render; paint draws it only when set, and each rebuild
     * flushes the previous image first.
     */
    Image imgJulia;
    /**
     * Palette applied to both pixel buffers; replaced from colorModels whenever the style or
     * colour count changes, and paint picks up the new one on its next Julia render.
     */
    IndexColorModel RainbowColor;
    //File saving service
    FileSaveService fileSaveService;
    /**
     * Source of the named palettes: its names fill the style combo box, and init and
     * colorModelActionPerformed fetch the model for the selected name after calling
     * initializeColors with the colour count.
     */
    Colors colorModels;
    /**
     * Combo index of the palette style; setSelectedColorStyle stores it before init so a rebuilt
     * frame reopens with the same style.
     */
    int colorStyle = 0;
    //Mandelbrot params
    double Imid = 0, Rmid = -.75, DelR = 2.5, stMan;
    //Julia settings
    double trCr = .0, trCi = .0, Xmid = 0, Ymid = 0, stJulia;
    //Animation
    double xDemo[], yDemo[];
    /**
     * Step counts for each target in xDemo and yDemo; a count of 1 jumps straight to the target,
     * and a zero in the last entry makes run() repeat the whole sequence.
     */
    int nDemo[];
    /**
     * maxDemo is how many targets run() visits, and single moves set it to 1; delay is the pause
     * in milliseconds between animation frames; numSteps is the step count for a parameter picked
     * by mouse.
     */
    int maxDemo, delay = 100, numSteps = 100;
    // vertical bias of the images
    int bias = 0;
    /**
     * wJulia and wMan are the equal side lengths of the two square images, and lbSize is the y
     * offset where they are drawn; pArr holds w * (w + 2) cells because BTracing needs a border
     * row above and below the image.
     */
    int wJulia, wMan, lbSize, pArr[];
    /**
     * Set by run() and cleared by paint, so each animation step costs one Julia render inside
     * paint.
     */
    boolean animate = false;
    /**
     * Becomes true at the end of init; any combo box action event before then is ignored by
     * colorModelActionPerformed.
     */
    boolean initialized = false;
    boolean smooth = false;
    /**
     * When true, each Mandelbrot zoom overlays three white lines in each direction at quarter
     * widths.
     */
    boolean bDrawGrid = false;
    private static String helpset = "Help/Product.hs"; // Location of JavaHelp helpset
    private static String helpsection = "product.index"; // Home ID of help section
    /**
     * Remains null when the JavaHelp classes cannot be loaded.
     */
    private HelpLoader helper = null;
    /**
     * Apply compares the width field against this to decide whether a full rebuild is needed.
     */
    int fmWidth; // width of image area

    /**
     * Creates new form
     */
    public JuliaForm() {
        // Components must exist first, since the following steps fill colorModel and wire btnHelp.
        initComponents();
        //Get Rainbow Indexed Model
        colorModels = new Colors();
        // The count is 0 at this point; init and colorModelActionPerformed call this again with
        // the real colour count before fetching a model.
        colorModels.initializeColors(0);
        // Palette names are appended after the placeholder entry "default" set in initComponents,
        // so combo indices run one ahead of the name order.
        Enumeration e = colorModels.getColorNames();
        while (e.hasMoreElements()) {
            colorModel.addItem(e.nextElement());
        }
        setTitle("Fractal Image Explorer v1.1");
        // A null icon leaves the frame's default icon in place.
        ImageIcon icon = Utils.createImageIcon("icon4-16.gif");
        if (icon != null) {
            this.setIconImage(icon.getImage());
        }
        /*
         * Help files must be in Help folder off the application directory
         */
        try {
            ClassLoader cl = this.getClass().getClassLoader();
            // Loading the class first turns a missing JavaHelp library into an exception caught
            // below, before HelpLoader is touched; Throwable is caught so that linkage errors are
            // covered as well.
            cl.loadClass("javax.help.HelpSet"); // force ClassNotFoundException for missing JavaHelp jar
            helper = new HelpLoader(this, helpset, helpsection);
            // Help stays enabled only when the help set actually loaded.
            btnHelp.setEnabled(helper != null && helper.isLoaded());
            if (helper != null) {
                helper.addActionListener(btnHelp);
            }
        } catch (Throwable e1) {
            //do nothing
            //JavaHelp is not installed
        }
    }

    /**
     * Starts the program: builds, sizes and shows a fresh frame as Reset does, then runs init.
     * pack lays out the controls first so that getHeaderHeight has a height to work from.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(() -> {
            JuliaForm jf = new JuliaForm();
            jf.pack();
            jf.setSize(new Dimension(2*400, 400 + jf.getHeaderHeight()));
            jf.setLocationRelativeTo(null);
            jf.setVisible(true);
            jf.init();
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // jPanel3 fills the content pane, with the control grid jPanel1 at its top and the empty
        // jPanel2 below; the fractal images are not components but are painted straight onto the
        // frame by paint, starting at lbSize.
        formulagroup = new javax.swing.ButtonGroup();
        jPanel16 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        lbSteps = new javax.swing.JLabel();
        tfSteps = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        lbDelay = new javax.swing.JLabel();
        tfDelay = new javax.swing.JTextField();
        jPanel7 = new javax.swing.JPanel();
        lbIterations = new javax.swing.JLabel();
        tfIterations = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        lbWidth = new javax.swing.JLabel();
        tfWidth = new javax.swing.JTextField();
        jPanel11 = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        lbColors = new javax.swing.JLabel();
        tfColors = new javax.swing.JTextField();
        jPanel4 = new javax.swing.JPanel();
        lbJuliaR = new javax.swing.JLabel();
        tfReal = new javax.swing.JTextField();
        jPanel8 = new javax.swing.JPanel();
        lbJuliaI = new javax.swing.JLabel();
        tfImag = new javax.swing.JTextField();
        btApply = new javax.swing.JButton();
        jPanel13 = new javax.swing.JPanel();
        jPanel15 = new javax.swing.JPanel();
        lbStyle = new javax.swing.JLabel();
        colorModel = new javax.swing.JComboBox<>();
        btnSaveM = new javax.swing.JButton();
        btnSaveJ = new javax.swing.JButton();
        btReset = new javax.swing.JButton();
        btnHelp = new javax.swing.JButton();
        jPanel12 = new javax.swing.JPanel();
        rbz2 = new javax.swing.JRadioButton();
        rbz3 = new javax.swing.JRadioButton();
        rbz4 = new javax.swing.JRadioButton();
        rbde2 = new javax.swing.JRadioButton();
        rbde3 = new javax.swing.JRadioButton();
        rbde4 = new javax.swing.JRadioButton();
        rbp2 = new javax.swing.JRadioButton();
        rbp3 = new javax.swing.JRadioButton();
        rbp4 = new javax.swing.JRadioButton();
        jPanel2 = new javax.swing.JPanel();

        javax.swing.GroupLayout jPanel16Layout = new javax.swing.GroupLayout(jPanel16);
        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(
            jPanel16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel16Layout.setVerticalGroup(
            jPanel16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE)
        );

        // Disposing rather than exiting lets Reset replace the frame; the windowClosed event
        // raised by disposal calls destroy to stop the animation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        // Regaining focus repaints, which redraws the images painted outside any component.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        jPanel3.setLayout(new java.awt.BorderLayout());

        // Four rows: animation and size fields; colour count and Julia parameter with Apply;
        // palette with the save, reset and help buttons; then the formula choices. getHeaderHeight
        // is derived from this panel's height.
        jPanel1.setLayout(new java.awt.GridLayout(4, 0));

        jPanel5.setToolTipText("Sets the movement animation steps. A value of 1 moves immediately.");

        lbSteps.setText("Steps");
        jPanel5.add(lbSteps);

        tfSteps.setColumns(5);
        tfSteps.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // These starting texts are overwritten in init with the values it reads from getParameter.
        tfSteps.setText("100");
        jPanel5.add(tfSteps);

        jPanel10.add(jPanel5);

        jPanel6.setToolTipText("Sets the animation delay in milliseconds.");

        lbDelay.setText("Delay");
        jPanel6.add(lbDelay);

        tfDelay.setColumns(5);
        tfDelay.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tfDelay.setText("50");
        jPanel6.add(tfDelay);

        jPanel10.add(jPanel6);

        jPanel7.setToolTipText("Sets the maximum iteration count for the function Zn+1 = Zn + c.");

        lbIterations.setText("Iterations");
        jPanel7.add(lbIterations);

        tfIterations.setColumns(5);
        tfIterations.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tfIterations.setText("600");
        jPanel7.add(tfIterations);

        jPanel10.add(jPanel7);

        jPanel9.setToolTipText("Sets the width and height in pixels for the Mandelbrot and Julia set images.");

        lbWidth.setText("Width");
        jPanel9.add(lbWidth);

        tfWidth.setColumns(5);
        tfWidth.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // init replaces this with the width actually derived from the frame size.
        tfWidth.setText("400");
        tfWidth.setToolTipText("");
        jPanel9.add(tfWidth);

        jPanel10.add(jPanel9);

        jPanel1.add(jPanel10);

        jPanel14.setToolTipText("Sets the maximum number of colors");

        lbColors.setText("Colors");
        jPanel14.add(lbColors);

        tfColors.setColumns(4);
        tfColors.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tfColors.setText("60");
        jPanel14.add(tfColors);

        jPanel11.add(jPanel14);

        jPanel4.setToolTipText("Sets the real part of complex number 'c'.");

        lbJuliaR.setText("Real");
        jPanel4.add(lbJuliaR);

        tfReal.setColumns(8);
        tfReal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // run() rewrites Real and Imag on every animation step, so these fields track the current
        // parameter.
        tfReal.setText("0");
        jPanel4.add(tfReal);

        jPanel11.add(jPanel4);

        lbJuliaI.setText("Imag");
        jPanel8.add(lbJuliaI);

        tfImag.setColumns(8);
        tfImag.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tfImag.setText("0");
        tfImag.setToolTipText("Sets the imaginary part of complex number 'c'.");
        jPanel8.add(tfImag);

        jPanel11.add(jPanel8);

        btApply.setText("Apply");
        btApply.setToolTipText("This will apply the entered values.  A width change results in an application reset.");
        btApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btApplyActionPerformed(evt);
            }
        });
        jPanel11.add(btApply);

        jPanel1.add(jPanel11);

        jPanel15.setToolTipText("Sets the color model");

        lbStyle.setText("Color Style");
        jPanel15.add(lbStyle);

        colorModel.setMaximumRowCount(3);
        // Action events from this combo box go to colorModelActionPerformed, which does nothing
        // until initialized is set.
        colorModel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"default"}));
        colorModel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                colorModelActionPerformed(evt);
            }
        });
        jPanel15.add(colorModel);

        jPanel13.add(jPanel15);

        btnSaveM.setText("Save M");
        btnSaveM.setToolTipText("This will save the current Mandelbrot set image on display.");
        btnSaveM.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveMActionPerformed(evt);
            }
        });
        jPanel13.add(btnSaveM);

        btnSaveJ.setText("Save J");
        btnSaveJ.setToolTipText("This will save the current Julia set image on display.");
        btnSaveJ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveJActionPerformed(evt);
            }
        });
        jPanel13.add(btnSaveJ);

        btReset.setText("Reset");
        btReset.setToolTipText("This will reset the application to the initial state.");
        btReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btResetActionPerformed(evt);
            }
        });
        jPanel13.add(btReset);

        btnHelp.setText("Help");
        jPanel13.add(btnHelp);

        jPanel1.add(jPanel13);

        // Button texts double as formula keys: getManFormula, getJuliaFormula, getInitialRmid and
        // getInitialDelR match on them, and the final digit decides mirroring in paint and thread
        // restarts, so renaming a button changes behaviour.
        formulagroup.add(rbz2);
        rbz2.setSelected(true);
        rbz2.setText("Z2");
        rbz2.setToolTipText("Mandelbrot set for Z*Z + c");
        rbz2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbz2);

        formulagroup.add(rbz3);
        rbz3.setText("Z3");
        rbz3.setToolTipText("Mandelbrot set for Z*Z*Z + c");
        rbz3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbz3);

        formulagroup.add(rbz4);
        rbz4.setText("Z4");
        rbz4.setToolTipText("Mandelbrot set for Z*Z*Z*Z + c");
        rbz4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbz4);

        formulagroup.add(rbde2);
        rbde2.setText("DE2");
        rbde2.setToolTipText("Color distance estimating for Z*Z + c");
        rbde2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbde2);

        formulagroup.add(rbde3);
        rbde3.setText("DE3");
        rbde3.setToolTipText("");
        rbde3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbde3);

        formulagroup.add(rbde4);
        rbde4.setText("DE4");
        rbde4.setToolTipText("");
        rbde4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbde4);

        formulagroup.add(rbp2);
        rbp2.setText("AE2");
        rbp2.setToolTipText("");
        rbp2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbp2);

        formulagroup.add(rbp3);
        rbp3.setText("AE3");
        rbp3.setToolTipText("");
        rbp3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbp3);

        formulagroup.add(rbp4);
        rbp4.setText("AE4");
        rbp4.setToolTipText("");
        rbp4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formulaActionPerformed(evt);
            }
        });
        jPanel12.add(rbp4);

        jPanel1.add(jPanel12);

        jPanel3.add(jPanel1, java.awt.BorderLayout.NORTH);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 565, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        jPanel3.add(jPanel2, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Apply reads the numeric fields and then does one of three things: rebuilds the frame for a
     * new width, rebuilds the palette for a new colour count, or moves the Julia parameter in one
     * step to the Real and Imag fields. Each branch that restarts rendering returns, so only one
     * of them runs per click.
     */
    private void btApplyActionPerformed(ActionEvent evt) {
        //check for changes
        try {
            // The three assignments take effect one by one, so a bad value in a later field keeps
            // the earlier ones and skips to the Julia move below; a bad Delay, for example, keeps
            // the new Steps but leaves MaxIt unchanged.
            numSteps = Integer.parseInt(tfSteps.getText());
            delay = Integer.parseInt(tfDelay.getText());
            MaxIt = Integer.parseInt(tfIterations.getText());
            int w = Integer.parseInt(tfWidth.getText());
            // A width change discards this frame; Reset reads the width field itself.
            if ( w != fmWidth ) {
                btResetActionPerformed(evt);
                return;
            }
            //check for number of colors
            int newColor = Integer.parseInt(tfColors.getText());
            // The colour count is clamped to 3..255, so 300 becomes 255 and 1 becomes 3.
            // colorModelActionPerformed then rounds it down to a multiple of 3, so 100 ends as 99
            // while the field still shows 100.
            if (newColor > 255) {
                newColor = 255;
            }
            if (newColor < 3) {
                newColor = 3;
            }
            // ensure that tfColors display formatted value
            tfColors.setText(String.valueOf(newColor));
            if (newColor != maxColor) {
                maxColor = newColor;
                // The palette rebuild rerenders the Mandelbrot image and restarts the Julia image
                // itself, so nothing more is needed here.
                colorModelActionPerformed(evt);
                //Reset colors will start rendering new images
                return;
            }
        } catch (NumberFormatException te) {
        }
        // While an animation runs, run() keeps rewriting the Real and Imag fields, so they are not
        // applied.
        if (JuliaTrace != null) {
            return;
        }
        try {
            double Cx = Double.parseDouble(tfReal.getText());
            double Cy = Double.parseDouble(tfImag.getText());
            // A one-target sequence with a single step makes run() jump directly to the entered
            // parameter, render once and finish.
            xDemo[0] = Cx;
            yDemo[0] = Cy;
            nDemo[0] = 1;
            maxDemo = 1;
            // Start animation
            JuliaTrace = new Thread(this);
            JuliaTrace.start();
        } catch (NumberFormatException te) {
        }
    }

    /**
     * Reset stops the animation and replaces this frame with a freshly built one of the requested
     * width, carrying over the window position, formula and palette style.
     */
    private void btResetActionPerformed(ActionEvent evt) {
        //Clear the images
        stop();
        try  {
            Thread.sleep(300);  // pause for action in other running threads
        } catch (InterruptedException E) {
            //do nothing
        }
        // Falls back to the current width when the field is not a number, which gives a same-size
        // rebuild.
        int w = fmWidth;
        try {
            w = Integer.parseInt(tfWidth.getText());
        } catch (NumberFormatException e) {
            //nothing
        }
        Point p = this.getLocation();

        // capture the values to apply to the new form
        String s = getSelectedFormula();
        // Captured for the new frame, whose own components start at their defaults.
        int style = colorModel.getSelectedIndex();

        this.dispose(); // release old form, calls destroy()

        JuliaForm jf = new JuliaForm(); // reset
        // Two square images sit side by side under the controls: for w = 400 the frame is 800 wide
        // and 400 plus the header height tall.
        int formwidth = 2*w;
        int formheight = w + getHeaderHeight();
        jf.setSize(new Dimension(formwidth, formheight));
        // Only a width change recentres the frame on screen; otherwise the old location is reused.
        // With w = 1000 on a 1920-pixel-wide screen, formwidth 2000 is clamped to 1920 for
        // placement, giving x = 0; a negative y is likewise clamped to 0.
        if ( w != fmWidth ) { // position form on screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            double width = screenSize.getWidth();
            double height = screenSize.getHeight();
            if (formwidth > width) formwidth = (int) width;
            int x = (int) ((width-formwidth)/2);
            int y = (int) ((height-formheight)/2);
            p = new Point(x, y<0? 0 : y);
        }
        jf.setLocation(p);

        // Formula and style must be set before init, which reads both to choose the starting view
        // and palette.
        jf.setSelectedFormula(s); // keep the same formula
        jf.setSelectedColorStyle(style); // keep the same color style

        // Made visible before init because init sizes the images from the laid-out frame and the
        // control panel height.
        jf.setVisible(true);
        jf.init();
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // destroy listener and animation thread
        destroy();
    }//GEN-LAST:event_formWindowClosed

    private void btnSaveMActionPerformed(ActionEvent evt) {
        // The default file name combines formula, palette style with spaces turned to dashes,
        // colour count and a yyyyMMddHHmmss timestamp.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        File f = new File("Mandelbrot_" + getSelectedFormula() + "_" + getSelectedColorStyle() + "_" + maxColor + "_" + dateFormat.format(date) + ".png");
        // Draws the palette image into an RGB buffer that ImageIO encodes.
        BufferedImage image = toBufferedImage(imgMan);
        
        // Use a file saver for JNLP
        if (fileSaveService != null) {
            // When init found the JNLP save service, its dialog is used and the file chooser is
            // skipped.
            jnlpsave(image, f, "png");
            return;
        } 
        //Use normal FileSaver if not JNLP
        JFileChooser fc;
        fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setDialogTitle("Save Mandelbrot Set Image");
        fc.addChoosableFileFilter(new ImageFilter());
        // The proposed name is only a suggestion; the file the user picks is what gets written.
        fc.setSelectedFile(f);
       
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            save(image, fc.getSelectedFile(), "png");
        }
    }

    private void btnSaveJActionPerformed(ActionEvent evt) {
        // Julia images are named by the Real and Imag field texts instead of a timestamp, so
        // saving again at the same parameter proposes the same name.
        File f = new File("Julia_" + getSelectedFormula() + "_" + getSelectedColorStyle() + "_" + maxColor + "_" + tfReal.getText() + "_" + tfImag.getText() + ".png");
        BufferedImage image = toBufferedImage(imgJulia);

        // Use a file saver for JNLP
        if (fileSaveService != null) {
            jnlpsave(image, f, "png");
            return;
        } 
        //Use normal FileSaver if not JNLP
        JFileChooser fc;
        fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setDialogTitle("Save Julia Set Image");
        fc.addChoosableFileFilter(new ImageFilter());
        fc.setSelectedFile(f);
        
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            save(image, fc.getSelectedFile(), "png");
        }
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        repaint();
    }//GEN-LAST:event_formFocusGained

    /**
     * A formula change resets the left view to that formula's starting centre and width, redraws
     * it, and brings the Julia image in line with the new formula.
     */
    private void formulaActionPerformed(ActionEvent evt) {
        Imid = 0.;
        Rmid = getInitialRmid(getSelectedFormula());
        DelR = getInitialDelR(getSelectedFormula());
        
        // Step per pixel: for Z2 with wMan = 400 it is 3.0 / 400 = 0.0075, so the view spans real
        // parts from about -2.25 to 0.75.
        stMan = DelR / wMan;
        makeMandelbrotImage();
        
        // For formulas ending in 2, a running animation is left alone because its next paint
        // already uses the new formula. Otherwise a new one-step move replaces any running thread,
        // and the old thread exits at its next check.
        if (JuliaTrace != null && getSelectedFormula().endsWith("2")) {
            return;
        }
        //need to move to current Julia position
        try {
            double Cx = Double.parseDouble(tfReal.getText());
            double Cy = Double.parseDouble(tfImag.getText());
            xDemo[0] = Cx;
            yDemo[0] = Cy;
            nDemo[0] = 1;
            maxDemo = 1;
            // Start animation
            JuliaTrace = new Thread(this);
            JuliaTrace.start();
        } catch (NumberFormatException te) {
        }
    }

    /**
     * A palette change recomputes the colour count, fetches the selected palette and redraws the
     * Mandelbrot image. The Julia image is restarted only when no animation is running, since a
     * running one renders with the new palette on its next paint.
     */
    private void colorModelActionPerformed(ActionEvent evt) {
        if (!initialized) {
            return;
        }
        //Recalculate colors and reset visuals
        int M = maxColor / 3;
        maxColor = 3 * M;
        colorModels.initializeColors(maxColor);
        // Remembered so that Reset can carry the style into the new frame.
        colorStyle = colorModel.getSelectedIndex();
        //Get Model from Colors
        RainbowColor = colorModels.getIndexColorModel(colorModel.getSelectedItem());
        
        makeMandelbrotImage();

        if (JuliaTrace != null) {
            return;
        }
        //need to move to current Julia position
        try {
            double Cx = Double.parseDouble(tfReal.getText());
            double Cy = Double.parseDouble(tfImag.getText());
            xDemo[0] = Cx;
            yDemo[0] = Cy;
            nDemo[0] = 1;
            maxDemo = 1;
            // Start animation
            JuliaTrace = new Thread(this);
            JuliaTrace.start();
        } catch (NumberFormatException te) {
        }
    }

    /**
     * Second stage of construction, called once the frame is sized and shown. It looks up the save
     * service, sizes the buffers, reads parameters, builds the palette and first Mandelbrot image,
     * and starts the animation thread.
     */
    public void init() {
        try {
            // Outside a JNLP launch the lookup throws UnavailableServiceException and
            // fileSaveService stays null, which sends saves to the file chooser.
            if (fileSaveService == null) {
                // Lookup the javax.jnlp.FileSaveService object
                final String service = "javax.jnlp.FileSaveService";
                fileSaveService = (FileSaveService) ServiceManager.lookup(service);
            }
        } catch (UnavailableServiceException e) {
        	//Do nothing
        }
        // Images are drawn this far below the top of the frame.
        lbSize = getHeaderHeight();
        // All images assumed square
        wJulia = getSize().width/2;
        // Each image gets half the frame width: an 801-pixel frame gives 400 each, and the setSize
        // below trims the frame to 800.
        wMan = wJulia;
        // The two extra rows hold the top and bottom border rows that BTracing writes.
        pArr = new int[wJulia * (wJulia + 2)];
        bias = (int) (jPanel1.getHeight() * 0.5);
        bias = 0;
        setSize(wJulia + wMan, getSize().height - bias);
        // need to standardize initial images sizes
        fmWidth = wJulia;
        tfWidth.setText("" + fmWidth);

        // getParameter in this class returns values for all these names, giving 600 iterations, 60
        // colours, a 50 ms delay and 100 steps; the null checks keep the current value for any
        // name it does not know.
        String s = getParameter("MaxIt");
        if (s != null) {
            MaxIt = Integer.parseInt(s);
        }
        s = getParameter("MaxColor");
        if (s != null) {
            maxColor = Integer.parseInt(s);
        }
        s = getParameter("Delay");
        if (s != null) {
            delay = Integer.parseInt(s);
        }
        s = getParameter("numSteps");
        if (s != null) {
            numSteps = Integer.parseInt(s);
        }
        // Read Parameters
        s = getParameter("maxDemo");
        // With maxDemo 9, each DemoN string is split into real part, imaginary part and step
        // count, so ".27 .564 150" becomes a 150-step move to that point.
        if (s != null) {
            maxDemo = Integer.parseInt(s);
        } else {
            maxDemo = 1;
        }
        nDemo = new int[maxDemo];
        xDemo = new double[maxDemo];
        yDemo = new double[maxDemo];
        if (s != null) {
            for (int i = 0; i < maxDemo; i++) {
                // Every index up to maxDemo - 1 must have a DemoN entry, because the tokenizer
                // cannot work on a null string.
                StringTokenizer st = new StringTokenizer(getParameter("Demo" + i));
                xDemo[i] = Double.parseDouble(st.nextToken());
                yDemo[i] = Double.parseDouble(st.nextToken());
                nDemo[i] = Integer.parseInt(st.nextToken());
            }
            // Set Initial Julia Position
            trCr = xDemo[maxDemo - 1];
            trCi = yDemo[maxDemo - 1];
        }
        //Get Rainbow Indexed Model

        int M = maxColor / 3;
        int M2 = 2 * M;
        maxColor = 3 * M;
        
        // Called with the rounded count before any palette is fetched.
        colorModels.initializeColors(maxColor);

        long M4 = (long) M * M * M * M;
        
        byte rColor[] = new byte[maxColor + 2];
        byte bColor[] = new byte[maxColor + 2];
        byte gColor[] = new byte[maxColor + 2];
        for (int i = 1; i < M2; i++) {
            long dum = M - i;
            dum *= dum;
            dum *= dum;
            int i1 = (i + M) % maxColor;
            int i2 = (i + M2) % maxColor;
            byte b = (byte) (255 - 255 * dum / M4);
            rColor[i2] = b;
            bColor[i1] = b;
            gColor[i] = b;
        }
        
        ColorWhite = maxColor + 1;
        rColor[ColorWhite] = -1;
        bColor[ColorWhite] = -1;
        gColor[ColorWhite] = -1;

        // white color for special purposes
        RainbowColor = new IndexColorModel(8, maxColor + 2, rColor, gColor, bColor);
        
        //Get Rainbow Indexed Model
        RainbowColor = colorModels.getIndexColorModel(colorModel.getItemAt(colorStyle));
        // initialized is still false, so any action event from this selection is ignored instead
        // of triggering a rerender.
        colorModel.setSelectedIndex(colorStyle);
        
        // Initialize Mandelbrot image
        Imid = 0.;
        // The first view uses the formula's starting real centre and width, with the imaginary
        // centre at 0.
        Rmid = getInitialRmid(getSelectedFormula());
        DelR = getInitialDelR(getSelectedFormula());
        stMan = DelR / wMan;        
        makeMandelbrotImage();

        // Fill parameters fields
        tfSteps.setText("" + numSteps);
        tfDelay.setText("" + delay);
        tfIterations.setText("" + MaxIt);
        tfColors.setText("" + maxColor);

        // A plain zoom click then scales the step by this square root (about 2.1608), and a
        // shift-click scales it by its square, the value the field started with.
        Zoom = Math.sqrt(Zoom);
        
        //Add listener now
        addMouseListener(this);
        
        // The mouse listener is added just above, only once the buffers and first image exist;
        // from here on, palette events also go through.
        initialized = true;
       
        // For formulas not ending in 2, the demo tour is replaced by a single jump to the Real and
        // Imag field values, which start at 0.
        if (!getSelectedFormula().endsWith("2")) { // need to show current Julia
            xDemo[0] = Double.parseDouble(tfReal.getText());
            yDemo[0] = Double.parseDouble(tfImag.getText());
            nDemo[0] = 1;
            maxDemo = 1;
        }

        // Start animation thread
        JuliaTrace = new Thread(this);
        // Starts either the demo tour or that single jump.
        JuliaTrace.start();
    
    }

    /**
     * Stops the animation by nulling the thread field and stops reacting to clicks; it runs when
     * the window is closed.
     */
    public void destroy() {
        removeMouseListener(this);
        // may be non-null if interrupted
        JuliaTrace = null;
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * On the right image a click zooms the Julia view about the clicked point. On the left image,
     * Alt or Meta zooms the Mandelbrot view, and a plain click moves the Julia parameter to the
     * clicked point over numSteps frames. Meta zooms out (AWT also reports the right button as
     * Meta), and Shift squares the factor.
     */
    public void mouseReleased(java.awt.event.MouseEvent e) {
        int mY = e.getY();
        // Clicks above the image strip are ignored: for an 800 x 520 frame the images start at y =
        // 120.
        if (mY < getHeight() - getWidth() / 2) {
            return;
        }
        int mX = e.getX();
        if (mX > wMan) //Julia set
        {
            // A click while an animation runs only stops it.
            if (JuliaTrace != null) {
                JuliaTrace = null;
                return;
            }
            // Recentres on the clicked pixel using its offset from the image centre times the
            // step. The y offset is subtracted because the imaginary axis points up while screen
            // rows go down.
            Xmid += (mX - wMan - wJulia / 2) * stJulia;
            Ymid -= (e.getY() - lbSize + bias - wJulia / 2) * stJulia;
            if (e.isMetaDown()) {
                if (e.isShiftDown()) {
                    stJulia *= Zoom * Zoom;
                } else {
                    stJulia *= Zoom;
                }
            } else {
                if (e.isShiftDown()) {
                    stJulia /= Zoom * Zoom;
                } else {
                    stJulia /= Zoom;
                }
            }
            // Renders at the current parameter into the shared buffer, using the panned centre and
            // the new step.
            BTracing(Xmid, Ymid, stJulia, wJulia, wJulia, pArr, getJuliaFormula(trCr, trCi, MaxIt, maxColor, maxIZI2));

            //Create Image
            if (imgJulia != null) {
                imgJulia.flush();    // should garbage collect the image
            }
            
            // Offset wJulia skips the buffer's top border row, and scan width wJulia matches the
            // row length.
            imgJulia = createImage(new MemoryImageSource(wJulia, wJulia, RainbowColor, pArr, wJulia, wJulia));
            repaint();
            return;
        }

        if (e.isAltDown() || e.isMetaDown()) // zoom
        {
            if (JuliaTrace != null) {
                JuliaTrace = null;
                return;
            }
            // For example, with wMan 400 and stMan 0.0075, a click at x = 300 moves Rmid right by
            // 100 * 0.0075 = 0.75.
            Rmid += (mX - wMan / 2) * stMan;
            Imid -= (e.getY() - lbSize + bias - wMan / 2) * stMan;
            if (e.isMetaDown()) {
                if (e.isShiftDown()) {
                    stMan *= Zoom * Zoom;
                } else {
                    stMan *= Zoom;
                }

            } else {
                if (e.isShiftDown()) {
                    stMan /= Zoom * Zoom;
                } else {
                    stMan /= Zoom;
                }
            }
            //Create Mandelbrot Set
            BTracing(Rmid, Imid, stMan, wMan, wMan, pArr, getManFormula(MaxIt, maxColor, maxIZI2));

            if (bDrawGrid) //draw delimiter
            {
                // Lines sit at a quarter, half and three quarters of the width, i.e. 100, 200 and
                // 300 for wMan 400. The first index draws row shift + 1 (one past the border row),
                // and the second draws column shift.
                int stGrid = wMan / 4;
                
                int shift = stGrid;
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < wMan; i++) {
                        pArr[i + wMan * (shift + 1)] = pArr[shift + wMan * (i + 1)] = ColorWhite;
                    }
                    shift += stGrid;
                }
            }

            //Create Image
            imgMan = createImage(new MemoryImageSource(wMan, wMan, RainbowColor, pArr, wMan, wMan));
            repaint();
            return;
        }

        // set new Julia as Demo by default
        xDemo[0] = Rmid + (e.getX() - wMan / 2) * stMan;
        yDemo[0] = Imid - (e.getY() - lbSize + bias - wMan / 2) * stMan;
        nDemo[0] = numSteps;
        maxDemo = 1;
        // Start animation
        JuliaTrace = new Thread(this);
        JuliaTrace.start();
    }       //mouseReleased

    /**
     * For each target, moves (trCr, trCi) in equal steps, writes the fields, recomputes the Julia
     * scale and requests a repaint, sleeping delay ms between steps.
     */
    public void run() {
        do {
            for (int cntDemo = 0; cntDemo < maxDemo; cntDemo++) {
                int nSteps = nDemo[cntDemo];
                // Step sizes are taken from the current point: going from (-0.75, 0) to (0.249, 0)
                // in 50 steps moves the real part 0.01998 per step. A count of 0 gives no steps
                // for that target.
                double stepCr = (xDemo[cntDemo] - trCr) / nSteps, stepCi = (yDemo[cntDemo] - trCi) / nSteps;
                for (int count = nSteps; count > 0; count--) {
                    // Checked before every step, so a replaced or nulled field stops the loop
                    // within one delay. The parameter stays where it was, and the next move starts
                    // from there.
                    if (Thread.currentThread() != JuliaTrace) {
                        return;
                    }
                    trCr += stepCr;
                    trCi += stepCi;
                    // The fields show float precision, while trCr and trCi keep full double
                    // values.
                    tfReal.setText(Float.toString((float) trCr));
                    tfImag.setText(Float.toString((float) trCi));
                    // The Julia view width shrinks as the real part grows: trCr = 0 with wJulia
                    // 400 gives (4 - 1) / 400 = 0.0075, and trCr = -0.75 gives 3.375 / 400.
                    stJulia = (4. - (2. + trCr) * .5) / wJulia;
                    // Rendering happens in paint; this thread only flags it and requests it, so
                    // several fast steps may be merged into one repaint.
                    animate = true;
                    repaint();
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Single moves end here and clear the field, so Apply and clicks see that nothing is
            // running.
            if (maxDemo == 1) {
                JuliaTrace = null;
                break;
            }
        } while (nDemo[maxDemo - 1] == 0);
        // The sequence repeats only while its last count is zero; otherwise it runs once, and the
        // field is cleared here.
        JuliaTrace = null;
    }

    /**
     * Stops the animation at its next check.
     */
    public void stop() {
        JuliaTrace = null;
    }

    /**
     * Draws the two images and a white cross at the current parameter. When run() has flagged a
     * step, it first re-renders the Julia image centred on the real axis at 0.
     */
    public void paint(Graphics g) {
        if (animate) {
            if (!getSelectedFormula().endsWith("3")) {
                // Only the top half plus one row is traced: a centre y of stJulia * wJulia / 4
                // with wJulia / 2 + 1 rows puts the first row near stJulia * wJulia / 2 and the
                // last near 0.
                BTracing(0., stJulia * wJulia / 4., stJulia, wJulia, wJulia / 2 + 1, pArr, getJuliaFormula(trCr, trCi, MaxIt, maxColor, maxIZI2));
                // mirror image
                for (int i = wJulia; i < wJulia * (wJulia / 2 + 1); i++) {
                    // Copies pixel i to index wJulia * (wJulia + 1) - i, reversing the top half's
                    // pixel order into the bottom half. With wJulia 400, index 400 (first pixel of
                    // the first image row) lands at 160000, the first pixel of the last image row.
                    // Formulas ending in 3 are traced at full height instead.
                    pArr[wJulia * (wJulia + 1) - i] = pArr[i];
                }
            } else {
                BTracing(0., stJulia * wJulia / 4., stJulia, wJulia, wJulia, pArr, getJuliaFormula(trCr, trCi, MaxIt, maxColor, maxIZI2));
            }
            //Create Image
            if (imgJulia != null) {
                imgJulia.flush();    // should garbage collect the image
            }
            imgJulia = createImage(new MemoryImageSource(wJulia, wJulia, RainbowColor, pArr, wJulia, wJulia));
            animate = false;
        }
        // The control panel is repainted because this paint draws directly over the window.
        jPanel1.repaint();

        g.drawImage(imgMan, 0, lbSize - bias, this);
        if (imgJulia != null) {
            g.drawImage(imgJulia, wMan, lbSize - bias, this);
        }

        g.setColor(Color.white);
        // Maps the parameter back to left-image pixels: trCr 0 with Rmid -0.75 and stMan 0.0075
        // gives x = 100 + 200 = 300.
        int x = (int) ((trCr - Rmid) / stMan) + wMan / 2;
        int y = -(int) ((trCi - Imid) / stMan) + wMan / 2 + lbSize;
        g.drawLine(x - 3, y - bias, x + 3, y - bias);
        g.drawLine(x, y - 3 - bias, x, y + 3 - bias);
    }

    // ** Function to trace areas by boundary color ***
    public void BTracing(double Xmid, double Ymid,
            double Step, int w, int h,
            int[] pixArr, Formula form) {
        // Boundary-tracing renderer. The buffer holds w columns by h + 2 rows, with border markers
        // in the top and bottom rows and the outermost columns; the image occupies rows 1..h and
        // columns 1..w-2. Scanning in raster order, each uncomputed pixel starts an area: its
        // colour is computed, a walk follows the area's outline computing neighbours only as
        // needed, and a second walk floods the inside rows with that colour without iterating
        // them. Every colour returned by form.iterate must differ from both markers.
        final int dirRight = 0;
        final int dirUP = 3;
        final int maskDir = 3;
        final int culcColor = -1;
        final int borderColor = -2;
        // Top and bottom border rows.
        for (int i = 0; i < w; i++) {
            pixArr[i + w * (h + 1)] = borderColor;
            pixArr[i] = borderColor;
        }
        for (int i = w; i < w * (h + 1); i++) {
            pixArr[i] = culcColor;
        }
        // have right and left borders
        for (int i = w; i < w * (h + 2); i += w) {
            // Marks the last column of each row and the first column of the next, giving left and
            // right borders that stop both walks and the flood.
            pixArr[i - 1] = borderColor;
            pixArr[i] = borderColor;
        }

        // Directions are 0 right, 1 down, 2 left, 3 up; down lowers Y because image rows run
        // downwards while the imaginary axis points up.
        final double[] delX = {Step, 0, -Step, 0};
        final double[] delY = {0, -Step, 0, Step};
        // CW order
        int pix = w + 1, startPix;
        final int[] delPix = {1, w, -1, -w};

        double X, Y, curX, curY, nextX, nextY;

        int nextColor, Dir, curDir, dir, startColor, nextPix, curPix;
        int floodPix, floodColor;
        int iy, ix;
        // Image row 0 sits at Ymid + Step * h / 2 and column 1 at Xmid - Step * (w / 2 - 1); with
        // w 400, Step 0.0075 and Xmid -0.75, column 1 is at X = -2.2425. pix walks columns 1..w-2,
        // and the += 2 skips the two border cells into the next row.
        for (iy = 0, Y = Ymid + Step * h / 2.; iy < h; iy++, Y -= Step, pix += 2) {
            for (ix = 1, X = Xmid - Step * (w / 2 - 1); ix < w - 1; ix++, X += Step, pix++) {
                // Pixels already coloured by an earlier outline or flood are skipped, which is
                // where the saving over computing every pixel comes from.
                if (pixArr[pix] != culcColor) {
                    continue;           // subset of image
                }
                curX = X;
                curY = Y;
                startPix = pix;
                curPix = pix;

                curDir = dirRight;
                startColor = pixArr[startPix] = form.iterate(X, Y);

                // move to the top of the area
                while (pixArr[startPix - w] == startColor) {
                    // Climbs while the pixel above has the same colour, so the walk starts on the
                    // area's top edge heading right; an uncomputed or border pixel above ends the
                    // climb.
                    curPix = startPix -= w;
                    curY += Step;
                }

                // trace the boundary of the area
                while (true) {
                    // Candidates start at curDir + 3 masked to 0..3, i.e. a left turn, then
                    // straight, a right turn and back; heading down (1), that order is right,
                    // down, left, up. Any unknown neighbour is computed on the spot.
                    for (Dir = curDir + dirUP; Dir < curDir + dirUP + 4; Dir++) {
                        dir = Dir & maskDir;
                        nextPix = curPix + delPix[dir];
                        nextX = curX + delX[dir];
                        nextY = curY + delY[dir];
                        if ((nextColor = pixArr[nextPix]) == culcColor) {
                            nextColor = pixArr[nextPix] = form.iterate(nextX, nextY);
                        }
                        // The first neighbour with the area's colour becomes the next position. If
                        // none matches, the position stays put, which is how a single isolated
                        // pixel closes its trace at once.
                        if (nextColor == startColor) {
                            curDir = dir;
                            curPix = nextPix;
                            curX = nextX;
                            curY = nextY;
                            break;
                        }
                    }

                    if (curPix == startPix) {
                        // walk the boundary again and fill the area by stretching right
                        curDir = dirRight;
                        // Second walk over the same outline, now only reading colours.
                        do {
                            for (Dir = curDir + dirUP; Dir < curDir + dirUP + 4; Dir++) {
                                dir = Dir & maskDir;
                                nextPix = curPix + delPix[dir];
                                if (pixArr[nextPix] == startColor) {
                                    curDir = dir;
                                    // Walking clockwise, the path heads up along the area's left
                                    // side, so flooding right from there fills each interior row
                                    // up to the first pixel of another colour or a border.
                                    if (dir == dirUP) {
                                        floodPix = curPix;
                                        while ((floodColor = pixArr[++floodPix]) == culcColor || floodColor == startColor) {
                                            pixArr[floodPix] = startColor;
                                        }
                                    }
                                    curPix = nextPix;
                                    break;
                                }
                            }
                        } while (curPix != startPix);
                        break;
                    }
                }
            }
        }
        // stretch left and right fringes
        for (int i = w; i < w * (h + 1); i += w) {
            // Border columns take the colour of their inner neighbours, so the image edges show no
            // marker values.
            pixArr[i] = pixArr[i + 1];
            pixArr[i + w - 1] = pixArr[i + w - 2];
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    public int getHeaderHeight() {
        // 1.5 times the control panel height, e.g. 180 for a 120-pixel panel; the value only makes
        // sense once the frame is laid out.
        return (int) (jPanel1.getHeight() * 1.5);
    }

    /**
     * Fixed start-up values keyed by name; DemoN entries read "real imaginary steps" for the demo
     * tour. Any other name gives null, which init treats as absent.
     */
    public String getParameter(String s) {
        //Default parameters
        if ("MaxIt".equals(s)) {
            return "600";
        }
        if ("MaxColor".equals(s)) {
            return "60";
        }
        if ("numSteps".equals(s)) {
            return "100";
        }
        if ("Delay".equals(s)) {
            return "50";
        }
        if ("maxDemo".equals(s)) {
            return "9";
        }

        if ("Demo0".equals(s)) {
            return ".249 0 50";
        }
        if ("Demo1".equals(s)) {
            return ".27 0 150";
        }
        if ("Demo2".equals(s)) {
            return ".33 .033 100";
        }
        if ("Demo3".equals(s)) {
            return ".42 .228 200";
        }
        if ("Demo4".equals(s)) {
            return ".27 .564 150";
        }
        if ("Demo5".equals(s)) {
            return "-.162 .78 100";
        }
        if ("Demo6".equals(s)) {
            return "-.534 .612 100";
        }
        if ("Demo7".equals(s)) {
            return "-.726 .3 200";
        }
        if ("Demo8".equals(s)) {
            return "-.75 .0 250";
        }
        return null;
    }
    
    /**
     * Save an image representation to a file.
     */
    private void save(BufferedImage image, File file, String ext) {
        // createNewFile leaves an existing file in place, and ImageIO then writes over it; any
        // failure is printed and shown in an error dialog.
        try {
            file.createNewFile();
            ImageIO.write(image, ext, file);
            JOptionPane.showMessageDialog(this, "Saved " + file.getPath(), "File Save",JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "File Save",JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Save an image representation to a file using JNLP FileSaveService.
     */
    private void jnlpsave(final BufferedImage image, final File file, final String ext) {
        // Encodes the whole image in memory first because the service takes a stream; the
        // suggested name is the file name with "." and ext appended.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, ext, baos);
            byte[] b = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            String[] extension = {ext};
            FileContents fc = fileSaveService.saveFileDialog(".", extension, bais, file.getName() + "." + ext);
            // A null result means no file was saved, so no confirmation is shown.
            if ( fc != null) {
                JOptionPane.showMessageDialog(this, "Saved " + fc.getName(), "File Save",JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "File Save",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Converts a given Image into a BufferedImage
     *
     * @param src The Image to be converted
     * @return The converted BufferedImage
     */
    private static BufferedImage toBufferedImage(Image src) {
        // Width and height come from the loaded image, and drawing into an RGB buffer resolves
        // palette indices to colours.
        int w = src.getWidth(null);
        int h = src.getHeight(null);
        int type = BufferedImage.TYPE_INT_RGB;
        BufferedImage dest = new BufferedImage(w, h, type);
        Graphics2D g2 = dest.createGraphics();
        g2.drawImage(src, 0, 0, null);
        g2.dispose();
        return dest;
    }
    
    private void makeMandelbrotImage() {
        // Uses its own buffer instead of pArr, so it does not share pixels with the Julia renders.
        int[] tmpArr = new int[wMan * (wMan + 2)];
        BTracing(Rmid, Imid, stMan, wMan, wMan, tmpArr, getManFormula(MaxIt, maxColor, maxIZI2));
        //Create Image
        if (imgMan != null) {
            imgMan.flush();    // Attempt to garbage collect the image
        }
        // Offset wMan skips the border row, as for the Julia image.
        imgMan = createImage(new MemoryImageSource(wMan, wMan, RainbowColor, tmpArr, wMan, wMan));
    }
    
    private void makeJuliaImage() {
        int[] tmpArr = new int[wJulia * (wJulia + 2)];
        BTracing(Xmid, Ymid, stJulia, wJulia, wJulia, tmpArr, getJuliaFormula(trCr, trCi, MaxIt, maxColor, maxIZI2));

        //Create Image
        if (imgJulia != null) {
            imgJulia.flush();    // should garbage collect the image
        }
        imgJulia = createImage(new MemoryImageSource(wJulia, wJulia, RainbowColor, tmpArr, wJulia, wJulia));
    }
    // --------------------------------------------------------------------------    

    private String getSelectedFormula() {
        // Returns the text of the selected formula button, or "" when none is selected. "" matches
        // no formula, so the formula getters fall back to their Z2 forms and the initial-view
        // getters to 0.0.
        for (Enumeration<AbstractButton> buttons = formulagroup.getElements(); buttons.hasMoreElements();) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
                return button.getText();
            }
        }
        return "";
    }

    public void setSelectedFormula(String s) {
        for (Enumeration<AbstractButton> buttons = formulagroup.getElements(); buttons.hasMoreElements();) {
            AbstractButton button = buttons.nextElement();
            // Each button is selected only if its text equals s, which must not be null.
            button.setSelected(s.equals(button.getText()));
        }
    }

    public String getSelectedColorStyle() {
        String st = (String) colorModel.getSelectedItem();
        // Runs of whitespace become dashes for file names, so "a b" gives "a-b".
        return st.replaceAll("\\s+", "-");
    }

    public void setSelectedColorStyle(int n) {
        // Only stored here; init applies it to the combo box and palette.
        colorStyle = n;
    }

    /**
     * Builds a fresh formula object on each call for the selected button text, passing the
     * iteration limit, colour count and squared escape radius; unknown text gives ManZ2.
     */
    private Formula getManFormula(int mIt, int mCol, double mIZI2) {
        String s = getSelectedFormula();
        if ("Z2".equals(s)) {
            return new ManZ2(mIt, mCol, mIZI2);
        } else if ("Z3".equals(s)) {
            return new ManZ3(mIt, mCol, mIZI2);
        } else if ("Z4".equals(s)) {
            return new ManZ4(mIt, mCol, mIZI2);
        } else if ("DE2".equals(s)) {
            return new DEstimZ2(mIt, mCol, mIZI2);
        } else if ("DE3".equals(s)) {
            return new DEstimZ3(mIt, mCol, mIZI2);
        } else if ("DE4".equals(s)) {
            return new DEstimZ4(mIt, mCol, mIZI2);
        } else if ("AE2".equals(s) ) {
            return new TanManZ2(mIt, mCol, mIZI2);
        } else if ("AE3".equals(s) ) {
            return new TanManZ3(mIt, mCol, mIZI2);
        } else if ("AE4".equals(s) ) {
            return new TanManZ4(mIt, mCol, mIZI2);
        }

        return new ManZ2(mIt, mCol, mIZI2);
    }

    /**
     * Same mapping for the Julia side, with the parameter (r, i) passed in; paint and the click
     * handler call it on every render, so the current trCr and trCi are used.
     */
    private Formula getJuliaFormula(double r, double i, int mIt, int mCol, double mIZI2) {
        String s = getSelectedFormula();
        if ("Z2".equals(s)) {
            return new JuliaZ2(r, i, mIt, mCol, mIZI2);
        } else if ("Z3".equals(s)) {
            return new JuliaZ3(r, i, mIt, mCol, mIZI2);
        } else if ("Z4".equals(s)) {
            return new JuliaZ4(r, i, mIt, mCol, mIZI2);
        } else if ("DE2".equals(s)) {
            return new DEJuliaZ2(r, i, mIt, mCol, mIZI2);
        } else if ("DE3".equals(s)) {
            return new DEJuliaZ3(r, i, mIt, mCol, mIZI2);
        } else if ("DE4".equals(s)) {
            return new DEJuliaZ4(r, i, mIt, mCol, mIZI2);
        } else if ("AE2".equals(s) ) {
            return new TanJuliaZ2(r, i, mIt, mCol, mIZI2);
        } else if ("AE3".equals(s) ) {
            return new TanJuliaZ3(r, i, mIt, mCol, mIZI2);
        } else if ("AE4".equals(s) ) {
            return new TanJuliaZ4(r, i, mIt, mCol, mIZI2);
        }

        return new JuliaZ2(r, i, mIt, mCol, mIZI2);
    }

    /**
     * Real centre of the starting left view for each formula; 0.0 for an unknown name.
     */
    private double getInitialRmid(String formula) {

        if ("Z2".equals(formula)) {
            return -.75;
        } else if ("Z3".equals(formula)) {
            return -.20;
        } else if ("Z4".equals(formula)) {
            return -.35;
        } else if ("DE2".equals(formula)) {
            return -.75;
        } else if ("DE3".equals(formula)) {
            return -.10;
        } else if ("DE4".equals(formula)) {
            return -.35;
        } else if ("AE2".equals(formula)) {
            return -.75;
        } else if ("AE3".equals(formula)) {
            return -.20;
        } else if ("AE4".equals(formula)) {
            return -.22;
        }

        return 0.0;
    }

    /**
     * Real width of the starting left view; dividing it by wMan gives stMan. An unknown name gives
     * 0.0.
     */
    private double getInitialDelR(String formula) {
        if ("Z2".equals(formula)) {
            return 3.;
        } else if ("Z3".equals(formula)) {
            return 2.65;
        } else if ("Z4".equals(formula)) {
            return 2.3;
        } else if ("DE2".equals(formula)) {
            return 2.7;
        } else if ("DE3".equals(formula)) {
            return 2.8;
        } else if ("DE4".equals(formula)) {
            return 2.3;
        } else if ("AE2".equals(formula)) {
            return 3.0;
        } else if ("AE3".equals(formula)) {
            return 2.8;
        } else if ("AE4".equals(formula)) {
            return 2.3;
        }
        return 0.0;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btApply;
    private javax.swing.JButton btReset;
    private javax.swing.JButton btnHelp;
    private javax.swing.JButton btnSaveJ;
    private javax.swing.JButton btnSaveM;
    /**
     * Items are palette names passed back to colorModels; index 0 is the placeholder "default".
     */
    private javax.swing.JComboBox colorModel;
    private javax.swing.ButtonGroup formulagroup;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JRadioButton rbp4;
    private javax.swing.JRadioButton rbp3;
    private javax.swing.JLabel lbColors;
    private javax.swing.JLabel lbDelay;
    private javax.swing.JLabel lbIterations;
    private javax.swing.JLabel lbJuliaI;
    private javax.swing.JLabel lbJuliaR;
    private javax.swing.JLabel lbSteps;
    private javax.swing.JLabel lbStyle;
    private javax.swing.JLabel lbWidth;
    private javax.swing.JRadioButton rbde2;
    private javax.swing.JRadioButton rbde3;
    private javax.swing.JRadioButton rbde4;
    private javax.swing.JRadioButton rbp2;
    private javax.swing.JRadioButton rbz2;
    private javax.swing.JRadioButton rbz3;
    private javax.swing.JRadioButton rbz4;
    private javax.swing.JTextField tfColors;
    private javax.swing.JTextField tfDelay;
    private javax.swing.JTextField tfImag;
    private javax.swing.JTextField tfIterations;
    private javax.swing.JTextField tfReal;
    private javax.swing.JTextField tfSteps;
    private javax.swing.JTextField tfWidth;
    // End of variables declaration//GEN-END:variables
}
