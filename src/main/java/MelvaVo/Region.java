package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Rectangle;

//component entry that pairs repaint region with its associated view.
public final class Region {
		private final ImageView view;
		private final Rectangle dirtyRegion;
		
		/**
		 * The private constructor is reached from outside only through the one taking a
		 * RegionAccess, which it ignores.
		 */
		private Region( ImageView view, Rectangle repaint ) {
			this.view = view;
			this.dirtyRegion = repaint;
		}
		
		//repaint only the dirty region of the view.
		private void repaint() {
			view.repaint( dirtyRegion );
		}
		
		public static void repaint( Region region ) {
			region.repaint();
		}
		
		/**
		 * The access argument only selects this public constructor; null is accepted.
		 */
		public Region( ImageView view, Rectangle repaint, RegionAccess access ) {
			this( view, repaint );
		}
}
