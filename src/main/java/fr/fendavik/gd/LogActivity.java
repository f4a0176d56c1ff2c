package fr.fendavik.gd;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ActivityUser;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.Messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activité permettant à l'utilisateur de se connecter à son compte.
 * 
 *
 */
public class LogActivity extends ActivityUser {
    /**
     * Resource ids for the screen layout, its title and the password reset dialog.
     */
    private final int LAYOUT_VIEW_ID = R.layout.activity_log;
    private final int TITLE_ID = R.string.activity_log_title;
    private final int RESET_PSWD_VIEW_ID = R.layout.view_reset_pswd;
    private final int RESET_PSWD_TITLE_ID = R.string.extradialog_reset_pswd_title;
    
    
    private View resetPswdView = null;
    private GetToken asyncTask = null;
    private ResetPswd resetPswdAsyncTask = null;
    private AlertDialog resetPswdDialog = null;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the saved intent and the trial flag are read from the launching intent
        // before the trial button's visibility is set from them.
        super.onCreate(savedInstanceState);
        // Création de la vue de l'activité
        setContentView(LAYOUT_VIEW_ID);
        // Titre de l'action bar
        setBarTitle(TITLE_ID);
        // Extraction de l'intent sauvegardé
        extractSavedIntent();
        // Extraction de la demande d'affichage du bouton "En savoir plus"
        extractTrialButtonActivation();
        // Mise en visibilité du bouton "En savoir plus"
        setTrialButtonVisibility();
        // Pré-remplissage du mail de l'utilisateur
        setUserMail();
        // Pré-paramètage des EditText
        setMandatoryEditText();
    }
    
    
    /**
     * Fermeture de l'activité (libération des ressources).
     */
    public void close() {
        Log.d("LogActivity", "close");
        
        // Dismissed here so the reset dialog does not stay on screen once the activity is closed.
        if (resetPswdDialog != null && resetPswdDialog.isShowing()) {
            resetPswdDialog.dismiss();
        }
        
        if (asyncTask != null) {
            // Passing true also interrupts the login request if it is running on its background
            // thread.
            asyncTask.cancel(true);
        }
        if (resetPswdAsyncTask != null) {
            resetPswdAsyncTask.cancel(true);
        }
    }
    
    
    /**
     * Tentative de connexion de l'utilisateur au compte.
     * 
     * @param view La vue associée
     */
    public void connect(View view) {
        // The address is kept in the field because GetToken and the reset dialog read it later,
        // while the password is passed only as the task argument.
        Log.d("LogActivity", "connect");
        
        // Récupération des informations utilisateurs
        email = ((EditText) findViewById(R.id.useredittext_email)).getText().toString();
        String pswd = ((EditText) findViewById(R.id.useredittext_pswd)).getText().toString();
        
        // Si les informations fournies sont valides
        if (isEmailValid(email) && isPasswordValid(pswd)) {
            // The password goes in as the first execute argument and is read back as pswd[0].
            asyncTask = new GetToken();
            asyncTask.execute(pswd);    
        } else {
            // Pour les EditText
            if (!isEmailValid(email)) {
                ((EditText) findViewById(R.id.useredittext_email)).setError(getErrorMessage(Messages.LOG_NOT_VALID_EMAIL.toString()));
            }
            // Each field is checked again on its own so both can show an error at once.
            if (!isPasswordValid(pswd)) {
                ((EditText) findViewById(R.id.useredittext_pswd)).setError(getErrorMessage(Messages.LOG_NOT_VALID_PSWD.toString()));
            }
            Toast.makeText(this, Messages.LOG_NOT_VALID.toString(), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Chargement de l'activité gérant la création d'un compte.
     * 
     * @param view La vue associée
     */
    public void newUser(View view) {
        Log.d("LogActivity", "newUser");
        
        // Passing on the saved intent keeps the screen the user was heading to, so it can still be
        // reached after the account is created.
        Intent intent = new Intent(this, NewUserActivity.class);
        // Gestion des intents sauvegardés
        intent.putExtra("intent", savedIntent);
        launchNextActivity(intent);
    }
    
    
    /**
     * Chargement de l'activité présentant le contenu de l'application.
     * 
     * @param view La vue associée
     */
    public void trial(View view) {
        Log.d("LogActivity", "trial");
        
        Intent intent = new Intent(this, LegalControlActivity.class);
        // The trial flag is put on the saved intent itself, so it travels inside the extra to
        // LegalControlActivity and on to the final screen.
        savedIntent.putExtra("trial", true);
        // Gestion des intents sauvegardés
        intent.putExtra("intent", savedIntent);
        launchNextActivity(intent);
    }
    
    
    /**
     * Affichage dialog permettant la réinitialisation du mot de passe.
     * 
     * @param view La vue associée
     */
    public void showResetPswdDialog(View view) {
        Log.d(this.getLocalClassName(), "showResetPswdDialog");
        
        // A new dialog and view are built on each call, and resetPswd reads from the last view
        // built.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        resetPswdDialog = alertDialogBuilder.create();
        resetPswdDialog.setCancelable(true);
        // Inflation de la vue (chargement du xml et transformation en view)
        resetPswdView = LayoutInflater.from(this).inflate(RESET_PSWD_VIEW_ID, null);
        // Pré-saisie de l'adresse mail dans le champ prévu à cet effet
        if (email.length() >= 0) {
            ((EditText) resetPswdView.findViewById(R.id.useredittext_email)).setText(email);
        }
        // Ellipsize du champ mail pour SDK >= 9 et < 11
        if ( (SDK >= Build.VERSION_CODES.GINGERBREAD) && (SDK < Build.VERSION_CODES.HONEYCOMB) ) {
            ((EditText) resetPswdView.findViewById(R.id.useredittext_email)).setEllipsize(TextUtils.TruncateAt.START);
        }
        resetPswdDialog.setView(resetPswdView);
        resetPswdDialog.setTitle(getString(RESET_PSWD_TITLE_ID));
        // Affichage du dialog
        resetPswdDialog.show();
    }
    
    
    /**
     * Réinitialisation du mot de passe.
     * 
     * @param view La vue associée
     */
    public void resetPswd(View view) {
        // This overwrites the shared address, so the reset request and its confirmation message
        // use the address typed in the dialog.
        Log.d(getLocalClassName(), "resetPswd");
        
        // Récupération des informations utilisateurs
        email = ((EditText) resetPswdView.findViewById(R.id.useredittext_email)).getText().toString();
        
        // Si les informations fournies sont valides
        if (isEmailValid(email)) {
            resetPswdAsyncTask = new ResetPswd();
            resetPswdAsyncTask.execute();
        } else {
            // Pour les EditText
            if (!isEmailValid(email)) {
                ((EditText) resetPswdView.findViewById(R.id.useredittext_email)).setError(getErrorMessage(Messages.LOG_NOT_VALID_EMAIL.toString()));
            }
            Toast.makeText(this, Messages.LOG_NOT_VALID.toString(), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Tentative de connexion de l'utilisateur au compte.
     * 
     *
     */
    private class GetToken extends AsyncTaskServer<String> {
        
        /**
         * The two messages are the progress text and the text shown when the user cancels.
         */
        public GetToken() {
            super(LogActivity.this, Messages.PROGRESS_DIALOG_USER_CONNEXION_START, Messages.PROGRESS_DIALOG_CONNEXION_ONCANCEL);
        }
        
        
        @Override
        protected ServerResponse doInBackground(String... pswd) {
            Log.d("LogActivity-GetToken", "doInBackground");
            // Stays null when the task is cancelled between steps, and onPostExecute treats null
            // as a cancellation.
            ServerResponse sr = null;

            // Cancellation is checked before each step so no request is sent, and no result is
            // read, once the user has cancelled.
            if (! isCancelled()) {
                // Préparation de la requête
                server.prepareGetTokenRequest(email, pswd[0], USER.getPhoneId());

                if (! isCancelled()) {
                    JSONObject result = null;
                    // Déclenchement de la requête
                    try {
                        result = server.handlePostRequest();
                    } catch (RejectedRequestException e) {
                        // La requête a échoué
                        // L'adresse mail ou le mot de passe ne sont pas valides
                        return new ServerResponse(Messages.REQUEST_ANSWER_CONNEXION_FAILED.toString());
                    } catch (ServerException e) {
                        // Une erreur serveur est survenue
                        return new ServerResponse(e.getMessage());
                    } catch (TokenException e) {
                        // Neither a token error nor an accepted-request signal is expected for a
                        // login, so both are reported as unexplained behaviour.
                        return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
                    } catch (AcceptedRequestException e) {
                        return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
                    }

                    if (! isCancelled()) {
                        try {
                            // Tout s'est bien passé (et à ce point le mot de passe et le mail sont corrects)
                            sr = new ServerResponse(result.get(KEY_JSON_RESPONSE));
                        } catch (JSONException e) {
                            // The two-argument form keeps the parser message alongside the generic
                            // JSON error.
                            sr = new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
                        }
                    }
                }
            }
            
            return sr;
        }


        @Override
        protected void onPostExecute(ServerResponse sr) {
            Log.d("LogActivity-GetToken", "onPostExecute");
            
            // The progress dialog is only closed here on a real result; otherwise onCancelled
            // closes it.
            if ( (! isCancelled()) && (sr != null) ) {
                if ( (dialog != null) && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                
                if (sr.requestSucceded()) {
                    // The response must be a String; any other JSON value ends in the
                    // ClassCastException branch. If storing the token fails, the mail is not
                    // stored either. Navigation to the saved intent still follows after an error
                    // dialog.
                    try {
                        // Sauvegarde du token pour usage ultérieur
                        USER.setToken(LogActivity.this, (String) sr.getResponse());
                        // Sauvegarde du dernier mail entré
                        USER.setUserMail(LogActivity.this, email);
                    } catch (ClassCastException e) {
                        Log.e("LogActivity-GetToken-onPostExecute", e.getMessage());
                        showDialog(Messages.EXCEPTION_SERVER_CLASS_CAST.toString(), DialogType.ERROR);
                    } catch (PreferencesCommitException e) {
                        Log.e("LogActivity-GetToken-onPostExecute", "PreferencesCommitException");
                        showDialog(Messages.EXCEPTION_PREFERENCES_COMMIT_CONNEXION.toString(), DialogType.INFORMATION);
                    }
                    // L'utilisateur est maintenant connecté
                    launchNextActivity(savedIntent);
                } else {
                    showDialog(sr.getMessage(), DialogType.INFORMATION);
                }
            } else {
                onCancelled();
            }
        }


        @Override
        protected void onCancelled() {
            Log.w("LogActivity-GetToken", "onCancelled");
            
            if ( (dialog != null) && dialog.isShowing() ) {
                dialog.dismiss();
            }
            Toast.makeText(LogActivity.this, Messages.PROGRESS_DIALOG_CONNEXION_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    
    
    /**
     * Permet à l'utilisateur de réinitialiser le mot de passe.
     * 
     *
     */
    private class ResetPswd extends AsyncTaskServer<Void> {
        
        public ResetPswd() {
            // The two messages are the progress text and the text shown when the user cancels.
            super(LogActivity.this, Messages.PROGRESS_DIALOG_RESET_PSWD_START, Messages.PROGRESS_DIALOG_RESET_PSWD_ONCANCEL);
        }


        @Override
        protected ServerResponse doInBackground(Void... n) {
            Log.d("LogActivity-ResetPswd", "doInBackground");
            ServerResponse sr = null;

            if (! isCancelled()) {
                // Préparation de la requête
                server.prepareResetPswdRequest(email, USER.getPhoneId());

                if (! isCancelled()) {
                    // Déclenchement de la requête
                    try {
                        // Here handlePostRequest reports every outcome by throwing. Accepted and
                        // rejected both return a no-argument ServerResponse, so the screen reacts
                        // the same way to a known and an unknown address.
                        server.handlePostRequest();
                    } catch (RejectedRequestException e) {
                        // La requête a échoué
                        // L'adresse mail ne correspond à aucun compte
                        return new ServerResponse();
                    } catch (ServerException e) {
                        // Une erreur serveur est survenue
                        return new ServerResponse(e.getMessage());
                    } catch (TokenException e) {
                        return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
                    } catch (AcceptedRequestException e) {
                        return new ServerResponse();
                    }

                    // On ne doit obligatoirement pas passer par ici
                    // Car la méthode handlePostRequest() doit lever une exception
                    sr = new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
                }
            }
            
            return sr;
        }


        @Override
        protected void onPostExecute(ServerResponse sr) {
            Log.d("LogActivity-ResetPswd", "onPostExecute");
            
            if ( (! isCancelled()) && (sr != null) ) {
                if ( (dialog != null) && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                
                if (sr.requestSucceded()) {
                    // The @@MAIL@@ placeholder is replaced with the address the request was sent
                    // for.
                    showDialog(Messages.INFORMATION_RESET_PSWD.toString().replace("@@MAIL@@", email), DialogType.INFORMATION);
                    // On rend invisible la vue permettant à l'utlisateur de réinitialiser le mot de passe
                    if ( (resetPswdDialog != null) && resetPswdDialog.isShowing() ) {
                        // The reset dialog closes only on success; after a failure it stays open
                        // so the address can be corrected.
                        resetPswdDialog.dismiss();
                    }
                } else {
                    showDialog(sr.getMessage(), DialogType.INFORMATION);
                }
            } else {
                onCancelled();
            }
        }


        @Override
        protected void onCancelled() {
            Log.w("LogActivity-ResetPswd", "onCancelled");
            
            if ( (dialog != null) && dialog.isShowing() ) {
                dialog.dismiss();
            }
            Toast.makeText(LogActivity.this, Messages.PROGRESS_DIALOG_CONNEXION_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    
}
