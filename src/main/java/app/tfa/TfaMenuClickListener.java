/*
 * Handles taps on a site row's extra button. For a registered site it opens a popup menu whose
 * delete entry asks for confirmation, and only that dialog's OK button calls onUnregister with the
 * row's site id. Any other site gets a short toast saying the device is not registered.
 */
package app.tfa;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zennenor.android.inexmobileplus.R;

/**
 * TFA 삭제 메뉴 클릭 리스너
 */
public final class TfaMenuClickListener implements View.OnClickListener {
    public final TfaSiteItem item;
    public final Context context;
    public final TfaSiteAdapter.OnTfaActionListener listener;

    public TfaMenuClickListener(TfaSiteItem item, Context context, TfaSiteAdapter.OnTfaActionListener listener) {
        this.item = item;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Only TFA_STATUS_REGISTERED opens the menu, and TFA_STATUS_NOT_REGISTERED falls through
        // to the toast.
        if (item.status == TfaSiteItem.TfaStatus.TFA_STATUS_REGISTERED) {
            final PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_tfa_delete, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The parameter item shadows the field here, so it is the menu item. The site
                    // is reached as TfaMenuClickListener.this.item below.
                    final int id = item.getItemId();
                    if (id == R.id.siteTFADelete) {
                        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle(R.string.RS_TFA_UNREGISTRATION);
                        builder.setMessage(R.string.RS_TFA_UNREGISTRATION_DESCRIPTION);
                        builder.setPositiveButton(R.string.RS_OK, (DialogInterface dialog, int which) -> listener.onUnregister(TfaMenuClickListener.this.item.id));
                        builder.setNegativeButton(R.string.RS_CANCEL, EmptyDialogListener.INSTANCE);
                        builder.show();
                    }
                    // Returning true marks every menu click as handled, including entries other
                    // than delete.
                    return true;
                }
            });
            popup.show();
        } else {
            Toast.makeText(context, context.getString(R.string.RS_TFA_VERIFY_FAIL_NOT_REGISTERED_DEVICE), Toast.LENGTH_SHORT).show();
        }
    }
}
