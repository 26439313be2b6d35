package GuiUtilities.DataModels;

/**
 * The kinds of editing component that ValidatorComponentFactory can make for
 * a property.
 */
public enum ComponentType
{
    CheckBox,
    ComboBox,
    RadioButtons,
    Spinner,
    TextField
}
