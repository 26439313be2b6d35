package MelvaVo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * The viewer 'Options' tool panel.
 * <p>
 * Contains controls to:
 * <ol>
 * <li>Show or hide the report viewer.</li>
 * <li>Turn the 3D mouse cursor on and off.</li>
 * <li>Set the reference line options.</li>
 * </ol>
 * 
 * @see #layoutPanel()
 * 
 */
public final class OptionsPanel extends TitledToolPanel 
{

    /** A checkbox for displaying the report viewer. */
    private JCheckBox showReportViewerBox;
    
    /** The 3D cursor checkbox. */
    private JCheckBox show3DCursorBox;
    
    /** The reference line options. */
    private ReferenceLinesControl lagOptions;

    /** Create options panel. */
    public OptionsPanel(LayoutProtocolDialog owner, LayoutProtocol store) 
    {
        super("Options", owner, store);
    }
    
    /** Layout the options panel. */
    public final void refreshContents() 
    {
        // use a grid bag layout
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints gbc;
        
        showReportViewerBox = new JCheckBox("Show Report Viewer");
        show3DCursorBox = new JCheckBox("Show 3D Cursor");
        show3DCursorBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        lagOptions = new ReferenceLinesControl(viewerContext, false);
        
        gbc = new GridBagConstraints();
        
        ///////////////////////////////////////////////////
        // The show report checkbox
        ///////////////////////////////////////////////////
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        // These constraints are reused by later rows; only gridx, gridy and weighty are changed
        // after this.
        gbc.fill = GridBagConstraints.BOTH;
        add(showReportViewerBox);
        gb.setConstraints(showReportViewerBox, gbc);
        
        ///////////////////////////////////////////////////
        // The show 3D mouse cursor checkbox
        ///////////////////////////////////////////////////
        gbc.gridy = 1;
        add(show3DCursorBox);
        gb.setConstraints(show3DCursorBox, gbc);
        
        JCheckBox showLinesCheckBox = lagOptions.showLinesCheckBox;
        JComboBox modeComboBox = lagOptions.modeComboBox;
        
        ///////////////////////////////////////////////////
        // The reference line options
        ///////////////////////////////////////////////////
        gbc.gridx = 0;
        gbc.gridy = 2;
        add(showLinesCheckBox);
        gb.setConstraints(showLinesCheckBox, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        add(modeComboBox);
        gb.setConstraints(modeComboBox, gbc);
        
        ///////////////////////////////////////////////////
        // A glue component
        ///////////////////////////////////////////////////
        Component gc = Box.createVerticalGlue();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        // The glue in the last row takes all spare height, keeping the controls at the top.
        gbc.weighty = 1.0;
        add(gc);
        gb.setConstraints(gc, gbc);

    }
    
    /** Refresh the checkbox settings before the options tool is shown. */
    public final void layoutPanel() 
    {
        // Controls are reloaded from the viewer context each time the panel is shown.
        showReportViewerBox.setSelected(viewerContext.isShowReport());
        show3DCursorBox.setSelected(viewerContext.isShow3DCursor());
        lagOptions.loadFromSettings();
    }

    /** Save the checkbox settings. */
    public final void initComponents() 
    {
        // Settings are written back from the current control state.
        viewerContext.setShowReport(showReportViewerBox.isSelected());
        viewerContext.setShow3DCursor(show3DCursorBox.isSelected());
        lagOptions.saveToSettings();
    }

}
// -- MelvaVo.OptionsPanel
