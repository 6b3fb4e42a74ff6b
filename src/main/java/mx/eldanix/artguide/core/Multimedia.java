/*
 * Describes one media item linked to an art work through idArtWork, built in one of two shapes:
 * with raw bytes, or with a number, an auto-play flag and a path. Accessors expose each field,
 * getAutoPlay turns the stored int into a boolean, and compareTo orders items by type.
 */
package mx.eldanix.artguide.core;

public class Multimedia {

    private int idMultimedia;
    private String multimediaURL;
    private int multimediaType;
    private int number;
    private String update;
    private int autoPlay;
    private int idArtWork;
    private String path;
    private byte[] pathByte;

    /**
     * Leaves number and autoPlay at 0 and path at null, so getAutoPlay returns false for items
     * built this way.
     */
    public Multimedia( int idMultimedia, String multimediaURL, int multimediaType, String update, int idArtWork, byte[] pathByte){
        this.idMultimedia = idMultimedia;
        this.multimediaURL = multimediaURL;
        this.multimediaType = multimediaType;
        this.update = update;
        this.idArtWork = idArtWork;
        this.pathByte = pathByte;
    }
	/**
	 * Leaves pathByte null, so callers must know which constructor made an item before relying on
	 * getPathByte or getPath.
	 */
	public Multimedia( int idMultimedia, String multimediaURL, int multimediaType, int number, String update, int autoPlay, int idArtWork, String path){
	    this.idMultimedia = idMultimedia;
        this.multimediaURL = multimediaURL;
        this.multimediaType = multimediaType;
        this.number = number;
        this.update = update;
        this.autoPlay = autoPlay;
        this.idArtWork = idArtWork;
        this.path = path;
    }
    public int getIdMultimedia() {
        return idMultimedia;
    }
    public void setIdMultimedia(int idMultimedia) {
		this.idMultimedia = idMultimedia;
	}
    public String getMultimediaURL() {
		return multimediaURL;
	}
	public void setMultimediaURL(String multimediaURL) {
		this.multimediaURL = multimediaURL;
	}
	public int getMultimediaType() {
		return multimediaType;
	}
	public void setMultimediaType(int multimediaType) {
		this.multimediaType = multimediaType;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
    public String getUpdate() {
        return update;
    }
    public void setUpdate(String update) {
        this.update = update;
    }
    /**
     * Only a stored 1 yields true; 0, 2 or -1 all yield false, while setAutoPlay still accepts any
     * int.
     */
    public boolean getAutoPlay() {

	    if(autoPlay == 1)
            return true;
	    else
	        return false;

    }
    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }
    public int getIdArtWork() {
        return idArtWork;
    }
    public void setIdArtWork(int idArtWork) {
        this.idArtWork = idArtWork;
    }
    /**
     * Hands back the array held by this object, so writing into it changes this item's bytes.
     */
    public byte[] getPathByte() {
        return pathByte;
    }
    public void setPathByte(byte[] pathByte) {
        this.pathByte = pathByte;
    }
    public String getPath() { return path; }
    public void setPath(String path) {
        this.path = path;
    }

    // Orders by multimedia type, highest first
    @SuppressWarnings("SuspiciousNameCombination")
    public int compareTo(Multimedia compareMultimedia) {

        if(this.multimediaType<compareMultimedia.multimediaType ) {
            return 1;
        }else{
            if(this.multimediaType>compareMultimedia.multimediaType)
                return -1;
            else
                return 0;
        }

    }
}
