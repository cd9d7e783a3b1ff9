/*
 * Launcher window and its download flow. The constructor reads saved settings and builds an
 * undecorated frame. The frame has a draggable title bar, an image carousel that cross-fades every
 * four seconds when there are two or more images, and a bottom panel with status, progress bar,
 * percentage, ETA, runtime selector and auto-start toggle. It then starts a background thread.
 * That thread installs the selected Java runtime if its directory is missing, then connects and
 * downloads the game files. Listener callbacks copy byte counts into the public progress fields on
 * the event thread and call updateProgress. onDownloadComplete then calls launchGame after a
 * five-second countdown when auto-start is on.
 */
package nightmare.launcher;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.accessibility.Accessible;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.ComboPopup;

public class Launcher2 extends JFrame {
   
   // Colors
    static final Color BG_TOP = new Color(18, 2, 0);
    static final Color BG_BOTTOM = new Color(10, 0, 0);
    private static final Color PANEL_BG = new Color(26, 2, 0);
    private static final Color FIELD_BG = new Color(32, 0, 0);
    private static final Color BORDER_COLOR = new Color(64, 0, 0);
    static final Color CHECK_BORDER = new Color(85, 16, 0);
    static final Color TEXT_PRIMARY = new Color(240, 230, 224);
    private static final Color TEXT_LABEL = new Color(184, 148, 138);
    private static final Color TEXT_MUTED = new Color(138, 96, 80);
    static final Color ACCENT_RED = new Color(255, 0, 0);
    private static final Color ACCENT_DARK = new Color(224, 0, 0);
    static final Color SELECTION_BG = new Color(64, 0, 0);
    private static final Color GOLD = new Color(255, 215, 0);

    // Carousel images
    private List<BufferedImage> backgroundImages = new ArrayList<>();
    /**
     * Index of the image shown. The rotate timer advances it modulo the image count, and the
     * carousel fades from the image just before it.
     */
    private int imageIndex = 0;
    /**
     * Opacity of the current image over the previous one; 1 means no fade is running. Each fade
     * starts at 0 and adds 0.05 every 16 ms, so it lasts 20 ticks, about 320 ms.
     */
    private float fadeAlpha = 1.0f;
    /**
     * Created only when needed: the rotate timer only with two or more images, and a new fade
     * timer on each rotation.
     */
    Timer rotateTimer, fadeTimer;

    // Progress tracking
    public long totalBytes = 0;
    /**
     * Byte counts for the current stage, written on the event thread by the listeners and divided
     * for the bar and percentage. A total of 0 reads as 0%.
     */
    public long downloadedBytes = 0;
    public String currentFile = "";
    private String lastMessage = "";
    private int stage = 0;  // 1=JRE, 2=game update
    private int stageCount = 2;
    /**
     * Reset at the start of each stage so the ETA rate covers that stage alone.
     */
    public long startTime = 0;
    /**
     * Set by onDownloadComplete; lets a later tick of auto-start launch at once.
     */
    private boolean downloadDone = false;
    public static boolean launching = false;
    
    /**
     * Stays JRE_8 unless the settings file names a valid constant.
     */
    public JreVersion selectedJre = JreVersion.JRE_8;
    private JComboBox<JreVersion> jreCombo;
    
    /**
     * Holds two keys, autoStart and selectedJRE. They are read in the constructor and rewritten on
     * each auto-start toggle.
     */
    private static final File settingsFile = new File(LauncherPaths.baseDir, "launcher-settings.properties");
    
    private boolean autoStart = true;
    private JCheckBox autoStartBox;
    Timer launchTimer;
    /**
     * Seconds left before launch, reset to 5 by onDownloadComplete and lowered once per launch
     * timer tick.
     */
    private int launchCountdown = 5;

    // UI Components
    private CarouselPanel carousel;
    private ProgressPanel progressBar;
    public JLabel statusLabel, stageLabel;
    private JLabel percentLabel, etaLabel;
    
    public static BackgroundWorker backgroundWorker;
    static Launcher updateWorker;
    
