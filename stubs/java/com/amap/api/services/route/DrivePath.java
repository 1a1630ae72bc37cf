// Stand-in for AMap's route search (com.amap.api.services.route): one drive route found.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path<DriveStep> {

	public DrivePath(float distance, long duration, List<DriveStep> steps) {
		super(distance, duration, steps);
	}
}
