/*
 * Builds Swing editors for a PrintProtocol: popup menus for choosing the current protocol and the
 * film size, and a panel of four titled columns of fields. Each field's component comes from a
 * ValidatorComponentFactory given the validator that the PrinterConfiguration holds for that
 * property, so the offered values follow the printer. Every column is built the same way: a
 * GridBagPanelBuilder with named prototypes places label and field rows and ends with a filler.
 * The composer model given to the constructor is used only to enable or disable the true-size
 * check box.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.ModelProperty;

import GuiUtilities.DataModels.ComponentType;
import GuiUtilities.DataModels.DataModelComponentFactory;
import GuiUtilities.DataModels.ValidatorComponentFactory;
import GuiUtilities.Layouts.GridBagPanelBuilder;

import Viewer.DicomPrint.Composer.PrintComposerModel;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.validation.Validator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

public final class PrintProtocolEditor
{

    /**
     * Only stores its arguments; no component exists until a create or populate method is called.
     */
    public PrintProtocolEditor(PrinterConfiguration configuration, PrintComposerModel topPlacedModel)
    {
        componentFactory = new ValidatorComponentFactory();
        printerConfiguration = configuration;
        composerModel = topPlacedModel;
	}

    /**
     * Fills the given menu from the menu model's compatible protocols, tied to its current
     * protocol, then titles and fits it and returns that same menu.
     */
    public final JPopupMenu createProtocolMenu(JPopupMenu menu, PrintComposerModel menuModel)
    {
        List properties = (List)menuModel.getProperty(PrintComposerModel.CompatibleProtocols);
        (new DataModelComponentFactory()).createPopupMenu(menu, menuModel, PrintComposerModel.CurrentProtocol, properties);
        menu.setBorder(new TitledBorder(PrintComposerModel.CurrentProtocol.getDescription()));
        fitMenuToScreen(menu);
        return menu;
    }

    /**
     * Unlike createProtocolMenu, the entries come from the printer's validator for FilmSizeID and
     * are made for the protocol p.
     */
    public final void populateFilmSizeMenu(JPopupMenu menu, PrintProtocol p)
    {
        DicomAttribute attribute = DicomAttribute.FilmSizeID;
        componentFactory.fillPopupMenu(getValidator(attribute), menu, p, attribute);
        menu.setBorder(new TitledBorder(DicomAttribute.FilmSizeID.getDescription()));
        fitMenuToScreen(menu);
    }

    /**
     * GridLayout(1, 0) puts the four panels in one row of equal-width columns, in the order they
     * are added.
     */
    public final JComponent createEditorPanel(PrintProtocol p)
    {
        JComponent filmPanel = createFilmPanel(p);
        JComponent imagePanel = createImagePanel(p);
        JComponent printJobPanel = createPrintJobPanel(p);
        JComponent densityPanel = createDensityPanel(p);
        JPanel panel = new JPanel(new GridLayout(1, 0));
        panel.add(filmPanel);
        panel.add(imagePanel);
        panel.add(printJobPanel);
        panel.add(densityPanel);
        return panel;
    }

    // Spreads the menu over several columns when it is taller than the screen.
    private static void fitMenuToScreen(JPopupMenu popupmenu)
    {
        // Height in pixels of the whole default screen.
        int i = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Reset to one column first so the preferred height measures every item stacked in a
        // single column.
        popupmenu.setLayout(new GridLayout(0, 1));
        Dimension dimension = popupmenu.getPreferredSize();
        if(dimension.height > i)
        {
            // One column more than the whole number of screen heights: a 2500 pixel menu on a 1000
            // pixel screen gives 2500/1000+1 = 3 columns, and exactly 2000 pixels also gives 3.
            int j = dimension.height / i + 1;
            popupmenu.setLayout(new GridLayout(0, j));
        }
    }

    private JComponent createFilmPanel(DataModel dataModel)
    {
        GridBagPanelBuilder builder = newPanelBuilder();
        builder.setTitleBorder("Film");
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.ImageDisplayFormat);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.FilmOrientation);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.FilmSizeID);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.ConfigurationInformation);
        // The filler added last takes the spare space so the field rows stay together at the top.
        builder.addFiller();
        return builder.getPanel();
    }

    private JComponent createImagePanel(DataModel dataModel)
    {
        GridBagPanelBuilder builder = newPanelBuilder();
        builder.setTitleBorder("Image");
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.MagnificationType);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.SmoothingType);
        addField(builder, ComponentType.RadioButtons, dataModel, DicomAttribute.Trim);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.RequestedResolutionID);
        // The check box is kept so its enabled state can follow AllowTrueSizePrinting in the
        // composer model rather than a value of the protocol being edited.
        JComponent c = addField(builder, ComponentType.CheckBox, dataModel, PrintProtocol.TrueSize);
        DataModelComponentFactory factory = componentFactory.getComponentFactory();
        factory.bindComponentEnabled(c, composerModel, PrintComposerModel.AllowTrueSizePrinting);
        builder.addFiller();
        return builder.getPanel();
    }

    private JComponent createPrintJobPanel(DataModel dataModel)
    {
        GridBagPanelBuilder builder = newPanelBuilder();
        builder.setTitleBorder("Print Job");
        addField(builder, ComponentType.Spinner, dataModel, DicomAttribute.NumberOfCopies);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.PrintPriority);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.MediumType);
        addField(builder, ComponentType.ComboBox, dataModel, DicomAttribute.FilmDestination);
        addField(builder, ComponentType.CheckBox, dataModel, PrintProtocol.Collate);
        builder.addFiller();
        return builder.getPanel();
    }

    private JComponent createDensityPanel(DataModel dataModel)
    {
        GridBagPanelBuilder builder = newPanelBuilder();
        builder.setTitleBorder("Densities (1/100 OD)");
        addField(builder, ComponentType.Spinner, dataModel, DicomAttribute.MinDensity);
        addField(builder, ComponentType.Spinner, dataModel, DicomAttribute.MaxDensity);
        addField(builder, ComponentType.RadioButtons, dataModel, DicomAttribute.BorderDensity);
        addField(builder, ComponentType.RadioButtons, dataModel, DicomAttribute.EmptyImageDensity);
        builder.addFiller();
        return builder.getPanel();
    }

    /**
     * Returns null and adds nothing when the factory gives no component. When the component's
     * class is exactly JLabel and the property holds a Boolean, the label reads Yes for true and
     * No for false or null. Only components of exactly class JCheckBox get no separate label; all
     * others get a label row before the field, and subclasses of either class do not match these
     * checks.
     */
    private JComponent addField(GridBagPanelBuilder gridbagpanelbuilder, ComponentType componenttype, DataModel datamodel, ModelProperty attr)
    {
        JComponent component = componentFactory.createComponent(componenttype, getValidator(attr), datamodel, attr);
        if(component == null)
            return null;
        if(component.getClass() == (swingLabelClass == null ? (swingLabelClass = loadClass("javax.swing.JLabel")) : swingLabelClass) && attr.getValueClass() == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass))
        {
            Boolean value = (Boolean)datamodel.getProperty(attr);
            ((JLabel)component).setText(value != null && value.booleanValue() ? "Yes" : "No");
        }
        if(component.getClass() != (checkBoxClass == null ? (checkBoxClass = loadClass("javax.swing.JCheckBox")) : checkBoxClass))
            gridbagpanelbuilder.add("label", createLabel(attr));
        gridbagpanelbuilder.add("field", component);
        return component;
    }

    /**
     * DICOM attributes use their short description as text and their help string as an HTML
     * tooltip inside pre, so its line breaks and spacing are kept; other properties use their
     * description.
     */
    private static JLabel createLabel(ModelProperty attribute)
    {
        JLabel jlabel;
        if(attribute instanceof DicomAttribute)
        {
            DicomAttribute dicomattribute = (DicomAttribute)attribute;
            jlabel = new JLabel(dicomattribute.getShortDescription());
            jlabel.setToolTipText((new StringBuffer()).append("<html><pre>").append(dicomattribute.getHelpString()).append("</pre>").toString());
        } else
        {
            jlabel = new JLabel(attribute.getDescription());
        }
        return jlabel;
    }

    /**
     * Every validator comes from the printer configuration given to the constructor.
     */
    private Validator getValidator(ModelProperty attribute)
    {
        return printerConfiguration.getValidator(attribute);
    }

    private GridBagPanelBuilder newPanelBuilder()
    {
        // Each panel gets its own JPanel and NextRowLayoutStrategy; addField places components
        // under the "label" and "field" prototype names registered here.
        GridBagPanelBuilder gridbagpanelbuilder = new GridBagPanelBuilder(new JPanel(), new GridBagPanelBuilder.NextRowLayoutStrategy());
        gridbagpanelbuilder.addPrototype("label", labelConstraints());
        gridbagpanelbuilder.addPrototype("field", fieldConstraints());
        gridbagpanelbuilder.addPrototype("filler", fillerConstraints());
        return gridbagpanelbuilder;
    }

    /**
     * Label cells sit in column 0, anchored top-left, with 2 pixel vertical and 4 pixel horizontal
     * insets.
     */
    private static GridBagConstraints labelConstraints()
    {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(2, 4, 2, 4);
        return gridbagconstraints;
    }

    /**
     * Field cells sit in column 1 and stretch horizontally to that column's width, with the same
     * insets as labels.
     */
    private static GridBagConstraints fieldConstraints()
    {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.insets = new Insets(2, 4, 2, 4);
        return gridbagconstraints;
    }

    /**
     * Spans the remaining rows and columns with weight 1 both ways, so this cell, not the field
     * rows, absorbs the panel's extra space.
     */
    private static GridBagConstraints fillerConstraints()
    {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.gridheight = GridBagConstraints.REMAINDER;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        return gridbagconstraints;
    }

    /**
     * Same lookup as in KeyImageSeriesBuilder; a missing class becomes NoClassDefFoundError with
     * the original exception as cause.
     */
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private final ValidatorComponentFactory componentFactory;
    private final PrinterConfiguration printerConfiguration;
    private final PrintComposerModel composerModel;
    /**
     * Cached Class objects for the exact-class checks in addField, each filled on first use.
     */
    public static Class swingLabelClass;
    public static Class booleanClass;
    public static Class checkBoxClass;
}
