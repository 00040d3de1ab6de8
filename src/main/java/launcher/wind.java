/*
 * Builds the launcher's single window with absolute positioning and keeps a few settings in files
 * under the working directory: window position, two memory sizes and, through CredentialManager,
 * the login. Once the frame is built, System.out and System.err go to the black log area, so later
 * stack traces and messages appear inside the window. Pressing the launch button runs
 * SimpleUpdater, AuthClient and Main.launchGame in order on a background thread, then tails the
 * game log into the same area. A timer disposes the window 30 seconds after a launch unless
 * notExit has been set to true by then. News HTML is fetched on its own thread, and a checkbox
 * toggles a mod by renaming its jar.
 */
package launcher;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

/**
 * Holds the frame and the widgets its listeners need after initialize returns; the constructor
 * must run on the Swing event thread, as main arranges.
 */
public class wind {

    private JFrame frame;
    private JTextField loginField;
    private JPasswordField passField;
    private JTextField memoryField2;
    /**
     * The one LogTailer copying the game log into the log area; a new launch stops it before
     * starting a replacement.
     */
    private LogTailer currentTailer;
    public JButton launchButton;
	/**
	 * Stays null if the bundled font cannot be loaded, and setFont(null) then leaves those
	 * components with the font inherited from their parent.
	 */
	public Font uiFont;
	/**
	 * Read by the 30-second timer thread and by the launch thread's finally block, so it is
	 * volatile; each click resets it to false, and while it stays false the window closes after a
	 * launch.
	 */
	public volatile boolean notExit = false;


