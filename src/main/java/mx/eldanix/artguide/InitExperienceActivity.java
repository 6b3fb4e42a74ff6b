/*
 * Gates the start of a museum tour and offers an emailed PDF of it. onCreate fetches the museum's
 * info, and the reply decides what comes next: a ticket-office museum gets a server check for an
 * active ticket on this device, museum id 50 without a recent stored payment gets a QR scan, and
 * any other museum shows the start button at once. Scan results come back through onActivityResult
 * and are registered with the server; a failed registration starts the scan again, so the user
 * stays in that loop until it succeeds or the scan is cancelled. The start button animates the
 * logo and then opens WelcomeMuseumActivity. Separately, three panels (question, data form,
 * confirmation) let the user request the PDF by name and email, and every network call updates
 * views from an asynchronous Retrofit callback.
 */
package mx.eldanix.artguide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.concurrent.TimeUnit;

import mx.eldanix.artguide.core.Museum;
import mx.eldanix.artguide.core.Ticket;
import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class InitExperienceActivity extends AppCompatActivity {
    private ImageView iv;
    /**
     * Read from the launching intent and used for the museum lookup, the ticket check and
     * registerTicket, and forwarded to WelcomeMuseumActivity.
     */
    private int museumId;
    /**
     * A new IntentIntegrator is built on every scan, including each rescan after a failed
     * registration.
     */
    private IntentIntegrator integrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the launching intent carries no museumId extra.
        museumId = getIntent().getIntExtra("museumId", 0);

        setContentView(R.layout.activity_init_experience);
        iv = findViewById(R.id.artguidelogo);
        // The start button begins disabled, unclickable and invisible. Three places later enable
        // it with the same three setters: a museum that needs no ticket, an active ticket, or a
        // successful registration.
        findViewById(R.id.buton_init).setEnabled(false);
        findViewById(R.id.buton_init).setClickable(false);
        findViewById(R.id.buton_init).setVisibility(View.INVISIBLE);

        // Runs asynchronously, so the PDF question panel below is shown before the museum reply
        // arrives.
        retrieveMuseumInfo();
        showPdfPanel(null);

    }

    /**
     * Sends the selected language, email, device id and user name. The progress bar is shown and
     * the send button disabled so the request can't be sent again while it is in flight.
     */
    private void sendPdfRequestService(String user, String email) {
        Call<Void> call = BaseActivity.apiService.sendTourRequest(
                                Singleton.getSelectedLang(this),
                                                    email,
                                                    ArtWorkActivity.genUniqueDeviceId(this),
                                                    user
                                                );

        ProgressBar pb = this.findViewById(R.id.pdfProgressBar);
        pb.setVisibility(View.VISIBLE);
        this.findViewById(R.id.sendButton).setEnabled(false);
        call.enqueue(new retrofit.Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                Log.d("sendTourService", "Response code is: "+response.code()+" ::: "+response.message());
                // Only 201 counts as success; it switches to the confirmation panel, which hides
                // the form panel.
                if (response.code()==201) {
                    showPdfNotificationPanel();
                } else {
                    // A 404 also returns the user to the question panel. Every non-201 code, 404
                    // included, hides the progress bar and re-enables the send button so the user
                    // can retry.
                    if (response.code()==404) {
                        Toast.makeText(InitExperienceActivity.this, "It is not possible send info now", Toast.LENGTH_SHORT).show();
                        showPdfPanel(null);
                    }
                    ProgressBar pb = findViewById(R.id.pdfProgressBar);
                    pb.setVisibility(View.GONE);
                    findViewById(R.id.sendButton).setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure restores the same controls as a non-201 reply, so the form
                // can be resent.
                Toast.makeText(InitExperienceActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();
                ProgressBar pb = findViewById(R.id.pdfProgressBar);
                pb.setVisibility(View.GONE);
                findViewById(R.id.sendButton).setEnabled(true);
            }
        });
    }


    /*
     * Muestra el panel de Pregunta
     * */
    public void showPdfPanel(View view) {
        /* Panel de pregunta */
        findViewById(R.id.pdfPanel).setVisibility(View.VISIBLE);
        // Each of the panel methods sets all three panels, so after a call exactly one of them is
        // visible whatever the previous state. The View argument is not read, which is why
        // onCreate can pass null.
        findViewById(R.id.pdfPanel).setClickable(true);
        /* Panel de datos */
        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);
        /* Panel completado */
        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }

    /*
     * Muestra el panel de Datos
     * */
    public void showPdfDataPanel(View view) {
        /* Panel de pregunta */
        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);
        /* Panel de datos */
        findViewById(R.id.pdfDataPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.pdfDataPanel).setClickable(true);
        /* Panel completado */
        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }

    /*
     * Envía la petición de PDF
     * */
    public void sendPdfRequest(View view) {
        /* Obtener el nombre del usuario */
        TextView userTextView = this.findViewById(R.id.nameText);
        // validField marks an empty field with an error but still returns "", and both fields are
        // read before the check below, so both empty fields get marked at once.
        String user = InitExperienceActivity.validField(userTextView);
        /* Obtener el email del usuario */
        TextView emailTextView = this.findViewById(R.id.emailText);
        String email = InitExperienceActivity.validField(emailTextView);

        /* Ambos campos son obligatorios */
        if(user.equals("") || email.equals("")) {
            return;
        }

        /* Validar el correo del usuario  */
        if(!InitExperienceActivity.isValidEmail(email)) {
            emailTextView.setError("Escribe un correo válido");
            return;
        }

        this.sendPdfRequestService(user, email);
    }

    /*
     * Muestra la notificación de servicio completado
     * */
    public void showPdfNotificationPanel() {
        /* Panel de pregunta */
        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);
        /* Panel de datos */
        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);
        /* Panel completado */
        findViewById(R.id.pdfNotificationPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.pdfNotificationPanel).setClickable(true);
    }

    /*
     * Oculta el panel de peticion PDF
     * */
    public void hidePdfPanel(View view) {
        // Also hides the whole banner. No method here shows it again, so the PDF offer stays gone
        // for the rest of this activity's life.
        findViewById(R.id.pdf_banner).setVisibility(View.GONE);
        findViewById(R.id.pdf_banner).setClickable(false);
        findViewById(R.id.pdf_banner).setFocusable(false);
        /* Panel de pregunta */
        findViewById(R.id.pdfPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfPanel).setClickable(false);
        /* Panel de datos */
        findViewById(R.id.pdfDataPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfDataPanel).setClickable(false);
        /* Panel completado*/
        findViewById(R.id.pdfNotificationPanel).setVisibility(View.GONE);
        findViewById(R.id.pdfNotificationPanel).setClickable(false);
    }

    /*
     * Valida un correo
     * */
    public final static boolean isValidEmail(CharSequence target) {
        // A null target returns false instead of reaching the matcher.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /*
     * Obtiene y valida un campo
     * */
    public static String validField(TextView textView) {
        // Delegates with a default error message.
        return validField(textView, "Campo obligatorio");
    }

    public static String validField(TextView textView, String message) {
        // Trimming makes whitespace-only input count as empty: "   " becomes "", gets the error
        // and is returned as "".
        String data =  textView.getText().toString().trim();
        if (data.equals("")) {
            textView.setError(message);
        }
        return data;
    }

    private void retrieveMuseumInfo(){
        // The request carries the museum id from the intent and the selected language.
        Call<Museum> call=BaseActivity.apiService.getMuseum(this.museumId, Singleton.getSelectedLang(this));
        call.enqueue(new retrofit.Callback<Museum>() {
            @Override
            public void onResponse(final Response<Museum> response, Retrofit retrofit) {

                Log.d("retrieveMuseumService", "Response code is: "+response.code()+" ::: "+response.message());

                // A null body, as with a non-2xx reply, does nothing, and the start button stays
                // hidden.
                if (response.body()!=null){
                    Museum museum = response.body();

                    if (museum!=null){

                        // Ticket-office museums need a device id to check tickets. Without one the
                        // user is told so and sent back to the museums list, and this activity
                        // finishes.
                        if (museum.isTicketoffice()) {

                            if(ArtWorkActivity.genUniqueDeviceId(InitExperienceActivity.this) == null) {
                                Toast.makeText(InitExperienceActivity.this,getResources().getString(R.string.phoneStateRequest),Toast.LENGTH_LONG).show();

                                Intent myIntent = new Intent(InitExperienceActivity.this,MuseumsListActivity.class);
                                startActivity(myIntent);
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                return;
                            }
                            // The device id is generated again here, and hasActiveTicket generates
                            // it once more for the request.
                            InitExperienceActivity.this.hasActiveTicket(ArtWorkActivity.genUniqueDeviceId(InitExperienceActivity.this), InitExperienceActivity.this.museumId);
                        }
                        else {

                            // For museum 50 the entry check is the stored payment flag rather than
                            // the server's active-ticket check. If the flag is valid, or the
                            // museum isn't 50, the button is shown directly.
                            if(museum.getMuseumId()==50 && !InitExperienceActivity.this.alreadyPayedKaluz()) {
                                startQRScan();
                            }
                            else {
                                findViewById(R.id.buton_init).setEnabled(true);
                                findViewById(R.id.buton_init).setClickable(true);
                                findViewById(R.id.buton_init).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(InitExperienceActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public boolean alreadyPayedKaluz() {
        // Uses the same preferences file and keys that registerTicketKaluz writes on a successful
        // payment.
        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean payedKaluz = settings.getBoolean("payedKaluz", false);
        // The timestamp defaults to now, so with no timestamp stored the elapsed time is 0. The
        // 6-hour window is 21,600,000 ms: a payment 5 h ago (18,000,000 ms) is still valid, while
        // one 7 h ago is not.
        long payedKaluzTime = settings.getLong("payedKaluzTime", System.currentTimeMillis());
        //6 horas  de vigencia
        return payedKaluz && ((System.currentTimeMillis() - payedKaluzTime) < TimeUnit.HOURS.toMillis(6));
    }


    public void initTransition(View view)
    {
        // Beacon search state is reset before the animation, and rangingMode is switched on only
        // when the next activity is launched.
        SearchServiceBeacons.resetState();
        // Both animations last 700 ms: the logo slides to y = 0 while the button fades to alpha 0.
        iv.animate().setDuration(700);
        iv.animate().y(0);


        Button b=(Button)findViewById(R.id.buton_init);
        b.animate().setDuration(700);
        b.animate().alpha(0);

        // The end action is attached to the logo's animation, so WelcomeMuseumActivity opens only
        // after the logo has reached the top.
        iv.animate().withEndAction(new Runnable() {
            @Override
            public void run() {

                SearchServiceBeacons.rangingMode=true;
                Intent myintent = new Intent(getApplication(), WelcomeMuseumActivity.class);
                myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The museum id is passed on so the welcome screen gets the same museum.
                myintent.putExtra("museumId", museumId);
                startActivity(myintent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // Back just finishes with a slide-out animation, without returning any result.
        finish();
        overridePendingTransition(0, R.anim.transition_to_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that aren't from the scanner; those go to
        // the superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {

            // A non-null code is registered: museum 50 without a valid stored payment uses
            // registerTicketKaluz, and every other case uses registerTicket.
            String scanContent = scanningResult.getContents();
            // Null contents mean the scan was cancelled. The user goes back to the museums list
            // with a prompt to buy a ticket, which is the only way out of the rescan loop besides
            // a success.
            if(scanContent == null) {
                Intent musListActivity=new Intent(this, MuseumsListActivity.class);
                startActivity(musListActivity);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                Toast.makeText(this, getString(R.string.buyYourTicket), Toast.LENGTH_LONG).show();
            }
            else {
                //si es kaluz, uso su registro propio

                if(this.museumId==50 && !alreadyPayedKaluz())
                    registerTicketKaluz(scanningResult.getContents(), ArtWorkActivity.genUniqueDeviceId(this), this.museumId);
                else
                    registerTicket(scanningResult.getContents(), ArtWorkActivity.genUniqueDeviceId(this), this.museumId);
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A 200 reply whose ticket value is 0 starts a QR scan, and any other value shows the start
     * button. A 409 or any other code only shows a toast, leaving the button hidden.
     */
    private void hasActiveTicket(String deviceId, int museumId)
    {

        Call<Ticket> call=BaseActivity.apiService.hasActiveTicket(Singleton.getSelectedLang(this),
                ArtWorkActivity.genUniqueDeviceId(this),
                museumId);
        call.enqueue(new retrofit.Callback<Ticket>() {
            @Override
            public void onResponse(Response<Ticket> response, Retrofit retrofit) {
                Log.d("hasTicketActiveService", "Response code is: "+response.code()+" ::: "+response.message());
                if (response.code()==200)
                {
                    //verifico q pasa con el ticket, si existe
                    if( response.body().getValor() == 0) {
                        startQRScan();
                    }
                    else {
                        findViewById(R.id.buton_init).setEnabled(true);
                        findViewById(R.id.buton_init).setClickable(true);
                        findViewById(R.id.buton_init).setVisibility(View.VISIBLE);
                    }
                }
                else if (response.code()==409)
                    Toast.makeText(InitExperienceActivity.this, "Invalid Ticket", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(InitExperienceActivity.this, "Internal Error Server", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(InitExperienceActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans QR codes only, with camera 0, a beep and the barcode image saved; the result arrives
     * in onActivityResult.
     */
    private void startQRScan() {
        integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt(getResources().getString(R.string.qrPrompt));
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }


    /**
     * A 201 reply enables the start button and returns early. Every other code, and any transport
     * failure, shows a toast and falls through to a new scan.
     */
    private void registerTicket(String ticket, String deviceId, int museumId)
    {

        Call<Void> call=BaseActivity.apiService.registerTicket(Singleton.getSelectedLang(this),
                                                    ticket,
                                                    deviceId,
                                                    museumId);
        call.enqueue(new retrofit.Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                Log.d("registerTicketService", "Response code is: "+response.code()+" ::: "+response.message());
                if (response.code()==201)
                {
                    findViewById(R.id.buton_init).setEnabled(true);
                    findViewById(R.id.buton_init).setClickable(true);
                    findViewById(R.id.buton_init).setVisibility(View.VISIBLE);

                    Toast.makeText(InitExperienceActivity.this, "Enjoy your experience!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (response.code()==404)
                    Toast.makeText(InitExperienceActivity.this, "Invalid Ticket", Toast.LENGTH_SHORT).show();
                else if (response.code()==409)
                    Toast.makeText(InitExperienceActivity.this, "Conflict", Toast.LENGTH_SHORT).show();
                else if (response.code()==302)
                    Toast.makeText(InitExperienceActivity.this, "Ticket already used", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(InitExperienceActivity.this, "Internal Error Server", Toast.LENGTH_SHORT).show();

                // Reached for every code other than 201.
                startQRScan();

            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(InitExperienceActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();
                startQRScan();
            }
        });


    }

    /**
     * Unlike registerTicket, success here is 200 and the museum id is not sent. Any other code or
     * failure also rescans.
     */
    private void registerTicketKaluz(String ticket, String deviceId, int museumId)
    {

        Call<Void> call=BaseActivity.apiService.registerTicketKaluz(Singleton.getSelectedLang(this),
                ticket,
                deviceId);
        call.enqueue(new retrofit.Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                Log.d("registerTicketService", "Response code is: "+response.code()+" ::: "+response.message());
                if (response.code()==200)
                {
                    // Stores the flag and the payment time that alreadyPayedKaluz reads, which
                    // starts the 6-hour validity window.
                    SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("payedKaluz", true);
                    edit.putLong("payedKaluzTime", System.currentTimeMillis());
                    edit.apply();
                    edit.commit();

                    Log.d("Kaluz","Payed!...");

                    findViewById(R.id.buton_init).setEnabled(true);
                    findViewById(R.id.buton_init).setClickable(true);
                    findViewById(R.id.buton_init).setVisibility(View.VISIBLE);

                    Toast.makeText(InitExperienceActivity.this, "Enjoy your experience!", Toast.LENGTH_LONG).show();
                    return;
                }
                else if (response.code()==404)
                    Toast.makeText(InitExperienceActivity.this, "Invalid Ticket", Toast.LENGTH_SHORT).show();
                else if (response.code()==409)
                    Toast.makeText(InitExperienceActivity.this, "Conflict", Toast.LENGTH_SHORT).show();
                else if (response.code()==302)
                    Toast.makeText(InitExperienceActivity.this, "Ticket already used", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(InitExperienceActivity.this, "Invalid Ticket", Toast.LENGTH_SHORT).show();


                startQRScan();
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(InitExperienceActivity.this, "Verify your internet connection and try again", Toast.LENGTH_SHORT).show();
                startQRScan();
            }
        });
    }

}
