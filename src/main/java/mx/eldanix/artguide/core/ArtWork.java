/*
 * Holds one art work record as a mutable bean: work fields, author fields, pack and museum ids and
 * a nested AugmentedR all sit in one object. The single constructor fills all 23 fields by
 * position. Each getter or setter then reads or replaces one field with no validation, conversion
 * or copying. Dates, update marks and flags are kept exactly as given, as Strings or raw ints, so
 * any parsing or meaning is left to the code that reads them.
 */
package mx.eldanix.artguide.core;

   public class ArtWork {
	private int artWorkId;
	private int minorId;
	private String name;
	private String info;
	private String date;
	private String technic;
	private String icon;
	private int relationId;
	private int authorId;
	private String infoAuthor;
	private String dateAuthor;
	private String iconAuthor;
	private int packId;
    private int museumId;
    private String update;
	private String nameAuthor;
    private String next;
    /**
     * Kept as an int rather than a boolean, so any value, not only 0 or 1, is stored and returned
     * as given.
     */
    private int isReadBySpeaker = 0;
    /**
     * AugmentedR carries its own artWorkId, and nothing here keeps that id equal to this object's
     * artWorkId.
     */
    private AugmentedR ar;
    private String singlanguage;
    private String pdf;
    private int order;
    private int nameItalic;

    /**
     * Arguments are bound purely by position. Several adjacent ints (relationId, authorId, packId,
     * museumId) and long runs of Strings share a type, so swapping two of them still compiles and
     * stores values in the wrong fields. No argument is checked, so null Strings and a null ar are
     * stored as they are.
     */
    public  ArtWork(int artWorkId, int minorId, String name, String info, String date, String technic, String icon,
                    int relationId, int authorId, String infoAuthor, String dateAuthor, String iconAuthor, int packId,
                    int museumId, String update, String nameAuthor, String next, int isReadBySpeaker,AugmentedR ar,
                    String singlanguage,String pdf,int order,int nameItalic){
        this.artWorkId = artWorkId;
        this.minorId = minorId;
        this.name = name;
        this.info = info;
        this.date = date;
        this.technic = technic;
        this.icon = icon;
        this.relationId = relationId;
        this.authorId = authorId;
        this.infoAuthor = infoAuthor;
        this.dateAuthor = dateAuthor;
        this.iconAuthor = iconAuthor;
        this.packId = packId;
        this.museumId = museumId;
        this.update = update;
        this.nameAuthor = nameAuthor;
        this.next = next;
        this.isReadBySpeaker = isReadBySpeaker;
        this.ar = ar;
        this.singlanguage = singlanguage;
        this.pdf = pdf;
        this.order = order;
        this.nameItalic = nameItalic;
    }

    public int getArtWorkId() {
		return artWorkId;
	}
	public void setArtWorkId(int artWorkId) {
		this.artWorkId = artWorkId;
	}
	public int getMinorId() {
		return minorId;
	}
	public void setMinorId(int minorId) {
		this.minorId = minorId;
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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTechnic() {
		return technic;
	}
	public void setTechnic(String technic) {
		this.technic = technic;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getRelationId() {
		return relationId;
	}
	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
	public String getInfoAuthor() {
		return infoAuthor;
	}
	public void setInfoAuthor(String infoAuthor) {
		this.infoAuthor = infoAuthor;
	}
	public String getDateAuthor() {
		return dateAuthor;
	}
	public void setDateAuthor(String dateAuthor) {
		this.dateAuthor = dateAuthor;
	}
	public String getIconAuthor() {
		return iconAuthor;
	}
	public void setIconAuthor(String iconAuthor) {
		this.iconAuthor = iconAuthor;
	}
	public int getPackId() {
		return packId;
	}
	public void setPackId(int packId) {
		this.packId = packId;
	}
    public int getMuseumId() {
        return museumId;
    }
    public void setMuseumId(int museumId) {
        this.museumId = museumId;
    }
    /**
     * Returned as the stored String; no date parsing or comparison is done here.
     */
    public String getUpdate() {
        return update;
    }
    public void setUpdate(String update) {
        this.update = update;
    }
    public String getNameAuthor() {
        return nameAuthor;
    }
    public void setNameAuthor(String nameAuthor) {
        this.nameAuthor = nameAuthor;
    }
    public String getNext() {
        return next;
    }
    public void setNext(String next) {
        this.next = next;
    }
    public int getIsReadBySpeaker() {
        return isReadBySpeaker;
    }
    public void setIsReadBySpeaker(int isReadBySpeaker) {
        this.isReadBySpeaker = isReadBySpeaker;
    }
    /**
     * Returns the held AugmentedR itself, so calling its setters alters what this ArtWork reports,
     * and a null ar comes back as null.
     */
    public AugmentedR getAr() {
        return ar;
    }
    public void setAr(AugmentedR ar) {
        this.ar = ar;
    }


    /**
     * These one-line accessors behave like the others: plain stores and reads with no defaults or
     * checks.
     */
    public String getSinglanguage() { return singlanguage; }
    public void setSinglanguage(String singlanguage){ this.singlanguage=singlanguage; }
    public void setPdf(String pdf){ this.pdf = pdf; }
    public String getPdf(){ return pdf; }

    public void setOrder(int order) { this.order = order; }
    public int getOrder() { return this.order; }
    /**
     * Returns the raw int as stored. Unlike Multimedia.getAutoPlay, it makes no conversion to
     * boolean, so callers decide which values count as set.
     */
    public int getNameItalic() { return this.nameItalic; }
    public void setNameItalic(int nameItalic) { this.nameItalic = nameItalic; }


    /**
     * Static nested type, so an AugmentedR can be built and passed around without any ArtWork
     * instance. It holds one record of 13 values, with sizes and coordinates as doubles and the
     * two url fields as Strings.
     */
    public static class AugmentedR {

        private int arId;
        /**
         * Links back by id only, and it can differ from the outer ArtWork's artWorkId because
         * neither constructor compares them.
         */
        private int artWorkId;
        private int chroma;
        /**
         * Doubles allow fractional sizes and offsets, and no range is enforced, so negative or
         * zero values are stored as given.
         */
        private double model_height;
        private int model_type;
        private String model_url;
        private double model_width;
        private double model_x;
        private double model_y;
        private double model_z;
        private double target_height;
        private String target_url;
        private double target_width;

        /**
         * Binds arguments by position like the outer constructor. A run of doubles (model_width,
         * model_x, model_y, model_z, target_height) shares one type, so a misordered call compiles
         * and misplaces values.
         */
        public AugmentedR(int arId,int artWorkId, int chroma, double model_height, int model_type, String model_url,
                          double model_width, double model_x, double model_y, double model_z, double target_height,
                          String target_url, double target_width){

            this.arId = arId;
            this.artWorkId = artWorkId;
            this.chroma = chroma;
            this.model_height = model_height;
            this.model_type = model_type;
            this.model_url = model_url;
            this.model_width = model_width;
            this.model_x = model_x;
            this.model_y = model_y;
            this.model_z = model_z;
            this.target_height = target_height;
            this.target_url = target_url;
            this.target_width = target_width;

        }

        /**
         * Accessors keep the underscored field names, so property names here read like
         * getModel_url rather than getModelUrl.
         */
        public int getArId() {
            return arId;
        }
        public void setArId(int arId) {
            this.arId = arId;
        }
        public int getArtWorkId() {
            return artWorkId;
        }
        public void setArtWorkId(int artWorkId) {
            this.artWorkId = artWorkId;
        }
        public int getChroma() {
            return chroma;
        }
        public void setChroma(int chroma) {
            this.chroma = chroma;
        }
        public double getModel_height() {
            return model_height;
        }
        public void setModel_height(double model_height) {
            this.model_height = model_height;
        }
        public int getModel_type() {
            return model_type;
        }
        public void setModel_type(int model_type) {
            this.model_type = model_type;
        }
        public String getModel_url() {
            return model_url;
        }
        public void setModel_url(String model_url) {
            this.model_url = model_url;
        }
        public double getModel_width() {
            return model_width;
        }
        public void setModel_width(double model_width) {
            this.model_width = model_width;
        }
        public double getModel_x() {
            return model_x;
        }
        public void setModel_x(double model_x) {
            this.model_x = model_x;
        }
        public double getModel_y() {
            return model_y;
        }
        public void setModel_y(double model_y) {
            this.model_y = model_y;
        }
        public double getModel_z() {
            return model_z;
        }
        public void setModel_z(double model_z) {
            this.model_z = model_z;
        }
        public double getTarget_height() {
            return target_height;
        }
        public void setTarget_height(double target_height) {
            this.target_height = target_height;
        }
        public String getTarget_url() {
            return target_url;
        }
        public void setTarget_url(String target_url) {
            this.target_url = target_url;
        }
        public double getTarget_width() {
            return target_width;
        }
        public void setTarget_width(double target_width) {
            this.target_width = target_width;
        }

    }

}
