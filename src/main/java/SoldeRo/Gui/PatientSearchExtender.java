/*
 * An extension point that lets other code add items to the result pane's popup menus through a
 * minimal menu interface. A PatientMenuType tells it which menu is being extended.
 */
package SoldeRo.Gui;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

public abstract class PatientSearchExtender {
    /**
     * Each constant is its own instance and is told apart here only by identity.
     */
    public static class PatientMenuType extends MenuType {
        public static final PatientMenuType STUDY_EXTRAS = new PatientMenuType();
        public static final PatientMenuType SERIES_EXTRAS = new PatientMenuType();
        public static final PatientMenuType DICOM_STUDY_EXTRAS = new PatientMenuType();
        public static final PatientMenuType DICOM_SERIES_EXTRAS = new PatientMenuType();
    }

    public abstract boolean extendMenu(PatientMenuType menuType, MinimalMenuInterface menu);

}
