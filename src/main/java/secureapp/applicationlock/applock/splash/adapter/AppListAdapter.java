package secureapp.applicationlock.applock.splash.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.splash.model.AppList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<AppList> appList;

    // isExit tells the exit grid from the splash list; both use the same cell.
    public AppListAdapter(Context context, ArrayList<AppList> appList, boolean isExit) {
        this.mContext = context;
        this.appList = appList;
    }

    // The list is replaced, not copied into, so passing the list already shown is safe.
    public void resetAppList(ArrayList<AppList> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The entry is captured as final, so a click opens the app that was bound last to this
        // holder.
        final AppList app = appList.get(position);
        holder.txtAppName.setText(app.appName);
        // Glide.with(mContext) ties the load to the lifecycle of the context given to the
        // constructor.
        Glide.with(mContext).load(app.appIcon).into(holder.ivAppIcon);
        // The listener is replaced on every bind, so a recycled row never keeps an old package.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAppIcon;
        TextView txtAppName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.ivAppListIcon);
            txtAppName = itemView.findViewById(R.id.txtAppListName);
        }
    }
}
