/*
 * A type-safe enumeration of three labelled parallelism states, with a classifier that compares
 * two orientations by the cosine of their angle.
 */
package MelvaVo;

public final class OrientationParallelism {

  public static final OrientationParallelism PARALLEL = new OrientationParallelism("Parallel");
  
  public static final OrientationParallelism ANTI_PARALLEL = 
    new OrientationParallelism("Anti-Parallel");
  
  public static final OrientationParallelism NOT_PARALLEL = 
    new OrientationParallelism("Not Parallel");
  
  private String label;
  
  private OrientationParallelism(final String label) {
    this.label = label;
  }

  public String toString() {
    return label;
  }
  
  /**
   * The cosine's sign picks PARALLEL or ANTI_PARALLEL, then its absolute value is tested against
   * tolerance. Example: with tolerance 0.99, a cosine of -0.995 gives ANTI_PARALLEL, and a cosine
   * of 0.5 gives NOT_PARALLEL. A value exactly equal to tolerance still counts as parallel.
   */
  public static OrientationParallelism getParallelism(final double tolerance,
                                                      final Coordinate4D orientation1,
                                                      final Coordinate4D orientation2) {
    double cosAngle = orientation1.cosAngle(orientation2);
    
    OrientationParallelism parallelism = PARALLEL;
    
    if (cosAngle < 0) {
      cosAngle *= -1;
      parallelism = ANTI_PARALLEL;
    }
    
    if (cosAngle < tolerance) {
      parallelism = NOT_PARALLEL;
    }
    
    return parallelism;
  }
}
