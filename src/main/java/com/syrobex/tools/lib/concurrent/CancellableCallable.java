/*
 * Joins Callable and Cancellable into one type with no members of its own.
 */
package com.syrobex.tools.lib.concurrent;

public interface CancellableCallable extends Callable, Cancellable {
}
