package GuiUtilities.Util.AutoFillWidget;

import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field holding a list of entries (tokens) parted by a separator.
 * While the user types an entry, the producer is asked for the entries that
 * match it, and they are offered in a list below the field: the arrow keys
 * move in the list, Enter or a click puts the chosen entry in place of the
 * one being typed, and Escape closes the list.
 */
public class TokenizedAutoFillBox extends JTextField implements MatchListConsumer
{
	private final MatchListProducer mProducer;
	private final String mSeparator;

	private final DefaultListModel mMatchModel = new DefaultListModel();
	private final JList mMatchList = new JList(mMatchModel);
	private final JPopupMenu mPopup = new JPopupMenu();

	/** select the first match as soon as the matches arrive */
	private boolean mAutoSelect = false;

	/** set while this class changes the text, so that no new search starts */
	private boolean mAdjusting = false;

	public TokenizedAutoFillBox(MatchListProducer producer, String separator)
	{
		mProducer = producer;
		mSeparator = separator;

		mMatchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Neither the list nor the popup takes focus, so typing stays in the field and its key
		// listener drives the list.
		mMatchList.setFocusable(false);
		mMatchList.setCellRenderer(new javax.swing.DefaultListCellRenderer()
		{
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
			                                                        boolean isSelected, boolean hasFocus)
			{
				// The separator between the two groups is stored in the list and drawn as itself.
				if (value instanceof JSeparator)
				{
					return (JSeparator) value;
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			}
		});
		mMatchList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int index = mMatchList.locationToIndex(e.getPoint());
				if (index >= 0)
				{
					mMatchList.setSelectedIndex(index);
					acceptSelection();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(mMatchList);
		scrollPane.setBorder(null);
		mPopup.add(scrollPane);
		mPopup.setFocusable(false);

		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				textChanged();
			}

			public void removeUpdate(DocumentEvent e)
			{
				textChanged();
			}

			// Attribute changes leave the text alone, so no search starts.
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				handleKey(e);
			}
		});
	}

	/**
	 * If set, the first match is selected when the matches arrive, so Enter takes it.
	 */
	public void setAutoSelect(boolean autoSelect)
	{
		mAutoSelect = autoSelect;
	}

	/**
	 * Returns the entries in the field, trimmed, without empty ones.
	 */
	public List getTextList()
	{
		List tokens = new ArrayList();
		String text = getText();
		int start = 0;
		// The separator must not be empty, or start never moves on; "a, b" with "," gives "a" and
		// "b".
		while (start <= text.length())
		{
			int end = text.indexOf(mSeparator, start);
			if (end < 0)
			{
				end = text.length();
			}
			String token = text.substring(start, end).trim();
			if (token.length() > 0)
			{
				tokens.add(token);
			}
			start = end + mSeparator.length();
		}
		return tokens;
	}

	/**
	 * Shows the given entries, parted by the separator and a space.
	 */
	public void setTextList(List tokens)
	{
		StringBuffer text = new StringBuffer();
		for (Iterator i = tokens.iterator(); i.hasNext();)
		{
			text.append(i.next());
			if (i.hasNext())
			{
				// ["a", "b"] with "," gives "a, b".
				text.append(mSeparator).append(' ');
			}
		}
		// Keeps textChanged from starting a search; the finally block clears the flag even if
		// setText throws.
		mAdjusting = true;
		try
		{
			setText(text.toString());
		}
		finally
		{
			mAdjusting = false;
		}
		hideMatches();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (!enabled)
		{
			hideMatches();
		}
	}

	/**
	 * Returns the start of the entry being typed: just after the last separator before the
	 * caret.
	 */
	private int currentTokenStart()
	{
		// The caret is kept within the text.
		String before = getText().substring(0, Math.min(getCaretPosition(), getText().length()));
		int separator = before.lastIndexOf(mSeparator);
		// For "ab, cd" with "," and the caret at the end, this gives 3, so the prefix is " cd"
		// with its leading space.
		return separator < 0 ? 0 : separator + mSeparator.length();
	}

	private void textChanged()
	{
		if (mAdjusting)
		{
			return;
		}
		// The caret has not moved yet while the document is told of the change.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// The field may have left the screen before this runs.
				if (!isShowing())
				{
					return;
				}
				int start = currentTokenStart();
				// The end of the prefix is never before its start.
				String prefix = getText().substring(start, Math.max(start, Math.min(getCaretPosition(), getText().length())));
				mProducer.sendMatchString(prefix, TokenizedAutoFillBox.this);
			}
		});
	}

	/**
	 * Shows the matches below the field, the first group above the second, or closes the list
	 * when there are none. May be called from any thread.
	 */
	public void updateMatchList(final MatchListInfo matches)
	{
		// The list model and popup are touched only on the event thread; other threads post the
		// call there.
		if (!EventQueue.isDispatchThread())
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					updateMatchList(matches);
				}
			});
			return;
		}
		mMatchModel.clear();
		for (Iterator i = matches.getFirstList().iterator(); i.hasNext();)
		{
			mMatchModel.addElement(i.next());
		}
		// The separator is added only when both groups have entries.
		if (!matches.getFirstList().isEmpty() && !matches.getSecondList().isEmpty())
		{
			mMatchModel.addElement(new JSeparator());
		}
		for (Iterator i = matches.getSecondList().iterator(); i.hasNext();)
		{
			mMatchModel.addElement(i.next());
		}
		// The field may have been hidden or disabled before the matches arrived.
		if (mMatchModel.isEmpty() || !isShowing() || !isEnabled())
		{
			hideMatches();
			return;
		}
		// At most 8 rows show; the rest scroll.
		mMatchList.setVisibleRowCount(Math.min(mMatchModel.getSize(), 8));
		if (mAutoSelect)
		{
			mMatchList.setSelectedIndex(0);
		}
		else
		{
			mMatchList.clearSelection();
		}
		// The popup is at least as wide as the field.
		mPopup.setPopupSize(Math.max(getWidth(), mMatchList.getPreferredScrollableViewportSize().width + 20),
		                    mMatchList.getPreferredScrollableViewportSize().height + 6);
		mPopup.show(this, 0, getHeight());
	}

	private void hideMatches()
	{
		mPopup.setVisible(false);
	}

	private void handleKey(KeyEvent e)
	{
		// Without an open list, keys reach the field as usual.
		if (!mPopup.isVisible())
		{
			return;
		}
		int index = mMatchList.getSelectedIndex();
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_DOWN:
				moveSelection(index, 1);
				e.consume();
				break;
			case KeyEvent.VK_UP:
				moveSelection(index, -1);
				e.consume();
				break;
			case KeyEvent.VK_ENTER:
				// Without a selection, Enter goes on to the field.
				if (index >= 0)
				{
					acceptSelection();
					e.consume();
				}
				break;
			case KeyEvent.VK_ESCAPE:
				hideMatches();
				e.consume();
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the selection by one, over the line between the two groups.
	 */
	private void moveSelection(int index, int step)
	{
		int next = index + step;
		// Steps over the separator; with no selection, down goes to row 0 and up does nothing.
		if (next >= 0 && next < mMatchModel.getSize() && mMatchModel.get(next) instanceof JSeparator)
		{
			next += step;
		}
		if (next >= 0 && next < mMatchModel.getSize())
		{
			mMatchList.setSelectedIndex(next);
			mMatchList.ensureIndexIsVisible(next);
		}
	}

	/**
	 * Puts the selected match in place of the entry being typed, followed by the separator.
	 */
	private void acceptSelection()
	{
		Object match = mMatchList.getSelectedValue();
		if (match == null || match instanceof JSeparator)
		{
			return;
		}
		String text = getText();
		int start = currentTokenStart();
		// "ab, cx, ef" with the caret after "c" and the match "cat" becomes "ab, cat, ef", with
		// the caret after "cat, ".
		int end = text.indexOf(mSeparator, Math.min(getCaretPosition(), text.length()));
		String rest = end < 0 ? "" : text.substring(end + mSeparator.length());
		String head = text.substring(0, start);
		// After an earlier entry, a space is kept after its separator.
		if (start > 0 && !head.endsWith(" "))
		{
			head = head + " ";
		}
		String replaced = head + match + mSeparator + " ";
		// The accepted text must not start a new search.
		mAdjusting = true;
		try
		{
			setText(replaced + rest.trim());
			setCaretPosition(replaced.length());
		}
		finally
		{
			mAdjusting = false;
		}
		hideMatches();
	}
}
