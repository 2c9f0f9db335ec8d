/*
 * Callback for menu actions, given a screen name and command string.
 */
package fentelin;

public interface MenuListener {
    public abstract void onMenuAction(String screen_name, String command);
}
