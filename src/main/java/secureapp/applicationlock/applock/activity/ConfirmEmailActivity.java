/*
 * Finishes first-run setup. The user picks a question from the array_question list and types an
 * answer, and the done button stores four values in Utils' preferences: the PIN handed in through
 * the "Pin" extra, login_type 0, the chosen question and the answer. The back arrow only closes
 * the screen and saves nothing. After saving, the screen opens SlidingActivity and returns
 * RESULT_OK to whichever activity started it.
 */
package secureapp.applicationlock.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.slidingnav.SlidingActivity;

/** Last first-run step: the security question and answer, then the PIN from "Pin" is saved. */
public class ConfirmEmailActivity extends AppCompatActivity {
    Spinner spinner_question;
    EditText etAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_changeemail);
        spinner_question = (Spinner) findViewById(R.id.spinner_question);
        etAnswer = (EditText) findViewById(R.id.etAnswer);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown,
                getResources().getStringArray(R.array.array_question));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_question.setAdapter(adapter);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String answer = etAnswer.getText().toString();
                // Only an empty answer is rejected, so whitespace alone passes. Nothing is written
                // until this check passes.
                if (answer.equals("")) {
                    Toast.makeText(ConfirmEmailActivity.this, "Enter Valid Answer.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // NewActivity1 later compares typed PINs against this "pin" string, and compares
                // forgot-password answers against security_answer. login_type 0 is written
                // alongside the PIN.
                Utils.saveToUserDefaults(getApplicationContext(), "pin", getIntent().getExtras().getString("Pin"));
                Utils.saveIntegerToUserDefaults(getApplicationContext(), "login_type", 0);
                Utils.saveToUserDefaults(getApplicationContext(), "security_question", spinner_question.getSelectedItem().toString());
                Utils.saveToUserDefaults(getApplicationContext(), "security_answer", answer);
                startActivity(new Intent(ConfirmEmailActivity.this, SlidingActivity.class));
                // RESULT_OK is set before finish() so the caller's onActivityResult receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
