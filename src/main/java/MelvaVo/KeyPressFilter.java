/*
 * Key handler for a viewer window that withholds a fixed set of keys from the inherited
 * ImageViewKeyHandler and forwards everything else. With Ctrl alone held, only the digit keys are
 * withheld. With no modifiers, the digits plus D, Left, Right, Page Up, Page Down, L and C are
 * withheld.
 */
package MelvaVo;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class KeyPressFilter extends ImageViewKeyHandler {

    private static final Set passthroughKeys;
    private static final Set numericKeys;
    /**
     * These are the same values as KeyEvent.VK_0 through VK_9.
     */
    private static final int digitKeyCodes[] = {
            48, 49, 50, 51, 52, 
            53, 54, 55, 56, 57
    };

    static {
        Set passthroughSet = new HashSet();
        passthroughSet.addAll(boxKeyCodes(new int[] {
                KeyEvent.VK_D, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, 
                KeyEvent.VK_L, KeyEvent.VK_C
        }));
        passthroughSet.addAll(boxKeyCodes(digitKeyCodes));
        passthroughKeys = Collections.unmodifiableSet(passthroughSet);
        Set numericSet = new HashSet();
        numericSet.addAll(boxKeyCodes(digitKeyCodes));
        numericKeys = Collections.unmodifiableSet(numericSet);
    }

    private static Collection boxKeyCodes(int keyCodes[]) {
        List boxedKeyCodes = new ArrayList();
        for (int i = 0; i < keyCodes.length; i++)
            boxedKeyCodes.add(boxKeyCode(keyCodes[i]));

        return boxedKeyCodes;
    }

    private static Integer boxKeyCode(int keyCode) {
        // Integer equality is by value, so a fresh box still matches the boxed codes held in the
        // sets.
        return new Integer(keyCode);
    }

    public KeyPressFilter(ViewerWindow parent) {
        super(parent);
    }

    public final void keyPressed(KeyEvent keyEvent) {
        boolean isPassThrough;
        // Example: Ctrl+5 and plain D are withheld, while Ctrl+D goes to super.keyPressed.
        if (isCtrlOnly(keyEvent))
            isPassThrough = numericKeys.contains(boxKeyCode(keyEvent.getKeyCode()));
        else
            isPassThrough = hasNoModifiers(keyEvent) && passthroughKeys.contains(boxKeyCode(keyEvent.getKeyCode()));
        if (!isPassThrough)
            super.keyPressed(keyEvent);
    }
}
