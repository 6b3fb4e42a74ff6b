package mx.eldanix.artguide.core;

/**
 * One language a museum's texts come in, as a code like "es" or "en".
 */
public class Language {

	private String language;

	public Language(String language){
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
