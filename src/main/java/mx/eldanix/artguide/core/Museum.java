package mx.eldanix.artguide.core;

import java.util.Locale;

/**
 * One museum: the Museum table's columns plus the API-only flags (ticket office, beacon rounds,
 * quiet mode). The field names are also the JSON names the API sends. distance is not sent: it
 * is set on the device, in metres, with -1 when it is not known.
 */
public class Museum implements Comparable<Museum> {

	private int museumId;
	private int majorId;
	private String name;
	private String info;
	private String address;
	private double latitude;
	private double longitude;
	private String hours;
	private String tel;
	private String url;
	private String webServer;
	private String icon;
	private String image;
	private String id_paypal;
	private String update;
	private int isActive;
	private int isFree;
	private String banner;
	private String mobileData;
	private boolean ticketoffice;
	private int roundsAndroid;
	private boolean noisless;
	private transient int distance = -1;

	public Museum(){
	}

	/**
	 * The fields the museum list shows. The other columns stay unset.
	 */
	public Museum(int museumId, int majorId, String name, String address, double latitude, double longitude, String icon,
				  String image, String banner, String mobileData){
		this.museumId = museumId;
		this.majorId = majorId;
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.icon = icon;
		this.image = image;
		this.banner = banner;
		this.mobileData = mobileData;
	}

	public int getMuseumId() {
		return museumId;
	}

	public void setMuseumId(int museumId) {
		this.museumId = museumId;
	}

	public int getMajorId() {
		return majorId;
	}

	public void setMajorId(int majorId) {
		this.majorId = majorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWebServer() {
		return webServer;
	}

	public void setWebServer(String webServer) {
		this.webServer = webServer;
	}

	/**
	 * Base64 text when read from the API, a file path when read from the database.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Base64 text when read from the API, a file path when read from the database.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getId_paypal() {
		return id_paypal;
	}

	public void setId_paypal(String id_paypal) {
		this.id_paypal = id_paypal;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	/**
	 * "size/minutes", e.g. "120/45".
	 */
	public String getMobileData() {
		return mobileData;
	}

	public void setMobileData(String mobileData) {
		this.mobileData = mobileData;
	}

	public boolean isTicketoffice() {
		return ticketoffice;
	}

	public int getRoundsAndroid() {
		return roundsAndroid;
	}

	public boolean isNoisless() {
		return noisless;
	}

	/**
	 * Metres from the device, -1 when unknown.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * "850 m" under a kilometre, "2.3 km" from there on, empty when the distance is unknown.
	 */
	public String getFormattedDistance() {
		if (distance < 0)
			return "";
		if (distance < 1000)
			return String.format(Locale.getDefault(), "%d m", distance);
		return String.format(Locale.getDefault(), "%.1f km", distance / 1000f);
	}

	/**
	 * Nearest first; unknown distances (-1) go last.
	 */
	@Override
	public int compareTo(Museum compareMuseum) {
		if (this.distance < 0 && compareMuseum.distance < 0)
			return 0;
		if (this.distance < 0)
			return 1;
		if (compareMuseum.distance < 0)
			return -1;
		return Integer.compare(this.distance, compareMuseum.distance);
	}
}
