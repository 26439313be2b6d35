/*
 * A single-method callback that receives error text to display.
 */
package SoldeRo.Gui;

public interface ErrorDisplayer
{
	public void showError(String error);
}
