/*
 * Drives the start of the MIDlet and its first menus by keys: the logo, the title, the language
 * choice, the main menu and the options, plus the text wrapping of MenuScreen on its own. Most
 * tests start a fresh Phone on an empty in-memory record store, so each sees a first start. The
 * language test starts a second time on the same store to check what was saved. Entries are chosen
 * by their text, and the asserted lists fix the positions that choose() counts down to.
 */
package fentelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 4: the start, the language, the main menu and the options. */
public class MenusTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) phone.stop();
    }

    /**
     * Joins the lines with no separator. A text that was only split into lines, with its newlines
     * dropped, joins back equal to it; a lost or added character makes the two differ.
     */
    private static String joined(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) text.append(lines.elementAt(i));
        return text.toString();
    }

    @Test
    public void firstStartShowsLogoThenTitleThenLanguageMenu() throws Exception {
        phone = Phone.start();
        // The first screen is the logo, shown on frame 0 of its icon.
        final Object logo = phone.screen();
        assertEquals(0, Phone.get(logo, "iconFrame"));
        assertNotNull(Phone.get(logo, "icon"));
        // The title replaces it as a MessagePopup, with icon frame -1.
        phone.waitFor("the title", () -> phone.screen() != logo);
        Object title = phone.screen();
        assertTrue(phone.showing("MessagePopup"));
        assertEquals(-1, Phone.get(title, "iconFrame"));
        assertNotNull(Phone.get(title, "icon"));
        phone.waitFor("the language menu", () -> phone.showing("MenuScreen"));
        assertEquals(Arrays.asList("English", "Español", "Deutsch", "Français"), phone.lines());
    }

    @Test
    public void chosenLanguageIsSavedAndShownOnTheNextStart() throws Exception {
        phone = Phone.start();
        phone.waitFor("the language menu", () -> phone.showing("MenuScreen"));
        // Deutsch is the third entry, at index 2.
        phone.choose("Deutsch");
        phone.waitFor("the main menu", () -> phone.lines().contains("Optionen"));
        assertEquals(Arrays.asList("Light Up", "Optionen", "Hilfe", "Über", "Ende"), phone.lines());
        // The MIDlet's shared back command takes its label from the chosen language.
        assertEquals("Zurück", phone.get(phone.type("fentelin.CommonMidlet"), "backCommand.label"));
        byte[] config = Phone.record("config");
        // The last byte of the config record is 2, the index of Deutsch.
        assertEquals(2, config[config.length - 1]);
        phone.stop();

        // The second start on the same store shows the German main menu as its menu, and string
        // 42, the back label, is German.
        phone = Phone.start(phone.records);
        phone.waitFor("a menu", () -> phone.showing("MenuScreen"));
        assertEquals(Arrays.asList("Light Up", "Optionen", "Hilfe", "Über", "Ende"), phone.lines());
        assertEquals("Zurück", phone.string(42));
    }

    @Test
    public void mainMenuOpensEachScreenAndBackReturns() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        // This copy keeps the main menu's lines, and each return to the main menu is compared with
        // it.
        final Vector main = new Vector(phone.lines());

        phone.choose("Light Up");
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
        // SOFT_RIGHT goes back from each of these screens.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.lines().equals(main));

        phone.choose("Help");
        // Help shows string 1 wrapped over more than three lines, with its newlines dropped.
        phone.waitFor("help text 1", () -> joined(phone.lines()).equals(phone.string(1).replace("\n", "")));
        assertTrue(phone.lines().size() > 3);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.lines().equals(main));

        phone.choose("About");
        phone.waitFor("the credits", () -> phone.lines().contains("(c) 2004 Brightwave"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.lines().equals(main));

        phone.choose("Exit");
        // Exit ends the MIDlet, so the host's current MIDlet is no longer this one.
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void wrappedTextCutsAWordWiderThanTheScreen() throws Exception {
        // Only the host is set up and no MIDlet is started, so a MenuScreen can be built directly.
        Phone.host(null);
        unnamed.MenuScreen menu = new unnamed.MenuScreen(null);
        // Forty W's make one word wider than the screen. Wrapping must cut that word across lines
        // and keep every character, the space included, so the result has more than two lines.
        String text = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW end";
        menu.wrapText(text);
        assertEquals(text, joined(menu.lines));
        assertTrue(menu.lines.size() > 2);
    }

    @Test
    public void optionsSwitchSoundAndOpenTheLanguageMenu() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        phone.choose("Options");
        phone.waitFor("the options", () -> phone.lines().contains("Language"));
        assertEquals(Arrays.asList("Sound: on", "Language", "Back"), phone.lines());

        phone.choose("Sound: on");
        phone.waitFor("sound off", () -> phone.lines().contains("Sound: off"));
        assertEquals(Boolean.FALSE, phone.util("soundEnabled"));
        // Byte 0 of the config record is the sound flag: 0 for off and 1 for on.
        assertEquals(0, Phone.record("config")[0]);
        phone.choose("Sound: off");
        phone.waitFor("sound on", () -> phone.lines().contains("Sound: on"));
        assertEquals(1, Phone.record("config")[0]);

        phone.choose("Back");
        phone.waitFor("the main menu", () -> phone.lines().contains("Exit"));
        phone.choose("Options");
        phone.waitFor("the options", () -> phone.lines().contains("Language"));
        // The language menu reached from Options lists the same four languages as on a first
        // start.
        phone.choose("Language");
        phone.waitFor("the language menu", () -> phone.lines().contains("Deutsch"));
        assertEquals(Arrays.asList("English", "Español", "Deutsch", "Français"), phone.lines());
    }
}
