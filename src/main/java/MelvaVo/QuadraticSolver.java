package MelvaVo;

/**
 * Solves quadratic equation using the general quadratic formula of:
 *   x = (-b +/- sqrt( b^2 - 4ac )) / 2a
 *
 * Example:
 *   a = 2.0
 *   b = 6.0
 *   c = 4.0
 *   gives solution for these quadratic equations: 2x^2 + 6x + 4 = 0, or (x + 1)(x + 2) = 0
 *
 *   The output to the console is of the following form:
 *    Found 2 roots: -2.0, -1.0
 *
 *    Alternatively:
 *    Found 1 roots: <root2 is the same as root1 here>
 *
 *    Alternatively:
 *    Found 0 roots: <any provided roots are not considered>
 *
 */
public final class QuadraticSolver {

	/**
	 * Discreet number of unique roots. 0 represents none, 1 represents a unique root (thus root1 ==
	 * root2), 2 represents the two solutions for root1 and root2
	 */
	public int rootCount;

	/**
	 * Root 1 (in case of 2 roots, this is x1). Not set when rootCount is 0. When rootCount is 1, the
	 * root2 is the same as root1 (root1 == root2)
	 */
	public double root1;

	/**
	 * Root 2 (in case of 2 roots, this is x2). Not set when rootCount is 0. When rootCount is 1, the
	 * root2 is the same as root1 (root1 == root2)
	 */
	public double root2;

	public QuadraticSolver(final double a, final double b, final double c) {
		rootCount = 0;
		root1 = 0.0;
		root2 = 0.0;

		solve(a, b, c);
	}

	public final int getRootCount() {
		return rootCount;
	}

	public final double getRoot1() {
		return root1;
	}

	public final double getRoot2() {
		return root2;
	}

	private void solve(final double a, final double b, final double c) {
		//b^2 - 4ac
		final double innerTerm;
		innerTerm = (b * b) - (4.0 * a * c);

		// A negative discriminant leaves rootCount at 0 and both roots at 0.0.
		if (innerTerm < 0.0) {
			//No real roots
            return;
		}

		//If a is 0, we end up with a linear equation, use it as-is
		if (a == 0.0) {
			// With a and b both 0 no root is reported, even when c is also 0 and every x satisfies
			// the equation.
			if (b != 0.0) {
				rootCount = 1;
				root1 = -c / b;
				root2 = root1;
			}
			//If b is 0 as well, there is no root
			return;
		}

		//Finally, we should have a "proper" quadratic equation, thus we should be able to solve.
		rootCount = (innerTerm == 0.0) ? 1 : 2;
		//(2a)
		final double denominator;
		denominator = (2.0 * a);
		//sqrt( b^2 - 4ac ) / 2a
		final double littleX;
		littleX = Math.sqrt(innerTerm) / denominator;
		//-b / 2a
		final double bigX;
		bigX = -b / denominator;
		//-b +/- littleX
		root1 = bigX - littleX;
		root2 = bigX + littleX;
	}

	public static void main(final String[] args) {
		//Arguments are 'a', 'b', then 'c'
		final double a, b, c;

		// Prints a message and exits when there are not exactly three arguments; parseDouble
		// throws NumberFormatException on non-numeric input.
		if (args.length != 3) {
			System.out.println("Expected 3 arguments");
			return;
		}

		a = Double.parseDouble(args[0]);
		b = Double.parseDouble(args[1]);
		c = Double.parseDouble(args[2]);

		final QuadraticSolver solution;
		solution = new QuadraticSolver(a, b, c);
		//Dump the root count, root 1, and root2 (if applicable)
		System.out.println("Found " + solution.rootCount + " roots: " + solution.root1 + ", " +
								solution.root2);
	}

}
