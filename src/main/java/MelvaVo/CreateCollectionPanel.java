/*
 * Builds a panel for creating a teaching collection: a title row above a details panel that gets a
 * temporary collection id. buildCollection turns whatever the details panel holds at call time
 * into a new TeachingCollection, stamped with the creator and the current time.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class CreateCollectionPanel extends JPanel
{
	/**
	 * Static, so it is shared by every panel in the process and each new panel gets the next
	 * temporary id; the pre-increment makes the first id come from 1, the second from 2.
	 */
	private static int collectionCounter = 0;
	private String             createdBy ;
	private TeachingCollectionPanel detailsPanel;

	public CreateCollectionPanel(String createdBy, AccessLevelChangeConfirm confirm)
	{
		this.createdBy = createdBy;
		buildUi(confirm);
	}

	private void buildUi(AccessLevelChangeConfirm confirm)
	{
		setLayout(new BorderLayout());
		
		JLabel titleLabel = new JLabel("Create New Collection", IconLoader.loadIcon("collection.png"), SwingConstants.CENTER);
		titleLabel.setFont(new Font("Default", Font.BOLD, 20));
		titleLabel.setAlignmentX(0.F);

		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.setBorder(new EmptyBorder( 3, 3, 3, 3));
		titlePanel.add(titleLabel, BorderLayout.WEST);

		detailsPanel = new TeachingCollectionPanel("New Collection Details", TeachingCollection.generateTemporaryId(++collectionCounter), createdBy, confirm);

		add(BorderLayout.NORTH, titlePanel);
		add(BorderLayout.CENTER, detailsPanel);
	}

	public final TeachingCollection buildCollection()
	{
		TeachingCollection collection = new TeachingCollection();
		collection.setCollectionId(detailsPanel.collectionId);
		collection.setDescription(detailsPanel.getDescription());
		collection.setAccessLevel(detailsPanel.getAccessLevel());
		// The creator is recorded as last modifier; no separate creator field is set here.
		collection.setLastModifiedBy(createdBy);
		collection.setLastModifiedOn(new Date());
		return collection;
	}
}
