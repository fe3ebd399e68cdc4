/*
 * Turns a list of TFA site items into RecyclerView rows inflated from the given layout. Each bind
 * shows the site name and exactly one of the register or verify buttons, chosen by the item's
 * status. Taps on those buttons, and on the optional extra button through TfaMenuClickListener, go
 * to the shared action listener with the item's id. The list is kept by reference, so callers who
 * change it must notify the adapter themselves.
 */
package app.tfa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resource.ids.ViewIds;

/**
 * TFA 사이트 리스트 어댑터
 */
public final class TfaSiteAdapter extends RecyclerView.Adapter<TfaSiteAdapter.TfaViewHolder> {
    public final Context context;
    public final int layoutId;
    public final ArrayList<TfaSiteItem> items;
    public final OnTfaActionListener listener;

    public TfaSiteAdapter(Context context, int layoutId, ArrayList<TfaSiteItem> items, OnTfaActionListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TfaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new TfaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TfaViewHolder holder, int position) {
        TfaSiteItem item = items.get(position);
        Context context = this.context;
        final OnTfaActionListener listener = this.listener;

        // Child views are looked up on every bind because the holder caches none. Click listeners
        // are also set on every bind, so a recycled row never reports an earlier item's id. The
        // name view and both buttons must exist in the layout; only the extra button may be
        // absent.
        TextView siteNameTextView = (TextView) holder.itemView.findViewById(ViewIds.tfaSiteNameTextView);
        Button registrationButton = (Button) holder.itemView.findViewById(ViewIds.tfaRegistrationButton);
        Button verificationButton = (Button) holder.itemView.findViewById(ViewIds.tfaVerificationButton);
        ImageView etcButton = (ImageView) holder.itemView.findViewById(ViewIds.tfaEtcButton);

        // TFA 사이트 이름 설정
        siteNameTextView.setText(item.name);

        // TFA 등록여부 표시
        if (item.status == TfaSiteItem.TfaStatus.TFA_STATUS_NOT_REGISTERED) {
            // TFA_STATUS_NOT_REGISTERED shows only the register button. Every other status shows
            // only verify. Hidden buttons use GONE, so they take no space.
            registrationButton.setVisibility(View.VISIBLE);
            verificationButton.setVisibility(View.GONE);
        } else {
            registrationButton.setVisibility(View.GONE);
            verificationButton.setVisibility(View.VISIBLE);
        }

        // TFA 등록 버튼 클릭 리스너
        registrationButton.setOnClickListener(v -> listener.onRegister(item.id));

        // TFA 검증 버튼 클릭 리스너
        verificationButton.setOnClickListener(v -> listener.onVerify(item.id));

        // TFA 등록삭제 버튼 클릭 리스너
        if (etcButton != null)
            etcButton.setOnClickListener(new TfaMenuClickListener(item, context, listener));
    }

    /**
     * TFA 액션 리스너
     */
    public interface OnTfaActionListener {
        /**
         * 검증 버튼 클릭
         */
        void onVerify(int id);

        /**
         * 등록 버튼 클릭
         */
        void onRegister(int id);

        /**
         * 삭제 버튼 클릭
         */
        void onUnregister(int id);
    }

    /**
     * TFA 리스트 뷰 홀더
     */
    public final class TfaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the row view, and binding reads its children through itemView each time.
         */
        public TfaViewHolder(View itemView) {
            super(itemView);
        }
    }
}
