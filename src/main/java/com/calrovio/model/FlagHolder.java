/*
 * Mutable holder for a single boolean flag, exposed as a public field.
 */
package com.calrovio.model;

public class FlagHolder {
	public boolean enabled;
	public FlagHolder(boolean enabled) {
		super();
		this.enabled = enabled;
	}
}
