/*
 * Lets the player edit the saved "User" name and send it to the leaderboard service. onCreate
 * wires both buttons, fills the field from preferences and registers the dialog as the
 * LeaderBoardClient callback. Pressing OK checks connectivity, then normalizes and validates the
 * text, shows a spinner and calls changeName. onNameChanged then hides the spinner, saves the name
 * only on success, and closes the dialog. The constructor must set activity before onCreate runs,
 * because the progress dialog, preferences and client are all built from it.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Hit.Me.R;
import com.leaderboard.LeaderBoardClient;
import com.leaderboard.model.ScoreEntry;
import com.kovacnicaCmsLibrary.util.ConnectionChecker;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.storage.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeNameDialog extends BlurDialog implements View.OnClickListener, LeaderBoardClient.LeaderBoardCallback {

    ImageView cancelButton, okButton;
    EditText nameField;
    ProgressDialog progressDialog;
    Activity activity;
    LeaderBoardClient nameUpdater;
    String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name_popup_dialog);
        this.cancelButton = findViewById(R.id.btnCancel);
        this.okButton = findViewById(R.id.btnOk);
        this.nameField = findViewById(R.id.txtName);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.nameField.setTextColor(UIApplication.getColor("changeNameTextColor"));
        // Built on activity rather than on the dialog context. The constructor assigned it before
        // onCreate could run.
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(getContext().getString(R.string.changeNameDialogMessage));
        // An empty default marks a missing name, which is shown as "???" instead of a blank field.
        String userInGame = PrefsManager.getInstance(this.activity).getString("User","");
        if(userInGame.isEmpty())
            nameField.setText("???");
        else
            nameField.setText(userInGame);
        // Puts the cursor after the prefilled text, so typing appends to it.
        nameField.setSelection(nameField.length());
        // The callback is set here, and OK only becomes clickable after onCreate, so changeName
        // always has a listener to report to.
        this.nameUpdater = new LeaderBoardClient(activity);
        this.nameUpdater.setCallback(this);
    }

    public ChangeNameDialog(Activity ownerActivity, int layoutId) {
        super(ownerActivity, layoutId);
        this.activity = ownerActivity;


    }

    @Override
    public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btnCancel:
                    SoundManager.getInstance(this.activity).playSounds(new int[]{R.raw.click});
                    dismiss();
                    break;
                case R.id.btnOk:
                    SoundManager.getInstance(this.activity).playSounds(new int[]{R.raw.click});
                    // An offline press only shows a toast and leaves the dialog open, before any
                    // validation or request.
                    if(!ConnectionChecker.isConnected(this.activity))
                    {
                            Toast.makeText(this.activity, R.string.noInternetError,Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Kept in a field so that onNameChanged saves the same value that this request
                    // sent.
                    this.newName = normalizeName(nameField.getText().toString()); // validacije
                    // Checked after normalization: "  Ana  " becomes "Ana", which has length 3 and
                    // is rejected, so the dialog stays open for another try.
                    if(this.newName.equalsIgnoreCase("") || this.newName.length() < 5)
                    {
                        Toast.makeText(this.activity,getContext().getString(R.string.changeNameValidationError ),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    else
                    {
                        progressDialog.show();
                        nameUpdater.changeName(this.newName);
                    }

                    break;
            }

    }

    /**
     * Only name changes matter to this dialog, so the other leaderboard callbacks have empty
     * bodies.
     */
    @Override
    public void onUserRegistered(boolean success) {

    }

    /**
     * The dialog closes on both success and failure. newName is stored only when success is true.
     */
    @Override
    public void onNameChanged(boolean success) {
        progressDialog.dismiss();
        if(success)
        {
            PrefsManager.getInstance(this.activity).putString("User",newName);
            Toast.makeText(this.activity, getContext().getString(R.string.changeNameSuccess),Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this.activity, getContext().getString(R.string.changeNameError),Toast.LENGTH_SHORT).show();
        }
        this.dismiss();

    }

    @Override
    public void onScoresLoaded(boolean success, ArrayList<ScoreEntry> scores) {

    }

    @Override
    public void onScoreSubmitted(boolean success, String rank) {

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    /**
     * Collapses every whitespace run to one space, then strips at most one space from each end,
     * which is enough after the collapse. For example, "\t Bob  Lee \n" becomes " Bob Lee " and
     * then "Bob Lee".
     */
    private String normalizeName(String alias){
        String ret = "";
        try{
            ret = alias.replaceAll("\\s+", " "); // svodi sve tabove i ostale konracne whitespaceove na jedan space

            if(ret.charAt(0) == ' ')
                ret = ret.substring(1);

            if(ret.charAt(ret.length() - 1) == ' ')
                ret = ret.substring(0, ret.length() - 1);
        }
        catch (Exception e){
            // An empty input throws at charAt(0), and all-whitespace input throws after trimming.
            // Either way the result is "", which onClick rejects.
            ret = "";
        }
        return ret;
    }


}
