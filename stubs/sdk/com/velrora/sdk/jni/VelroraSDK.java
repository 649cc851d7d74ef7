/* Stand-in for the Velrora AR SDK (no camera or 3D renderer served): keeps geometries made from images, draws and hit-tests them by a flat projection of their bearing from the member. */
package com.velrora.sdk.jni;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VelroraSDK {

	private final Context context;
	private final List<IGeometry> geometries = new CopyOnWriteArrayList<IGeometry>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int width, height;
	private float far = 10000;

	public VelroraSDK(Context context) {
		this.context = context;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Only "GPS" tracking is known to the stand-in. */
	public boolean setTrackingConfiguration(String configuration, boolean readFromFile) {
		return "GPS".equals(configuration);
	}

	/** Distance does not change the stand-in's placement. */
	public void setLLAObjectRenderingLimits(int nearLimit, int farLimit) {
	}

	public void setRendererClippingPlaneLimits(float near, float far) {
		this.far = far;
	}

	/** A geometry for the image, or null when there is no such file or it is empty (no image to show). */
	public IGeometry createGeometryFromImage(File image) {
		if (!image.isFile() || image.length() == 0) {
			return null;
		}
		IGeometry geometry = new IGeometry();
		geometries.add(geometry);
		return geometry;
	}

	public void resizeRenderer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Draws on the render view; the member is where the Baidu location stand-in says. */
	public void render(Canvas canvas) {
		BDLocation member = LocationClient.lastKnown(context);
		for (IGeometry geometry : geometries) {
			PointF point = place(geometry, member);
			if (point != null) {
				paint.setColor(0xC0FFC107);
				canvas.drawCircle(point.x, point.y, radius(geometry), paint);
				paint.setColor(0xFF000000);
				paint.setTextSize(radius(geometry) / 2);
				canvas.drawText(String.valueOf(geometry.getName()), point.x, point.y, paint);
			}
		}
	}

	/** The visible geometry drawn nearest (x, y) that covers that point, or null. */
	public IGeometry getGeometryFromViewportCoordinates(int x, int y, boolean useBoundingBox) {
		BDLocation member = LocationClient.lastKnown(context);
		IGeometry nearest = null;
		double nearestDistance = 0;
		for (IGeometry geometry : geometries) {
			PointF point = place(geometry, member);
			double distance = point == null ? 0 : Math.hypot(point.x - x, point.y - y);
			if (point != null && distance <= radius(geometry) && (nearest == null || distance < nearestDistance)) {
				nearest = geometry;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	private float radius(IGeometry geometry) {
		return geometry.getScale() * context.getResources().getDisplayMetrics().density / 4;
	}

	/** Across the width by the bearing from the member (north in the middle, south at the edges), up or down by z within the far plane. */
	private PointF place(IGeometry geometry, BDLocation member) {
		LLACoordinate lla = geometry.getTranslationLLA();
		if (!geometry.isVisible() || lla == null || member == null || width == 0) {
			return null;
		}
		double east = (lla.getLongitude() - member.getLongitude()) * Math.cos(Math.toRadians(member.getLatitude()));
		double bearing = Math.toDegrees(Math.atan2(east, lla.getLatitude() - member.getLatitude()));
		float z = geometry.getTranslation() == null ? 0 : geometry.getTranslation().z;
		return new PointF((float) (width / 2 + bearing / 360 * width), height / 2 - z / far * height / 2);
	}
}
