/*
 * An empty Activity subclass that adds nothing to the platform defaults.
 */
package mx.eldanix.artguide;

import android.app.Activity;

public class ARActivity extends Activity {
}
