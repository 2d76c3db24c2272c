/*
 * A two-choice account dialog: both rows reuse a layout containing tv_title, each gets its label
 * and this dialog as click handler, and a click forwards the row's view id to the registered
 * listener and then closes the dialog. The listener is optional and must be set with
 * setOnViewClickListener before the user clicks, since nothing is delivered otherwise.
 */
package tv.fun.math.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tv.fun.math.R;
import tv.fun.math.http.HttpParamValue;

/**
 * Offers two account choices. The listener receives R.id.obrilor_account or R.id.default_account.
 */
public class AccountChangeDialog extends Dialog implements View.OnClickListener {

    private OnViewClickListener mListener;

    Context context;

    public AccountChangeDialog(@NonNull Context context) {
        super(context, R.style.TestResultdialog);

        this.context = context;
        setContentView(R.layout.dialog_account_change);

        TextView desc = findViewById(R.id.tv_desc);
        desc.setText(R.string.account_change_desc);

        View phoneAccount = findViewById(R.id.obrilor_account);
        TextView title = phoneAccount.findViewById(R.id.tv_title);
        title.setText(R.string.account_phone);
        phoneAccount.setOnClickListener(this);

        View defaultAccount = findViewById(R.id.default_account);
        TextView defaultTitle = defaultAccount.findViewById(R.id.tv_title);
        defaultTitle.setText(R.string.account_default);
        defaultAccount.setOnClickListener(this);

        // With no MAC known to HttpParamValue the default-account row is hidden, leaving only the
        // phone option.
        if(TextUtils.isEmpty(HttpParamValue.getInstance().getMac())) {
            defaultAccount.setVisibility(View.GONE);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (null != mListener) {
            mListener.onViewClick(v.getId());
        }
        dismiss();
    }

    public interface OnViewClickListener {
        void onViewClick(int viewId);
    }
}
