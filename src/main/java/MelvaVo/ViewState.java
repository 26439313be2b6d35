/*
 * Immutable pairing of a frame of reference and a position. A new Coordinate4D is built from the
 * argument on construction and again on every getPosition, so callers never hold the stored
 * object.
 */
package MelvaVo;

public final class ViewState {

    public final FrameOfReference controller;
    private final Coordinate4D position;

    public ViewState(FrameOfReference controller, Coordinate4D position) {
        // Both values are required. A null throws NullPointerException before any field is set.
        if (controller == null || position == null) {
            throw new NullPointerException();
        } else {
            this.controller = controller;
            this.position = new Coordinate4D(position);
            return;
        }
    }

    public final Coordinate4D getPosition() {
        return new Coordinate4D(position);
    }

    public final FrameOfReference getController() {
        return controller;
    }

    public final String toString() {
        // Format is position, then "@", then controller.
        return new StringBuffer().append(position).append("@").append(controller).toString();
    }
}
