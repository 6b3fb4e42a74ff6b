/*
 * Holds one icon, type and value triple that is fixed after construction, since its fields are
 * private and it has no setters.
 */
package mx.eldanix.artguide.core;

public class Info {

    private int icon;
    private String type;
    private String value;

    public Info(int icon, String type, String value){
        this.icon = icon;
        this.type = type;
        this.value = value;
    }

    public int getIcon() { return icon; }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
