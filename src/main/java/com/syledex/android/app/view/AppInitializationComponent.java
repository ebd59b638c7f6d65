package com.syledex.android.app.view;

/**
 * One step of the splash screen's initialization chain.
 */
public interface AppInitializationComponent {

	/** Runs the step; false stops the chain. */
	boolean performInitialization();

	String getDescription();

	/** Called when performInitialization threw. */
	void breakInitChain(Exception e);
}
