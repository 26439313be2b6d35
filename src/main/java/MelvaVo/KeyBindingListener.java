package MelvaVo;

import java.awt.event.KeyListener;

import javax.swing.KeyStroke;

/**
 * A KeyBindingListener allows for non-keystroke events to be bound
 * to any keystroke, if it supports arbitrary key commands.
 */
public interface KeyBindingListener extends KeyListener {
    /**
     * Binds a listener to the specified key stroke.
     */
    public void bindKey(KeyStroke key, KeyListener action);
}
