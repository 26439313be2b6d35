/*
 * Builds a one-row panel with a text label in the middle column and a horizontal separator line on
 * either side of it. The cells are placed with a GridBagLayout, using constraints produced by
 * GridBagBuilder.
 */
package GuiUtilities.Util;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Generates a JPanel which holds a label
 * and two horizontal lines on its left and right. 
 * 
 */
public class LabeledSeparator extends JPanel
{

    private String mLabelText;

    public LabeledSeparator( String firstLabel )
    {
        mLabelText = firstLabel;
        setLayout( new GridBagLayout( ));

        GridBagBuilder gridBagBuilder = new GridBagBuilder( );

        // Add the label
        add( new JLabel( mLabelText ),
                gridBagBuilder.setLocation( 1, 0 ).getConstraints( ));

        // Add the horizontal separator
        gridBagBuilder = gridBagBuilder.setFill( GridBagConstraints.HORIZONTAL ,
                1.0, 0.0 );

        add( new JSeparator( SwingConstants.HORIZONTAL ),
                gridBagBuilder.setLocation( 0, 0 )
                        .setInsets( 0, 0, 0, 5 ).getConstraints( ));

        add( new JSeparator( SwingConstants.HORIZONTAL ),
                gridBagBuilder.setLocation( 2, 0 )
                        .setInsets( 0, 5, 0, 0 ).getConstraints( ));
    }
}
