/*
 * Contract for moving forward and back via argument-free goNext and goPrev.
 */
package com.dalnelin.peoplesearch.interfaces;

public interface iNavActivity {

	public void goNext();
	public void goPrev();
}
