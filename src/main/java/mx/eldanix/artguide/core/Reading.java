/*
 * Records one art work reading: an id, a time kept as text, a creation date, and possibly a device
 * id or a connection int, depending on which of the four constructors is used. setTimeFormatted
 * rewrites the stored time from milliseconds into clock form.
 */
package mx.eldanix.artguide.core;

import android.util.Log;

public class Reading {

	private int artWorkId;
	private String time;
	private String createDate;
	private String id_device;
    private int connection;


	/**
	 * A null Long becomes the text "null" through String.valueOf, which later makes
	 * setTimeFormatted throw NumberFormatException.
	 */
	public Reading(int artWorkId, Long time, String createDate){
		this.artWorkId = artWorkId;
		this.time = String.valueOf(time);
		this.createDate = createDate;
	}

    public Reading(int artWorkId, Long time, String createDate, String id_device){
        this.artWorkId = artWorkId;
        this.time = String.valueOf(time);
        this.createDate = createDate;
        this.id_device = id_device;
    }

	public Reading(int artWorkId, Long time, String createDate, int connection){
		this.artWorkId = artWorkId;
		this.time = String.valueOf(time);
		this.createDate = createDate;
		this.connection = connection;
        Log.d("Metrics_D", "FROM READING: Connection type = " + this.connection);
	}

    public Reading(int artWorkId, String time, String createDate, int connection){
        this.artWorkId = artWorkId;
        this.time = time;
        this.createDate = createDate;
        this.connection = connection;
        Log.d("Metrics_D", "FROM READING: Connection type = " + this.connection);
    }

	public int getArtWorkId() {
		return artWorkId;
	}

	public void setArtWorkId(int artWorkId) {
		this.artWorkId = artWorkId;
	}

	public String getTime() {
		return time; 
	}
	
	/**
	 * Example: time "3723500" stays 3723500 after the day modulo, which gives 1 hour, 2 minutes
	 * and 3.5 seconds. It is stored as "01:02:3.50" because %.2f does not pad the seconds. Whole
	 * days are dropped, and the result is no longer a number, so a second call throws
	 * NumberFormatException.
	 */
	public void setTimeFormatted() {
		
		long millis = Long.parseLong(this.time);
	    long durationInDay = millis%86400000;
	    int hrs = (int)( durationInDay/ (1000 * 60 * 60));
	    int mins = (int) ((durationInDay % (1000 * 60 * 60)) / (1000 * 60));
	    float secs = (float) (durationInDay % (1000 * 60))/1000;

	    this.time = String.format("%02d:%02d:%.2f", hrs, mins, secs);
	    
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

    public String getId_device() {
        return id_device;
    }

    public void setId_device(String id_device) {
        this.id_device = id_device;
    }

    public int getConnection() {
        return connection;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }
}
