/*
 * Holds a museum id, a name and coordinates. They are set once through either of two constructors
 * that differ only in parameter order and store the same fields.
 */
package mx.eldanix.artguide.core;

public class MuseumsLocation {

	private int museumId;
	private double latitude;
	private double longitude;
	private String name;

	public MuseumsLocation(int museumId, double latitude, double longitude, String name){
		this.museumId = museumId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	public MuseumsLocation(int museumId, String name, double latitude, double longitude){
		this.museumId = museumId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}
	
	public int getMuseumId() {
		return museumId;
	}
	
	/**
	 * Boxes the primitive double into a Double, so the result is never null.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

}
