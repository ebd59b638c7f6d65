package com.prirarix.indoor.sensor;

/**
 * Step and heading callbacks of the inertial navigation.
 */
public interface StepListener {

	void onStep(float PaceLenth, float Direction);

	void onOrientationChange(float angle);

	void passValue();
}
