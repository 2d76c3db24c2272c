/*
 * Shows the current account name and lets the user switch accounts through a dialog. The dialog
 * either logs in as a visitor or opens the platform login screen. Both paths report to one shared
 * callback, which refreshes the name and shows a toast on success. Failures and cancellations
 * leave the screen as it was.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import tv.fun.math.R;
import tv.fun.math.login.LoginHelper;
import tv.fun.math.widgets.AccountChangeDialog;
import tv.fun.math.widgets.FunToast;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView mTvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        mTvAccount = findViewById(R.id.tv_account);
        mTvAccount.setText(LoginHelper.INSTANCE.getAccountName());
        View flSwitchAccount = findViewById(R.id.fl_switch_account);
        flSwitchAccount.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (R.id.fl_switch_account == v.getId()) {
            AccountChangeDialog dialog = new AccountChangeDialog(this);
            dialog.setOnViewClickListener(new AccountChangeDialog.OnViewClickListener() {
                @Override
                public void onViewClick(int id) {
                    switch (id) {
                        case R.id.default_account:
                            // A visitor login is requested only when isMacAccount reports false;
                            // otherwise choosing this entry does nothing.
                            if (!LoginHelper.INSTANCE.isMacAccount()) {
                                LoginHelper.INSTANCE.loginVisitor(loginCallback);
                            }

                            break;
                        case R.id.obrilor_account:
                            LoginHelper.INSTANCE.jumpToLoginActivity(loginCallback);

                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared by both login paths. As a field initialiser it exists before onCreate runs, so it is
     * ready whenever the dialog is clicked.
     */
    IFunLoginCallback loginCallback = new IFunLoginCallback() {

        @Override
        public void onLoginSuccess(GameAccount gameAccount) {
            // runOnUiThread runs the block at once when already on the UI thread and queues it
            // otherwise, so the views are only touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FunToast.makeText(AccountDetailActivity.this, R.string.account_switch_success, Toast.LENGTH_SHORT).show();
                    // Re-reads the name from LoginHelper rather than from gameAccount, so the
                    // label shows whatever LoginHelper now holds.
                    mTvAccount.setText(LoginHelper.INSTANCE.getAccountName());
                }
            });
        }

        @Override
        public void onLoginFailed(int errCode, String msg) {

        }

        @Override
        public void onLoginCancel(int cancelCode) {

        }
    };
}
