/*
 * Raises the displayed quality of the selected series view in the owner frame, in response to
 * three action commands. A ratio of 0.0 means "not fixed": each apply then doubles the series'
 * current load factor. setLossless pins the ratio to 1.0. After applying, refresh re-checks
 * whether the toolbar's compression control stays enabled, and the lazily built listener runs the
 * same check on every event it receives.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import SolneRix.ImageId;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * This action raises the quality of the current image or series by
 * lowering its compression ratio.
 */
public final class CompressionRatioTool extends ViewerAction2
{
	private EventListener listener = null;

	private BaseViewerFrame owner;

	private double ratio;

	public CompressionRatioTool(final BaseViewerFrame owner)
	{
		this(owner, 0.0);
	}

	public CompressionRatioTool(final BaseViewerFrame owner, final double ratio)
	{
		this.owner = owner;
		this.ratio = ratio;
	}

	public final void actionPerformed(final java.awt.event.ActionEvent event)
	{
		// Commands other than the three below are ignored.
		if (event.getActionCommand().equals("COMPRESSION-RATIO-LOSSLESS"))
		{
			this.increaseToLossless();
		}
		else if (event.getActionCommand().equals("COMPRESSION-RATIO-LOSSLESS-SERIES"))
		{
			this.setLossless();
		}
		else if (event.getActionCommand().equals("COMPRESSION-RATIO-LEVEL"))
		{
			this.applyRatio();
		}
	}

	private void increaseToLossless()
	{
		final ImageView imageView = this.owner.imageArea.getSelectedSeriesView()
			.getSelectedView();
		final ViewportModel current = imageView.getDisplayState();
		// Nothing is done for a view that has no image available.
		if (!current.isImageAvailable())
		{
			return;
		}

		final ImageId imageId = current.getImageId();
		final DatasetSeries series = current.getSeries();
		// An image that is already fully loaded gets no message and is left in place.
		if (series.isFullyLoaded(imageId))
		{
			return;
		}

		owner.bottomPanel.setMessage("Increasing image quality to lossless...");
		imageView.removeImage();
	}

	public final void setLossless()
	{
		// This overwrites the field, so every later COMPRESSION-RATIO-LEVEL action also uses 1.0
		// instead of doubling the load factor.
		this.ratio = 1.0;
		this.applyRatio();
	}

	public final void applyRatio()
	{
		final ImageView imageView = this.owner.imageArea.getSelectedSeriesView()
			.getSelectedView();
		final DatasetSeries series = imageView.getDataset();

		double ratio;
		// With load factor 0.25 and no fixed ratio, ratio becomes 0.5 and the message reads "2 :
		// 1". With load factor 0.5, ratio is 1.0, round(1/1.0) is 1, and the lossless message is
		// shown instead.
		if((ratio = this.ratio) == 0.0)
		{
			ratio = series.getLoadFactor() * 2.0;
		}

		owner.imageArea.getSelectedSeriesView().setZoomLevel(ratio);
		final String rString = new Integer((int) Math.round(1.0 / ratio )).toString();

		String message = "Increasing series quality: setting compression ratio to " +
			rString + " : 1";
		if( (int) Math.round(1.0 / ratio ) <= 1)
		{
			message = "Increasing series quality to lossless...";
		}

		this.owner.bottomPanel.setMessage(message);
		this.refresh();
	}

	public final void refresh()
	{
		owner.toolbar.setCompressionEnabled(canIncreaseQuality(owner));
	}

	/**
	 * Enabled only for a non-empty series whose load factor is below 1.0.
	 */
	public static boolean canIncreaseQuality(final BaseViewerFrame viewingFrame)
	{
		final ImageView imageView = viewingFrame.imageArea.getSelectedSeriesView().getSelectedView();
		final DatasetSeries imageSeries = imageView.getDataset();
		if (imageSeries.isEmpty())
		{
			return false;
		}

		// if our load factor is less than 1.0 (ie IF WE ARE NOT FULLY LOADED)
		// then we can make things better
		if (imageSeries.getLoadFactor() < 1.0)
		{
			return true;
		}

		return false;
	}

	public final EventListener getListener()
	{
		// Created on first request and then reused, so every caller gets the same listener
		// instance.
		if (this.listener == null)
		{
			this.listener = new EventListener()
			{
				public final void eventReceived(final EventObject event)
				{
					refresh();
				}
			};
		}

		return this.listener;
	}
}
