package mx.eldanix.artguide.core;

/**
 * An artwork related to the one on screen. icon is a Base64-encoded image.
 */
public class Related {

	private int artWorkId;
	private String name;
	private String author;
	private String date;
	private String icon;

	public int getArtWorkId() {
		return artWorkId;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	public String getIcon() {
		return icon;
	}
}
