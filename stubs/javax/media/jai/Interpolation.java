/*
 * Stand-in for javax.media.jai.Interpolation (Java Advanced Imaging), which no package registry
 * serves: a small working replacement written from its callers in this tree (not from the
 * vendor's code). It offers nearest-neighbour and bicubic resampling of one band of samples.
 */
package javax.media.jai;

public final class Interpolation {
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BICUBIC = 2;

    private static final Interpolation NEAREST = new Interpolation(INTERP_NEAREST);
    private static final Interpolation BICUBIC = new Interpolation(INTERP_BICUBIC);

    private final int type;

    private Interpolation(int type) {
        this.type = type;
    }

    public static Interpolation getInstance(int type) {
        switch (type) {
        case INTERP_NEAREST:
            return NEAREST;
        case INTERP_BICUBIC:
            return BICUBIC;
        // Bilinear (1) and INTERP_BICUBIC_2 (3) throw here, while JAI returns instances for them.
        default:
            throw new IllegalArgumentException("Interpolation type not supported by this replacement: " + type);
        }
    }

    /**
     * The value at (x, y) in pixel-centre coordinates of a band held row by row in samples
     * (width by height); neighbours beyond the edge repeat the edge samples.
     */
    double interpolate(double[] samples, int width, int height, double x, double y) {
        if (type == INTERP_NEAREST) {
            int ix = clamp((int) Math.floor(x + 0.5), width);
            int iy = clamp((int) Math.floor(y + 0.5), height);
            return samples[iy * width + ix];
        }
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        double fx = x - x0;
        double fy = y - y0;
        double result = 0.0;
        for (int j = -1; j <= 2; j++) {
            int row = clamp(y0 + j, height) * width;
            double wy = cubic(j - fy);
            double line = 0.0;
            for (int i = -1; i <= 2; i++) {
                line += cubic(i - fx) * samples[row + clamp(x0 + i, width)];
            }
            result += wy * line;
        }
        return result;
    }

    /** Keys' cubic convolution kernel with a = -0.5. */
    private static double cubic(double t) {
        t = Math.abs(t);
        if (t <= 1.0) {
            return (1.5 * t - 2.5) * t * t + 1.0;
        }
        if (t < 2.0) {
            return ((-0.5 * t + 2.5) * t - 4.0) * t + 2.0;
        }
        return 0.0;
    }

    private static int clamp(int value, int size) {
        return value < 0 ? 0 : (value >= size ? size - 1 : value);
    }
}
