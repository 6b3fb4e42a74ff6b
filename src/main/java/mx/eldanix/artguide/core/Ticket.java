package mx.eldanix.artguide.core;

/**
 * Answer of the active-ticket check. A valor of 0 means no usable ticket.
 */
public class Ticket {

	private int valor;

	public int getValor() {
		return valor;
	}
}
