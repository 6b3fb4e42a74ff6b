/*
 * Holds the id, name, icon and technic of one art work as a small mutable bean, a subset of
 * ArtWork's fields. Nothing here builds it from an ArtWork, so callers copy the values in.
 */
package mx.eldanix.artguide.core;

public class TopArtWorks {

	private int artWorkId;
	private String name ;
	private String icon;
	private String technic;



	public TopArtWorks(int artWorkId, String name, String icon, String technic){
		this.artWorkId = artWorkId;
		this.name = name;
		this.icon = icon;
		this.technic = technic;
	}


	public int getArtWorkId() {
		return artWorkId;
	}

	public void setArtWorkId(int artWorkId) {
		this.artWorkId = artWorkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTechnic() {
		return technic;
	}

	public void setTechnic(String technic) {
		this.technic = technic;
	}
	
}