    private ResourceCache cache;
    Downloader downloader;
    /**
     * Press point within the title bar, set by DragStartListener and read by DragListener.
     */
    Point dragOrigin;
    public static Launcher2 instance;

    
    /**
     * Runs on the event thread when called from main. Everything the download thread's callbacks
     * touch, such as the labels and progress bar, is built before that thread starts at the end.
     */
    public Launcher2() {
        super("Nightmare Launcher");
        setUndecorated(true);
        // The frame has no decorations and ignores close requests, so exiting goes through the
        // close label's handler.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(900, 620);
        setMinimumSize(new Dimension(750, 520));
        setLocationRelativeTo(null);
        setResizable(false);

        try {
            // A missing resource gives a null URL, and ImageIO.read then throws into the catch
            // below. In that case none of the three icons are set.
            URL i64 = Launcher2.class.getResource("/i64.png");
            URL i32 = Launcher2.class.getResource("/i32.png");
            URL i16 = Launcher2.class.getResource("/i16.png");
            
                try {
                    BufferedImage img1 = ImageIO.read(i64);
                    BufferedImage img2 = ImageIO.read(i32);
                    BufferedImage img3 = ImageIO.read(i16);
                    List<Image> icons = new ArrayList<>();
                    icons.add(img1);
                    icons.add(img2);
                    icons.add(img3);

                    setIconImages(icons);

                } catch (Exception err) {
                    err.printStackTrace();
                }
            
            } catch (Exception err) {
                err.printStackTrace();
            }
        
        cache = new ResourceCache(); 
        downloader = new Downloader(cache);
        
        // A missing file keeps the defaults. Missing keys fall back to auto-start on and JRE_8, an
        // unknown runtime name leaves the default in place, and any read error is swallowed.
        if (settingsFile.exists()) {
            try (FileInputStream fis = new FileInputStream(settingsFile)) {
                Properties props = new Properties();
                props.load(fis);
                // parseBoolean gives true only for true in any letter case, so any other stored
                // value turns auto-start off.
                autoStart = Boolean.parseBoolean(props.getProperty("autoStart", "true"));
                String lastJre = props.getProperty("selectedJRE", JreVersion.JRE_8.name());
                try { selectedJre = JreVersion.valueOf(lastJre); } catch (Exception ignored) { }
            } catch (Exception ignored) { }
        }
        
        loadCarouselImages();
        JPanel contentPanel = new BackgroundPanel(this, new BorderLayout());
        contentPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR, 1));
        setContentPane(contentPanel);
        
        // Title bar
        JPanel titleBar = new TitleBar(this, new BorderLayout());
        titleBar.setBorder(new EmptyBorder(10, 16, 10, 16));
        JLabel titleLeft = new JLabel("Nightmare Launcher");
        titleLeft.setFont(new Font("SansSerif", Font.BOLD, 16));
        titleLeft.setForeground(Color.WHITE);
        titleBar.add(titleLeft, BorderLayout.WEST);
        JLabel closeBtn = new CloseLabel(this, "  X  ");
        titleBar.add(closeBtn, BorderLayout.EAST);
        titleBar.addMouseListener(new DragStartListener(this));
        titleBar.addMouseMotionListener(new DragListener(this));
        getContentPane().add(titleBar, BorderLayout.NORTH);
        
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0)); mainPanel.setOpaque(false); mainPanel.setBorder(new EmptyBorder(12, 16, 12, 16));
        // Carousel
        carousel = new CarouselPanel(); carousel.setPreferredSize(new Dimension(0, 350));
        mainPanel.add(carousel, BorderLayout.CENTER);
        
        // Bottom panel
        JPanel bottomPanel = new RoundedPanel(this, new BorderLayout(0, 8)); bottomPanel.setOpaque(false); bottomPanel.setBorder(new EmptyBorder(14, 16, 14, 16));
        
        JPanel statusRow = new JPanel(new BorderLayout()); statusRow.setOpaque(false);
        statusLabel = new JLabel("Initializing..."); statusLabel.setFont(new Font("SansSerif", Font.BOLD, 13));
        statusLabel.setForeground(TEXT_PRIMARY);
        stageLabel = new JLabel(""); stageLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
        stageLabel.setForeground(TEXT_MUTED);
        statusRow.add(statusLabel, BorderLayout.WEST); statusRow.add(stageLabel, BorderLayout.EAST);
        bottomPanel.add(statusRow, BorderLayout.NORTH);
        
        progressBar = new ProgressPanel(); progressBar.setPreferredSize(new Dimension(0, 22));
        bottomPanel.add(progressBar, BorderLayout.CENTER);
        
        JPanel controlsRow = new JPanel(new BorderLayout(12, 0)); controlsRow.setOpaque(false);
        JPanel leftRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0)); leftRow.setOpaque(false);
        JLabel jreLabelCombo = new JLabel("JRE:"); jreLabelCombo.setFont(new Font("SansSerif", Font.BOLD, 11));
        jreLabelCombo.setForeground(TEXT_LABEL); leftRow.add(jreLabelCombo);
        // Set before the action listener below is attached, so restoring the saved runtime starts
        // no download.
        jreCombo = new JComboBox<>(JreVersion.values()); jreCombo.setSelectedItem(selectedJre);
        jreCombo.setFont(new Font("SansSerif", Font.PLAIN, 11)); jreCombo.setBackground(FIELD_BG);
        jreCombo.setForeground(TEXT_PRIMARY); jreCombo.setBorder(BorderFactory.createLineBorder(BORDER_COLOR, 1));
        jreCombo.setUI(new ComboBoxUi(this));
        // The popup is reached as the UI's first accessible child so its list can be recoloured;
        // if that child is not a ComboPopup, the list keeps the colours it already has.
        Accessible popup = jreCombo.getUI().getAccessibleChild(jreCombo, 0);
        if (popup instanceof ComboPopup) {
            ComboPopup cp = (ComboPopup) popup;
            JList<?> list = cp.getList();
            list.setBackground(FIELD_BG); list.setForeground(TEXT_PRIMARY);
            list.setSelectionBackground(SELECTION_BG); list.setSelectionForeground(Color.WHITE);
        }
        jreCombo.setRenderer(new JreRenderer(this));
        // Runs on every selection event. Only a different runtime whose directory is missing
        // starts a download, on its own thread with the shared downloader, after the counters are
        // reset on the event thread.
        jreCombo.addActionListener(e -> {
            JreVersion selected = (JreVersion) jreCombo.getSelectedItem();
            if (selected != selectedJre) {
                selectedJre = selected;
                if (!selectedJre.getDir().exists()) {
                    new Thread(() -> {
                        SwingUtilities.invokeLater(() -> {
                            downloadedBytes = 0; totalBytes = 0;
                            statusLabel.setText("Downloading Java...");
                            stageLabel.setText("JRE"); startTime = System.currentTimeMillis();
                        });
                        try {
                            downloader.downloadJre(selectedJre, 0);
                            // Repainting the combo lets the renderer see the new directory and
                            // show its check mark.
                            SwingUtilities.invokeLater(() -> { statusLabel.setText(selectedJre.displayName + " installed!"); jreCombo.repaint(); });
                        } catch (Exception ex) { ex.printStackTrace(); SwingUtilities.invokeLater(() -> statusLabel.setText("JRE error: " + ex.getMessage())); }
                    }, "JRE-Download").start();
                }
            }
        });
        leftRow.add(jreCombo); controlsRow.add(leftRow, BorderLayout.WEST);
        
        JPanel centerRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 0)); centerRow.setOpaque(false);
        percentLabel = new JLabel("0%"); percentLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        percentLabel.setForeground(GOLD); etaLabel = new JLabel(""); etaLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
        etaLabel.setForeground(TEXT_MUTED); centerRow.add(percentLabel); centerRow.add(etaLabel);
        controlsRow.add(centerRow, BorderLayout.CENTER);
        
        autoStartBox = new AutoStartBox(this, "Auto-start"); autoStartBox.setSelected(autoStart);
        autoStartBox.setFont(new Font("SansSerif", Font.BOLD, 11)); autoStartBox.setForeground(TEXT_LABEL);
        autoStartBox.setOpaque(false); autoStartBox.setFocusPainted(false); autoStartBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Each toggle rewrites both settings, creating the parent directory if needed and ignoring
        // write failures. Unticking stops a pending countdown; ticking once the download is done
        // or a launch has happened calls launchGame straight away.
        autoStartBox.addActionListener(e -> {
            autoStart = autoStartBox.isSelected();
            try { settingsFile.getParentFile().mkdirs(); Properties props = new Properties(); props.setProperty("autoStart", String.valueOf(autoStart)); props.setProperty("selectedJRE", selectedJre.name()); try (FileOutputStream fos = new FileOutputStream(settingsFile)) { props.store(fos, "NM317 Launcher Settings"); } } catch (Exception ignored) { }
            if (!autoStart && launchTimer != null) { launchTimer.stop(); statusLabel.setText("Ready - Click auto-start to launch!"); }
            else if (autoStart && (downloadDone || launching)) { launchGame(); }
        });
        controlsRow.add(autoStartBox, BorderLayout.EAST);
        bottomPanel.add(controlsRow, BorderLayout.SOUTH);
        
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Re-applies the loaded values once the listeners exist. setSelected fires no action
        // event, and the combo's event sees the same runtime as selectedJre, so neither starts
        // anything.
        autoStartBox.setSelected(autoStart); jreCombo.setSelectedItem(selectedJre);

        
        // With fewer than two images there is nothing to rotate, so neither timer is created.
        if (backgroundImages.size() > 1) {
            // Every 4 s the carousel advances and restarts the fade from 0. The old fade timer is
            // stopped first so two timers never raise fadeAlpha together.
            rotateTimer = new Timer(4000, e -> {
                imageIndex = (imageIndex + 1) % backgroundImages.size(); fadeAlpha = 0f;
                if (fadeTimer != null) fadeTimer.stop();
                // Clamps at 1 and stops itself on the tick that reaches it; each tick repaints the
                // carousel.
                fadeTimer = new Timer(16, fe -> { fadeAlpha += 0.05f; if (fadeAlpha >= 1f) { fadeAlpha = 1f; ((Timer)fe.getSource()).stop(); } carousel.repaint(); });
                fadeTimer.start();
            });
            rotateTimer.setInitialDelay(4000); rotateTimer.start();
        }
        
        // The download thread swaps this for JreListener before the JRE step and hands it back
        // before the game update.
        downloader.listener = new UpdateListener(this);
        
        // The stages run in order on this thread. Every label and counter change is queued with
        // invokeLater because Swing components belong to the event thread.
        new Thread(() -> {
            try {
                Downloader.DownloadListener updateListener = downloader.listener;
                downloader.listener = new JreListener(this);
                
                SwingUtilities.invokeLater(() -> { 
                    stage = 1; 
                    stageCount = 2; 
                    statusLabel.setText("Downloading Java...");
                    stageLabel.setText("1/2");
                    startTime = System.currentTimeMillis(); 
                });
                
                // An existing directory skips the runtime step; a failed download is reported, but
                // the game update still follows.
                if (!selectedJre.getDir().exists()) {
                    try {
                        downloader.downloadJre(selectedJre, 0);
                    } catch (Exception e) {
                        SwingUtilities.invokeLater(() -> 
                            statusLabel.setText("JRE download skipped: " + e.getMessage()));
                    }
                } else {
                    SwingUtilities.invokeLater(() -> 
                        statusLabel.setText(selectedJre.displayName + " already installed"));
                }
                
                // Queued after any progress the runtime step posted, so the zeroed counters
                // restart the bar for the update.
                SwingUtilities.invokeLater(() -> { 
                    stage = 2; 
                    stageCount = 2; 
                    downloadedBytes = 0; 
                    totalBytes = 0; 
                    statusLabel.setText("Downloading Nightmare Game Update...");
                    stageLabel.setText("2/2");
                    startTime = System.currentTimeMillis();
                });
                
                downloader.listener = updateListener;
                Downloader.connect();
                
                // With an empty file list, completion is signalled right away on the event thread;
                // otherwise downloadAll does the work.
                if (downloader.files.size() > 0) {
                    downloader.downloadAll();
                } else {
                    SwingUtilities.invokeLater(this::onDownloadComplete);
                }
                
            } catch (Exception e) { 
                e.printStackTrace(); 
                SwingUtilities.invokeLater(() -> statusLabel.setText("Error: " + e.getMessage())); 
            }
        }, "DownloadThread").start();
    }
    
    /**
     * Loads image-1 up to image-20 from the class path, trying .png then .jpg for each number and
     * stopping at the first number with neither. A gap therefore ends the search: with 1, 2, 3 and
     * 5 present, only three load. Unreadable files are skipped. If none load, five generated
     * gradient placeholders are used instead. The list is shuffled and cut to at most five.
     */
    private void loadCarouselImages() {
        List<BufferedImage> loaded = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            URL url = getClass().getResource("/image-" + i + ".png");
            if (url == null) { url = getClass().getResource("/image-" + i + ".jpg"); }
            if (url == null) break;
            try { BufferedImage img = ImageIO.read(url); if (img != null) loaded.add(img); } catch (Exception ignored) { }
        }
        if (loaded.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                BufferedImage ph = new BufferedImage(900, 400, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = ph.createGraphics(); g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Placeholders differ by index: the red starts at 32, 40, 48, 56 or 64, and the
                // glow moves 60 pixels right each time with a stronger alpha.
                int r = 32 + i * 8;
                g.setPaint(new GradientPaint(0, 0, new Color(r, 0, 0), 900, 400, new Color(10, 0, 0)));
                g.fillRect(0, 0, 900, 400);
                g.setPaint(new RadialGradientPaint(new Point2D.Float(300 + i * 60, 150), 300, new float[]{0f, 0.5f, 1f}, new Color[]{new Color(255, 0, 0, 40 + i * 10), new Color(128, 0, 0, 20), new Color(0, 0, 0, 0)}));
                g.fillRect(0, 0, 900, 400);
                g.setColor(new Color(255, 255, 255, 60)); g.setFont(new Font("SansSerif", Font.BOLD, 28));
                String text = "Nightmare"; FontMetrics fm = g.getFontMetrics();
                g.drawString(text, (900 - fm.stringWidth(text)) / 2, 210); g.dispose(); loaded.add(ph);
            }
        }
        // subList keeps a view of the shuffled list; from eight images, only five random ones
        // remain.
        Collections.shuffle(loaded); backgroundImages = loaded.subList(0, Math.min(5, loaded.size()));
    }
    
    /**
     * Draws the carousel from the outer window's image list, index and fade alpha, which the
     * timers change before each repaint.
     */
    final class CarouselPanel extends JPanel {
        CarouselPanel() { setOpaque(false); }
        /**
         * The order matters. Images are clipped to a rounded rectangle, the previous one is
         * painted fully and the current one over it at fadeAlpha, then come a vignette and an
         * 80-pixel dark band at the bottom. The clip is cleared afterwards for the position dots
         * and outline.
         */
        protected final void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create(); g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            int w = getWidth(), h = getHeight();
            g2.setClip(new RoundRectangle2D.Float(0, 0, w, h, 16, 16));
            if (!backgroundImages.isEmpty()) {
                // Wraps backwards: with 5 images and imageIndex 0, the previous one is (0 - 1 + 5)
                // % 5 = 4.
                int prev = (imageIndex - 1 + backgroundImages.size()) % backgroundImages.size();
                // The composite is reset after the faded draw so the vignette and band are not
                // dimmed as well.
                if (fadeAlpha < 1f) { drawCover(g2, backgroundImages.get(prev), w, h); g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeAlpha)); drawCover(g2, backgroundImages.get(imageIndex), w, h); g2.setComposite(AlphaComposite.SrcOver); }
                else { drawCover(g2, backgroundImages.get(imageIndex), w, h); }
            } else { g2.setColor(PANEL_BG); g2.fillRect(0, 0, w, h); }
            RadialGradientPaint vig = new RadialGradientPaint(new Point2D.Float(w / 2f, h / 2f), Math.max(w, h) * 0.7f, new float[]{0f, 0.6f, 1f}, new Color[]{new Color(0, 0, 0, 0), new Color(0, 0, 0, 40), new Color(0, 0, 0, 140)});
            g2.setPaint(vig); g2.fillRect(0, 0, w, h);
            g2.setPaint(new GradientPaint(0, h - 80, new Color(10, 0, 0, 0), 0, h, new Color(10, 0, 0, 200))); g2.fillRect(0, h - 80, w, 80);
            g2.setClip(null);
            // The dot row is centred: 5 dots take 5 * 10 + 4 * 8 = 82 pixels, starting at (w - 82)
            // / 2, 24 pixels above the bottom.
            int total = backgroundImages.size(), dotSize = 10, dotGap = 8, totalWidth = total * dotSize + (total - 1) * dotGap;
            int startX = (w - totalWidth) / 2, dotY = h - 24;
            for (int i = 0; i < total; i++) {
                int x = startX + i * (dotSize + dotGap);
                // The current dot is solid white with a 2-pixel translucent halo; the others are
                // dimmer rings.
                if (i == imageIndex) { g2.setColor(new Color(255, 255, 255, 60)); g2.fillOval(x - 2, dotY - 2, dotSize + 4, dotSize + 4); g2.setColor(Color.WHITE); g2.fillOval(x, dotY, dotSize, dotSize); }
                else { g2.setColor(new Color(255, 255, 255, 80)); g2.fillOval(x, dotY, dotSize, dotSize); g2.setColor(new Color(255, 255, 255, 30)); g2.fillOval(x + 1, dotY + 1, dotSize - 2, dotSize - 2); }
            }
            g2.setClip(null); g2.setColor(new Color(255, 0, 0, 25)); g2.draw(new RoundRectangle2D.Float(0, 0, w - 1, h - 1, 16, 16));
            g2.dispose();
        }
        // Scales the image to cover the whole area, keeping its aspect ratio, centred
        private static void drawCover(Graphics2D g2, BufferedImage img, int destW, int destH) {
            float imgAspect = (float) img.getWidth() / img.getHeight();
            int dx = 0, dy = 0, drawW, drawH;
            // An image wider in proportion than the area fills its height and is centred sideways;
            // otherwise it fills the width. A 1600x900 image in an 860x350 area has aspect 1.78,
            // below 2.46, so it is drawn at 860x483 with y = (350 - 483) / 2 = -66, cropping top
            // and bottom evenly.
            if (imgAspect > (float) destW / destH) { drawH = destH; drawW = (int) (destH * imgAspect); dx = (destW - drawW) / 2; dy = 0; } else { drawW = destW; drawH = (int) (destW / imgAspect); dy = (destH - drawH) / 2; dx = 0; }
            g2.drawImage(img, dx, dy, drawW, drawH, null);
        }
    }
        
    /**
     * Draws the download bar from the outer window's byte counters on each repaint.
     */
    final class ProgressPanel extends JPanel {
        private Launcher2 launcher;
        
        ProgressPanel() {
            launcher = Launcher2.this;
            setOpaque(false);
        }

        protected final void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth(), h = getHeight();
            g2.setColor(new Color(16, 0, 0)); 
            // Arcs equal to the height make the ends fully round.
            g2.fill(new RoundRectangle2D.Float(0, 0, w, h, h, h));
            g2.setColor(new Color(255, 0, 0, 45)); 
            g2.draw(new RoundRectangle2D.Float(0, 0, w - 1, h - 1, h, h));
            
            float progress = 0;
            if (launcher.totalBytes > 0)
                progress = (float) launcher.downloadedBytes / launcher.totalBytes;
            
            // Clamped to 0..1 so counts past the total cannot overrun the track: 30 of 120 bytes
            // on a 402-pixel bar gives 0.25 * 400 = 100 pixels of fill.
            progress = Math.max(0, Math.min(1, progress));
            int fillW = (int) (progress * (w - 2));
            
            if (fillW > 0) {
                RoundRectangle2D.Float fill = new RoundRectangle2D.Float(1, 1, fillW, h - 2, h, h);
                g2.setPaint(new GradientPaint(0, 0, ACCENT_DARK, fillW, 0, ACCENT_RED)); 
                g2.fill(fill);
                // A translucent highlight covers the upper half, then a line marks the fill's
                // leading edge.
                g2.setColor(new Color(255, 68, 0, 60)); 
                g2.fill(new RoundRectangle2D.Float(1, 1, fillW, h / 2, h, h));
                g2.setColor(new Color(255, 0, 0, 80)); 
                g2.drawLine(fillW, 2, fillW, h - 3);
            }
            
            g2.dispose();
        }
    }
    
    /**
     * Called on the event thread by the listeners. The percentage has one decimal and is 0 while
     * the total is unknown. After more than a second with bytes received, the ETA comes from the
     * average rate since startTime. For example, 5,000,000 of 20,000,000 bytes after 10 s is
     * 500,000 B/s, so 30 s remain; 90 s shows as 1m 30s. Otherwise the ETA label keeps its
     * previous text.
     */
    public final void updateProgress() {
        float pct = totalBytes > 0 ? (float) downloadedBytes / totalBytes * 100f : 0;
        percentLabel.setText(String.format("%.1f%%", pct));
        
        long elapsed = System.currentTimeMillis() - startTime;
        if (downloadedBytes > 0 && elapsed > 1000) {
            double bps = (double) downloadedBytes / (elapsed / 1000.0);
            long remaining = totalBytes - downloadedBytes;
            if (bps > 0) { 
                long eta = (long) (remaining / bps); 
                if (eta < 60) etaLabel.setText(eta + "s remaining"); 
                else etaLabel.setText((eta / 60) + "m " + (eta % 60) + "s remaining"); 
            }
        }
        
        progressBar.repaint();
    }
    
    /**
     * Marks the download done and sets the downloaded count equal to the total. With auto-start on
     * it begins a countdown from 5; otherwise it prompts the user to tick auto-start.
     */
    public final void onDownloadComplete() {
        this.downloadDone = true;
        this.downloadedBytes = this.totalBytes;
        percentLabel.setText("100%");
        etaLabel.setText("");
        progressBar.repaint();
        stageLabel.setText("Complete");
        if (autoStart) {
            this.launchCountdown = 5;
            statusLabel.setText("Launching in " + launchCountdown + "s...");
            // The first tick comes after 1 s. The label reads 4, 3, 2, 1, and the fifth tick stops
            // the timer and launches, five seconds in all.
            this.launchTimer = new Timer(1000, e -> {
                --launchCountdown;
                if (launchCountdown <= 0) {
                    ((Timer)e.getSource()).stop();
                    launchGame();
                } else {
                    statusLabel.setText("Launching in " + launchCountdown + "s...");
                }
            });
            launchTimer.start();
        } else {
            statusLabel.setText("Ready - Click auto-start to launch!");
        }
    }
    
    /**
     * Shows the launching status and sets the static launching flag, which the auto-start toggle
     * also checks.
     */
    private void launchGame() {
        statusLabel.setText("Launching Nightmare...");
        launching = true;
    }
    
    /**
     * Turns on antialiased text and the cross-platform look, with the dark palette for combo
     * boxes, lists and check boxes; if setting the look fails, the colour keys are skipped. Starts
     * BackgroundWorker, then on the event thread builds the window, starts the update worker with
     * it and shows it.
     */
    public static void main() {
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            UIManager.put("ComboBox.background", FIELD_BG); UIManager.put("ComboBox.foreground", TEXT_PRIMARY);
            UIManager.put("ComboBox.selectionBackground", SELECTION_BG); UIManager.put("ComboBox.selectionForeground", Color.WHITE);
            UIManager.put("List.background", FIELD_BG); UIManager.put("List.foreground", TEXT_PRIMARY);
            UIManager.put("List.selectionBackground", SELECTION_BG); UIManager.put("List.selectionForeground", Color.WHITE);
            UIManager.put("CheckBox.foreground", TEXT_LABEL);
        } catch (Exception ignored) { }
        
        backgroundWorker = new BackgroundWorker();
        backgroundWorker.start();
        
        SwingUtilities.invokeLater(() -> {
            instance = new Launcher2();
            updateWorker = new Launcher(instance);
            updateWorker.start();
            instance.setVisible(true);
        });
    }

    public static Color getMutedColor() {
        return TEXT_MUTED;
    }

    public static Color getFieldBackground() {
        return FIELD_BG;
    }

    public static Color getBorderColor() {
        return BORDER_COLOR;
    }
}
