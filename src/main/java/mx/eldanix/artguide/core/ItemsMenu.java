package mx.eldanix.artguide.core;

/**
 * One entry of the side menu. rutaImagen holds the drawable resource id as a numeric string.
 */
public class ItemsMenu {

	private int id;
	private String nombre;
	private String tipo;
	private String rutaImagen;

	public ItemsMenu(int id, String nombre, String tipo, int rutaImagen){
		this.id = id;
		this.nombre = nombre;
		this.tipo = tipo;
		this.rutaImagen = String.valueOf(rutaImagen);
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTipo() {
		return tipo;
	}

	public String getRutaImagen() {
		return rutaImagen;
	}
}
