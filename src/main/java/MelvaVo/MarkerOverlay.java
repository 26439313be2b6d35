package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * @Purpose: Places spine labels and a single reference point annotation on the
 *   display state of the first view, and repaints the affected regions of
 *   every showing image view.
 *
 * @Dependencies: Annotation, SpineLabel, PointAnnotationTool, AnnotationSet,
 *   BoundedPlane, LinearMapper, ImageView
 */
public final class MarkerOverlay {
	//the views whose display state holds the markers
	private final SeriesView viewer;
	
	//offset of a new label from its point, before scaling to the view
	private static final int margin = 35;
	
	private final ViewerContext context;
	
	public MarkerOverlay( SeriesView viewer, ViewerContext context ) {
		this.viewer = viewer;
		this.context = context;
	}
	
	//return whether the reference point annotation already exists.
	private boolean hasReference() {
		return (findReference() != null);
	}
	
	/**
	 * @Purpose: Unless the reference point annotation already exists, create
	 *   it together with one spine label per known item, and repaint them.
	 */
	public final void refresh() {
		// The reference point marks the markers as already built, so a second call adds no
		// duplicate labels.
		if ( hasReference() ) return;
		
		//the item names to label
		List<String> names = context.coordinateMapper.getNames();
		ViewportModel state = currentView();
		
		// The reference is created before the labels and its area collected first, so all new
		// areas are repainted together.
		Annotation reference = createReference( state );
		
		List<Region> repaints = new ArrayList<Region>();
		repaints.addAll( buildRepaints(reference) );
		
		//create one spine label per item
		List<Annotation> markers = new ArrayList();
		for ( String name : names )
			markers.add( createMarker( name, state ) );
		
		repaints.addAll( buildRepaintsFor(markers) );
		repaintViews( repaints );
	}
	
	public final void addItem( String item ) {
		//the accumulated dirty regions from each view 
		List<Region> repaints = new ArrayList();
		
		ViewportModel scale = currentView();
		
		//create the reference point first if it is missing
		if ( !hasReference() )
			repaints.addAll( buildRepaints(createReference(scale)) );
		
		// The active annotation, which loses the selection to the new label, is repainted in every
		// showing view as well as the new label and reference.
		repaints.addAll( buildRepaints(scale.annotations.activeTool) );
		
		Annotation spine = createMarker( item, scale );
		// The reference is looked up again here, so one just created above is the one repainted.
		repaints.addAll( collectRepaints(spine, findReference()) );
		repaintViews( repaints );		
	}
	
	public final void setLabel( String label, String keyItem ) {
		SpineLabel spine = findAnnotationNamed(keyItem);
		Annotation reference = findReference();
			
		// Areas are collected before the text changes so the old label footprint is cleared as
		// well as the new one.
		List<Region> repaints = collectRepaints( spine, reference );
		
		//change text, old area is already collected
		if ( spine != null ) 
			spine.setText( label );
		
		// A null label contributes no regions; only the reference is repainted then.
		refreshRegion( spine, reference, repaints );
	}
	
	public final void moveTo( String keyItem ) {
		SpineLabel spine = findAnnotationNamed( keyItem );
		Annotation reference = findReference();
		
		// Old bounds are taken before the move, so both the old and new positions get repainted.
		List<Region> repaints = collectRepaints( spine, reference );
		
		Coordinate4D coords = context.coordinateMapper.getCoordinate( keyItem );
		
		//reposition the label, old area is already collected
		if ( spine != null ) 
			spine.moveTo( coords );
		
		refreshRegion( spine, reference, repaints );
	}
	
	public final void removeItem( String item ) {
		SpineLabel spine = findAnnotationNamed( item );
		Annotation reference = findReference();
		
		List<Region> repaints = collectRepaints( spine, reference );
		
		//Remove the label from the current display state
		AnnotationSet annotations = currentView().annotations;
		// The label is removed from the first view's display state only; its old area was
		// collected above.
		if ( spine != null )
			annotations.toggleTool( spine );
		
		repaints.addAll( buildRepaints(reference) );
		
		repaints.addAll( buildRepaints(currentView().annotations.activeTool) );
		repaintViews( repaints );		
	}
	
	// - ANNOTATION HELPERS
	
	private void refreshRegion( SpineLabel annotation, Annotation reference, List<Region> repaints ) {
		//add the new regions of both annotations, then repaint everything
		repaints.addAll( buildRepaints(annotation) );
		repaints.addAll( buildRepaints(reference) );
		repaintViews( repaints );	
	}
	
	private List<Region> collectRepaints( Annotation label, Annotation reference ) {
		List<Region> repaints = new ArrayList<Region>();
		//generate list of image views, dirty regions to repaint
		repaints.addAll( buildRepaints(label) );
		repaints.addAll( buildRepaints(reference) );
		return repaints;
	}
	