	private JTextField memoryField1;
	/**
	 * Writes the number as decimal text to Minecraft/memory.txt, relative to the working
	 * directory, creating the folder first; on any failure the trace is printed and the old file
	 * is left as it was.
	 */
	public void saveMemoryValue(int value) {
	    try {
	        Files.createDirectories(Paths.get("Minecraft"));
	        Files.write(new File("Minecraft/memory.txt").toPath(),
	                    String.valueOf(value).getBytes());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Same as saveMemoryValue but for Minecraft/memory2.txt, the value behind memoryField2.
	 */
	public void saveMemoryValue2(int value) {
	    try {
	        Files.createDirectories(Paths.get("Minecraft"));
	        Files.write(new File("Minecraft/memory2.txt").toPath(),
	                    String.valueOf(value).getBytes());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Builds the window on the event thread, because Swing components must be created and shown
	 * there.
	 */
	public static void main(String[] args) {
        EventQueue.invokeLater(() -> {
            try {
                wind window = new wind();
                window.frame.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
	/**
	 * A missing file is created holding 2048, which is also returned. A file that cannot be read
	 * or parsed returns 2048 but is not rewritten. Surrounding whitespace is trimmed, so " 3072\n"
	 * gives 3072.
	 */
	public int loadMemoryValue() {
	    File file = new File("Minecraft/memory.txt");

	    if (!file.exists()) {
	        saveMemoryValue(2048);
	        return 2048;
	    }

	    try {
	        String text = new String(Files.readAllBytes(file.toPath())).trim();
	        return Integer.parseInt(text);
	    } catch (Exception e) {
	        return 2048;
	    }
	}
	/**
	 * Same rules as loadMemoryValue with 4096 as the default: a missing memory2.txt is created
	 * with 4096, and bad content returns 4096.
	 */
	public int loadMemoryValue2() {
	    File file = new File("Minecraft/memory2.txt");

	    if (!file.exists()) {
	        saveMemoryValue2(4096);
	        return 4096;
	    }

	    try {
	        String text = new String(Files.readAllBytes(file.toPath())).trim();
	        return Integer.parseInt(text);
	    } catch (Exception e) {
	        return 4096;
	    }
	}
	/**
	 * Saves the frame's top-left corner when the user closes the window. The listener runs before
	 * EXIT_ON_CLOSE ends the program. A frame.dispose() from the launch timer does not fire
	 * windowClosing, so no position is saved then.
	 */
	public wind() {
	    initialize();
	    frame.addWindowListener(new WindowAdapter() {
	        @Override
	        public void windowClosing(WindowEvent e) {
	            try {
	                int x = frame.getX();
	                int y = frame.getY();
	                // Two lines, x then y, the same format and order that initialize reads back.
	                try (PrintWriter pw = new PrintWriter(new FileWriter("launcher_window.cfg"))) {
	                    pw.println(x);
	                    pw.println(y);
	                }
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    });
	}
	/**
	 * Creates and lays out every component, restores saved state, and wires the listeners; the
	 * order of steps matters where noted below.
	 */
	private void initialize() {
		frame = new JFrame();
	    frame.setSize(862, 615);
	    File posFile = new File("launcher_window.cfg");
	    // -1 marks "no saved position". If either line is missing or not a number, the exception
	    // leaves at least winY at -1 and the frame is centred. A saved position of exactly -1 is
	    // also treated as unsaved.
	    int winX = -1, winY = -1;
	    if (posFile.exists()) {
	        try (BufferedReader br = new BufferedReader(new FileReader(posFile))) {
	            winX = Integer.parseInt(br.readLine());
	            winY = Integer.parseInt(br.readLine());
	        } catch (Exception ignored) {}
	    }
	    if (winX != -1 && winY != -1) {
	        frame.setLocation(winX, winY);
	    } else {
	        // setLocationRelativeTo(null) centres the frame at the size set above.
	        frame.setLocationRelativeTo(null);
	    }

	    // Loads the TrueType font from the classpath at 12 points and registers it, so it can also
	    // be found by family name; any failure is printed to the console, since the output streams
	    // are not redirected yet.
	    try {
	        Font customFont = Font.createFont(
	            Font.TRUETYPE_FONT,
	            wind.class.getResourceAsStream("/fonts/minecraft.ttf")
	        ).deriveFont(12f);

	        GraphicsEnvironment ge =
	            GraphicsEnvironment.getLocalGraphicsEnvironment();
	        ge.registerFont(customFont);
	        uiFont = customFont;

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    frame.setIconImage(Toolkit.getDefaultToolkit().getImage(wind.class.getResource("/img/icon.png")));
	    // Size, layout and every component's bounds are fixed pixel values, so resizing is turned
	    // off.
	    frame.setResizable(false);
	    // When the frame is shown it does not ask for keyboard focus.
	    frame.setAutoRequestFocus(false);
	    frame.setTitle("Запускатель v1.4");
	    // A null layout uses each component's setBounds as given. Components added earlier are
	    // painted above those added later, which is why the background image is added last.
	    frame.getContentPane().setLayout(null);
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


	    // The HTML only styles the text; the hand cursor and the mouse listener are what make the
	    // label act as a link.
	    JLabel linkSkin = new JLabel(
	        "<html><a style='color:#ffcc66; text-decoration:underline;'>Загрузить скин</a></html>"
	    );
        linkSkin.setToolTipText("Страничка загрузки скина на сервер.");
	    linkSkin.setForeground(new Color(255, 204, 102));
	    linkSkin.setFont(uiFont);
	    linkSkin.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    linkSkin.setBounds(205, 431, 135, 30);
	    // Opens the page in the system browser; a failure is printed, and by the time a click
	    // happens that output goes to the log area.
	    linkSkin.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseClicked(MouseEvent e) {
	            try {
	                Desktop.getDesktop().browse(new URI("https://craftworld.example/auth/uploadskin.html"));
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    });
	    frame.getContentPane().add(linkSkin);

	    JLabel linkReg = new JLabel(
	        "<html><a style='color:#ffcc66; text-decoration:underline;'>Регистрация</a></html>"
	    );
        linkReg.setToolTipText("Простейшая регистрация, даже без ввода номера карты.");
	    linkReg.setForeground(new Color(255, 204, 102));
	    linkReg.setFont(uiFont);
	    linkReg.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    linkReg.setBounds(361, 431, 135, 30);
	    linkReg.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseClicked(MouseEvent e) {
	            try {
	                Desktop.getDesktop().browse(new URI("https://craftworld.example/auth/reg.html"));
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    });
	    frame.getContentPane().add(linkReg);

	    JLabel lblNews = new JLabel("Новости и обновления");
	    lblNews.setToolTipText("Всякое бесполезное");
	    lblNews.setForeground(new Color(255, 204, 102));
	    lblNews.setFont(new Font("Minecraft Rus", Font.PLAIN, 12));
	    lblNews.setBounds(40, 39, 195, 14);
	    frame.getContentPane().add(lblNews);

	    JLabel linkMap = new JLabel(
	        "<html><a style='color:#ffcc66; text-decoration:underline;'>Онлайн карта</a></html>"
	    );
        linkMap.setToolTipText("Чтобы мамка знала где ты шароебишься.");
	    linkMap.setForeground(new Color(255, 204, 102));
	    linkMap.setFont(uiFont);
	    linkMap.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    linkMap.setBounds(57, 431, 114, 30);
	    linkMap.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseClicked(MouseEvent e) {
	            try {
	                Desktop.getDesktop().browse(new URI("https://craftworld.example/map"));
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    });
	    frame.getContentPane().add(linkMap);

	    JLabel RAM = new JLabel();
        RAM.setToolTipText("Это планка памяти, она сейчас дорогая.");
	    RAM.setIcon(new ImageIcon(wind.class.getResource("/img/ram.png")));
	    RAM.setBounds(696, 418, 32, 32);
	    frame.getContentPane().add(RAM);

	    JLabel register = new JLabel();
	    register.setIcon(new ImageIcon(wind.class.getResource("/img/register.png")));
	    register.setBounds(329, 431, 32, 32);
	    frame.getContentPane().add(register);

	    JLabel skin = new JLabel();
        skin.setToolTipText("Это делала нейронка");
	    skin.setIcon(new ImageIcon(wind.class.getResource("/img/chest.png")));
	    skin.setBounds(173, 429, 32, 32);
	    frame.getContentPane().add(skin);

	    JLabel map = new JLabel();
        map.setToolTipText("Онлайн карта");
	    map.setIcon(new ImageIcon(wind.class.getResource("/img/map.png")));
	    map.setBounds(23, 429, 32, 32);
	    frame.getContentPane().add(map);

	    // Starts with a default login, which is replaced below when saved credentials exist.
	    loginField = new JTextField();
	    loginField.setHorizontalAlignment(SwingConstants.CENTER);
	    loginField.setBackground(new Color(204, 204, 204));
	    loginField.setFont(uiFont);
	    loginField.setText("Игрок");
	    loginField.setToolTipText("Сюда вводить свой логин");
	    loginField.setBounds(283, 258, 280, 32);
	    frame.getContentPane().add(loginField);

	    passField = new JPasswordField();
	    passField.setHorizontalAlignment(SwingConstants.CENTER);
	    passField.setBackground(new Color(204, 204, 204));
        passField.setToolTipText("А сюда очевидно, что пароль");
	    passField.setBounds(283, 337, 280, 32);
	    frame.getContentPane().add(passField);

	    JLabel lblLogin = new JLabel("Логин");
        lblLogin.setToolTipText("Я надпись логин, приятно познакомиться");
	    lblLogin.setFont(uiFont);
	    lblLogin.setForeground(new Color(255, 204, 102));
	    lblLogin.setBounds(285, 240, 46, 23);
	    frame.getContentPane().add(lblLogin);

	    JLabel lblPass = new JLabel("Пароль");
        lblPass.setToolTipText("Ну и хули ты везде своей мышкой водишь?");
	    lblPass.setFont(uiFont);
	    lblPass.setForeground(new Color(255, 204, 102));
	    lblPass.setBounds(285, 318, 56, 23);
	    frame.getContentPane().add(lblPass);

	    JLabel logo = new JLabel();
	    logo.setIcon(new ImageIcon(wind.class.getResource("/img/logo.png")));
	    logo.setBounds(313, 20, 220, 220);
	    frame.getContentPane().add(logo);

	    lblPass.setFont(uiFont);

	    JCheckBox chcRemember = new JCheckBox("Запомнить");
	    chcRemember.setBackground(SystemColor.control);
	    chcRemember.setFont(uiFont);
	    chcRemember.setToolTipText("Очевидно чтобы запомнить учетные данные, или тебе нравится каждый раз писать из заново?");
	    chcRemember.setOpaque(false);
	    chcRemember.setForeground(new Color(255, 204, 102));
	    chcRemember.setBounds(366, 401, 114, 23);
	    frame.getContentPane().add(chcRemember);

	    // A non-null result is read as login at index 0 and password at index 1, and also ticks
	    // the remember box so the next launch keeps saving them.
	    try {
	        String[] creds = CredentialManager.loadCredentials();
	        if (creds != null) {
	            loginField.setText(creds[0]);
	            passField.setText(creds[1]);
	            chcRemember.setSelected(true);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    launchButton = new JButton("ВОЙТИ");
	    launchButton.setBackground(new Color(255, 204, 102));
	    launchButton.setFont(uiFont);
        launchButton.setToolTipText("Нажми меня полностью!");
	    launchButton.setBounds(293, 375, 260, 23);
	    frame.getContentPane().add(launchButton);
	    // Pressing Enter in the frame triggers the launch listener.
	    frame.getRootPane().setDefaultButton(launchButton);

	    // Spans the top edge; the updater's percent callback sets its value, and it is reset to 0
	    // only when a launch ends with notExit true.
	    JProgressBar progressBar = new JProgressBar();
	    progressBar.setOpaque(false);
	    progressBar.setBackground(new Color(0, 0, 0, 0));
	    progressBar.setBounds(0, 0, 844, 23);
	    frame.getContentPane().add(progressBar);

	    // Receives both the redirected System.out/System.err and the lines copied by LogTailer.
	    JTextArea logArea = new JTextArea();
	    logArea.setWrapStyleWord(true);
	    logArea.setForeground(Color.GREEN);
	    logArea.setEditable(false);
	    logArea.setBackground(Color.BLACK);
	    JScrollPane scrollPane = new JScrollPane(logArea);
	    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    scrollPane.setBounds(0, 462, 850, 114);
	    frame.getContentPane().add(scrollPane);

	    memoryField1 = new JTextField();
	    memoryField1.setText("0");
	    memoryField1.setBackground(new Color(204, 204, 204));
	    memoryField1.setHorizontalAlignment(SwingConstants.CENTER);
        memoryField1.setToolTipText("Рекомендую от 4096");
	    memoryField1.setBounds(766, 412, 46, 20);
	    frame.getContentPane().add(memoryField1);


	    // The digit filter is installed before the loaded value is set, so that value also passes
	    // through it.
	    PlainDocument doc1 =
	        (PlainDocument) memoryField1.getDocument();
	    doc1.setDocumentFilter(new DigitFilter());
	    // The listener is added after this setText, so loading the value does not immediately
	    // write it back to the file.
	    memoryField1.setText(
	        String.valueOf(loadMemoryValue())
	    );
	    memoryField1.getDocument().addDocumentListener(
	        new DocumentListener() {
	            // Every keystroke rewrites memory.txt; an empty field or a number beyond int range
	            // is skipped, keeping the last saved number.
	            private void save() {
	                if (!memoryField1.getText().isEmpty()) {
	                    try {
	                        saveMemoryValue(
	                            Integer.parseInt(memoryField1.getText())
	                        );
	                    } catch (NumberFormatException ignored) {}
	                }
	            }

	            public void changedUpdate(DocumentEvent e) { save(); }
	            public void removeUpdate(DocumentEvent e) { save(); }
	            public void insertUpdate(DocumentEvent e) { save(); }
	        }
	    );

	    // Built like memoryField1, but backed by memory2.txt and a default of 4096.
	    memoryField2 = new JTextField();
	    memoryField2.setText("0");
	    memoryField2.setBackground(new Color(204, 204, 204));
	    memoryField2.setHorizontalAlignment(SwingConstants.CENTER);
        memoryField2.setToolTipText("Рекомендую 8192 или больше");
	    memoryField2.setBounds(766, 436, 46, 20);
	    frame.getContentPane().add(memoryField2);

	    PlainDocument doc =
	        (PlainDocument) memoryField2.getDocument();
	    doc.setDocumentFilter(new DigitFilter());
	    memoryField2.setText(
	        String.valueOf(loadMemoryValue2())
	    );
	    // Same save rule as memoryField1's listener, writing memory2.txt through saveMemoryValue2.
	    memoryField2.getDocument().addDocumentListener(
	        new DocumentListener() {
	            private void save() {
	                if (!memoryField2.getText().isEmpty()) {
	                    try {
	                        saveMemoryValue2(
	                            Integer.parseInt(memoryField2.getText())
	                        );
	                    } catch (NumberFormatException ignored) {}
	                }
	            }

	            public void changedUpdate(DocumentEvent e) { save(); }
	            public void removeUpdate(DocumentEvent e) { save(); }
	            public void insertUpdate(DocumentEvent e) { save(); }
	        }
	    );

	    JLabel lblMem = new JLabel("Объем памяти");
	    lblMem.setFont(uiFont);
        lblMem.setToolTipText("Объем ОЗУ для JAVA машины");
	    lblMem.setForeground(new Color(255, 204, 102));
	    lblMem.setBounds(727, 390, 104, 14);
	    frame.getContentPane().add(lblMem);

	    JLabel lblM = new JLabel(" M");
	    lblM.setFont(uiFont);
	    lblM.setToolTipText("Это Эле... Нет, МЕГАБАЙТЫ! В одном гигабайте 1024 мегабайта.");
	    lblM.setForeground(new Color(255, 204, 102));
	    lblM.setBounds(813, 416, 20, 14);
	    frame.getContentPane().add(lblM);

	    JLabel lblM2 = new JLabel(" M");
	    lblM2.setFont(uiFont);
	    lblM2.setToolTipText("Это Эле... Нет, МЕГАБАЙТЫ! В одном гигабайте 1024 мегабайта.");
	    lblM2.setForeground(new Color(255, 204, 102));
	    lblM2.setBounds(813, 439, 20, 14);
	    frame.getContentPane().add(lblM2);

	    // Autoflush is on, so each println reaches the text area at once. Everything printed
	    // before this point, such as font or credential errors, went to the original console.
	    PrintStream logStream = new PrintStream(
	            new TextAreaOutputStream(logArea, this),
	            true
	    );
	    System.setOut(logStream);
	    System.setErr(logStream);
        String versionUrl = "https://craftworld.example/mc/version";
        String clientZipUrl = "https://craftworld.example/mc/client.zip";
        Path gameDir = Paths.get("Minecraft");
	    // Runs on the event thread. It validates input there, then moves the slow update,
	    // authentication and game start onto a worker thread so the window stays responsive.
	    launchButton.addActionListener(e -> {

	        // Credentials are handed over before validation and untrimmed, so they are saved or
	        // cleared even when the checks below stop the launch.
	        try {
	            CredentialManager.saveCredentials(
	                    loginField.getText(),
	                    new String(passField.getPassword()),
	                    chcRemember.isSelected()
	            );
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        // Cleared on every attempt, so a value left from a previous launch cannot stop this
	        // launch's timer from closing the window.
	        notExit = false;
	        String login = loginField.getText().trim();
	        String password = new String(passField.getPassword()).trim();

	        if (login.isEmpty() || password.isEmpty()) {
	            JOptionPane.showMessageDialog(frame, "Введите логин и пароль");
	            return;
	        }

	        // The digit filter keeps these fields numeric, but an empty field or a value beyond
	        // int range cannot be parsed: the user is told and nothing starts.
	        int memoryMb, memoryMb2;
	        try {
	            memoryMb = Integer.parseInt(memoryField1.getText());
	            memoryMb2 = Integer.parseInt(memoryField2.getText());
	        } catch (NumberFormatException ex) {
	            JOptionPane.showMessageDialog(frame, "Введите объём памяти");
	            return;
	        }

	        // Disabled until the attempt ends, so a second click or Enter cannot start a parallel
	        // launch.
	        launchButton.setEnabled(false);
	        launchButton.setText("Обновление...");

	        // Daemon thread, so it does not keep the JVM alive on its own. Any exception from
	        // update, authentication or game start lands in the catch below, and none of the later
	        // steps runs.
	        Thread t = new Thread(() -> {
	            try {
	                // The progress callback is called off the event thread, so each percent value
	                // is posted to the event thread before it touches the bar.
	                SimpleUpdater updater = new SimpleUpdater(
	                        versionUrl,
	                        clientZipUrl,
	                        gameDir,
	                        percent -> SwingUtilities.invokeLater(() -> progressBar.setValue(percent))
	                );

	                // Must finish before authentication and game start, so the client on disk is
	                // current when the game runs.
	                updater.updateIfNeeded();
	                
	                SwingUtilities.invokeLater(() -> launchButton.setText("Ауф!"));
	                AuthClient auth = new AuthClient("https://craftworld.example/auth");

	                AuthClient.AuthResponse r =
	                        auth.authenticate(login, password);

	                System.out.println("Успешный вход: " + r.username);
	                System.out.println("UUID: " + r.uuid);
	                SwingUtilities.invokeLater(() ->
	                    launchButton.setText("Ззакроюсь через 30с.")
	                );

	                // Both memory values, in megabytes, are passed as parsed, along with this
	                // window.
	                Main.launchGame(
	                        r.username,
	                        r.uuid,
	                        r.accessToken,
	                        memoryMb,
	                        memoryMb2,
	                        this
	                );

	                // Concatenating the Path uses its string form, giving
	                // "Minecraft/logs/latest.log" relative to the working directory.
	                File logFile = new File(gameDir + "/logs/latest.log");
	                // Stops the tailer from an earlier launch so that two tailers never write into
	                // the log area at once.
	                if (currentTailer != null) {
	                    currentTailer.stop();
	                }
	                currentTailer = new LogTailer(logFile, logArea, this);
	                new Thread(currentTailer).start();
	                // 🔥 Через 30 секунд закрываем лаунчер
	                new Thread(() -> {
	                    try {
	                        // After 30000 ms the frame is disposed on the event thread, but only
	                        // if notExit is still false; setting it to true within the 30 seconds
	                        // keeps the window open.
	                        Thread.sleep(30000);

	                        if (!notExit) {
	                            SwingUtilities.invokeLater(() -> frame.dispose());
	                        }

	                    } catch (InterruptedException ignored) {}
	                }).start();
	            } catch (Exception ex) {
	                // Any failure re-enables the button and shows the exception message. The trace
	                // goes to System.out, which is now the log area.
	                SwingUtilities.invokeLater(() -> {
	                    launchButton.setEnabled(true);
	                    launchButton.setText("ВОЙТИ");
	                });

	                ex.printStackTrace(System.out);
	                SwingUtilities.invokeLater(() ->
	                        JOptionPane.showMessageDialog(
	                                frame,
	                                "Ошибка: " + ex.getMessage(),
	                                "Ошибка",
	                                JOptionPane.ERROR_MESSAGE
	                        )
	                );

	            } finally {
	                // Runs after both success and failure. It restores the button and clears the
	                // bar only when notExit is true. After a successful launch with notExit false,
	                // the button stays disabled with the countdown text until the window closes.
	                SwingUtilities.invokeLater(() -> {
	                	if (notExit) {
	                    launchButton.setEnabled(true);
	                    launchButton.setText("ВОЙТИ");
	                    progressBar.setValue(0);
	                	}
	                });
	            }
	        });

	        // Daemon status only affects JVM shutdown; the thread is otherwise a plain one-off
	        // worker.
	        t.setDaemon(true);
	        t.start();
	    });
	    // A transparent HTML pane inside a transparent scroll pane, so the background image shows
	    // through behind the news.
	    JEditorPane newsField = new JEditorPane();
	    newsField.setContentType("text/html");
	    newsField.setEditable(false);
	    newsField.setOpaque(false);
	    newsField.setBackground(new Color(0, 0, 0, 0));
	    JScrollPane scroll = new JScrollPane(newsField);
	    scroll.setBounds(10, 64, 248, 356);
	    scroll.setHorizontalScrollBarPolicy(
	        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
	    );
	    scroll.setVerticalScrollBarPolicy(
	        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
	    );
	    scroll.setOpaque(false);
	    scroll.getViewport().setOpaque(false);
	    frame.getContentPane().add(scroll);
	    // The fetch runs off the event thread, and each 3-second timeout caps how long a slow
	    // server can hold it.
	    new Thread(() -> {

	        String url = "https://craftworld.example/mc/news.html";

	        try {
	            HttpURLConnection conn =
	                (HttpURLConnection) new URL(url).openConnection();

	            conn.setConnectTimeout(3000);
	            conn.setReadTimeout(3000);
	            conn.setRequestMethod("GET");

	            int code = conn.getResponseCode();

	            // Only HTTP 200 shows the page, decoded as UTF-8. Any other status shows a fixed
	            // "unavailable" page, and exceptions such as timeouts show a fixed error page.
	            if (code == HttpURLConnection.HTTP_OK) {

	                String html = new String(
	                    conn.getInputStream().readAllBytes(),
	                    StandardCharsets.UTF_8
	                );

	                // A second invokeLater runs the caret reset in a later event, after the
	                // setText update has been handled, so the pane opens at the top of the news.
	                SwingUtilities.invokeLater(() -> {
	                	newsField.setText(html);
	                    SwingUtilities.invokeLater(() ->
	                    newsField.setCaretPosition(0)
	                    );
	                });
	            } else {
	                SwingUtilities.invokeLater(() ->
	                	newsField.setText(
	                        "<html><body><h3>Новости недоступны</h3></body></html>"
	                    )
	                );
	            }
	            conn.disconnect();

	        } catch (Exception e) {
	            SwingUtilities.invokeLater(() ->
	            	newsField.setText(
	                    "<html><body><h3>Ошибка загрузки новостей</h3></body></html>"
	                )
	            );
	        }

	    }).start();
	    // These labels only mark the two memory fields; the values themselves are passed on
	    // unchanged to Main.launchGame.
	    JLabel lblXmS = new JLabel("-XmS");
        lblXmS.setToolTipText("Начальный объем памяти выданный Java машине");
	    lblXmS.setForeground(new Color(255, 204, 102));
	    lblXmS.setFont(new Font("Minecraft Rus", Font.PLAIN, 12));
	    lblXmS.setBounds(728, 418, 36, 14);
	    frame.getContentPane().add(lblXmS);

	    JLabel lblXmX = new JLabel("-XmX");
        lblXmX.setToolTipText("Максимальный объем памяти доступный Java машине");
	    lblXmX.setForeground(new Color(255, 204, 102));
	    lblXmX.setFont(new Font("Minecraft Rus", Font.PLAIN, 12));
	    lblXmX.setBounds(728, 440, 36, 14);
	    frame.getContentPane().add(lblXmX);
	    JCheckBox chPhysic = new JCheckBox("Отключить мод на физику");
	    chPhysic.setToolTipText("Для слабых ПК, отключить москальскую лженауку");
	    chPhysic.setOpaque(false);
	    chPhysic.setForeground(new Color(255,204,102));
	    chPhysic.setFont(new Font("Minecraft Rus", Font.PLAIN, 12));
	    chPhysic.setBackground(SystemColor.control);
	    chPhysic.setBounds(611, 39, 220, 23);
	    frame.getContentPane().add(chPhysic);
	    // The mod counts as disabled when its file carries the extra ".disable" suffix.
	    File modEnabled = new File("Minecraft/mods/physics-mod-pro-v172d-neoforge-1.21.1.jar");
	    File modDisabled = new File("Minecraft/mods/physics-mod-pro-v172d-neoforge-1.21.1.jar.disable");
	    // When the disabled copy exists, any enabled copy is deleted so that only one of the two
	    // remains, and the box starts ticked. Otherwise the box starts unticked, including when
	    // neither file exists.
	    if (modDisabled.exists()) {

	        if (modEnabled.exists()) {
	            modEnabled.delete();
	        }

	        chPhysic.setSelected(true);

	    } else {
	        chPhysic.setSelected(false);
	    }
	    // Ticking renames the jar to the .disable name, and unticking renames it back. Each rename
	    // happens only if its source file exists, and a failed rename prints a message to the log
	    // area.
	    chPhysic.addActionListener(e -> {

	        try {

	            if (chPhysic.isSelected()) {

	                if (modEnabled.exists()) {
	                    boolean ok = modEnabled.renameTo(modDisabled);
	                    if (!ok) {
	                        System.out.println("Не удалось переименовать мод в .disable");
	                    }
	                }

	            } else {

	                if (modDisabled.exists()) {
	                    boolean ok = modDisabled.renameTo(modEnabled);
	                    if (!ok) {
	                        System.out.println("Не удалось вернуть мод из .disable");
	                    }
	                }
	            }

	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    });
	    // Added last, so under the null layout it is painted beneath every other component and
	    // fills the frame's client area.
	    JLabel bg = new JLabel("");
	    bg.setIcon(new ImageIcon(wind.class.getResource("/img/background.png")));
	    bg.setBounds(0, 0, 846, 576);
	    frame.getContentPane().add(bg);
	}
}
