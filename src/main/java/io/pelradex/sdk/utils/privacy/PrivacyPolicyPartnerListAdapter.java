/*
 * RecyclerView adapter that lists privacy policy partners, each row showing a name and a URL.
 * Tapping a row opens that URL with an ACTION_VIEW intent. The row layout is passed in by resource
 * id and must contain the two TextView ids looked up in ViewHolder. Each click listener is created
 * once per holder, so binding writes the row's context and URL into holder fields that the
 * listener reads when tapped.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.models.config.PrivacyPolicyPartner;

import java.util.ArrayList;

public class PrivacyPolicyPartnerListAdapter extends RecyclerView.Adapter<PrivacyPolicyPartnerListAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled by onBindViewHolder rather than the constructor, and read by the click listener.
         */
        public Context context;
        public String partnerUrl;

        public TextView privacyPolicyPartnerName;
        public TextView privacyPolicyPartnerLink;

        public ViewHolder(View v) {
            super(v);

            privacyPolicyPartnerName = v.findViewById(R.id.privacyPolicyPartnerName);
            privacyPolicyPartnerLink = v.findViewById(R.id.privacyPolicyPartnerLink);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The URL string is parsed as is and handed to whichever app handles viewing
                    // that URI.
                    Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(partnerUrl));

                    context.startActivity(openURL);
                }
            });
        }
    }

    private int rowLayout;
    /**
     * Held by reference; getItemCount reads its current size each time.
     */
    private ArrayList<PrivacyPolicyPartner> partners;
    private Context context;

    public PrivacyPolicyPartnerListAdapter(int rowLayout, ArrayList<PrivacyPolicyPartner> values, Context context) {
        this.partners = values;
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.privacyPolicyPartnerName.setText(partners.get(position).getName());
        holder.privacyPolicyPartnerLink.setText(partners.get(position).getUrl());

        holder.context = context;
        // Rewritten on each bind, so a recycled holder opens the URL of the row it now shows.
        holder.partnerUrl = partners.get(position).getUrl();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }
}
