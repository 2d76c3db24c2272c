/*
 * A dialog that shows a title and a long block of text, both given to the constructor. They are
 * stored in fields and applied in onCreate, once the layout is inflated.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import tv.fun.math.R;

/**
 * 说明
 */

public class InstructionsDialog extends Dialog {
    private String mDetailFullInfo;
    private String mTitleText;

    public InstructionsDialog(Context context, String dialogTitle, String info) {
        super(context, R.style.TestResultdialog);
        this.mTitleText = dialogTitle;
        this.mDetailFullInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instructions);

        TextView title = findViewById(R.id.agreement_title);
        title.setText(mTitleText);

        TextView info = findViewById(R.id.agreement_text);
        info.setText(mDetailFullInfo);
        // Lets the TextView scroll its own text, so content longer than the box can be read
        // without a surrounding ScrollView.
        info.setMovementMethod(ScrollingMovementMethod.getInstance());

    }
}
