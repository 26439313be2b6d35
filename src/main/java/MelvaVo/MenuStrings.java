/*
 * Wraps key and shortcut labels in typed constants, each holding its display string. fromLabel
 * maps the empty string to the shared EMPTY constant and builds a new instance for any other
 * label. The class defines no equals, so two instances with the same label are different objects
 * and compare unequal. Only EMPTY can be reached both as a constant and through fromLabel.
 */
package MelvaVo;

/**
 * Strongly typed menu string labels.
 *
 */
public final class MenuStrings
{

    // Access methods

    private MenuStrings(final String label)
    {
        this.label = label;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public static MenuStrings fromLabel(final String label)
    {
        // "".equals(label) is false for null, so a null label skips this branch and yields a new
        // instance wrapping null.
        if ("".equals(label)) {
            return EMPTY;
        }
        // A label that matches a constant, such as "A", still yields a new object that is not ==
        // to KEY_A.
        return new MenuStrings(label);
    }

    // Data members

    public final String label;

    // Enumerations

    public static final MenuStrings EMPTY = new MenuStrings("");

    public static final MenuStrings KEY_A = new MenuStrings("A");
    public static final MenuStrings KEY_D = new MenuStrings("D");
    public static final MenuStrings KEY_E = new MenuStrings("E");
    public static final MenuStrings KEY_F = new MenuStrings("F");
    public static final MenuStrings KEY_H = new MenuStrings("H");
    public static final MenuStrings KEY_I = new MenuStrings("I");
    public static final MenuStrings KEY_K = new MenuStrings("K");
    public static final MenuStrings KEY_L = new MenuStrings("L");
    public static final MenuStrings KEY_M = new MenuStrings("M");
    public static final MenuStrings KEY_O = new MenuStrings("O");
    public static final MenuStrings KEY_P = new MenuStrings("P");
    public static final MenuStrings KEY_R = new MenuStrings("R");
    public static final MenuStrings KEY_S = new MenuStrings("S");
    public static final MenuStrings KEY_V = new MenuStrings("V");
    public static final MenuStrings KEY_W = new MenuStrings("W");
    public static final MenuStrings KEY_Z = new MenuStrings("Z");

    public static final MenuStrings KEY_X = new MenuStrings("X");

    /**
     * The label is the word "SPACE", not a space character.
     */
    public static final MenuStrings SPACE_KEY = new MenuStrings("SPACE");
    public static final MenuStrings QUESTION_KEY = new MenuStrings("?");
    public static final MenuStrings TILDE_KEY = new MenuStrings("~");
    public static final MenuStrings LESS_THAN_KEY = new MenuStrings("<");
    public static final MenuStrings GREATER_THAN_KEY = new MenuStrings(">");

    public static final MenuStrings F1_KEY = new MenuStrings("F1");

    /**
     * This label joins its keys with hyphens, while the other Ctrl constants use plus signs; each
     * label is shown exactly as written.
     */
    public static final MenuStrings CTRL_SHIFT_N = new MenuStrings("Ctrl-Shift-N");

    public static final MenuStrings SHIFT_SPACE = new MenuStrings("Shift+Space");

    public static final MenuStrings CTRL_E = new MenuStrings("Ctrl+E");
    public static final MenuStrings CTRL_H = new MenuStrings("Ctrl+H");
    public static final MenuStrings CTRL_I = new MenuStrings("Ctrl+I");
    public static final MenuStrings CTRL_M = new MenuStrings("Ctrl+M");
    public static final MenuStrings CTRL_N = new MenuStrings("Ctrl+N");
    public static final MenuStrings CTRL_O = new MenuStrings("Ctrl+O");
    public static final MenuStrings CTRL_P = new MenuStrings("Ctrl+P");
    public static final MenuStrings CTRL_Q = new MenuStrings("Ctrl+Q");
    public static final MenuStrings CTRL_U = new MenuStrings("Ctrl+U");
    public static final MenuStrings CTRL_V = new MenuStrings("Ctrl+V");

    public static final MenuStrings CTRL_BACKSPACE = new MenuStrings("Ctrl+Backspace");
    public static final MenuStrings CTRL_SPACE = new MenuStrings("Ctrl+Space");
    public static final MenuStrings CTRL_SHIFT_E = new MenuStrings("Ctrl+Shift+E");

    /**
     * Same label as CTRL_P but a separate instance, so CTRL_P_ALT == CTRL_P is false.
     */
    public static final MenuStrings CTRL_P_ALT = new MenuStrings("Ctrl+P");
}