	//execute the repaint operations collected by 'buildRepaints'.
	private static void repaintViews( List<Region> regions ) {
		for ( Region region : regions )
			Region.repaint( region );
	}
	
	//search the displayed markers for the spine label with the given text.
	private SpineLabel findAnnotationNamed( String item ) {
		// Only the first label whose text equals the item is returned; duplicates after it are
		// never found.
		for ( Object marker : collectMarkers() ) {
			if ( marker instanceof SpineLabel ) {
				SpineLabel label = (SpineLabel) marker;
				
				// The item is the receiver, so a null item throws even when there are no labels.
				if ( item.equals(label.getText()) )
					return label;
			}
		}
		return null;
	}
	
	private PointAnnotationTool findReference() {
		// The first reference point found wins; there is expected to be at most one.
		for ( Object marker : collectMarkers() )
			if ( marker instanceof PointAnnotationTool )
				return (PointAnnotationTool) marker;
		return null;
	}
	
	private ViewportModel currentView() {
		// All markers live in the display state of view 0, though every showing view is repainted.
		return viewer.getView(0).getDisplayState();
	}
	
	//return a list of only the marker annotations of interest 
	//  (spine labels and the reference point).
	private List collectMarkers() {
		// Markers are read from the displayed dataset, while new ones are added to the display
		// state of view 0.
		List<Annotation> annotations = viewer.getDisplayedDataset().metadata.getItems( currentView().getImageId() );
		
		List<Annotation> markers = new ArrayList<Annotation>();
		for ( Annotation current : annotations ) {
			if ( current instanceof SpineLabel || current instanceof PointAnnotationTool )
				markers.add(current);
		}
		return markers;
	}
	
	/**
	 * @Purpose: Create a spine label for the item, with its label box offset
	 *   from the point by the margin scaled to the view, and add it to the
	 *   given display state.
	 */
	private Annotation createMarker( String item, ViewportModel state ) {
		Coordinate4D coords = context.coordinateMapper.getCoordinate( item );
		// The pixel margin becomes model units: with margin 35 and a rescale slope of 2, the label
		// sits 17.5 units up and left of the point.
		double distance = -margin / state.getRescaleSlope();	//units of model-pixels
		
		Coordinate4D labelInit = 
				new Coordinate4D(coords);	//copy the coordinate
		labelInit.setX( labelInit.getX() + distance );
		labelInit.setY( labelInit.getY() + distance );
		
		SpineLabel spine = new SpineLabel( 
				coords,
				item,		
				labelInit,
				context.labelStyle,
				context.labelFormat );

		//put created spinelabel into the annotation set of the given state.
		state.annotations.addTool( spine );
		return spine;
	}
	
	private List<Region> buildRepaints( Annotation target ) {
		List<Region> repaints = new ArrayList();
		
		// Null yields an empty list so callers can pass a missing label or reference freely.
		if ( target == null ) return repaints;
		
		//generate list of image views, dirty regions to repaint
		ImageView[] slices = viewer.getViews();
		for ( int sliceNum = 0; sliceNum < slices.length; ++sliceNum ) {
			ImageView slice = slices[sliceNum];
			// Hidden views are skipped; their stale areas are not repainted.
			if ( !slice.isShowing() ) continue;
			
			Region region = new Region(
				slice, 
				target.getBounds((Graphics2D) slice.getGraphics(), 
					slice.getDisplayState().geometry),
				null);
			
			repaints.add(region);
		}
		return repaints;
	}
	
	private List<Region> buildRepaintsFor(List<Annotation> possible) {
		ImageView[] slices = viewer.getViews();
		
		List<Region> repaints = new ArrayList();
		for ( int sliceNum = 0; sliceNum < slices.length; ++sliceNum ) {
			ImageView slice = slices[sliceNum];
			if ( !slice.isShowing() ) continue;
			
			for ( Annotation label : possible ) {
				Region dirty = new Region(
					slice, 
					label.getBounds((Graphics2D) slice.getGraphics(), 
						slice.getDisplayState().geometry),
					null);
				repaints.add(dirty);
			}
		}
		return repaints;
	}
	
	/**
	 * @Purpose: Compute the position of the reference point: along the column
	 *   axis through the plane's center, at 0.75 of the distance to the first
	 *   corner.
	 */
	private static Coordinate4D anchorPoint(ViewportModel display)
	{
		BoundedPlane plane = display.getRenderLayers();
		LinearMapper mapper = new LinearMapper(plane.getCenter(), plane.getColumnAxisCopy());
		
		// The signed distance keeps the side of the first corner: with a distance of -200, the
		// point lands at -150 along the column axis.
		double offset = mapper.signedDistance(plane.getCorner(0));

		return mapper.pointAt(0.75*offset);			
	}
	
	//create the reference point annotation and add it to the given state.
	private Annotation createReference( ViewportModel state ) {
		Annotation point = new PointAnnotationTool(anchorPoint(state),context);
		state.annotations.addTool( point );
		return point;
	}
	
	
}
