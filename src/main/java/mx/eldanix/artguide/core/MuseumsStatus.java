/*
 * Pairs a museum id with its update text. The fields are package-private, so code in the same
 * package can change them directly.
 */
package mx.eldanix.artguide.core;

public class MuseumsStatus {

	int museumId;
	String update;
	
	public MuseumsStatus(int museumId, String update){
		this.museumId = museumId;
		this.update = update;
	}
	
	public int getMuseumId()
	{
		return museumId;
	}

	public String getUpdate()
	{
		return update;
	}

}
