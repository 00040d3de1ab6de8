/*
 * Drives the window's own features with the server running: title, icon and centred placement, the
 * position kept in launcher_window.cfg, remembered credentials, the memory fields with their files
 * and DigitFilter, the physics mod switch that renames the mod to .disable, and the log area.
 * Components are found by text or tooltip, so the constants here must match the window's texts.
 */
package launcher;

import static launcher.LauncherRun.click;
import static launcher.LauncherRun.dialogText;
import static launcher.LauncherRun.find;
import static launcher.LauncherRun.onEdt;
import static launcher.LauncherRun.open;
import static launcher.LauncherRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The window's own jobs: start, remember me, memory, the physics mod switch and the log area. */
class WindTest {

	static final String LOGIN_TIP = "Сюда вводить свой логин";
	static final String XMS_TIP = "Рекомендую от 4096";
	static final String XMX_TIP = "Рекомендую 8192 или больше";
	static final String PHYSICS = "Отключить мод на физику";
	static final File MOD = new File("Minecraft/mods/physics-mod-pro-v172d-neoforge-1.21.1.jar");
	static final File MOD_OFF = new File(MOD.getPath() + ".disable");

	@BeforeEach
	void reset() throws Exception {
		LauncherRun.reset();
	}

	@Test
	void startCentresTheWindowThenReopensWhereItWasClosed() throws Exception {
		JFrame frame = open();
		assertEquals("Запускатель v1.4", frame.getTitle());
		assertEquals(32, new ImageIcon(frame.getIconImage()).getIconWidth());
		Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// The window is expected at 862 by 615, centred on the screen's centre point within one
		// pixel, which allows for rounding.
		assertEquals(centre.x - 862 / 2, frame.getX(), 1);
		assertEquals(centre.y - 615 / 2, frame.getY(), 1);

		onEdt(() -> {
			frame.setLocation(40, 50);
			// Each listener's windowClosing is called by hand, as the close button would, so the
			// window stores its position before dispose.
			for (WindowListener l : frame.getWindowListeners()) {
				l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
			frame.dispose();
		});
		// The position is stored as x, then y, one per line.
		assertEquals("40\n50\n", Files.readString(Paths.get("launcher_window.cfg")));
		assertEquals(new Point(40, 50), open().getLocation());
	}

	@Test
	void rememberKeepsLoginAndPasswordUntilUnticked() throws Exception {
		JFrame frame = open();
		// Spaces, '=', ':', '\' and '#' are special in properties files; Properties escapes them,
		// so the password reads back unchanged.
		String password = " пароль = с:\\ и #знаками ";
		onEdt(() -> {
			find(frame.getContentPane(), JTextField.class, LOGIN_TIP).setText("Новый игрок");
			find(frame.getContentPane(), JPasswordField.class, null).setText(password);
			find(frame.getContentPane(), JCheckBox.class, "Запомнить").setSelected(true);
		});
		// The server refuses this user, yet the credentials are expected stored anyway.
		click(find(frame.getContentPane(), JButton.class, "ВОЙТИ"));
		assertTrue(dialogText().startsWith("Ошибка: "));

		JFrame again = open();
		assertEquals("Новый игрок", find(again.getContentPane(), JTextField.class, LOGIN_TIP).getText());
		assertEquals(password, new String(find(again.getContentPane(), JPasswordField.class, null).getPassword()));
		JCheckBox remember = find(again.getContentPane(), JCheckBox.class, "Запомнить");
		assertTrue(remember.isSelected());

		onEdt(() -> {
			remember.setSelected(false);
			// A login of one space counts as empty, so the dialog asks for login and password and
			// the button stays enabled with its text.
			find(again.getContentPane(), JTextField.class, LOGIN_TIP).setText(" ");
		});
		JButton launch = find(again.getContentPane(), JButton.class, "ВОЙТИ");
		click(launch);
		assertEquals("Введите логин и пароль", dialogText());
		assertTrue(launch.isEnabled());
		assertEquals("ВОЙТИ", launch.getText());

		// Unticking removed the stored file, so the third window starts with the login "Игрок", an
		// empty password and Запомнить unticked.
		JFrame third = open();
		assertEquals("Игрок", find(third.getContentPane(), JTextField.class, LOGIN_TIP).getText());
		assertEquals(0, find(third.getContentPane(), JPasswordField.class, null).getPassword().length);
		assertFalse(find(third.getContentPane(), JCheckBox.class, "Запомнить").isSelected());
	}

	@Test
	void memoryFieldsKeepTheirFilesAndTakeDigitsOnly() throws Exception {
		JFrame frame = open();
		JTextField xms = find(frame.getContentPane(), JTextField.class, XMS_TIP);
		JTextField xmx = find(frame.getContentPane(), JTextField.class, XMX_TIP);
		// With no memory files, the fields start at 2048 and 4096, and both values are written at
		// once.
		assertEquals("2048", xms.getText());
		assertEquals("4096", xmx.getText());
		assertEquals("2048", Files.readString(Paths.get("Minecraft/memory.txt")));
		assertEquals("4096", Files.readString(Paths.get("Minecraft/memory2.txt")));

		onEdt(() -> {
			xmx.setText("8192");
			xms.selectAll();
			// replaceSelection goes through DigitFilter.replace: "1024" replaces the selection,
			// while "1a" and "x" are not all digits and insert nothing.
			xms.replaceSelection("1024");
			xms.replaceSelection("1a");
			xms.replaceSelection("x");
		});
		assertEquals("1024", xms.getText());
		// Each edit reaches its file at once, with no launch needed.
		assertEquals("1024", Files.readString(Paths.get("Minecraft/memory.txt")));
		assertEquals("8192", Files.readString(Paths.get("Minecraft/memory2.txt")));
	}

	@Test
	void physicsSwitchRenamesTheModAndADisabledCopyWinsAtStart() throws Exception {
		// An empty mod file is made before the window opens, so the switch starts unticked.
		MOD.getParentFile().mkdirs();
		MOD.createNewFile();
		JCheckBox physics = find(open().getContentPane(), JCheckBox.class, PHYSICS);
		assertFalse(physics.isSelected());

		onEdt(physics::doClick);
		assertTrue(MOD_OFF.exists());
		assertFalse(MOD.exists());
		onEdt(physics::doClick);
		assertTrue(MOD.exists());
		assertFalse(MOD_OFF.exists());

		// With both the .jar and the .disable present at start, the disabled copy wins: the box is
		// ticked and the .jar is gone.
		MOD_OFF.createNewFile();
		assertTrue(find(open().getContentPane(), JCheckBox.class, PHYSICS).isSelected());
		assertFalse(MOD.exists());
		assertTrue(MOD_OFF.exists());
	}

	@Test
	void logAreaShowsWhatTheLauncherPrints() throws Exception {
		JFrame frame = open();
		MOD.getParentFile().mkdirs();
		MOD.createNewFile();
		// A directory that is not empty at the .disable path makes the rename fail; the window
		// prints that failure, which reaches the log area through System.out.
		new File(MOD_OFF, "blocks-the-rename").mkdirs();
		onEdt(find(frame.getContentPane(), JCheckBox.class, PHYSICS)::doClick);
		JTextArea log = find(frame.getContentPane(), JTextArea.class, null);
		waitFor("the failed rename in the log area", () -> log.getText().contains("Не удалось переименовать мод в .disable\n"), 5);
	}
}
