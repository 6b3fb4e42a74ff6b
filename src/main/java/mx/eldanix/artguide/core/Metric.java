/*
 * Holds one playback measurement as a mutable bean: a multimedia id, a device id, timing text and
 * three int readings named zoom, soundType and battery. The constructor, placed after the
 * accessors, sets all eight fields. Each getter or setter reads or replaces one field without
 * checks.
 */
package mx.eldanix.artguide.core;

public class Metric {

	private int idMultimedia;
	private String id_device;
	/**
	 * Times and durations stay Strings, so no format is enforced and writers and readers must
	 * agree on one.
	 */
	private String time;
	private String createDate;
	private String durationMultimedia;
    private int zoom;
    private int soundType;
    private int battery;

    public int getIdMultimedia() {
        return idMultimedia;
    }

    public void setIdMultimedia(int idMultimedia) {
        this.idMultimedia = idMultimedia;
    }

    public String getId_device() {
        return id_device;
    }

    public void setId_device(String id_device) {
        this.id_device = id_device;
    }

    public String getTime() {
        return time;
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

    public String getDurationMultimedia() {
        return durationMultimedia;
    }

    public void setDurationMultimedia(String durationMultimedia) {
        this.durationMultimedia = durationMultimedia;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Arguments go in by position. time, createDate and durationMultimedia are adjacent Strings,
     * so a swap compiles unnoticed.
     */
    public Metric(int idMultimedia, String id_device, String time, String createDate, String durationMultimedia, int zoom, int soundType, int battery){
        this.idMultimedia = idMultimedia;
        this.id_device = id_device;
        this.time = time;
        this.createDate = createDate;
        this.durationMultimedia = durationMultimedia;
        this.zoom = zoom;
        this.soundType = soundType;
        this.battery = battery;
    }
}
