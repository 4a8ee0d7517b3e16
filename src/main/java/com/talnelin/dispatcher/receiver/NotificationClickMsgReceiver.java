/*
 * Handles a notification click. It opens LoginActivity when no token is stored and IndexActivity
 * otherwise, starting either one from the activity that BaseAppHelper returns.
 */
package com.talnelin.dispatcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.IndexActivity;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.util.BaseAppHelper;

public class NotificationClickMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountMgr mgr = new AccountMgr(context);
        if (TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))) {
            Intent intent1 = new Intent(BaseAppHelper.getActivity(), LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity. SINGLE_TOP makes
            // that existing instance receive the intent instead of being recreated.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BaseAppHelper.getActivity().startActivity(intent1);
        } else {
            Intent intent2 = new Intent(BaseAppHelper.getActivity(), IndexActivity.class);
            // NEW_TASK together with CLEAR_TOP brings IndexActivity to the front and clears the
            // activities stacked above it.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseAppHelper.getActivity().startActivity(intent2);
        }
    }

}
