/*
 * Handles a disconnect reason code. A session dropped because the app went to the background
 * reopens its live or playback screen, a logout shows nothing, and any other reason is shown in a
 * dialog.
 */
package app.site.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zennenor.android.inexmobileplus.R;
import com.zennenor.android.rasmobile.live.LiveActivity;
import com.zennenor.android.rasmobile.play.PlayActivity;
import com.zennenor.android.redx.rp.RpType;

public final class DisconnectHandler {

  public static final void showDisconnectReason(Activity activity, Context context, int reason) {
    final RpType.RDisconnectReason disconnectReason = RpType.RDisconnectReason.forNumber(reason);

    if (disconnectReason == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_LIVE
        || disconnectReason == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_PLAY
    ) {
      if (disconnectReason
          == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_LIVE) {
        Intent intent = new Intent(context, LiveActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the screen forward
        // instead of stacking a new one; 100 and 110 are the request codes for live and play.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 100);
      }

      if (disconnectReason
          == RpType.RDisconnectReason.RDISCONNECT_REASON_APP_BACKGROUNDED_ON_PLAY) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 110);
      }

    } else if (disconnectReason != RpType.RDisconnectReason.RDISCONNECT_REASON_LOGOUT) {
      MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context);
      // The title pairs the reason text with the raw code, e.g. "<text> (7)" for reason 7.
      alertDialog.setTitle(
          String.format("%s (%d)", ChannelNames.reasonText(context, disconnectReason),
              reason));
      // OK only closes the dialog.
      alertDialog.setPositiveButton(R.string.RS_OK, NoOpClickListener.INSTANCE);
      alertDialog.show();
    }
  }
}
