/*
 * Plain bean for one saved run. Gson fills and reads the private fields directly by name, so
 * renaming a field changes its key in the stored JSON, and entries saved earlier would lose that
 * value.
 */
package com.tordator.soymaratonista.object;

/**
 * One finished run, stored as Gson JSON in the saved run list. The distance is in metres, the
 * speed in m/s and the times in milliseconds.
 */
public class CarreraInfo {

	private long startTime;
	private double distance;
	private long millis;
	private double speed;
	private String path;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
