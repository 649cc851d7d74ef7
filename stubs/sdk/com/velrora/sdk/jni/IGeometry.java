/* Stand-in for the Velrora AR SDK (not served): a geometry made from an image: its name, place, offset, scale and visibility. */
package com.velrora.sdk.jni;

public class IGeometry {

	private String name;
	private LLACoordinate translationLLA;
	private Vector3d translation;
	private float scale = 100;
	private boolean visible = true;

	IGeometry() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LLACoordinate getTranslationLLA() {
		return translationLLA;
	}

	public void setTranslationLLA(LLACoordinate translationLLA) {
		this.translationLLA = translationLLA;
	}

	public Vector3d getTranslation() {
		return translation;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = translation;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Distance does not change the stand-in's placement, so there is nothing to limit. */
	public void setLLALimitsEnabled(boolean enabled) {
	}

	/** The stand-in draws every geometry facing the viewer. */
	public void setBillboardModeEnabled(boolean enabled) {
	}
}
